/*
 * Base game activity that wraps the Android platform services the game calls into: network and
 * carrier queries, alarm-based notification scheduling, popups and dialogs, clipboard, haptics,
 * preferences, feedback mail and error reports. onCreate installs an uncaught-exception handler
 * and creates notification channels before the superclass starts. Failures are turned into JSON
 * records with a backtrace and passed to the native reportError. Work moves between the caller's
 * thread, the UI thread (runOnUiThread, syncRunOnUiThread), the game thread (runOnGameThread) and
 * one shared feedback executor. The volatile m_destroyed flag, set in onDestroy, lets those paths
 * skip work once the activity is gone.
 */
package com.sellevan.common;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.GHL.Log;
import com.GHL.net.NetworkBase;
import com.sandbox.Activity;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends Activity
{
	private final String TAG = "BaseActivity";
	/**
	 * Static, so the handler that was the default before the first UncaughtExceptionHandler was
	 * built is captured only once, even across several activity instances or repeated onCreate
	 * calls.
	 */
	static private Thread.UncaughtExceptionHandler m_base_handler = null;
	
	@Override
	public void onCreate(Bundle params)
	{
		// Installed before any other setup so that exceptions thrown during the rest of onCreate
		// already reach handleUncaughtException. The native initializeExtensions is called only
		// after ensureLoadLibrary, and both run before super.onCreate.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
		m_destroyed = false;
		createNotificationChannels();
		ensureLoadLibrary();
		initializeExtensions();
		super.onCreate(params);
	}
	
	public native void installANRHandler();
	public native void uninstallANRHandler();
	
	/**
	 * Returns the carrier name from TelephonyManager. Returns "unknown" when the service is
	 * missing, the name is null, or the lookup throws.
	 */
	public String getNetworkOperator() {
		 try {
			 TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			 if (telManager != null) {
				 String operator_name = telManager.getNetworkOperatorName();
				 if (operator_name != null)
					 return operator_name;
			 }
		 }
		 catch (Exception e) {
			 Log.e("getNetworkOperator", e.toString());
		 }
		 return "unknown";
	}
	
	/**
	 * Maps the active connection to "-" when there is none or it is not connected, "WiFi" for
	 * Wi-Fi, and "2G", "3G" or "LTE" for the listed mobile subtypes. Any other transport or
	 * subtype falls through to null.
	 */
	public String getNetworkType() {
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo ani = cm.getActiveNetworkInfo();
		 if (ani == null || !ani.isConnected())
			 return "-";
		 if (ani.getType() == ConnectivityManager.TYPE_WIFI)
			 return "WiFi";
		 if (ani.getType() == ConnectivityManager.TYPE_MOBILE) {
			 switch (ani.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return "2G";
					
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return "3G";
					
				case TelephonyManager.NETWORK_TYPE_LTE:
					return "LTE";
			 }
		 }
		 return null;
	}
	
	/**
	 * Reports connected only for an active, connected network. If the lookup itself throws, it
	 * returns true rather than false.
	 */
	public boolean isOnline() {
		 try {
			 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo ani = cm.getActiveNetworkInfo();
			 if (ani != null && ani.isConnected())
				 return true;
		 }
		 catch (Exception e) {
			 return true;
		 }
		 return false;
	}
	
	// NotificationManager api
	
	private final int REQUEST_CODE_CREATE_REPORT_FILE = 100500125;
	
    /**
     * Rolling history of the full notification texts. It stays null until BeginSchedule runs, and
     * ScheduleNotification refuses to work while it is null.
     */
    ArrayList<String> m_notifications = null;
	/**
	 * Highest alarm request code seen so far. CancelAllNotifications scans request codes 1 up to
	 * this value.
	 */
	int m_max_tag = 0;
	/**
	 * Volatile because syncRunOnUiThread, the feedback path and the UI thread read it from
	 * different threads.
	 */
	private volatile boolean m_destroyed = false;
	
	/**
	 * Starts a new scheduling round. It cancels every alarm up to the highest known tag and resets
	 * the text history, so that texts from the previous round are not carried into the new alarms.
	 */
	public void BeginSchedule() {
		try {
			CancelAllNotifications(m_max_tag);
			m_notifications = new ArrayList<String>(NotificationPublisher.MAX_LINES);
		}
		catch (Exception e) {
			Log.e("[notification]", "failed start schedule: " + e.toString());
		}
	}
	
	public void ClearAllNotifications() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
	
	/**
	 * The scan limit is the larger of the argument and m_max_tag. FLAG_NO_CREATE returns null for
	 * request codes with no pending alarm, so only existing alarms are cancelled. Tags of zero or
	 * below are never reached by the loop from 1.
	 */
	public void CancelAllNotifications(int max_tag) {
		if (max_tag < m_max_tag)
			max_tag = m_max_tag;
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent notificationIntent = new Intent(this, NotificationPublisher.class);
		for (int i = 1; i <= max_tag; ++i) {
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i, notificationIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
	        if (pendingIntent != null) {
				Log.d("[notification]", "cancel " + i);
	        	alarmManager.cancel(pendingIntent);
	        }
		}
	}
	
	/**
	 * Each call registers one alarm whose broadcast goes to NotificationPublisher. intentTag is
	 * the PendingIntent request code, so scheduling the same tag again replaces the earlier
	 * alarm's extras because of FLAG_UPDATE_CURRENT.
	 */
	public void ScheduleNotification(int delay_seconds, String title, String full, int intentTag, String type, boolean silent, boolean bg, boolean update_last) {
		try {
			if (m_notifications == null) {
				Log.e("[notification]", "failed schedule, not inited");
				return;
			}
			Log.d("[notification]", "ScheduleNotification: " + type + " after: " + delay_seconds + " tag: " + intentTag + " silent: " + silent + " bg: " + bg);
			android.util.Log.i("[notification]", "schedule: " + type + " after: " + delay_seconds);
			if (intentTag > m_max_tag)
				m_max_tag = intentTag;
			Intent notificationIntent = new Intent(getApplicationContext(), NotificationPublisher.class);
			// Keeps the history at MAX_LINES entries, dropping the oldest first. With a limit of 3
			// and history [a, b, c], adding d leaves [b, c, d], and that whole array goes into the
			// intent.
			while (m_notifications.size() >= NotificationPublisher.MAX_LINES)
				m_notifications.remove(0);
			m_notifications.add(full);
			String[] array = new String[m_notifications.size()];
			String[] _full = m_notifications.toArray(array);
			
			notificationIntent.putExtra("notification-type", type);
			notificationIntent.putExtra("notification-title", title);
			notificationIntent.putExtra("notification-full", _full);
			notificationIntent.putExtra("notification-silent", silent);
			notificationIntent.putExtra("notification-custom-bg", bg);
			notificationIntent.putExtra("notification-update-last", update_last);
			
			// Lets the broadcast reach the receiver even when the app's package is in the stopped
			// state.
			notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), intentTag, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// The 1000L makes the multiplication long. With 3,000,000 seconds the product is
			// 3,000,000,000 ms, which would overflow an int but is fine as a long added to
			// elapsedRealtime.
			long futureInMillis = SystemClock.elapsedRealtime() + delay_seconds * 1000L;
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// bulid 33
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // When exact alarms are not permitted, the inexact set is used. Otherwise
                // setWindow lets delivery fall anywhere within 600,000 ms (10 minutes) after the
                // target time.
                if (!alarmManager.canScheduleExactAlarms()) {
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
                } else {
                    alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, 10 * 60 * 1000, pendingIntent);
                }
                return;
			}
			// bulid 31
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, 10 * 60 * 1000, pendingIntent);
                return;
			}
            // Reached only below API level 31, where setExact is used.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
		}
		catch (Exception e) {
			Log.e("[notification]", "Failed schedule: " + e.toString());
			onError(e);
		}
	}
	
	@Override
	public void onDestroy() {
		m_destroyed = true;
		super.onDestroy();
	}
	
	/**
	 * Runs action on the UI thread and blocks the caller for up to 3 seconds until it finishes. If
	 * already on the main looper it runs inline. Nothing runs if the activity is destroyed.
	 */
	public void syncRunOnUiThread(final Runnable action) {
		if (m_destroyed) {
			Log.w("syncRunOnUiThread", "skip sync run because activity is destroyed");
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
			return;
		}
		final CountDownLatch _finish = new CountDownLatch(1);
		// Whichever side flips _started first wins. Either the queued runnable gets to run the
		// action, or the waiting caller cancels it, so the action never runs after the caller has
		// given up.
		final AtomicBoolean _started = new AtomicBoolean(false);
		final Handler _handler = new Handler(Looper.getMainLooper());
		final Runnable _action = new Runnable() {
			@Override
			public void run() {
				// The caller already cancelled, but removeCallbacks came too late. The runnable
				// still counts down and skips the action.
				if (!_started.compareAndSet(false, true)) {
					_finish.countDown();
					return;
				}
				try {
					if (m_destroyed) {
						Log.w("syncRunOnUiThread", "skip queued action because activity is destroyed");
					}
					else {
						action.run();
					}
				}
				finally {
					_finish.countDown();
				}
			}
		};
		if (_handler.post(_action) == false) {
			// Marked as started so the posted runnable, if it were ever delivered, would not run
			// the action.
			_started.set(true);
			Log.e("syncRunOnUiThread", "failed to post action to UI thread");
			return;
		}
		boolean finished = false;
		try {
			// Waits in slices of at most 50 ms so that a destroy during the wait ends the loop
			// within about 50 ms instead of at the 3 second deadline.
			final long deadline = SystemClock.elapsedRealtime() + TimeUnit.SECONDS.toMillis(3);
			while (!m_destroyed) {
				final long remaining = deadline - SystemClock.elapsedRealtime();
				if (remaining <= 0) {
					break;
				}
				if (_finish.await(Math.min(remaining, 50), TimeUnit.MILLISECONDS)) {
					finished = true;
					break;
				}
			}
		}
		catch (InterruptedException ignored) {
			// Restores the interrupt flag that await cleared, so callers further up can still see
			// the interruption.
			Thread.currentThread().interrupt();
		}
		// Not finished and the runnable never claimed _started, so the caller removes it from the
		// queue. Otherwise the action has already begun on the UI thread and keeps running while
		// the caller returns.
		if (!finished && _started.compareAndSet(false, true)) {
			_handler.removeCallbacks(_action);
			if (m_destroyed) {
				Log.w("syncRunOnUiThread", "cancel queued action because activity is destroyed");
			}
			else {
				Log.e("syncRunOnUiThread", "cancel queued action after UI thread timeout");
			}
		}
		else if (!finished) {
			Log.w("syncRunOnUiThread", "UI action started before cancellation");
		}
	}
	
	
	// Web
	
	public boolean loadUrl(String url, int mode) {
		try {
            Log.i("activity", "load URL: " + url);
            WebViewActivity.start(this, url, mode);
			return true;
		}
		catch (Exception e) {
			Log.e("activity", "failed load URL: " + e.toString());
			return false;
		}
	}
	
	/**
	 * Resolves the URL against activities able to view it and starts the chooser intent only if at
	 * least one matches. Returns false when nothing matches or when parsing or starting throws.
	 */
	public boolean openUniversalLink(String url) {
		PackageManager pm = getPackageManager();
		try {
			//check for external app launchers
			Uri universalLinkUri = Uri.parse(url);
			Intent universalLinkIntent = new Intent(Intent.ACTION_VIEW, universalLinkUri);
			List<ResolveInfo> info = pm.queryIntentActivities(universalLinkIntent,
			        PackageManager.MATCH_DEFAULT_ONLY);
			if (info.size() > 0) {
				for (ResolveInfo resolveInfo: info) {
					String packageName = resolveInfo.resolvePackageName;
					if (packageName != null) {
						Log.i("activity", "found package : " + packageName);
					}
					Log.i("activity", "found : " + resolveInfo.toString());
				}
				startActivity(universalLinkIntent);
			}
			else {
				Log.i("activity", "dnt found any activity for handle url " + url);
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the versionName of the given package, or null if it is not installed or the lookup
	 * fails. The logged not-found message is the same whatever package was asked for.
	 */
	public String getPackageVersionName(String packagename) {
		PackageManager pm = getPackageManager();
	    try {
	        PackageInfo packageInfo = pm.getPackageInfo(packagename, 0);
	        Log.d(TAG, "package: " + packagename);
	        Log.d(TAG, "version name: " + packageInfo.versionName);
	        Log.d(TAG, "version code: " + packageInfo.versionCode);
	        return packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.e(TAG, "Android System WebView is not found");
	    } catch (Exception e) {
	        Log.e(TAG, "Exception : " +  e.toString());
	    }
	    return null;
	}

	/**
	 * Counts a package as installed only when getPackageInfo succeeds and reports a versionCode
	 * above zero.
	 */
	public boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packagename, 0);
			if (packageInfo == null)
				return false;
			int version = packageInfo.versionCode;
			Log.i("activity", "found " + packagename + " v" + version);
			if (version > 0)
				return true;
		}
		catch (Exception ignored) {
		}
		return false;
	}
	
	/**
	 * Defaults for consent, geo-IP and review hooks. Here GDPR is treated as accepted with no
	 * dialog, CCPA status is true, and the async hooks return false meaning nothing started.
	 */
	public boolean geoIpInfo(long delegate) {
		return false;
	}
	
	public boolean needShowGameGDPR() {
		return false;
	}

	public void setGameGDPRSupported() {
	}
	
	public void reportGameStarted() {
	}
	
	public boolean isGDPRAccepted() {
		return true;
	}
	
	public boolean waitGDPR() {
		return false;
	}
	
	public void gameGDPRAccepted() {
	}
	
	static private native void initializeExtensions();
	static private native void onAsyncResolve(long delegate, final String result);
	static private native void  reportError(String error);
	
	/**
	 * Hands an async result back to native code on the game thread, whatever thread called this.
	 */
	public void asyncResolve(final long delegate, final String result) {
		runOnGameThread(new Runnable() {
			public void run() {
				onAsyncResolve(delegate, result);
			}
	    });
		
	}
	
	/**
	 * Only "request_geo_ip_info" is dispatched, and it goes to geoIpInfo. Every other proc name
	 * returns false. Settings is not read.
	 */
	public boolean callPlatformAsync(String proc, String settings, long delegate) {
		if (proc.equals("request_geo_ip_info")) {
			return geoIpInfo(delegate);
		}
		return false;
	}

	/**
	 * Builds a JSON record {error, reason, severity, at, backtrace} and passes it to the native
	 * reportError. "at" is Unix time in seconds, and each frame is {a: class, f: file:line, m:
	 * method}. A null message becomes "unknown". Any failure while building or reporting is
	 * dropped so error reporting never throws.
	 */
	@Override
	public void onError(final Exception e) {
		Log.e("activity", "Error : " + e.toString());
		try {
			JSONObject json = new JSONObject();
			json.put("error", "Exception");
			String msg = e.getMessage();
			if (msg == null)
				msg = "unknown";
			json.put("reason", msg);
			json.put("severity", "critical");
			json.put("at", System.currentTimeMillis() / 1000);
			JSONArray stack = new JSONArray();
			for (StackTraceElement ste: e.getStackTrace()) {
				JSONObject jste = new JSONObject();
				jste.put("a", ste.getClassName());
				jste.put("f", ste.getFileName() + ":" + ste.getLineNumber());
				jste.put("m", ste.getMethodName());
				stack.put(jste);
			}
			json.put("backtrace", stack);
			reportError(json.toString());
		}
		catch (Exception x) {}
	}
	
	/**
	 * Same record layout as onError but tagged "UncaughtException". It is called from the
	 * installed thread handler, not directly by the framework.
	 */
	public void handleUncaughtException(Thread t, Throwable e) {
		Log.e("activity", "UncaughtException : " + e.toString());
		try {
			JSONObject json = new JSONObject();
			json.put("error", "UncaughtException");
			String msg = e.getMessage();
			if (msg == null)
				msg = "unknown";
			json.put("reason", msg);
			json.put("severity", "critical");
			json.put("at", System.currentTimeMillis() / 1000);
			JSONArray stack = new JSONArray();
			for (StackTraceElement ste: e.getStackTrace()) {
				JSONObject jste = new JSONObject();
				jste.put("a", ste.getClassName());
				jste.put("f", ste.getFileName() + ":" + ste.getLineNumber());
				jste.put("m", ste.getMethodName());
				stack.put(jste);
			}
			json.put("backtrace", stack);
			reportError(json.toString());
		}
		catch (Exception x) {
		}
	}
	
	/**
	 * Snapshots the main looper thread's current stack in the same frame format as the error
	 * records, whichever thread calls it. Returns "[]" if anything throws.
	 */
	public String captureJavaStacktrace() {
		try {
			Thread t = Looper.getMainLooper().getThread();
			StackTraceElement[] _stack = t.getStackTrace();
			JSONArray stack = new JSONArray();
			for (StackTraceElement ste: _stack) {
				JSONObject jste = new JSONObject();
				jste.put("a", ste.getClassName());
				jste.put("f", ste.getFileName() + ":" + ste.getLineNumber());
				jste.put("m", ste.getMethodName());
				stack.put(jste);
			}
			return stack.toString();
		}
		catch (Exception e) { return "[]"; }
	}


	
	/**
	 * Wraps the superclass dispatch so any exception from an extension is logged and reported
	 * through onError, and the caller gets null instead of a crash.
	 */
	@Override
	public String processPlatformExtension(String name, String argument) {
		try {
			return super.processPlatformExtension(name, argument);
		}
		catch (Exception e) {
			Log.e("BaseActivity", "processPlatformExtension: " + e.toString());
			onError(e);
		}
		return null;
	}

	public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
	{
		public UncaughtExceptionHandler()
		{
			// Only the first instance records the previous default handler, so later instances
			// never point m_base_handler at another UncaughtExceptionHandler.
			if (m_base_handler == null)
				m_base_handler = Thread.getDefaultUncaughtExceptionHandler();
		}
		
		@Override
		public void uncaughtException(Thread t, Throwable e)
		{
			// Absorbed throwables are neither reported nor forwarded, and the thread's death goes
			// no further.
			if (shouldAbsorb(e)) {
				Log.w("BaseActivity", "Exception absorbed: " + e.toString());
				return; // swallow
			}
			handleUncaughtException(t, e);
			if (m_base_handler != null) {
				// Restores the previous default handler before delegating, so anything thrown
				// during that delegation is not routed back into this handler.
				Thread.setDefaultUncaughtExceptionHandler(m_base_handler);
				m_base_handler.uncaughtException(t, e);
			}
		}
	}

	public boolean shouldAbsorb(Throwable e) {
		return false;
	}

	/**
	 * Returns the first non-loopback address found across all interfaces, in enumeration order.
	 * This may be IPv4 or IPv6. Returns null if there is none or if enumeration throws
	 * SocketException.
	 */
	public String getLocalIpAddress()
	{
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						String ip = inetAddress.getHostAddress();
						Log.d("ip", "***** IP=" + ip);
						return ip;
					}
				}
			}
		}
		catch (SocketException ex) { Log.e("ip", ex.toString()); }
		return null;
	}
	
	public boolean getCCPAStatus() {
		return true;
	}
	
	public void setCCPAStatus(boolean status) {
	}
	
	public boolean needShowCCPA() {
		return false;
	}
	
	public boolean showAppReview(long delegate) {
		return false;
	}
	
	public void trackAdRevenue(String source, String impressionId, double revenue, String currency) {}
	
	/**
	 * The toast currently showing. It goes back to null 3 seconds after show, and that gap lets
	 * only one toast be shown at a time.
	 */
	Toast m_toast = null;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity.
	 */
	final android.os.Handler m_toast_handle = new android.os.Handler();
	
	/**
	 * While a toast is active, a new request is not dropped. It is retried every 3 seconds through
	 * showToast, which posts to the UI thread again until m_toast is clear.
	 */
	public void showToast(final String txt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_toast == null) {
					m_toast = Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG);
					m_toast.show();
					m_toast_handle.postDelayed(new Runnable() {
						@Override
						public void run() {
							m_toast = null;
						}
					}, 3000);
				}
				else {
					// try again after delay
					m_toast_handle.postDelayed(new Runnable() {
						@Override
						public void run() {
							showToast(txt);
						}
					}, 3000);
				}
			}
		});
	}
	
	/**
	 * Moves feedback preparation off the calling thread onto the shared single-thread executor, so
	 * requests are prepared one at a time in submission order. If the executor rejects the task,
	 * the request is logged and dropped.
	 */
	public void SendFeedback(final String address, final String subject, final String body
			, final String filenames, final String upload_url) {
		final Context ctx = getApplicationContext();
		try {
			FEEDBACK_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					prepareFeedbackFromTask(BaseActivity.this, ctx, address, subject, body, filenames, upload_url);
				}
			});
		}
		catch (RuntimeException e) {
			Log.e("Feedback", "failed scheduling feedback preparation: " + e);
		}
	}

	/**
	 * Static, so every activity instance shares the same single worker thread.
	 */
	private static final ExecutorService FEEDBACK_EXECUTOR = Executors.newSingleThreadExecutor();

	private static void prepareFeedbackFromTask(final BaseActivity activity, final Context context,
	                                            final String address, final String subject, final String body,
	                                            final String filenames, final String upload_url) {
		activity.runPrepareFeedback(context, address, subject, body, filenames, upload_url);
	}

	private void runPrepareFeedback(final Context context, final String address, final String subject,
	                                final String body, final String filenames, final String upload_url) {
		prepareFeedback(context, address, subject, body, filenames, upload_url);
	}

	private static void startFeedbackIntent(final BaseActivity activity, final Intent intent) {
		activity.launchFeedbackIntent(intent);
	}

	/**
	 * Runs on the UI thread. It skips the launch if the activity was destroyed while the feedback
	 * was being prepared in the background.
	 */
	private void launchFeedbackIntent(final Intent intent) {
		if (m_destroyed) {
			Log.w("Feedback", "skip startActivity because activity is destroyed");
			return;
		}
		try {
			startActivity(intent);
		}
		catch (Exception e) {
			Log.e("Feedback", "startActivity failed: " + e);
		}
	}

	/**
	 * Builds an ACTION_SEND_MULTIPLE mail intent with up to two attachments, both file paths
	 * despite the parameter names. Each file is made world-readable and shared through the
	 * "<package>.fileprovider" authority. A null or empty path adds no attachment.
	 */
	private void prepareFeedback(Context context, String address, String subject, String body, String filenames, String upload_url) {
		try {
			final String package_name = context.getPackageName();
			final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setData(Uri.parse("mailto:" + address));
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
			ArrayList<Uri> uris = new ArrayList<Uri>(2);
			if (filenames != null && !filenames.isEmpty()) {
				final File log_file = new File(filenames);
				log_file.setReadable(true, false);
				final Uri log_uri = FileProvider.getUriForFile(context, package_name + ".fileprovider", log_file);
				uris.add(log_uri);
			}
			if (upload_url != null && !upload_url.isEmpty()) {
				final File upload_file = new File(upload_url);
				upload_file.setReadable(true, false);
				final Uri upload_uri = FileProvider.getUriForFile(context, package_name + ".fileprovider", upload_file);
				uris.add(upload_uri);
			}
			// Grants the receiving app read access to the content URIs in EXTRA_STREAM.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startFeedbackIntent(BaseActivity.this, intent);
				}
			});
		}
		catch (Exception e) {
			Log.e("Feedback", "failed preparing feedback: "+ e);
		}
	}
	
	/**
	 * Shows a dialog with Cancel and "Create report". The report button starts the error-report
	 * flow through onCreateErrorReportClick.
	 */
	public void ShowErrorPopup(final String title_arg, final String text_arg, final long delegate_arg)
	{
		try
		{
			Log.i("popup", "ShowErrorPopup");
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this, android.R.style.Theme_Material_Dialog_Alert);
					alertDialogBuilder.setTitle(title_arg);
					alertDialogBuilder.setMessage(text_arg);
					alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int id) {
							dialogInterface.dismiss();
						}
					});
					alertDialogBuilder.setNeutralButton("Create report", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int id) {
							onCreateErrorReportClick(delegate_arg);
						}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(final DialogInterface dialogInterface) {
							dialogInterface.dismiss();
						}
					});
					alertDialog.show();
				}
			});
		}
		catch (Exception e)
		{
			Log.e("popup", "is exception raises during ShowErrorPopup: " + e.toString());
		}
	}

	// Popup
	
	private AsyncPopup m_active_alert = null;
	
	/**
	 * Keeps at most one AsyncPopup open. Under the activity's lock any previous popup is dismissed
	 * before the new one is created, and the returned object is the handle dismissPopup expects.
	 * Returns null if showing fails.
	 */
	public Object ShowPopup(String what_arg, String text_arg, String button1, String button2, long delegate_arg)
	{
		try
		{
			Log.i("popup", "ShowPopup");
            synchronized (this) {
                if (m_active_alert != null) {
					m_active_alert.dismissFromGame();
                    m_active_alert = null;
                }
                m_active_alert = AsyncPopup.show(this, what_arg, text_arg, button1, button2, delegate_arg);
                return m_active_alert;
            }
		}
		catch (Exception e)
		{
			Log.e("popup", "is exception raises during ShowPopup: " + e.toString());
		}
		return null;
	}
	
	/**
	 * Clears the active reference only when the handle is still the current popup, so dismissing
	 * an older one never forgets a newer one. dismissFromGame is called either way. A handle of
	 * another type throws ClassCastException, which is logged.
	 */
	public void dismissPopup(Object obj)
	{
		try
		{
			Log.i("popup", "dismissPopup");
			AsyncPopup ap = (AsyncPopup)obj;
			synchronized (this) {
				if (m_active_alert == ap)
					m_active_alert = null;
			}
			ap.dismissFromGame();
		}
		catch (Exception e)
		{
			Log.e("popup", "is exception raises during dismissPopup: " + e.toString());
		}
	}
	
	@Override
	public void onStop()
	{
		// close popup
		synchronized (this) {
			if (m_active_alert != null) {
				m_active_alert.dismiss();
				m_active_alert = null;
			}
		}
		super.onStop();
	}
	
	@SuppressWarnings("deprecation")
	public void CopyToClipboard(final String text)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				try {
					ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData  = ClipData.newPlainText("simple text",text);
					cm.setPrimaryClip(clipData);
				}
				catch (Exception e) {
					Log.e(TAG, "Failed copy to clipboard: " + e.toString());
				}
			}
		});
	}
	
	/**
	 * Returns the text of the first clip item, or an empty string when there is no clip or the
	 * item has no text. It runs on the caller's thread, unlike CopyToClipboard.
	 */
	public String GetClipboardText() {
		//get text
		String text = "";
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData primaryClip = cm.getPrimaryClip();
		if (primaryClip != null) {
			ClipData.Item item = primaryClip.getItemAt(0);
			if (item != null) {
				CharSequence itemText = item.getText();
				if (itemText != null) {
					text = itemText.toString();
				}
			}
		}
		return text;
	}
	

	
	/**
	 * Both settings methods use the private "nx_settings" preferences file. set_settings_value
	 * uses apply, so the write to disk happens asynchronously while a following get already sees
	 * the new value.
	 */
	public long get_settings_value(String key, long default_value)
	{
		SharedPreferences preferences = getSharedPreferences("nx_settings", Context.MODE_PRIVATE);
		return preferences.getLong(key, default_value);
	}

	public void set_settings_value(String key, long value)
	{
		SharedPreferences preferences = getSharedPreferences("nx_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}
	
	public boolean openFacebookPage(String facebook_url, String facebook_page_url)
	{
		try {
			Log.i("activity", "open FB url: " + facebook_url + "/" + facebook_page_url);
			facebook_page_url = getFacebookPageURL(facebook_url, facebook_page_url);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebook_page_url)));
			return true;
		}
		catch (Exception e) {
			return false;
		}
    }
	
	public String getFacebookPageURL(String facebook_url, String facebook_page_url) {
		PackageManager packageManager = getPackageManager();
		try {
			// minimal facebook app version code supporting facewebmodal links
			int version = 3002850;
			int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
			Log.i("activity", "found katana v" + versionCode);
			if (versionCode >= version) {
				// open regular way
				return "fb://facewebmodal/f?href=" + URLEncoder.encode(facebook_page_url, "UTF-8");
			} else {
				return facebook_url;
			}
		} catch (Exception e) {
			return facebook_page_url;
		}
	}

	public void playFeedbackEffect(String kind) {
		// Nothing vibrates when the system haptic feedback setting is off, which is also the
		// default here if the setting is absent.
		int canHaptic = Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		try {
			Vibrator vi = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if (canHaptic != 0 && vi != null && vi.hasVibrator()) {
				// Patterns alternate delay and vibrate durations in ms, starting with a 0 delay.
				// "notification:success" vibrates 40, pauses 60, then vibrates 20. Unknown kinds
				// keep the 20 ms default, and -1 plays the pattern once.
				long[] pattern = {0, 20L};
				if (kind.equals("selection")) {
					pattern = new long[]{0, 20L};
				} else if (kind.equals("impact") ||
						kind.equals("impact:light")) {
					pattern = new long[]{0, 40L};
				} else if (kind.equals("impact:medium")) {
					pattern = new long[]{0, 60L};
				} else if (kind.equals("impact:heavy")) {
					pattern = new long[]{0, 80L};
				} else if (kind.equals("notification:success")) {
					pattern = new long[]{0, 40L, 60L, 20L};
				} else if (kind.equals("notification:warning")) {
					pattern = new long[]{0, 20L, 60L, 40L};
				} else if (kind.equals("notification:error")) {
					pattern = new long[]{0, 20L, 40L, 30L, 40L, 40L};
				}
				vi.vibrate(pattern, -1);
			}
		} catch (Exception e) {
		}
	}
	
	public String getInstallData() {
		return InstallReceiver.getData(getApplicationContext());
	}
	
	public void clearInstallData() {
		InstallReceiver.clearData(getApplicationContext());
	}

	/**
	 * Returns the usable bytes of the app's internal files directory, or 0 if the query throws.
	 */
	public long getCacheFreeSpace() {
		try {
		    return getApplicationContext().getFilesDir().getUsableSpace();
		} catch (Exception e) {
			Log.e("getCacheFreeSize: ", e.toString());
			return 0L;
		}
    }
	
	/**
	 * Maps display rotation to the ORIENTATION_ constants. An unrecognized rotation returns 0,
	 * which is the same as ORIENTATION_PORTRAIT.
	 */
	public int getOrientation() {
		int rotation = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_0) {
			return ORIENTATION_PORTRAIT;
		}
		else if (rotation == Surface.ROTATION_90) {
			return ORIENTATION_LANDSCAPE_LEFT;
		}
		else if (rotation == Surface.ROTATION_180) {
			return ORIENTATION_PORTRAIT_UPSIDEDOWN;
		}
		else if (rotation == Surface.ROTATION_270) {
			return ORIENTATION_LANDSCAPE_RIGHT;
		}
		else {
			return 0;
		}
	}
	
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE_LEFT = 1;
	public static final int ORIENTATION_PORTRAIT_UPSIDEDOWN = 2;
	public static final int ORIENTATION_LANDSCAPE_RIGHT = 3;
	
	public void loginMyStatUser(String user_id, boolean progresses) {
	}

	public void addMetricMyStat(int id, int arg0, int arg1, int arg2) {
	}

	public void flushMyStat() {
	}
	
	/**
	 * Reads the "notificationType" extra once and then removes it from the activity intent. A
	 * second call returns null until a new intent supplies it.
	 */
	public String GetStartedFromNotificationType() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            String notification_type = b.getString("notificationType");
            if (notification_type != null) {
                intent.removeExtra("notificationType");
                return notification_type;
            }
        }
		return null;
    }

	/**
	 * Does nothing below API level 26. The name and description are looked up by resource key
	 * through ResourcesHelper. Badge display is changed only when showBadge is false, since
	 * channels show badges by default. A failure to register the channel is logged rather than
	 * thrown.
	 */
	private void createNotificationChannel(final String channelId, final String nameKey,
	                                       final String descriptionKey, final int importance,
	                                       final boolean enableLights, final boolean enableVibration,
	                                       final boolean showBadge) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final String name = ResourcesHelper.getString(this, nameKey);
			final String description = ResourcesHelper.getString(this, descriptionKey);
			final NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
			notificationChannel.setDescription(description);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			notificationChannel.enableLights(enableLights);
			notificationChannel.enableVibration(enableVibration);
			if (!showBadge) {
				notificationChannel.setShowBadge(false);
			}

			final NotificationManager notificationManager = getSystemService(NotificationManager.class);
			try {
				notificationManager.createNotificationChannel(notificationChannel);
			} catch (final RuntimeException exception) {
				Log.e("Could not create notification channel " + nameKey,
						exception.toString());
			}
		}
	}

	/**
	 * Registers two channels whose ids come from resources: a default-importance channel with
	 * lights, vibration and badges, and a low-importance night channel with lights but no
	 * vibration and no badge.
	 */
	private void createNotificationChannels() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel(
					ResourcesHelper.getString(this, "default_notification_channel_id"),
					"regular_notification_channel_name",
					"regular_notification_channel_description",
					NotificationManager.IMPORTANCE_DEFAULT,
					true,
					true,
					true
			);
			createNotificationChannel(
					ResourcesHelper.getString(this, "night_notification_channel_id"),
					"night_notification_channel_name",
					"night_notification_channel_description",
					NotificationManager.IMPORTANCE_LOW,
					true,
					false,
					false
			);
		}
	}

	@Override
	public NetworkBase createNetwork() {
		return new NetworkDiagnostics();
	}

	/**
	 * Does nothing unless the current network object is the NetworkDiagnostics built by
	 * createNetwork.
	 */
	public void setNetworkDiagnosticsActive(boolean active) {
		NetworkBase network = getNetwork();
		if (network != null && network instanceof NetworkDiagnostics) {
			((NetworkDiagnostics) network).setActive(active);
		}
	}


	/**
	 * The downloads path is resolved on the calling thread. The create-document intent, with its
	 * generated zip file name, is built on the game thread. It is then started on the UI thread,
	 * and the result comes back through onActivityResult with REQUEST_CODE_CREATE_REPORT_FILE.
	 */
	private void onCreateErrorReportClick(final long handler) {
		final File downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		runOnGameThread(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.fromFile(downloadsPath);

				final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("application/zip");
				intent.putExtra(Intent.EXTRA_TITLE, ErrorReportGenerator.generateFileName(ResourcesHelper.getString(BaseActivity.this, "error_report_name")));
				intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivityForResult(intent, REQUEST_CODE_CREATE_REPORT_FILE);
					}
				});
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Handles only the report request code. It writes the archive to the chosen URI and shows
		// a toast on success. A cancelled picker or null data does nothing, and every other
		// request code goes to the superclass.
		if (requestCode == REQUEST_CODE_CREATE_REPORT_FILE) {
			if (resultCode == Activity.RESULT_OK) {
				// Result code is RESULT_OK only if the user selects an Uri:
				if (resultData != null) {
					Uri uri = resultData.getData();

					if (ErrorReportGenerator.writeArchive(this, uri)) {
						showToast("Error report saved");
					}
				}
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, resultData);
		}
	}

	public Uri resourceToUri(int id) {
		Resources resources = getResources();

		Uri uri = new Uri.Builder()
				.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
				.authority(resources.getResourcePackageName(id))
				.appendPath(resources.getResourceTypeName(id))
				.appendPath(resources.getResourceEntryName(id))
				.build();
		Log.d("BaseActivity", "resourceToUri: " + uri.toString());
		return uri;
	}
}
