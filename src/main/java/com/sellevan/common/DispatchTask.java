/*
 * Runnable that forwards to one of four static entry points picked by kind, casting the stored
 * target to the type that entry point expects, so SDK-init and preload-next work for both
 * extensions can be posted as one class.
 */
package com.sellevan.common;

public final class DispatchTask implements Runnable {
	public final Object target;

	public final int kind;
	// kind: 0 = MAX SDK initialized, 1 = base SDK initialized, 2 = MAX preload next, otherwise = base preload next.

	@Override
	public final void run() {
		// Kinds other than 0, 1 and 2 all take the base preload path.
		switch (kind) {
			case 0: VideoAdMaxPlatformExtension.SdkInitListener.runSdkInitialized((VideoAdMaxPlatformExtension.SdkInitListener) target); break;
			case 1: VideoAdPlatformExtensionBase.InitSuccessListener.runInitSuccess((VideoAdPlatformExtensionBase.InitSuccessListener) target); break;
			case 2: VideoAdMaxPlatformExtension.runPreloadNext((VideoAdMaxPlatformExtension) target); break;
			default: VideoAdPlatformExtensionBase.runPreloadNext((VideoAdPlatformExtensionBase) target); break;
		}
	}

	public DispatchTask(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}
}
