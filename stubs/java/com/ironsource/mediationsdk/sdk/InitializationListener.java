// Stand-in for ironSource's InitializationListener (outside SDK, not served here): init's completion.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
	void onInitializationComplete();
}
