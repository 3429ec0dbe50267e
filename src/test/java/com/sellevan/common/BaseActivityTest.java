/*
 * Robolectric tests of the shared activity's services: notification scheduling and channels,
 * popups, error reports, feedback, web purchases, device queries, install data, log sharing,
 * uncaught errors and mouse scrolling. Each test builds a fully set up Activity and observes
 * effects through Robolectric shadows and NativeLibrary.calls, where each engine call is recorded
 * as a line of text. Work finishing asynchronously is waited for with await, while main-thread
 * work is drained by idling the main looper.
 */
package com.sellevan.common;

import static com.sellevan.common.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ralnoren.openhouse.Activity;
import com.sandbox.NativeLibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The call list is static, so it is cleared to keep calls from setup and earlier tests out
		// of the assertions.
		NativeLibrary.calls.clear();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		// Pending alarms, one per scheduled notification.
		return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	private List<Notification> notifications() {
		return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void scheduledNotificationsArePostedOnTheirChannels() throws Exception {
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		// Both channels exist right after setup, before anything is scheduled.
		assertEquals("Notifications", manager.getNotificationChannel("regular").getName());
		assertEquals("Night notifications", manager.getNotificationChannel("night").getName());

		activity.BeginSchedule();
		activity.ScheduleNotification(60, "Title", "old", 1, "daily", false, false, false);
		// A second BeginSchedule starts a new batch, so the old notification's alarm is gone and
		// only a and b remain.
		activity.BeginSchedule();
		activity.ScheduleNotification(60, "Title", "a", 1, "daily", false, false, false);
		activity.ScheduleNotification(60, "Title", "b", 2, "night", true, true, false);
		assertEquals(2, alarms().size());
		String lastType = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			int posted = notifications().size();
			// Firing the alarm's PendingIntent posts the notification asynchronously, hence the
			// wait for the count to grow.
			alarm.operation.send();
			await(() -> notifications().size() == posted + 1);
			// Remembers the type the last fired alarm carried, to compare with the tap intent
			// below.
			lastType = shadowOf(alarm.operation).getSavedIntent().getStringExtra(NotificationPublisher.NOTIFICATION_LAST_TYPE);
		}
		// Posting order is not fixed, so the notifications are told apart by channel.
		Notification regular = notifications().get(0).getChannelId().equals("regular") ? notifications().get(0) : notifications().get(1);
		Notification night = regular == notifications().get(0) ? notifications().get(1) : notifications().get(0);
		assertEquals("a", regular.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("night", night.getChannelId());
		// Only the night notification is checked for a custom content view.
		assertTrue(night.contentView != null);
		Intent[] tapped = shadowOf(night.contentIntent).getSavedIntents();
		// The night notification's tap intent carries, as its type, the last-type extra of the
		// last fired alarm.
		assertEquals(lastType, tapped[tapped.length - 1].getStringExtra(NotificationPublisher.NOTIFICATION_EXTRA_TYPE));

		// Cancelling removes scheduled alarms; clearing removes posted notifications.
		activity.CancelAllNotifications(0);
		assertTrue(alarms().isEmpty());
		activity.ClearAllNotifications();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void schedulingBeforeBeginReportsTheError() {
		activity.ScheduleNotification(60, "Title", "a", 1, "daily", false, false, false);
		// Without BeginSchedule nothing is scheduled, and the failure goes to the engine as a
		// reportError whose error is Exception.
		assertTrue(alarms().isEmpty());
		assertTrue(NativeLibrary.calls.get(NativeLibrary.calls.size() - 1).startsWith("native reportError {\"error\":\"Exception\""));
	}

	@Test
	public void notificationTypeIsReportedOnce() {
		Activity launched = Robolectric.buildActivity(Activity.class,
				new Intent().putExtra(NotificationPublisher.NOTIFICATION_EXTRA_TYPE, "daily")).setup().get();
		// Reading the launch type consumes it, so the second call returns null.
		assertEquals("daily", launched.GetStartedFromNotificationType());
		assertNull(launched.GetStartedFromNotificationType());
	}

	@Test
	public void popupButtonsAndCloseReachTheNativeSide() {
		activity.ShowPopup("Title", "Text", "OK", "More", 42);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Object popup = activity.ShowPopup("Title", "Text", "OK", "More", 43);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		activity.dismissPopup(popup);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The neutral button on popup 42 sends a cancel and then a close. Dismissing popup 43 from
		// code sends only its close, as the exact list shows.
		assertEquals(Arrays.asList("native onAlertDialogCancel2 42", "native onAlertDialogClose 42",
				"native onAlertDialogClose 43"), NativeLibrary.calls);
	}

	@Test
	public void errorReportIsWrittenWhereTheUserChose() throws Exception {
		// Creates the log file the report is expected to pack.
		try (FileOutputStream log = activity.openFileOutput("curr_log.txt", 0)) {
			log.write("log".getBytes());
		}
		activity.ShowErrorPopup("Error", "Failed", 7);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The neutral button opens a document picker for choosing where the report goes.
		org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());

		Uri document = Uri.parse("content://documents/report.zip");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The chosen document writes into memory, so the test can read the zip back.
		shadowOf(activity.getContentResolver()).registerOutputStream(document, zip);
		shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().setData(document));
		shadowOf(Looper.getMainLooper()).idle();
		// The first zip entry is the log file, under its plain name.
		ZipEntry entry = new ZipInputStream(new java.io.ByteArrayInputStream(zip.toByteArray())).getNextEntry();
		assertEquals("curr_log.txt", entry.getName());
		assertEquals("Error report saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackAttachesFilesThroughTheFileProvider() throws Exception {
		File log = new File(activity.getFilesDir(), "curr_log.txt");
		new FileOutputStream(log).close();
		activity.SendFeedback("a@b.c", "Subject", "Body", log.getPath(), null);
		// Sharing happens asynchronously, so the test waits for the send intent.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
		ArrayList<Uri> files = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The log is shared as a FileProvider content URI under the files path, not as a raw file
		// path.
		assertEquals(Uri.parse("content://com.ralnoren.openhouse.fileprovider/files/curr_log.txt"), files.get(0));
	}

	@Test
	public void webPurchaseAnswersWithThePageResult() {
		// The purchase is answered later; the immediate result is only pending.
		assertEquals("pending", activity.processPlatformExtension("fx_native_iap_purchase",
				"{\"url\":\"https://shop.example/\",\"redirect_urls_to_exit\":[\"/done\"]}"));
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
		// Navigation inside the shop stays in the page. The custom scheme and an exit redirect,
		// even one with a query, are handled by the activity.
		assertFalse(page.processUrl("https://shop.example/next"));
		assertTrue(page.processUrl("openhouse://open"));
		assertTrue(page.processUrl("https://shop.example/done?id=1"));
		// The page's result is delivered back by hand and reaches the engine as a nativeResponse
		// with the full redirect URL.
		shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals("native nativeResponse fx_native_iap_purchase https://shop.example/done?id=1",
				NativeLibrary.calls.get(NativeLibrary.calls.size() - 1));

		page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
		// Back closes the page with data close.
		page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("close", shadowOf(page).getResultIntent().getStringExtra("data"));
	}

	@Test
	public void clipboardSettingsAndFeedbackEffects() {
		activity.CopyToClipboard("copied");
		assertEquals("copied", activity.GetClipboardText());
		activity.set_settings_value("level", 5);
		assertEquals(5, activity.get_settings_value("level", 0));
		// An unknown key returns the given default.
		assertEquals(0, activity.get_settings_value("other", 0));
		assertFalse(activity.isPackageInstalled("com.example.absent"));
		assertTrue(activity.isPackageInstalled(activity.getPackageName()));
		assertEquals("1.0", activity.getPackageVersionName(activity.getPackageName()));
		// Haptic feedback is switched on in system settings before the effect is played and its
		// vibration pattern checked.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		activity.playFeedbackEffect("notification:success");
		assertTrue(Arrays.equals(new long[] {0, 40, 60, 20}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern()));
		assertTrue(activity.openFacebookPage("https://facebook.com/page", "https://facebook.com/page"));
		assertEquals("https://facebook.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installDataIsKeptUntilCleared() throws Exception {
		// An explicit broadcast to InstallReceiver with a referrer extra; the data is stored
		// asynchronously.
		activity.sendBroadcast(new Intent().setClassName(activity, InstallReceiver.class.getName()).putExtra("referrer", "utm_source=x"));
		await(() -> !activity.getInstallData().isEmpty());
		// Stored as JSON holding the referrer; clearInstallData leaves an empty string.
		assertEquals("utm_source=x", new JSONObject(activity.getInstallData()).getString("referrer"));
		activity.clearInstallData();
		assertEquals("", activity.getInstallData());
	}

	@Test
	public void logsAreExtractedOnlyWithTheRightSign() throws Exception {
		File log = new File(activity.getFilesDir(), "curr_log.txt");
		new FileOutputStream(log).close();
		// private to the app, as Android makes the app's files
		Files.setPosixFilePermissions(log.toPath(), PosixFilePermissions.fromString("rw-------"));
		List<Intent> shared = new ArrayList<>();
		// Shares arrive as broadcasts with the LOGS action, caught here on the application
		// context.
		activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shared.add(intent);
			}
		}, new IntentFilter("com.sellevan.log_extract.LOGS"));
		Intent extract = new Intent().setClassName(activity, LogsExtractor.class.getName())
				.putExtra("package", "com.example.tool")
				.putStringArrayListExtra("files", new ArrayList<>(Arrays.asList("curr_log.txt", "../secret")));
		activity.sendBroadcast(new Intent(extract).putExtra("sign", "wrong"));
		activity.sendBroadcast(new Intent(extract).putExtra("sign", "rbx.sign.valid"));
		// The two broadcasts differ only in sign, and exactly one share is expected.
		await(() -> shared.size() == 1);
		// Sharing must not make the log readable by others.
		assertFalse(Files.getPosixFilePermissions(log.toPath()).contains(PosixFilePermission.OTHERS_READ));
		ArrayList<Uri> files = shared.get(0).getParcelableArrayListExtra("files");
		// The ../secret entry, which points outside the files directory, is left out; only
		// curr_log.txt is shared.
		assertEquals(1, files.size());
		assertEquals("content://com.ralnoren.openhouse.fileprovider/files/curr_log.txt", files.get(0).toString());
	}

	@Test
	public void deviceInfo() {
		assertTrue(activity.isOnline());
		// Network state is Robolectric's; the memory figures come from the shadow's MemoryInfo set
		// below.
		assertEquals("2G", activity.getNetworkType());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 4096;
		memory.availMem = 1024;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		assertEquals(4096, activity.getTotalMemory());
		assertEquals(1024, activity.getFreeMemory());
		assertEquals(BaseActivity.ORIENTATION_PORTRAIT, activity.getOrientation());
		assertTrue(activity.getCacheFreeSpace() > 0);
	}

	/**
	 * Thrown at the default handler to show that an exception of this type is absorbed without
	 * reaching the engine.
	 */
	static class CannotDeliverBroadcastException extends RuntimeException {}

	@Test
	public void uncaughtErrorsReachTheNativeSideUnlessAbsorbed() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Setup installs BaseActivity's handler as the process-wide default.
		assertTrue(handler instanceof BaseActivity.UncaughtExceptionHandler);
		handler.uncaughtException(Thread.currentThread(), new CannotDeliverBroadcastException());
		assertTrue(NativeLibrary.calls.isEmpty());
		activity.handleUncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertTrue(NativeLibrary.calls.get(0).startsWith("native reportError {\"error\":\"UncaughtException\",\"reason\":\"boom\""));
		// captureJavaStacktrace returns JSON array text, so it is wrapped in an object to parse,
		// and it must hold at least one frame.
		assertTrue(new JSONObject("{\"s\":" + activity.captureJavaStacktrace() + "}").getJSONArray("s").length() > 0);
		// An unknown async platform call is refused with false.
		assertFalse(activity.callPlatformAsync("other", "", 1));
	}

	@Test
	public void mouseScrollReachesTheEngine() {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_VSCROLL, 2f);
		// An ACTION_SCROLL event from a mouse source, with vertical scroll 2 and no horizontal
		// scroll.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[] {properties},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
		activity.getWindow().getDecorView().getRootView().dispatchGenericMotionEvent(event);
		// The last engine call carries horizontal 0, then vertical 2.
		assertEquals("native onMouseScroll 0 2", NativeLibrary.calls.get(NativeLibrary.calls.size() - 1));
	}
}
