// Stand-in for the Didomi SDK's EventListener (outside SDK, not served here): told when the consent
// changes and when the notice or preferences are hidden.
package io.didomi.sdk.events;

public class EventListener {
	public void consentChanged(ConsentChangedEvent event) {}
	public void hideNotice(HideNoticeEvent event) {}
	public void hidePreferences(HidePreferencesEvent event) {}
}
