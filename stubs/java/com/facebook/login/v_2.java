// Stand-in for the Facebook SDK's obfuscated class com.facebook.login.v_2 (outside SDK, not served
// here): the login's activity-result callback, which hands the result to the LoginManager.
package com.facebook.login;

import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

public final class v_2 implements CallbackManagerImpl.Callback {
	private final LoginManager manager;
	private final FacebookCallback<LoginResult> callback;

	public v_2(LoginManager manager, FacebookCallback<LoginResult> callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public boolean onActivityResult(int resultCode, Intent data) {
		manager.onActivityResult(resultCode, callback);
		return true;
	}
}
