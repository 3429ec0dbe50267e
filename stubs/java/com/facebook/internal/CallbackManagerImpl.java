// Stand-in for the Facebook SDK's CallbackManagerImpl (outside SDK, not served here): a (obfuscated)
// maps request codes to the callbacks that handle those activity results.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	public final Map<Integer, Callback> a = new HashMap<>();

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = a.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
