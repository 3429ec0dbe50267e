// Stand-in for the Didomi SDK's DidomiNotReadyException (outside SDK, not served here): thrown by
// the calls that need the SDK ready before it is.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
	public DidomiNotReadyException() {
		super("Didomi SDK is not ready");
	}
}
