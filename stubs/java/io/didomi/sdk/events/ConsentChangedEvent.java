// Stand-in for the Didomi SDK's ConsentChangedEvent (outside SDK, not served here): the consent changed.
package io.didomi.sdk.events;

public class ConsentChangedEvent {}
