/*
 * Touch listener whose kind picks one of three behaviors for its target. It either records a click
 * and performs it, hands the event to a web view container, or tracks tap timing when a finger
 * lifts.
 */
package ads.internal;

import ads_mobile_sdk.ClickState;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.ads.adplayer.AndroidWebViewContainer;

public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                ((ClickState) this.target).clicked.set(true);
                view.performClick();
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            case 1:
                // The container's static handler decides whether the event is consumed.
                return AndroidWebViewContainer.a((AndroidWebViewContainer) this.target, view, motionEvent);
            default:
                tracking.TapTracker tracker = (tracking.TapTracker) this.target;
                // Only finger lifts are counted.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Taps more than 300 ms apart do not count as a quick succession.
                    long uptimeMillis = SystemClock.uptimeMillis() - tracker.lastTouchTime;
                    // A negative gap means the stored time is ahead of now. Example: with last
                    // 1000, a now of 1250 gives 250 and leaves pressed as it is, while a now of
                    // 1400 gives 400 and clears it.
                    if (uptimeMillis < 0 || uptimeMillis > 300) {
                        tracker.pressed = false;
                    }
                    tracker.reset();
                    tracker.pressed = true;
                    tracker.lastTouchTime = SystemClock.uptimeMillis();
                }
                return false;
        }
    }
}
