/*
 * Keeps both scroll axis values until run, then calls onMouseScroll with them in x, y order.
 */
package com.ralnoren.openhouse

/**
 * Passes a mouse scroll to the engine on the UI thread.
 */
class ScrollRunnable(private val activity: Activity, private val x: Float, private val y: Float) : Runnable {
    override fun run() {
        activity.onMouseScroll(x, y)
    }
}
