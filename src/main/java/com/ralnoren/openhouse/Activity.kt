/*
 * Hosts local-notification scheduling on top of the base activity: each scheduled notification
 * becomes an AlarmManager alarm whose PendingIntent, keyed by its tag, broadcasts to
 * NotificationPublisher with a rolling list of recent notification texts. BeginSchedule must run
 * first, since it creates that list; otherwise the non-null assertions in ScheduleNotification
 * throw and the catch hands the error to onError. The class also reports device memory, checks
 * whether a package is installed and enabled, forwards pointer scroll events to the UI thread, and
 * registers platform extensions once when the class loads.
 */
package com.ralnoren.openhouse

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View

import com.GHL.Log
import com.sellevan.common.AppsFlyerPlatformExtension
import com.sellevan.common.DidomiPlatformExtension
import com.sellevan.common.GPActivity
import com.sellevan.common.IAPFxNativePlatformExtension
import com.sellevan.common.NotificationPublisher
import com.sellevan.common.VideoAdMaxPlatformExtension
import com.sellevan.common.VideoAdPlatformExtension
import com.sellevan.common.VideoAdUnityAdsPlatformExtension

import java.util.ArrayList

open class Activity : GPActivity(){



    /**
     * Rolling history of notification texts, capped at NotificationPublisher.MAX_LINES; each
     * scheduled intent carries an array snapshot of it as it stood at that call.
     */
    internal var m_notifications: ArrayList<String>? = null
    /**
     * Highest tag ever scheduled, never lowered, so cancelling can reach every request code used
     * so far.
     */
    internal var m_max_tag = 0


    /**
     * Any pointer-source event is reported as consumed, even when it is not a scroll; only scroll
     * events carry axis values on to the UI thread.
     */
    fun onGenericMotionEvent(view: View, event: MotionEvent): Boolean {
        val isMouseEvent = event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)
        if (isMouseEvent) {
            if (event.action == MotionEvent.ACTION_SCROLL) {
                val x = event.getAxisValue(MotionEvent.AXIS_HSCROLL)
                val y = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
                Log.d("MA", "Mouse scrolled $x, $y")
                runOnUiThread(ScrollRunnable(this, x, y))
            }
            return true
        }
        return false
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }


    /**
     * Cancels every alarm known so far before starting an empty history, so a new batch does not
     * inherit texts from the previous one.
     */
    override fun BeginSchedule() {
        CancelAllNotifications(m_max_tag)
        m_notifications = ArrayList(NotificationPublisher.MAX_LINES)
    }

    override fun CancelAllNotifications(max_tag: Int) {
        var max_tag = max_tag

        // cancel all
        if (max_tag < m_max_tag)
            // The bound is the larger of the argument and m_max_tag: an argument of 3 with
            // m_max_tag 7 cancels tags 1 to 7. Tag 0 and negative tags are never reached.
            max_tag = m_max_tag
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val notification = Intent(this, NotificationPublisher::class.java)
        for (i in 1..max_tag) {

            // FLAG_NO_CREATE returns only an existing PendingIntent for this request code and an
            // equal intent (extras are not compared), or null, so unscheduled tags are skipped
            // without creating anything.
            val pendingIntent = PendingIntent.getBroadcast(this, i, notification, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE)
            if (pendingIntent != null) {
                Log.d("[notification]", "cancel " + i)
                alarmManager.cancel(pendingIntent)
            }
        }
    }

    override fun ScheduleNotification(time: Int, title: String, notification: String, tag: Int, type: String, silent: Boolean, customBg: Boolean, updateLast: Boolean) {
        try {
            Log.d("[notification]", "ScheduleNotification: " + type + " after: " + time + " tag: " + tag + " silent: " + silent + " bg: " + customBg)
            android.util.Log.i("[notification]", "schedule: " + type + " after: " + time)
            if (tag > m_max_tag)
                m_max_tag = tag

            val notificationIntent = Intent(applicationContext, NotificationPublisher::class.java)
            // Drops the oldest entries until there is room: with MAX_LINES 5 and five stored
            // texts, one is removed and the new one makes five again.
            while (m_notifications!!.size >= NotificationPublisher.MAX_LINES)
                m_notifications!!.removeAt(0)
            m_notifications!!.add(notification)
            val notifs = m_notifications!!.toTypedArray()
            notificationIntent.putExtra("notification-type", type)
            notificationIntent.putExtra("notification-title", title)
            notificationIntent.putExtra("notification-full", notifs)
            notificationIntent.putExtra("notification-silent", silent)
            notificationIntent.putExtra("notification-custom-bg", customBg)
            notificationIntent.putExtra("notification-update-last", updateLast)
            notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)


            // FLAG_UPDATE_CURRENT makes a repeated tag reuse its PendingIntent with the new
            // extras, so rescheduling a tag replaces its earlier alarm.
            val pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), tag, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // The delay is in seconds on the elapsed-realtime clock, which keeps counting during
            // sleep: a time of 3600 fires 3,600,000 ms from now.
            val futureInMillis = SystemClock.elapsedRealtime() + time * 1000L
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // On API 33 and later without exact-alarm permission the alarm is inexact; otherwise
            // API 31 and later use a 10-minute window (600,000 ms), and older versions fire
            // exactly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, 10 * 60 * 1000L, pendingIntent)
            } else {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent)
            }
        } catch (ex: Exception) {
            Log.e("[notification]", "Failed schedule: " + ex.toString())
            onError(ex)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            // Routes generic motion events from the root view through MotionListener, which
            // receives this activity.
            getWindow().getDecorView().getRootView().setOnGenericMotionListener(MotionListener(this))
    }

    /**
     * Reads available memory in bytes from ActivityManager.MemoryInfo; returns 0 if the lookup
     * throws.
     */
    fun getFreeMemory(): Long {
        var availableMemory: Long = 0
        try {
            val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)

            availableMemory = mi.availMem
        } catch (ex: Exception) {
            Log.e("getFreeMemory: ", ex.toString())
        }

        return availableMemory

    }

    /**
     * Same lookup as getFreeMemory but returns total memory in bytes, or 0 on failure.
     */
    fun getTotalMemory(): Long {
        var totalMemory: Long = 0
        try {
            val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)

            totalMemory = mi.totalMem
        } catch (ex: Exception) {
            Log.e("getTotalMemory: ", ex.toString())
        }

        return totalMemory

    }


    override fun get_Flurry_appKey(): String {
        return "NOT_EXITS"
    }

    /**
     * Whenever the class has a simple name, the answer is only whether it is
     * CannotDeliverBroadcastException; the base class decides only for classes with no simple
     * name.
     */
    override fun shouldAbsorb(e: Throwable): Boolean {
        e::class.simpleName?.let {
            return "CannotDeliverBroadcastException" == it
        }

        return super.shouldAbsorb(e)
    }

    /**
     * A null app becomes the string "null", whose lookup fails and lands in the catch, returning
     * false. A package that is found but disabled also returns false.
     */
    override fun isPackageInstalled(app: String?): Boolean {
        val pm: PackageManager = getPackageManager()
        try {
            val info = pm.getApplicationInfo(app.toString(), 0)
            if (info == null) return false
            val enabled = info.enabled
            Log.i("activity", "found "+ app +", enabled "+enabled)
            return enabled
        }
        catch (e: Exception) {
            Log.i("ERROR", e.toString())
        }
        return false
    }

    companion object {

        /**
         * Runs once when the companion is initialised, registering the extensions in this order
         * before any instance is created.
         */
        init {

            com.sandbox.Activity.registerPlatformExtension(
                DidomiPlatformExtension(
                    "YOUR_DIDOMI_API_KEY",
                    "YOUR_DIDOMI_NOTICE_ID"
                )
            )

            com.sandbox.Activity.registerPlatformExtension(
                VideoAdPlatformExtension(
                    "YOUR_VIDEO_AD_APP_KEY",
                    "YOUR_VIDEO_AD_KEY_2",
                    "YOUR_VIDEO_AD_KEY_3")
            );

            com.sandbox.Activity.registerPlatformExtension(
                VideoAdMaxPlatformExtension()
            );
            com.sandbox.Activity.registerPlatformExtension(
                VideoAdUnityAdsPlatformExtension()
            );


            com.sandbox.Activity.registerPlatformExtension(
                AppsFlyerPlatformExtension("YOUR_APPSFLYER_DEV_KEY")
            )


            com.sandbox.Activity.registerPlatformExtension(IndexedExtension(0));
            com.sandbox.Activity.registerPlatformExtension(IndexedExtension(1))

            com.sandbox.Activity.registerPlatformExtension(
                IAPFxNativePlatformExtension()
            )
        }

    }


}
