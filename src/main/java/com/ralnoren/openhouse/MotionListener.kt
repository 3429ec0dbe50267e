/*
 * Forwards each generic motion event, with its view, to the activity, whose boolean result tells
 * the view whether the event was consumed.
 */
package com.ralnoren.openhouse

import android.view.MotionEvent
import android.view.View

/**
 * Hands the game view's generic motion events (mouse scrolls) to the activity.
 */
class MotionListener(private val activity: Activity) : View.OnGenericMotionListener {
    override fun onGenericMotion(view: View, event: MotionEvent): Boolean {
        return activity.onGenericMotionEvent(view, event)
    }
}
