// Stand-in for the Didomi SDK's HideNoticeEvent (outside SDK, not served here): the notice was hidden.
package io.didomi.sdk.events;

public class HideNoticeEvent {}
