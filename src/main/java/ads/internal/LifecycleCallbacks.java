/*
 * Lifecycle hooks whose defaults do nothing. The ones taking a Continuation return Unit.a straight
 * away without suspending, so implementers override only the events they need.
 */
package ads.internal;

import kotlin.Unit;

public interface LifecycleCallbacks {
    default Object onFocusChanged(boolean hasFocus, coroutines.Continuation continuation) {
        return Unit.a;
    }

    default void onStop() {
    }

    default Object onStart(coroutines.Continuation continuation) {
        return Unit.a;
    }

    default Object onVisibilityChanged(boolean visible, coroutines.Continuation continuation) {
        return Unit.a;
    }
}
