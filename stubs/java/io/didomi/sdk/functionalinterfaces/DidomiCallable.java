// Stand-in for the Didomi SDK's DidomiCallable (outside SDK, not served here): the callback that
// Didomi.onReady/onError call.
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {
	void call();
}
