// Stand-in for the Facebook SDK's CallbackManagerImpl (outside SDK, not served here): maps request
// codes to the callbacks that handle those activity results.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	/** The SDK's activity kinds that this stand-in starts, each under its own request code. */
	public enum RequestCodeOffset {
		Login(1),
		Share(2),
		GameRequest(3);

		private final int offset;

		RequestCodeOffset(int offset) {
			this.offset = offset;
		}

		/** Counted from the SDK's request code offset 0xface. */
		public int toRequestCode() {
			// The SDK adds the offset to FacebookSdk.getCallbackRequestCodeOffset(), which an app
			// can configure, so the base there is not always 0xface.
			return 0xface + offset;
		}
	}

	private final Map<Integer, Callback> callbacks = new HashMap<>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
