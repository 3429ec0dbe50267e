// Stand-in for the engine's platform extension base (com.sandbox, absent): the activity hands its
// lifecycle and the engine's commands to each registered extension; nativeResponse reaches the
// engine's native side (stubs/native/engine.c).
package com.sandbox;

import android.content.Intent;
import android.os.Bundle;

public class PlatformExtension {
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
	public void onActivityResumed(Activity activity) {}
	public void onActivityPaused(Activity activity) {}
	public void onActivityDestroyed(Activity activity) {}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Answers the engine's command NAME, or null when it is not this extension's. */
	public String process(Activity activity, String name, String argument) {
		return null;
	}

	public static native void nativeResponse(String name, String value);
}
