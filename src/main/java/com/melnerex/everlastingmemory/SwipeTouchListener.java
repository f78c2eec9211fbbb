/*
 * Sends every touch on a view into a GestureDetector that turns flings into swipe directions for
 * SwipeNavigationListener. The detector's result becomes the touch-consumed flag.
 */
package com.melnerex.everlastingmemory;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class SwipeTouchListener implements View.OnTouchListener {

  private final GestureDetector detector;

  SwipeTouchListener(EverlastingMemory everlastingMemoryActivity) {
    this.detector = new GestureDetector(everlastingMemoryActivity, new SwipeGestureListener(new SwipeNavigationListener(everlastingMemoryActivity)));
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return detector.onTouchEvent(event);
  }
}
