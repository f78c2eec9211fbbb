/*
 * Turns left and right swipes into navigation within the current screen's group. A left swipe
 * selects the next screen, a right swipe the previous one, and other directions are ignored. The
 * target item is looked up by id, which equals the screen ordinal, and passed to the activity's
 * own item-selection handler.
 */
package com.melnerex.everlastingmemory;

import android.view.MenuItem;

/**
 * A swipe listener that changes the current screen on left and right swipes.
 *
 */
class SwipeNavigationListener implements ActionHolder.SwipeListener {
  private final EverlastingMemory activity;

  SwipeNavigationListener(EverlastingMemory activity) {
    this.activity = activity;
  }

  private void selectScreen(NavigationMenu.Screen screen) {
    NavigationHelper navigator = activity.getNavigator();
    MenuItem nextItem =
        navigator.getNavigationView().getMenu().findItem(screen.ordinal());

    // Skips the handler when the target item is already current, as when a screen is returned
    // unchanged.
    if(!navigator.getCurrentMenuItem().equals(nextItem)) {
      activity.onNavigationItemSelected(nextItem);
    }
  }

  private NavigationMenu.Screen nextScreen() {
    NavigationMenu.Screen screen = activity.getNavigator().getCurrentScreen();

    return NavigationMenu.ScreenGroup.groupOf(screen).next(screen);
  }

  private NavigationMenu.Screen previousScreen() {
    NavigationMenu.Screen screen = activity.getNavigator().getCurrentScreen();

    return NavigationMenu.ScreenGroup.groupOf(screen).previous(screen);
  }

  @Override
  public void onSwipe(ActionHolder.Direction direction) {
    if(ActionHolder.Direction.LEFT.equals(direction)) {
      selectScreen(nextScreen());
    } else if(ActionHolder.Direction.RIGHT.equals(direction)) {
      selectScreen(previousScreen());
    }
  }
}
