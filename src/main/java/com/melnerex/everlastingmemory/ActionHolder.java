/*
 * Shared callback types: an action run on the main activity, a swipe callback with its four
 * directions, and two ready-made action instances.
 */
package com.melnerex.everlastingmemory;

abstract class ActionHolder {

  static final ActivityAction swipeInitializer = new TouchListenerInitializer();
  static final ActivityAction noOpInitializer = new NoOpTouchInitializer();

  interface ActivityAction {

    void perform(EverlastingMemory activity);
  }

  interface SwipeListener {

    void onSwipe(Direction direction);
  }

  enum Direction {
    DOWN, LEFT, RIGHT, UP
  }

}
