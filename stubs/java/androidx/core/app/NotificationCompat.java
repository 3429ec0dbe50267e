// Stand-in for androidx.core's NotificationCompat (an AAR that Maven Central does not serve):
// hands on to the platform Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public final class NotificationCompat {
	public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;

	private NotificationCompat() {}

	public static class BigTextStyle {
		final Notification.BigTextStyle m_style = new Notification.BigTextStyle();

		public BigTextStyle bigText(CharSequence text) {
			m_style.bigText(text);
			return this;
		}
	}

	public static class Builder {
		private final Notification.Builder m_builder;

		public Builder(Context context, String channelId) {
			// This needs the API 26 platform constructor; NotificationCompat also runs on older
			// Android.
			m_builder = new Notification.Builder(context, channelId);
		}

		public Builder setCustomContentView(RemoteViews views) { m_builder.setCustomContentView(views); return this; }
		public Builder setCustomBigContentView(RemoteViews views) { m_builder.setCustomBigContentView(views); return this; }
		public Builder setContentTitle(CharSequence title) { m_builder.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { m_builder.setContentText(text); return this; }
		/**
		 * A null style throws here, while NotificationCompat's setStyle accepts null.
		 */
		public Builder setStyle(BigTextStyle style) { m_builder.setStyle(style.m_style); return this; }
		public Builder setLargeIcon(Bitmap icon) { m_builder.setLargeIcon(icon); return this; }
		public Builder setSmallIcon(int icon) { m_builder.setSmallIcon(icon); return this; }
		public Builder setAutoCancel(boolean autoCancel) { m_builder.setAutoCancel(autoCancel); return this; }
		public Builder setDefaults(int defaults) { m_builder.setDefaults(defaults); return this; }
		public Builder setVisibility(int visibility) { m_builder.setVisibility(visibility); return this; }
		public Builder setContentIntent(PendingIntent intent) { m_builder.setContentIntent(intent); return this; }

		public Notification build() {
			return m_builder.build();
		}
	}
}
