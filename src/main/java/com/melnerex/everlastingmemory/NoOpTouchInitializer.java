package com.melnerex.everlastingmemory;

import android.view.MotionEvent;
import android.view.View;

/**
 * Initializer to set a touch listener that does nothing.
 *
 */
class NoOpTouchInitializer implements ActionHolder.ActivityAction {
  /**
   * The listener holds no state, so one shared instance serves every activity.
   */
  private static final View.OnTouchListener NO_OP_TOUCH_LISTENER = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Returning false leaves events unconsumed, so the view's normal touch handling still runs;
      // only swipe navigation is removed.
      return false;
    }
  };

  @Override
  public void perform(EverlastingMemory activity) {
    // Set a touch listener on the main layout that ignores all events
    activity.findViewById(R.id.main_content).setOnTouchListener(NO_OP_TOUCH_LISTENER);
  }
}
