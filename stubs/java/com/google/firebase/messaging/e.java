// Stand-in for Firebase Messaging's obfuscated channel helper e (outside SDK, not served here): sets
// up a notification channel like the notifications NotificationPublisher posts.
package com.google.firebase.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.provider.Settings;

public class e {
	public static void l(NotificationChannel channel) {
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	}

	public static void y(NotificationChannel channel) {
		channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
	}

	public static void D(NotificationChannel channel) {
		channel.setShowBadge(false);
	}
}
