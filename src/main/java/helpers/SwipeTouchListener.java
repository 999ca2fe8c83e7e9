/*
 * Turns fling gestures on a view into calls to four empty hook methods that a subclass overrides.
 * Every touch event goes to a GestureDetector. Its listener measures a fling from the gesture's
 * first event to its last and picks the axis with the larger movement. It calls that direction's
 * hook only when both the distance and the speed pass their thresholds.
 */
package helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports flings as swipes in four directions. The touch is not consumed, so
 * the list under it still scrolls and takes item clicks.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    /**
     * Minimum travel in pixels along the chosen axis; the test is strict, so exactly 100 is not a
     * swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Minimum fling speed in pixels per second along the same axis, also tested strictly.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claims every down event so the detector keeps tracking the gesture and can later
            // report its fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event can be null when the detector did not see the start of the gesture;
            // no swipe is reported then.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger movement decides whether the swipe is horizontal or vertical.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Example: 150 px right and 40 px down at 500 px/s is horizontal and passes both
                // checks, so onSwipeRight runs; 80 px right fails the distance check and returns
                // false.
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                // Screen Y grows downward, so a positive diffY is a swipe down and a negative one
                // a swipe up.
                if (diffY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
                return true;
            }
            return false;
        }
    }
}
