/*
 * Menu action that always shows the one fragment it was built with: perform records the chosen
 * screen on the activity's navigator, replaces the content frame's fragment with it, takes the
 * title from the tapped menu item and refreshes the menu.
 */
package com.melnerex.everlastingmemory;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

class MenuFragmentSwitcher implements NavigationMenu.ScreenAction {

    private final Fragment fragment;

    MenuFragmentSwitcher(Fragment fragment) {
        this.fragment = fragment;
    }

    private void replaceFragment(EverlastingMemory activity) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    @Override
    public void perform(EverlastingMemory activity, MenuItem menuItem, NavigationMenu.Screen screen) {
        activity.getNavigator().setCurrentScreen(screen);
        replaceFragment(activity);
        activity.setTitle(menuItem.getTitle());
        activity.refreshMenu();
    }
}
