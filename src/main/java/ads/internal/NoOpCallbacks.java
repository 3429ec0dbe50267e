/*
 * Callback set whose defaults all do nothing. onComplete returns Unit.a, and each method taking a
 * Continuation returns Unit.a immediately without suspending, so implementers override only what
 * they use.
 */
package ads.internal;

import ads_mobile_sdk.Notification;

import java.util.Map;

import kotlin.Unit;

public interface NoOpCallbacks {
    default Object onMapEvent(Map map, coroutines.Continuation continuation) {
        return Unit.a;
    }

    default Object onEvent(coroutines.Continuation continuation) {
        return Unit.a;
    }

    default Unit onComplete() {
        return Unit.a;
    }

    default Object onParamsEvent(events.Params params, coroutines.Continuation continuation) {
        return Unit.a;
    }

    default Object onNotification(Notification notification, coroutines.Continuation continuation) {
        return Unit.a;
    }
}
