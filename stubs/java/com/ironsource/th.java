// Stand-in for the ironSource SDK's obfuscated dispatch Runnable com.ironsource.th (outside SDK,
// not served here): runs one deferred call by kind; kind 21 is the install referrer receiver's work.
package com.ironsource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import com.sellevan.common.InstallReceiver;

public final class th implements Runnable {
	private final Bundle extras;
	private final Context context;
	private final BroadcastReceiver.PendingResult pendingResult;
	private final int kind;

	public th(Bundle extras, Context context, BroadcastReceiver.PendingResult pendingResult, int kind) {
		this.extras = extras;
		this.context = context;
		this.pendingResult = pendingResult;
		this.kind = kind;
	}

	@Override
	public void run() {
		if (kind == 21)
			InstallReceiver.handleReceive(extras, context, pendingResult);
	}
}
