package com.sellevan.common;

/**
 * Coordinator callback for one format on the base extension. kind 0 requests a load for the given
 * id; any other value expires it.
 */
public final class BaseLoadCallback implements VideoAdLoadCoordinator.Callback {
	public final VideoAdLoadPolicy.AdFormat format;

	public final VideoAdPlatformExtensionBase base;

	public final int kind;
	// kind: 0 = request load, otherwise = expire load.

	@Override
	public final void run(long requestId) {
		switch (kind) {
			case 0: VideoAdPlatformExtensionBase.runRequestLoad(base, format, requestId); break;
			default: VideoAdPlatformExtensionBase.runExpireLoad(base, format, requestId); break;
		}
	}

	public BaseLoadCallback(VideoAdPlatformExtensionBase base, VideoAdLoadPolicy.AdFormat format, int kind) {
		this.kind = kind;
		this.base = base;
		this.format = format;
	}
}
