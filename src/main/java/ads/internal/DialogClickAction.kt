/*
 * Serves as a dialog click listener that performs one of three actions chosen by kind. Every
 * constructor packs its arguments into the same seven fields. Kind 0 opens a calendar event
 * editor, kind 1 starts a bs1 task through Launcher, and kind 2 hands the user id, access token,
 * permissions and dates to the stored DeviceAuthDialog. onClick casts the generic fields back to
 * the types its branch expects, so each constructor's argument order must match those casts.
 */
package ads.internal

import ads_mobile_sdk.bs1
import ads_mobile_sdk.cs1
import ads_mobile_sdk.cy0
import ads_mobile_sdk.fq1

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.CalendarContract

import auth.GrantedPermissions

import com.facebook.login.DeviceAuthDialog

import concurrent.Launcher

import java.util.Date

class DialogClickAction private constructor(
    val kind: Int,
    val firstText: String?,
    val secondText: String?,
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val quaternary: Any?,
) : DialogInterface.OnClickListener {

    /**
     * Kind 1 layout: num and args become firstText and secondText, and handler, label, activity
     * and marker fill primary through quaternary.
     */
    constructor(
        handler: cs1?,
        num: String?,
        args: String?,
        label: String?,
        activity: Activity?,
        marker: cy0?,
    ) : this(1, num, args, handler, label, activity, marker)

    /**
     * Kind 2 layout: userId and accessToken become the two texts, permissions is primary and
     * dialog is secondary, followed by the two dates.
     */
    constructor(
        dialog: DeviceAuthDialog?,
        userId: String?,
        permissions: GrantedPermissions?,
        accessToken: String?,
        expirationTime: Date?,
        dataAccessExpirationTime: Date?,
    ) : this(2, userId, accessToken, permissions, dialog, expirationTime, dataAccessExpirationTime)

    /**
     * Mapping: title to firstText, location to secondText, beginMs to primary, description to
     * secondary, endMs to tertiary.
     */
    constructor(
        title: String?,
        location: String?,
        description: String?,
        beginMs: Long?,
        endMs: Long?,
        calendarLauncher: fq1?,
    ) : this(0, title, location, beginMs, description, endMs, calendarLauncher)

    override fun onClick(
        dialog: DialogInterface?,
        which: Int,
    ) {
        when (kind) {
            0 -> {
                // quaternary is cast to a non-null fq1, so a kind 0 listener built with a null
                // calendarLauncher throws on click.
                val description = secondary as String?
                val beginMs = primary as Long?
                val endMs = tertiary as Long?
                val calendarLauncher = quaternary as fq1
                val intent = Intent("android.intent.action.EDIT").setData(CalendarContract.Events.CONTENT_URI)
                intent.putExtra("title", firstText)
                intent.putExtra("eventLocation", secondText)
                intent.putExtra("description", description)
                // Begin and end times are added only when present, so a missing time sends no
                // extra at all rather than a null value.
                if (beginMs != null) {
                    intent.putExtra("beginTime", beginMs)
                }
                if (endMs != null) {
                    intent.putExtra("endTime", endMs)
                }
                // NEW_TASK is required to start an activity from a context that is not itself an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                calendarLauncher.c.a(intent)
            }

            1 -> {
                // Kind 1 passes handler.d and a bs1 built from the stored texts, label, activity
                // and marker to Launcher.start.
                val handler = primary as cs1
                val label = secondary as String?
                val activity = tertiary as Activity?
                val marker = quaternary as cy0?
                Launcher.start(
                    handler.d,
                    null,
                    null,
                    bs1(
                        handler,
                        firstText,
                        marker,
                        secondText,
                        label,
                        activity,
                        null,
                    ),
                    3,
                )
            }

            else -> {
                // This branch covers kind 2 and any other kind; firstText and secondText are
                // asserted non-null, so a null userId or accessToken throws NullPointerException
                // here.
                val authDialog = secondary as DeviceAuthDialog
                val permissions = primary as GrantedPermissions
                val expirationTime = tertiary as Date?
                val dataAccessExpirationTime = quaternary as Date?
                authDialog.c(
                    firstText!!,
                    permissions,
                    secondText!!,
                    expirationTime,
                    dataAccessExpirationTime,
                )
            }
        }
    }
}
