/*
 * Fans each NotificationCallbacks event out to every entry of the inherited listeners map. For
 * each entry it launches a SuspendTask on the inherited scope with an empty coroutine context.
 * That task wraps a jb or ha built from the entry's key and value, the event's payload when it
 * carries one, and an integer that differs per callback. An empty listeners map launches nothing.
 */
package ads.internal

import ads_mobile_sdk.ha
import ads_mobile_sdk.jb
import ads_mobile_sdk.n13

import app.task.SuspendTask

import concurrent.Launcher
import concurrent.WorkScope

import handlers.ScopedMapHandler

import kotlin.coroutines.EmptyCoroutineContext

import params.EventParams

class FlowMapCollector(
    workScope: WorkScope,
    map: Map<*, *>,
) : ScopedMapHandler(
    workScope,
    map,
), NotificationCallbacks {

    override suspend fun onNotification(request: n13) {
        for ((key, value) in listeners as Map<*, *>) {
            // Every key must be a String; any other key throws ClassCastException and stops
            // launching for the remaining entries, while tasks already started keep running.
            key as String
            val launchScope = scope as WorkScope
            Launcher.start(
                launchScope,
                EmptyCoroutineContext,
                null,
                SuspendTask(jb(key, value, null, request, 25), null),
                2,
            )
        }
    }

    /**
     * onEvent and onComplete carry no payload, so both use ha and differ only in the integer they
     * pass, 20 versus 21.
     */
    override suspend fun onEvent() {
        for ((key, value) in listeners as Map<*, *>) {
            key as String
            val launchScope = scope as WorkScope
            Launcher.start(
                launchScope,
                EmptyCoroutineContext,
                null,
                SuspendTask(ha(key, value, null, 20), null),
                2,
            )
        }
    }

    /**
     * Unlike the other callbacks this one is not a suspend function, so it can be called from code
     * outside a coroutine.
     */
    override fun onComplete() {
        for ((key, value) in listeners as Map<*, *>) {
            key as String
            val launchScope = scope as WorkScope
            Launcher.start(
                launchScope,
                EmptyCoroutineContext,
                null,
                SuspendTask(ha(key, value, null, 21), null),
                2,
            )
        }
    }

    /**
     * Payload callbacks use jb with the payload in the fourth slot: 25 for notifications, 27 for
     * maps and 29 for params.
     */
    override suspend fun onMapEvent(map: Map<*, *>) {
        for ((key, value) in listeners as Map<*, *>) {
            key as String
            val launchScope = scope as WorkScope
            Launcher.start(
                launchScope,
                EmptyCoroutineContext,
                null,
                SuspendTask(jb(key, value, null, map, 27), null),
                2,
            )
        }
    }

    override suspend fun onParamsEvent(params: EventParams) {
        for ((key, value) in listeners as Map<*, *>) {
            key as String
            val launchScope = scope as WorkScope
            Launcher.start(
                launchScope,
                EmptyCoroutineContext,
                null,
                SuspendTask(jb(key, value, null, params, 29), null),
                2,
            )
        }
    }
}
