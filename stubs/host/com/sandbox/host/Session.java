// The start's session (engine and host stand-in, see Host): starts the launcher activity through
// its lifecycle, plays the engine's and the user's part from standard input, one command a line,
// and prints what the app did after each command.
package com.sandbox.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralnoren.openhouse.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Session {
	private ActivityController<Activity> game;
	private ShadowActivity.IntentForResult lastForResult;
	private Intent lastStarted;
	private android.app.Activity opened;
	private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
	private int toasts;
	private long tid;
	private Object lastResult;
	private Map<String, Notification> shown = new LinkedHashMap<>();
	private StatusBarNotification latest;
	private long[] vibration;
	private int broadcasts;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// the device: 4 GiB of memory, 1 GiB of it free
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 4L << 30;
		memory.availMem = 1L << 30;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// Play services, with an advertising id of this device, and the Play Store
		AdvertisingIdClient.id = UUID.randomUUID().toString();
		review.ReviewClient.playStore = true;
		// haptic feedback on, as Android has it by default
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		// a browser, which opens http and https links
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		packages.addActivityIfNotPresent(browser);
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addCategory(Intent.CATEGORY_BROWSABLE);
		links.addDataScheme("http");
		links.addDataScheme("https");
		packages.addIntentFilterForActivity(browser, links);
		// the engine's log file, which error reports and LogsExtractor hand on
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		try (FileOutputStream log = new FileOutputStream(new File(files, "curr_log.txt"))) {
			log.write("engine started\n".getBytes("UTF-8"));
		}
		game = Robolectric.buildActivity(Activity.class).setup();
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			try {
				command(line);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			report();
		}
		game.pause().stop().destroy();
		idle(0);
	}

	private void command(String line) throws Exception {
		List<String> words = split(line);
		String[] rest = line.split(" +", 3);
		Activity activity = game.get();
		switch (words.get(0)) {
			case "ext":
				System.out.println("ext " + rest[1] + " -> " + activity.processPlatformExtension(rest[1], rest.length > 2 ? rest[2] : null));
				break;
			case "call":
				System.out.println("call " + words.get(1) + " -> " + call(activity, words.get(1), words.subList(2, words.size())));
				break;
			case "idle":
				idle(words.size() > 1 ? Long.parseLong(words.get(1)) : 0);
				break;
			case "alarms":
				alarms();
				break;
			case "click": {
				int which = words.get(1).equals("positive") ? AlertDialog.BUTTON_POSITIVE
						: words.get(1).equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
				ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
				break;
			}
			case "result": {
				Intent data = words.size() > 2 ? new Intent().setData(Uri.parse(words.get(2))) : null;
				if (data != null && "file".equals(data.getData().getScheme()))
					// the document picker's answer: the chosen document is that file
					shadowOf(activity.getContentResolver()).registerOutputStream(data.getData(), new FileOutputStream(data.getData().getPath()));
				shadowOf(activity).receiveResult(lastForResult.intent, Integer.parseInt(words.get(1)), data);
				break;
			}
			case "open":
				opened = Robolectric.buildActivity(Class.forName(lastStarted.getComponent().getClassName())
						.asSubclass(android.app.Activity.class), lastStarted).setup().get();
				break;
			case "navigate": {
				WebView view = find(opened.getWindow().getDecorView(), WebView.class);
				boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(words.get(1)));
				System.out.println("navigate " + words.get(1) + " -> " + (handled ? "handled by the app" : "loaded"));
				if (!handled)
					view.loadUrl(words.get(1));
				break;
			}
			case "menu": {
				int id = opened.getResources().getIdentifier(words.get(1), "id", opened.getPackageName());
				if (id == 0)
					id = opened.getResources().getIdentifier(words.get(1), "id", "android");
				System.out.println("menu " + words.get(1) + " -> " + shadowOf(opened).clickMenuItem(id));
				break;
			}
			case "tap": {
				// the user opens the latest notification: the game's task starts again from its content intent
				Intent[] intents = shadowOf(latest.getNotification().contentIntent).getSavedIntents();
				Intent launch = intents[intents.length - 1];
				System.out.println("tap -> " + launch + " " + launch.getExtras());
				if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
					activity.getSystemService(NotificationManager.class).cancel(latest.getTag(), latest.getId());
				game.pause().stop().destroy();
				game = Robolectric.buildActivity(Activity.class, launch).setup();
				break;
			}
			case "back":
				opened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				break;
			case "broadcast":
				broadcast(activity, words);
				break;
			case "scroll": {
				MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
				properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
				MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
				coords.setAxisValue(MotionEvent.AXIS_HSCROLL, Float.parseFloat(words.get(1)));
				coords.setAxisValue(MotionEvent.AXIS_VSCROLL, Float.parseFloat(words.get(2)));
				MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
						new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
						0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
				activity.getWindow().getDecorView().getRootView().dispatchGenericMotionEvent(event);
				break;
			}
			case "post": {
				int status = activity.getNetwork().httpPOST(words.get(1), ++tid, (rest.length > 2 ? rest[2] : "").getBytes("UTF-8")).execute();
				System.out.println("post " + words.get(1) + " -> " + status);
				break;
			}
			default:
				System.out.println("unknown command: " + words.get(0));
		}
		idle(0);
	}

	/** Tokens split on spaces; "double quotes" around a token keep its spaces; null is null. */
	static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		line += " ";
		for (int i = 0; i < line.length() - 1; i++) {
			char c = line.charAt(i);
			if (c == '"' && word == null) {
				quoted = true;
				word = new StringBuilder();
			} else if (c == '"' && quoted && line.charAt(i + 1) == ' ') {
				quoted = false;
				words.add(word.toString());
				word = null;
				i++;
			} else if (c == ' ' && !quoted) {
				if (word != null)
					words.add(word.toString().equals("null") ? null : word.toString());
				word = null;
			} else {
				if (word == null)
					word = new StringBuilder();
				word.append(c);
			}
		}
		if (word != null)
			words.add(word.toString().equals("null") ? null : word.toString());
		return words;
	}

	private Object call(Object target, String name, List<String> args) throws Exception {
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(name) || method.getParameterCount() != args.size())
				continue;
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++)
				values[i] = convert(types[i], args.get(i));
			return lastResult = method.invoke(target, values);
		}
		throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
	}

	/** An Object parameter takes the previous call's result (e.g. the popup that ShowPopup gave). */
	private Object convert(Class<?> type, String value) {
		if (type == Object.class)
			return lastResult;
		if (value == null || type == String.class)
			return value;
		if (type == int.class || type == Integer.class)
			return Integer.parseInt(value);
		if (type == long.class || type == Long.class)
			return Long.parseLong(value);
		if (type == float.class || type == Float.class)
			return Float.parseFloat(value);
		if (type == double.class || type == Double.class)
			return Double.parseDouble(value);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.parseBoolean(value);
		throw new IllegalArgumentException("cannot pass " + value + " as " + type.getSimpleName());
	}

	/** Lets background executors finish, advances the clock by ms, and runs what is due. */
	private static void idle(long ms) throws InterruptedException {
		settle();
		if (ms > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			settle();
		}
	}

	private static void settle() throws InterruptedException {
		for (int quiet = 0; quiet < 5; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
	}

	private void alarms() throws Exception {
		AlarmManager manager = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(manager).getScheduledAlarms())) {
			boolean elapsed = alarm.getType() == AlarmManager.ELAPSED_REALTIME || alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP;
			long now = elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
			if (alarm.getTriggerAtMs() > now || alarm.operation == null)
				continue;
			manager.cancel(alarm.operation);
			System.out.println("alarm -> " + shadowOf(alarm.operation).getSavedIntent());
			alarm.operation.send();
			broadcasts = broadcastsSent().size();
			idle(0);
		}
	}

	/** An ordered broadcast, so that the receiver's result data is printed. */
	private void broadcast(Context context, List<String> words) {
		Intent intent = new Intent().setComponent(new ComponentName(context, words.get(1)));
		for (String pair : words.subList(2, words.size())) {
			String key = pair.substring(0, pair.indexOf('='));
			String value = pair.substring(pair.indexOf('=') + 1);
			if (value.startsWith("[") && value.endsWith("]"))
				intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.substring(1, value.length() - 1).split(","))));
			else
				intent.putExtra(key, value);
		}
		context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("broadcast result " + getResultData());
			}
		}, null, android.app.Activity.RESULT_OK, null, null);
		broadcasts = broadcastsSent().size();
	}

	/** Every broadcast sent so far, by the app and by the start. */
	private static List<Intent> broadcastsSent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	private static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String describe(Notification notification) {
		Bundle extras = notification.extras;
		return notification.getChannelId() + " " + extras.getCharSequence(Notification.EXTRA_TITLE) + " "
				+ extras.getCharSequence(Notification.EXTRA_TEXT) + (notification.contentView != null ? " (custom view)" : "");
	}

	/**
	 * Prints the activities started, notifications posted and removed, vibrations, broadcasts, dialogs
	 * shown and toasts since the last report.
	 */
	private void report() throws Exception {
		Activity activity = game.get();
		for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
			lastForResult = started;
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName()))
				lastStarted = started;
			System.out.println("started " + started.getAction() + " " + started.getComponent() + " " + started.getData() + " " + started.getExtras());
		}
		if (opened != null && opened.isFinishing() && seen.add(opened)) {
			ShadowActivity shadow = shadowOf(opened);
			System.out.println("finished " + opened.getClass().getName() + " " + shadow.getResultCode() + " "
					+ (shadow.getResultIntent() != null ? shadow.getResultIntent().getExtras() : null));
			shadowOf(activity).receiveResult(lastForResult.intent, shadow.getResultCode(), shadow.getResultIntent());
			idle(0);
		}
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Map<String, Notification> posted = new LinkedHashMap<>();
		for (StatusBarNotification active : notifications.getActiveNotifications()) {
			posted.put(active.getTag() + "/" + active.getId(), active.getNotification());
			if (seen.add(active.getNotification())) {
				latest = active;
				System.out.println("notification " + describe(active.getNotification()));
			}
		}
		for (Map.Entry<String, Notification> old : shown.entrySet())
			if (!posted.containsKey(old.getKey()))
				System.out.println("notification removed " + describe(old.getValue()));
		shown = posted;
		long[] pattern = shadowOf(activity.getSystemService(Vibrator.class)).getPattern();
		if (pattern != null && pattern != vibration)
			System.out.println("vibrate " + Arrays.toString(vibration = pattern));
		List<Intent> sent = broadcastsSent();
		for (; broadcasts < sent.size(); broadcasts++)
			System.out.println("broadcast " + sent.get(broadcasts).getAction() + " " + sent.get(broadcasts).getExtras());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
			StringBuilder buttons = new StringBuilder();
			for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE}) {
				Button button = dialog.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0)
					buttons.append(" [").append(button.getText()).append(']');
			}
			ShadowAlertDialog shadow = shadowOf(dialog);
			System.out.println("dialog " + shadow.getTitle() + ": " + shadow.getMessage() + buttons);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
	}
}
