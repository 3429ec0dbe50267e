package com.sellevan.common;

/**
 * Coordinator callback for one MAX ad format. kind 0 requests a load for the given generation; any
 * other value expires it.
 */
public final class MaxLoadCallback implements VideoAdLoadCoordinator.Callback {
	public final VideoAdLoadPolicy.AdFormat format;

	public final VideoAdMaxPlatformExtension extension;

	public final int kind;
	// kind: 0 = request load, otherwise = expire load.

	@Override
	public final void run(long generation) {
		switch (kind) {
			case 0: VideoAdMaxPlatformExtension.runRequestLoad(extension, format, generation); break;
			default: VideoAdMaxPlatformExtension.runExpireLoad(extension, format, generation); break;
		}
	}

	public MaxLoadCallback(VideoAdMaxPlatformExtension extension, VideoAdLoadPolicy.AdFormat format, int kind) {
		this.kind = kind;
		this.extension = extension;
		this.format = format;
	}
}
