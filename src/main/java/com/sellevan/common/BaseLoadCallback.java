package com.sellevan.common;

/**
 * Coordinator callback for one format on the base extension. kind 0 requests a load for the given
 * generation; any other value expires it.
 */
public final class BaseLoadCallback implements VideoAdLoadCoordinator.Callback {
	public final VideoAdLoadPolicy.AdFormat format;

	public final VideoAdPlatformExtensionBase base;

	public final int kind;
	// kind: 0 = request load, otherwise = expire load.

	@Override
	public final void run(long generation) {
		switch (kind) {
			case 0: VideoAdPlatformExtensionBase.runRequestLoad(base, format, generation); break;
			default: VideoAdPlatformExtensionBase.runExpireLoad(base, format, generation); break;
		}
	}

	public BaseLoadCallback(VideoAdPlatformExtensionBase base, VideoAdLoadPolicy.AdFormat format, int kind) {
		this.kind = kind;
		this.base = base;
		this.format = format;
	}
}
