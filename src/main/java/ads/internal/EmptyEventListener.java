/*
 * Event listener whose onEvent ignores every event it receives.
 */
package ads.internal;

public final class EmptyEventListener implements events.EventListener {
    @Override
    public final void onEvent(events.EventRecord event) {
    }
}
