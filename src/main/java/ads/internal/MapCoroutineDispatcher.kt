/*
 * Launches one SuspendTask per entry of the inherited listeners map on the inherited scope for
 * each DispatchCallbacks call, always with an empty coroutine context. dispatchEntries passes its
 * payload to jb. The two calls that take no payload use ha and differ only in the integer they
 * pass, 15 or 17.
 */
package ads.internal

import ads_mobile_sdk.ha
import ads_mobile_sdk.jb

import app.task.SuspendTask

import concurrent.Launcher
import concurrent.WorkScope

import events.EventPayload

import handlers.ScopedMapHandler

import kotlin.coroutines.EmptyCoroutineContext

class MapCoroutineDispatcher(
    workScope: WorkScope,
    map: Map<*, *>,
) : ScopedMapHandler(
    workScope,
    map,
), DispatchCallbacks {

    override suspend fun dispatchEntries(request: EventPayload) {
        for ((key, value) in listeners as Map<*, *>) {
            // A non-String key throws ClassCastException, and tasks for the entries before it have
            // already been launched.
            key as String
            val launchScope = scope as WorkScope
            Launcher.start(
                launchScope,
                EmptyCoroutineContext,
                null,
                SuspendTask(jb(key, value, null, request, 22), null),
                2,
            )
        }
    }

    override suspend fun dispatchEntriesSuspend() {
        for ((key, value) in listeners as Map<*, *>) {
            key as String
            val launchScope = scope as WorkScope
            Launcher.start(
                launchScope,
                EmptyCoroutineContext,
                null,
                SuspendTask(ha(key, value, null, 15), null),
                2,
            )
        }
    }

    override suspend fun dispatchEntriesAsync() {
        for ((key, value) in listeners as Map<*, *>) {
            key as String
            val launchScope = scope as WorkScope
            Launcher.start(
                launchScope,
                EmptyCoroutineContext,
                null,
                SuspendTask(ha(key, value, null, 17), null),
                2,
            )
        }
    }
}
