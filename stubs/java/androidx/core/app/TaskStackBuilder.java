// Stand-in for androidx.core's TaskStackBuilder (an AAR that Maven Central does not serve):
// hands on to the platform TaskStackBuilder.
package androidx.core.app;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class TaskStackBuilder {
	private final android.app.TaskStackBuilder m_builder;

	private TaskStackBuilder(Context context) {
		m_builder = android.app.TaskStackBuilder.create(context);
	}

	public static TaskStackBuilder create(Context context) {
		return new TaskStackBuilder(context);
	}

	public TaskStackBuilder addParentStack(ComponentName sourceActivityName) {
		m_builder.addParentStack(sourceActivityName);
		return this;
	}

	public TaskStackBuilder addNextIntent(Intent nextIntent) {
		m_builder.addNextIntent(nextIntent);
		return this;
	}

	public PendingIntent getPendingIntent(int requestCode, int flags) {
		return m_builder.getPendingIntent(requestCode, flags);
	}
}
