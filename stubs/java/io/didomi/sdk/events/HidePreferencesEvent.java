// Stand-in for the Didomi SDK's HidePreferencesEvent (outside SDK, not served here): the preferences were hidden.
package io.didomi.sdk.events;

public class HidePreferencesEvent {}
