/*
 * Fills a NavigationView menu with one item per NavigationMenu screen and keeps only the current
 * screen's item checked. The constructor populates the menu before calling setCurrentScreen,
 * because that method walks the existing items. It then routes item selection to the activity.
 */
package com.melnerex.everlastingmemory;

import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

class NavigationHelper {
  private NavigationMenu.Screen currentScreen;

  private final NavigationView navigationView;

  NavigationHelper(EverlastingMemory activity, NavigationMenu.Screen currentScreen) {
    navigationView = activity.findViewById(R.id.nav_view);
    // A null tint list shows the icons in their own colours.
    navigationView.setItemIconTintList(null);
    populateMenu();
    setCurrentScreen(currentScreen);
    navigationView.setNavigationItemSelectedListener(activity);
  }

  private void populateMenu() {
    Menu menu = navigationView.getMenu();

    for(NavigationMenu.ScreenGroup group : NavigationMenu.ScreenGroup.values()) {
      for(NavigationMenu.Screen screen : group.getScreens()) {
        // Item id and order are the screen ordinal and the group id is the group ordinal. Because
        // the groups list the screens in ordinal order, each item's index, id and ordinal match,
        // which getCurrentMenuItem relies on.
        MenuItem menuItem =
            menu.add(group.ordinal(), screen.ordinal(), screen.ordinal(), screen.getTitleResId());
        menuItem.setIcon(screen.getIconResId());
      }
    }
  }


  MenuItem getCurrentMenuItem() {
    return navigationView.getMenu().getItem(getCurrentScreen().ordinal());
  }

  NavigationMenu.Screen getCurrentScreen() {
    return currentScreen;
  }

  NavigationView getNavigationView() {
    return navigationView;
  }

  void setCurrentScreen(NavigationMenu.Screen screen) {
    currentScreen = screen;

    Menu menu = navigationView.getMenu();
    for (int i = 0; i < menu.size(); i++) {
      MenuItem menuItem = menu.getItem(i);
      // Only the current item stays checkable, so the other items show no check state.
      menuItem.setCheckable(screen.ordinal() == i);
      menuItem.setChecked(screen.ordinal() == i);
    }
  }
}
