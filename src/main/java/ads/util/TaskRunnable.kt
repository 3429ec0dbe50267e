/*
 * Runs one of many unrelated jobs, picked by a kind number set at construction, against a single
 * target cast to the type that kind expects. Jobs include clearing stored event elapsed times,
 * wiring up an upload controller, handling a move to the background, rebuilding a media view,
 * timing out a task, swapping connections, resizing an overlay window, dropping a bound service,
 * draining a work queue and driving a bottom sheet's settle step. Kind and target never change
 * after construction, so a wrong pairing surfaces only as a ClassCastException in run().
 */
package ads.util

import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteException
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.customview.widget.ViewDragHelper
import com.facebook.ads.MediaView
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.zabk
import com.google.android.gms.common.api.internal.zacm
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.measurement.internal.zzhk
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zznf
import com.google.android.gms.measurement.internal.zznn
import com.google.android.gms.measurement.internal.zzoc
import com.google.android.gms.measurement.internal.zzok
import com.google.android.gms.measurement.internal.zzpg
import com.google.android.gms.measurement.internal.zzph
import com.google.android.gms.measurement.internal.zzw
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.common.util.concurrent.p0_2
import app.zenvitra.HsdpClient
import app.zenvitra.HsdpExecutor
import app.zenvitra.HsdpOverlay
import app.zenvitra.HsdpServiceConnection
import connection.ConnectionCallback
import connection.ConnectionController
import connection.ConnectionTask
import sheet.SettleTracker
import support.Utils
import work.WorkRunner
import java.io.IOException
import java.util.Objects
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

class TaskRunnable : Runnable {
    val kind: Int
    val target: Any

    constructor(uploadTrigger: UploadTrigger, z: Boolean) {
        // Sets kind 1; only the trigger is stored.
        this.kind = 1
        this.target = uploadTrigger
    }

    constructor(zzpg: zzpg, zzph: zzph) {
        // Sets kind 5 with the zzpg as target; only that argument is stored.
        this.kind = 5
        this.target = zzpg
    }

    constructor(zacm: zacm) {
        this.kind = 10
        // Null-checked here, so kind 10 in run() never casts a null target.
        this.target = Objects.requireNonNull(zacm)
    }

    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                // Kind 0 writes 0 to elapsed_time in every raw_events row, as both the where
                // clause and its arguments are null; a SQLiteException is logged and swallowed, so
                // run() still returns normally.
                val store = this.target as MeasurementDatabase
                try {
                    val database = store.getDatabase()
                    val contentValues = ContentValues()
                    contentValues.put("elapsed_time", 0L)
                    database.update("raw_events", contentValues, null, null)
                } catch (sqlException: SQLiteException) {
                    val app = store.a as zzic
                    val logger = app.f
                    zzic.l(logger)
                    logger.f.b(sqlException, "Failed to remove elapsed times from raw events table")
                }
            }
            1 -> {
                (target as UploadTrigger).controller.N()
            }
            2 -> {
                val zznf: zznf = this.target as zznf
                val connection = zznf.c
                val app = connection.a as zzic
                val applicationContext: Context = app.a_7
                // Built from the application context, so the name points at the
                // AppMeasurementService class inside the running app's own package.
                connection.t(ComponentName(applicationContext, "com.google.android.gms.measurement.AppMeasurementService"))
            }
            3 -> {
                // Reaches the same connection as kind 2 through the c field of its p0_2 target,
                // but passes a ServiceRunnable of kind 0 to the app's g member instead of acting
                // directly.
                val zznf = (target as p0_2).c as zznf
                val connection = zznf.c
                val app = connection.a as zzic
                val handler = app.g
                zzic.l(handler)
                handler.r(ServiceRunnable(connection, 0))
            }
            4 -> {
                // Kind 4 logs the move, sets the backgrounded flag and the tracker's d, then may
                // record engagement, post a service call and schedule an upload.
                val backgroundCallback = this.target as BackgroundEvent
                val tracker = backgroundCallback.source.tracker as zzoc
                tracker.i()
                val app = tracker.a as zzic
                val logger = app.f
                val context = app.a_7
                zzic.l(logger)
                logger.m.a("Application going to the background")
                zzic.j(app.e)
                app.e.backgrounded.set(true)
                tracker.i()
                tracker.d = true
                val config = app.d
                // When x() is false, engagement up to the event's elapsed time is recorded and the
                // engagement's pending DelayedTask is cancelled.
                if (!config.x()) {
                    val elapsedTime = backgroundCallback.elapsedRealtimeMillis
                    val engagement = tracker.f
                    engagement.recordEngagement(elapsedTime, false, false)
                    (engagement.pendingTask as DelayedTask).cancel()
                }
                val backgroundTimestamp = backgroundCallback.timestampMillis
                zzic.l(logger)
                logger.l.b(backgroundTimestamp, "Application backgrounded at: timestamp_millis")
                val zzlj = app.m
                zzic.k(zzlj)
                zzlj.i()
                val instance: zzic = zzlj.a as zzic
                zzlj.j()
                val zznl = instance.o()
                zznl.i()
                zznl.j()
                // return@run skips only the service call: when p() is true and S() is below 242600
                // nothing is posted, otherwise the y(true) result goes out in a
                // ServiceCallRunnable of kind 2; the scheduling after the block runs either way.
                run {
                    if (zznl.p()) {
                        val zzpp = (zznl.a as zzic).i
                        zzic.j(zzpp)
                        if (zzpp.S() < 242600) {
                            return@run
                        }
                    }
                    val zznl2 = instance.o()
                    zznl2.i()
                    zznl2.j()
                    val zzr = zznl2.y(true)
                    zznl2.w(ServiceCallRunnable(zznl2, zzr, 2))
                }
                if (config.t(null, zzfy.N0)) {
                    val zzpp = app.i
                    zzic.j(zzpp)
                    val millis: Long
                    // Latency is 1000 ms when M(...) holds for this package, otherwise whatever
                    // q(...) returns for zzfy.E; it is logged and passed to app.u.m.
                    if (zzpp.M(context.getPackageName(), config.c)) {
                        millis = 1000L
                    } else {
                        millis = config.q(context.getPackageName(), zzfy.E)
                    }
                    zzic.l(logger)
                    logger.n.b(millis, "[sgtm] Scheduling batch upload with minimum latency in millis")
                    zzic.i(app.u)
                    app.u.m(millis)
                }
            }
            5 -> {
                // Kind 5 creates each component in turn, calls k() on those that have it and
                // stores it on the zzpg, so every field is assigned before m is set.
                val zzpg: zzpg = target as zzpg
                zzpg.c().i()
                zzpg.k = zzhk(zzpg)
                val database = MeasurementDatabase(zzpg)
                database.k()
                zzpg.c = database
                val zzht = zzpg.a
                val zzal = zzpg.e0()
                Preconditions.g(zzht)
                zzal.d = zzht
                val zznn = zznn(zzpg)
                zznn.k()
                zzpg.i = zznn
                val uploadComponent = UploadComponent(zzpg)
                uploadComponent.k()
                zzpg.f = uploadComponent
                val uploadHandler = UploadHandler(zzpg)
                uploadHandler.k()
                zzpg.h = uploadHandler
                val zzok = zzok(zzpg)
                zzok.k()
                zzpg.e_2 = zzok
                zzpg.d = UploadTrigger(zzpg)
                // A mismatch between r and s is only logged; initialization carries on.
                if (zzpg.r != zzpg.s) {
                    zzpg.b().f.c("Not all upload components initialized", zzpg.r, zzpg.s)
                }
                zzpg.m.set(true)
                zzpg.b().n.a("UploadController is now fully initialized")
                zzpg.c().i()
                val firstDatabase = zzpg.c
                zzpg.T(firstDatabase)
                firstDatabase.prepare()
                val secondDatabase = zzpg.c
                zzpg.T(secondDatabase)
                secondDatabase.i()
                secondDatabase.j()
                if (secondDatabase.databaseExists()) {
                    val u0 = zzfy.u0
                    if ((u0.a(null) as Long) != 0L) {
                        val sqLiteDatabase = secondDatabase.getDatabase()
                        val app = secondDatabase.a as zzic
                        val currentTimeMillis = app.k.currentTimeMillis()
                        // abs() makes the rule two-sided: with u0 at 86,400,000 and now at
                        // 100,000,000, rows stamped 10,000,000 or 190,000,000 are both 90,000,000
                        // away and deleted, while one stamped 150,000,000 stays.
                        val rowsDeleted: Int = sqLiteDatabase.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", arrayOf<String?>(
                            currentTimeMillis.toString(),
                            u0.a(null).toString()
                        ))
                        if (rowsDeleted > 0) {
                            val logger = app.f
                            zzic.l(logger)
                            logger.n.b(rowsDeleted, "Deleted stale trigger uris. rowsDeleted")
                        }
                    }
                }
                val zznn2: zznn = zzpg.i
                // h is seeded with the current time only while it still reads 0, so later runs
                // keep the first value.
                if (zznn2.h.a() == 0L) {
                    zznn2.h.b(zzpg.e().currentTimeMillis())
                }
                zzpg.N()
            }
            6 -> {
                val monitor: zzw = this.target as zzw
                // Kind 6 hands the zzfy.D value straight to app.u.m, the call kind 4 makes with a
                // computed latency.
                val app: zzic = monitor.a
                zzic.i(app.u)
                app.u.m(zzfy.D.a(null) as Long)
            }
            7 -> {
                val app: zzic = this.target as zzic
                val zzpp = app.i
                val zzlj = app.m
                zzic.j(zzpp)
                zzpp.i()
                // Only E() == 1 counts as eligible; any pending l is cancelled before a new thread
                // runs TriggerRunnable kind 3, and other values are only logged.
                if (zzpp.E() == 1L) {
                    zzic.k(zzlj)
                    zzlj.i()
                    val pending = zzlj.l
                    if (pending != null) {
                        pending.cancel()
                    }
                    zzic.k(zzlj)
                    Thread(TriggerRunnable(zzlj, 3)).start()
                } else {
                    val logger = app.f
                    zzic.l(logger)
                    logger.i.a("registerTrigger called but app not eligible")
                }
            }
            8 -> {
                // Kind 8 drops the children and component API, builds a fresh media view API
                // through a dynamic loader using the saved constructor params' context, and
                // attaches it before initializing it.
                val mediaView = target as MediaView
                mediaView.removeAllViews()
                mediaView.mAdComponentViewApi = null
                mediaView.mMediaViewApi =
                    DynamicLoaderFactory.makeLoader(mediaView.mConstructorParams.getContext()).createMediaViewApi()
                mediaView.attachAdComponentViewApi(mediaView.mMediaViewApi)
                mediaView.mMediaViewApi.initialize(mediaView.mConstructorParams, mediaView)
                return
            }
            9 -> {
                val zabk = target as zabk
                zabk.a()
                return
            }
            10 -> {
                val zacm = target as zacm
                val connectionResult = ConnectionResult(null, null, 4)
                zacm.g.b(connectionResult)
                return
            }
            11 -> {
                val tcs = target as TaskCompletionSource<*>
                val iOException = IOException("TIMEOUT")
                // trySetException returns false if the task already finished, so the warning
                // appears only when the timeout completed it.
                if (tcs.trySetException(iOException)) {
                    Log.w("Rpc", "No response")
                }
            }
            12 -> {
                val controller = this.target as ConnectionController
                // Pending becomes active and is cleared before the open is posted under the label
                // fireOpenConnection.
                controller.active = controller.pending
                controller.pending = null
                val callback = ConnectionCallback(controller, 1)
                controller.post(ConnectionTask(controller, callback, 2), "fireOpenConnection")
            }
            13 -> {
                val endIconView = (target as TextInputLayout).c.g
                // Jumping drawables right after the click ends their state-change animations at
                // once instead of letting them play.
                endIconView.performClick()
                endIconView.jumpDrawablesToCurrentState()
                return
            }
            14 -> {
                val panel = target as HsdpLoadingPanel
                val activity = panel.activity as Activity
                // Without a loading view there is nothing to resize; in picture-in-picture mode
                // the panel is dismissed instead.
                val loadingView = panel.loadingView as View?
                if (loadingView != null) {
                    if (activity.isInPictureInPictureMode) {
                        panel.dismiss()
                        return
                    }
                    try {
                        val layoutParams = loadingView.getLayoutParams() as WindowManager.LayoutParams?
                        if (layoutParams != null) {
                            // Height is the smaller of hsdp_max_height and 60% of screen height: a
                            // 2,000 px screen gives 1,200, so a 900 px dimension wins while a
                            // 1,500 px one is cut to 1,200.
                            layoutParams.height = Math.min(
                                activity.getResources().getDimensionPixelSize(R.dimen.hsdp_max_height),
                                (Utils.screenHeight(activity) * 0.6f).toInt()
                            )
                            // Wide screens cap the width at 640 dp. Otherwise MATCH_PARENT fills
                            // the width.
                            if (activity.getResources().getConfiguration().screenWidthDp > 640) {
                                layoutParams.width = Utils.dpToPx(activity, 640)
                            } else {
                                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                            }
                            (panel.windowManager as WindowManager).updateViewLayout(loadingView, layoutParams)
                            Log.i("HsdpLoadingPanel", "updateLoadingView: updated window size.")
                            return
                        }
                    } catch (runtimeException: RuntimeException) {
                        // updateViewLayout throws IllegalArgumentException when the view is not
                        // attached; that and any other RuntimeException is logged, and run()
                        // returns normally.
                        Log.e("HsdpLoadingPanel", "updateLoadingView: error updating window size.", runtimeException)
                    }
                }
                return
            }
            15 -> {
                val manager = (target as HsdpServiceConnection).manager as HsdpExecutor
                // The death recipient is unlinked while service is still set, then service is
                // cleared and listeners told; bound is cleared whether or not a service was held.
                if (manager.service != null) {
                    if (Log.isLoggable("ServiceConnMgrImpl", Log.INFO)) {
                        Log.i("ServiceConnMgrImpl", "unlinkToDeath")
                    }
                    val service = manager.service
                    service!!.asBinder().unlinkToDeath(manager.deathRecipient, 0)
                    manager.service = null
                    Log.i("ServiceConnMgrImpl", "notifyOnDisconnected in onServiceDisconnected()")
                    manager.notifyDisconnected()
                }
                manager.bound = false
            }
            16 -> {
                // Removing through the iterator avoids ConcurrentModificationException while each
                // overlay is dismissed with argument 4; the map ends empty.
                val it = (target as HsdpClient).overlays.values.iterator()
                while (it.hasNext()) {
                    val next = it.next()
                    (next as HsdpOverlay).dismiss(4)
                    it.remove()
                }
                Log.d("HsdpClientImpl", "HSDP overlays: empty")
            }
            17 -> {
                // Kind 17 keeps running items on this thread until awaitItemToRun yields null; the
                // runner's lock is held only while picking an item, not while it runs.
                while (true) {
                    val runner = this.target as WorkRunner
                    val workItem = synchronized(runner) {
                        runner.awaitItemToRun()
                    } ?: return
                    val queue = workItem.queue!!
                    val loggable = WorkRunner.logger.isLoggable(Level.FINE)
                    val startNanos: Long
                    // Timing is taken only when FINE logging is on; the -1 is never read, as every
                    // later use checks the same flag.
                    if (loggable) {
                        startNanos = System.nanoTime()
                        Utils.logWork(workItem, queue, "starting")
                    } else {
                        startNanos = -1L
                    }
                    try {
                        try {
                            WorkRunner.runItem(runner, workItem)
                        } catch (error: Throwable) {
                            // hand the loop over to another thread before failing
                            (runner.backend.executor as ThreadPoolExecutor).execute(this)
                            // This same runnable is resubmitted so the loop goes on in another
                            // thread, then the error is rethrown to end this one.
                            throw error
                        }
                    } catch (error: Throwable) {
                        // The outer catch gets the rethrown error and logs how long the failed run
                        // took before throwing again.
                        if (loggable) {
                            Utils.logWork(workItem, queue, "failed a run in " + Utils.formatDuration(System.nanoTime() - startNanos))
                        }
                        throw error
                    }
                    if (loggable) {
                        Utils.logWork(workItem, queue, "finished run in " + Utils.formatDuration(System.nanoTime() - startNanos))
                    }
                }
            }
            else -> {
                // Any kind not matched above lands here, not only 18.
                val tracker = target as SettleTracker
                // Cleared first, so it already reads false when continueSettlingToState runs
                // below.
                tracker.settlingPosted = false
                val helper: ViewDragHelper? = (tracker.behavior as BottomSheetBehavior<*>).O
                // continueSettling returns true while the drag helper is still moving the view, so
                // settling goes on; once it returns false or no helper exists, only a sheet still
                // in STATE_SETTLING is moved.
                if (helper != null && helper.continueSettling(true)) {
                    tracker.continueSettlingToState(tracker.targetState)
                } else {
                    val behavior = tracker.behavior as BottomSheetBehavior<*>
                    // If the sheet is still in the settling state, r moves it to the target state.
                    if (behavior.N == BottomSheetBehavior.STATE_SETTLING) {
                        behavior.r(tracker.targetState)
                    }
                }
            }
        }
    }
}
