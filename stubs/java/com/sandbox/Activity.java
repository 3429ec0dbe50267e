// Stand-in for the engine's game activity (com.sandbox, absent). It keeps the registered platform
// extensions and hands them the lifecycle, activity results and the engine's commands; the game
// thread is the main looper here; the network is the engine's HTTP client (com.GHL.net).
package com.sandbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.GHL.net.NetworkBase;
import com.GHL.net.NetworkOkHttp;

import java.util.ArrayList;
import java.util.List;

public class Activity extends FragmentActivity {
	private static final List<PlatformExtension> s_extensions = new ArrayList<>();
	private NetworkBase m_network;

	public static void registerPlatformExtension(PlatformExtension extension) {
		s_extensions.add(extension);
	}

	public void ensureLoadLibrary() {
		NativeLibrary.load();
	}

	public void runOnGameThread(Runnable action) {
		new Handler(Looper.getMainLooper()).post(action);
	}

	public NetworkBase createNetwork() {
		return new NetworkOkHttp();
	}

	public NetworkBase getNetwork() {
		if (m_network == null)
			m_network = createNetwork();
		return m_network;
	}

	/** A mouse scroll on the game's view, for the engine. */
	public native void onMouseScroll(float x, float y);

	public void onError(Exception e) {
		android.util.Log.e("Activity", "onError: " + e);
	}

	public String processPlatformExtension(String name, String argument) {
		for (PlatformExtension extension : s_extensions) {
			String result = extension.process(this, name, argument);
			if (result != null)
				return result;
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNetwork();
		for (PlatformExtension extension : s_extensions)
			extension.onActivityCreated(this, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		for (PlatformExtension extension : s_extensions)
			extension.onActivityResumed(this);
	}

	@Override
	public void onPause() {
		for (PlatformExtension extension : s_extensions)
			extension.onActivityPaused(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		for (PlatformExtension extension : s_extensions)
			extension.onActivityDestroyed(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (PlatformExtension extension : s_extensions)
			extension.onActivityResult(this, requestCode, resultCode, data);
	}
}
