/*
 * Builds and posts local notifications from broadcasts. The broadcast extras give a type, a title,
 * an array of text lines and flags for silence, custom layout and update-in-place. onReceive
 * copies the intent and runs processReceive on a thread pool under goAsync. processReceive joins
 * the lines and calls showNotification, which builds the notification with getNotification and
 * posts it either under the fixed ID or under a fresh genID value. getNotification looks up
 * resources by name at runtime and picks the channel from the silence flag. It uses either a
 * RemoteViews layout or the standard big-text style, and a tap opens the app's launch activity
 * with the type attached.
 */
package com.sellevan.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_EXTRA_TYPE = "notificationType";

    public static final String NOTIFICATION_LAST_TYPE = "notification-type";
    public static final String NOTIFICATION_TITLE = "notification-title";
    public static final String NOTIFICATION_FULL_TEXT = "notification-full";
    public static final String NOTIFICATION_SILENT = "notification-silent";
    public static final String NOTIFICATION_UPDATE_LAST = "notification-update-last";
    public static final String NOTIFICATION_CUSTOM_BG = "notification-custom-bg";

    /**
     * This ID is reused whenever isUpdate is true, so each update replaces the notification shown
     * before.
     */
    public static final int ID = 1;
    public static final int MAX_LINES = 3;

    /**
     * It serves as the PendingIntent request code. Because it never changes and
     * FLAG_UPDATE_CURRENT is used, every notification shares one PendingIntent whose extras hold
     * the most recent type.
     */
    private static final int NOTIFICATION_TAG = 1000;

    public static final String REGULAR_NOTIFICATION_CHANNEL_ID = "default_notification_channel_id";
    public static final String NIGHT_NOTIFICATION_CHANNEL_ID = "night_notification_channel_id";

    static final String TAG = "[notification]";

    /**
     * A cached pool, unlike the single thread in LogsExtractor, so several receives can build
     * notifications at the same time; genID stays consistent because it is atomic.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * The counter starts at ID + 1 = 2, and incrementAndGet returns the new value. The first
     * generated id is therefore 3, and generated ids never equal ID until the int wraps.
     */
    private static final AtomicInteger id_gen_cntr = new AtomicInteger(ID + 1);

    public static int genID() {
        return id_gen_cntr.incrementAndGet();
    }

    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // It renders at the drawable's intrinsic size. A drawable without one reports -1, and
        // createBitmap then throws; the caller catches that on the O+ path.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bmp;
    }

    /**
     * Lines are joined with '\n', so {"a","b"} becomes "a\nb". A null or empty array throws, which
     * processReceive catches, and no notification is shown.
     */
    private String getMergedContent(String[] fullText) {
        StringBuilder mergedText = new StringBuilder();

        mergedText.append(fullText[0]);
        for (int i = 1; i < fullText.length; ++i) {
            mergedText.append('\n');
            mergedText.append(fullText[i]);
        }

        return mergedText.toString();
    }

    private static Notification getNotification(final Context context, final String contentTitle, final String text, final String type, final boolean isSilent, final boolean isCustomBg) {
        final String nsp = context.getPackageName();

        // getIdentifier returns 0 when no resource has that name, and the builder calls below then
        // get 0 as the ID.
        final int titleID = context.getResources().getIdentifier("app_name", "string", nsp);
        final int iconID = context.getResources().getIdentifier("icon_status_bar", "drawable", context.getPackageName());
        final int largeIconID = context.getResources().getIdentifier("ic_launcher", "mipmap", nsp);
        
        // Silent notifications go to the night channel, all others to the regular one. The channel
        // id strings come from ResourcesHelper, keyed by these constants.
        final String channel = isSilent ? 
            ResourcesHelper.getString(context, NIGHT_NOTIFICATION_CHANNEL_ID) : 
            ResourcesHelper.getString(context, REGULAR_NOTIFICATION_CHANNEL_ID);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);

        // A null or empty title falls back to the app_name string resource.
        final String title = contentTitle == null || contentTitle.isEmpty() ? context.getResources().getString(titleID) : contentTitle;

        // The same RemoteViews serves as both the collapsed and the expanded view. The title,
        // text, background and large image are set by view IDs resolved from the
        // custom_notification layout.
        if (isCustomBg) {
            final int customLayoutId = context.getResources().getIdentifier("custom_notification", "layout", nsp);
            final RemoteViews contentView = new RemoteViews(context.getPackageName(), customLayoutId);

            final int bgID = context.getResources().getIdentifier("notif_background", "drawable", nsp);
            final int largeImageID = context.getResources().getIdentifier("notification_layout_image_id", "id", nsp);
            final int titleViewID = context.getResources().getIdentifier("notification_layout_title_id", "id", nsp);
            final int messageID = context.getResources().getIdentifier("notification_layout_text_id", "id", nsp);
            final int backgroundID = context.getResources().getIdentifier("notification_layout_background_image_id", "id", nsp);

            contentView.setTextViewText(titleViewID, title);
            contentView.setTextViewText(messageID, text);
            contentView.setImageViewResource(backgroundID, bgID);
            contentView.setImageViewResource(largeImageID, largeIconID);

            builder.setCustomContentView(contentView);
            builder.setCustomBigContentView(contentView);
        } else {
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

            // On O and above, the large icon is the application icon drawn into a bitmap, and a
            // failure only drops the icon. Below O it is decoded from the ic_launcher mipmap
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    builder.setLargeIcon(getBitmapFromDrawable(context.getPackageManager().getApplicationIcon(nsp)));
                } catch (Exception ex) {
                    Log.e(TAG, "failed set icon: "+ex.toString());
                }
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconID));
            }
        }

        builder.setSmallIcon(iconID);
        builder.setAutoCancel(true);
        // Silent notifications keep only the default lights, while the others get the default
        // sound and vibration too.
        builder.setDefaults(isSilent ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // getLaunchIntentForPackage can return null. The putExtra call would then throw, and the
        // exception reaches processReceive's catch.
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(nsp);
        launchIntent.putExtra(NOTIFICATION_EXTRA_TYPE, type);

        // The stack builder object will contain an artificial back stack for the started Activity.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(launchIntent.getComponent());

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(launchIntent);

        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_TAG, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);

        return builder.build();
    }

    public static void showNotification(Context context, String title, String text, String type, boolean isSilent, boolean isCustomBg, boolean isUpdate) {
        final NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a NotificationManager the request is dropped without logging.
        if (manager == null) {
            return;
        }

        final Notification notification = getNotification(context, title, text, type, isSilent, isCustomBg);

        Log.i(TAG, "show");
        manager.notify(isUpdate ? ID : genID(), notification);
    }

    private void processReceive(Intent intent, Context ctx, PendingResult pendingResult) {
        try {
            final String type = intent.getStringExtra(NOTIFICATION_LAST_TYPE);
            final String title = intent.getStringExtra(NOTIFICATION_TITLE);
            final String[] fullText = intent.getStringArrayExtra(NOTIFICATION_FULL_TEXT);
            final boolean isSilent = intent.getBooleanExtra(NOTIFICATION_SILENT, false);
            // When extras are absent, isCustomBg and isUpdate both default to true, so a minimal
            // intent replaces the ID slot using the custom layout.
            final boolean isCustomBg = intent.getBooleanExtra(NOTIFICATION_CUSTOM_BG, true);
            final boolean isUpdate = intent.getBooleanExtra(NOTIFICATION_UPDATE_LAST, true);

            final String mergedText = getMergedContent(fullText);

            // The full merged text and the intent are written to the log.
            Log.i(TAG, "onReceive: " + mergedText + (isSilent ? " silent" : " with sound") + " intent: " + intent.toString());

            showNotification(ctx, title, mergedText, type, isSilent, isCustomBg, isUpdate);
        } catch (Exception ex) {
            Log.e(TAG, "onReceive failed: " + ex);
        } finally {
            // finish runs on every path, ending the async broadcast that onReceive opened.
            pendingResult.finish();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final PendingResult pendingResult = goAsync();
        final Context ctx_final = context.getApplicationContext();
        // The worker thread gets a copy of the intent rather than the instance passed to
        // onReceive.
        final Intent intent_final = new Intent(intent);

        try {
            EXECUTOR.execute(
                () -> processReceive(intent_final, ctx_final, pendingResult)
            );
        } catch (RuntimeException ex) {
            Log.e(TAG, "Failed scheduling receiver work: " + ex);
            // If scheduling fails, processReceive never runs, so finish is called here.
            pendingResult.finish();
        }
    }
}
