package com.sellevan.common;

public class VideoAdPlatformExtension extends VideoAdPlatformExtensionBase {
	public VideoAdPlatformExtension(String networkName) {
		this(networkName, null, null);
	}

	public VideoAdPlatformExtension(String networkName,
			String sharedAppLifecycle, String sharedAppAdMonitoring) {
		super(networkName, sharedAppLifecycle, sharedAppAdMonitoring);
	}
}
