/*
 * Runnable that either grants a coordinator request or fires its watchdog, picked by kind; any
 * nonzero kind runs the watchdog.
 */
package com.sellevan.common;

public final class RequestTask implements Runnable {
	public final VideoAdLoadCoordinator.Request request;

	public final int kind;
	// kind: 0 = grant request, otherwise = watchdog.

	@Override
	public final void run() {
		switch (kind) {
			case 0: VideoAdLoadCoordinator.grantRequest(request); break;
			default: VideoAdLoadCoordinator.Request.fireWatchdog(request); break;
		}
	}

	public RequestTask(VideoAdLoadCoordinator.Request request, int kind) {
		this.kind = kind;
		this.request = request;
	}
}
