package com.melnerex.everlastingmemory;

/**
 * Initializer to set a swipe touch listener.
 *
 */
class TouchListenerInitializer implements ActionHolder.ActivityAction {
  /**
   * Replaces any earlier listener on this view, including the no-op one.
   */
  @Override
  public void perform(EverlastingMemory activity) {
    // Set a touch listener on the main layout to follow swipe screen navigation
    activity.findViewById(R.id.main_content).setOnTouchListener(new SwipeTouchListener(activity));
  }
}
