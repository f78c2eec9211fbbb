/*
 * Turns one fling into one swipe direction. It picks the axis with the larger travel, then
 * requires at least 100 px of travel and 100 px/s of speed along that axis before telling the
 * callback. Example: x runs from 50 to 250 and y moves 30, so the swipe is horizontal; with
 * velocityX 500 it reports RIGHT.
 */
package com.melnerex.everlastingmemory;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final static int SWIPE_THRESHOLD = 100;
    private final static int SWIPE_VELOCITY_THRESHOLD = 100;


    private final ActionHolder.SwipeListener callback;

    SwipeGestureListener(ActionHolder.SwipeListener callback) {
        this.callback = callback;
    }

    private boolean isHorizontal(float distanceY, float distanceX) {
        // Equal travel on both axes is treated as vertical.
        return distanceX > distanceY;
    }

    private boolean isMovingRight(float eventX1, float eventX2) {
        return eventX2 > eventX1;
    }

    private boolean isHorizontalFling(float velocityX, float distanceX) {
        return distanceX >= SWIPE_THRESHOLD && Math.abs(velocityX) >= SWIPE_VELOCITY_THRESHOLD;
    }

    private boolean isMovingDown(float eventY1, float eventY2) {
        return eventY2 > eventY1;
    }

    private boolean isVerticalFling(float velocityY, float distanceY) {
        return distanceY >= SWIPE_THRESHOLD && Math.abs(velocityY) >= SWIPE_VELOCITY_THRESHOLD;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

        // Any exception, for example from missing start event data, ends the gesture silently with
        // no callback.
        try {

            float eventY1 = event1.getY();
            float eventX1 = event1.getX();
            float eventY2 = event2.getY();
            float eventX2 = event2.getX();

            float distanceY = Math.abs(eventY2 - eventY1);
            float distanceX = Math.abs(eventX2 - eventX1);
            if (isHorizontal(distanceY, distanceX)) {
                if (isHorizontalFling(velocityX, distanceX))
                    callback.onSwipe(isMovingRight(eventX1, eventX2) ? ActionHolder.Direction.RIGHT : ActionHolder.Direction.LEFT);
            } else {
                if (isVerticalFling(velocityY, distanceY))
                    callback.onSwipe(isMovingDown(eventY1, eventY2) ? ActionHolder.Direction.DOWN : ActionHolder.Direction.UP);
            }
        } catch (Exception ignored) {

        }

        // Always false, so the fling is never reported as consumed.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event keeps the detector receiving the moves and the release that make
        // up a fling.
        return true;
    }
}
