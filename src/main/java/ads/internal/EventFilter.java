/*
 * Contract for deciding whether an Event is allowed or blocked.
 */
package ads.internal;

import ads_mobile_sdk.Event;

public interface EventFilter {
    boolean isAllowed(Event event);

    boolean isBlocked(Event event);
}
