/*
 * Turns raw touches on a list into a long-press context menu and horizontal swipe callbacks.
 * onTouch forwards every event to a GestureDetector built around the inner listener. That detector
 * exists only when the Context and ListView constructor is used. Its fling handling decides
 * between left and right and calls onSwipeLeft or onSwipeRight, which are empty here.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class OnSwipeTouchListener1 implements View.OnTouchListener {
    public ListView list;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public GestureDetector gestureDetector;

    public OnSwipeTouchListener1() {
        super();
    }

    public OnSwipeTouchListener1(Context ctx, ListView list) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
        this.list = list;
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener  {

        /**
         * Returns the list row under the touch point, or INVALID_POSITION when no list is set.
         */
        public int getPostion(MotionEvent e) {
            if (list == null)
                return ListView.INVALID_POSITION;
            int pos = list.pointToPosition((int) e.getX(), (int) e.getY());
            return (pos);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            list.showContextMenu();
        }

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector keep tracking the gesture, so later flings
            // and long presses are reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            float diffY;
            float diffX;
            if ((e1 != null) && (e2 != null)) {
                diffY = e2.getY() - e1.getY();
                diffX = e2.getX() - e1.getX();
            } else {
                // without both events only a fast, mostly horizontal fling counts
                if ((Math.abs(velocityX) > (Math.abs(velocityY) * 3)) && (Math.abs(velocityX) > 1500)) {
                    diffY = 0;
                    diffX = velocityX;
                } else {
                    // A weak or vertical fling without both events is consumed without any swipe.
                    return true;
                }
            }

            MotionEvent timing = e1;
            if (timing == null)
                timing = e2;
            if (timing == null)
                return false;

            if (Math.abs(diffX) > Math.abs(diffY)) {
                // The fling must be mostly horizontal, over 100 px long and over 100 px/s. A diffX
                // of -150 with a diffY of 40 at -800 px/s is a left swipe.
                if ((Math.abs(diffX) > SWIPE_THRESHOLD) && (Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    result = true;
                }
            }
            return result;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * Feeds the event to the same detector as onTouch and returns its result.
     */
    public boolean onLongPress(MotionEvent event) {
        return  gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }


}
