/*
 * Defines the drawer's screens, how they are grouped and what selecting each one does. Each Screen
 * pairs an icon and title resource with a shared static ScreenAction and an initializer. navigate
 * and initialize hand the calling activity to these. ScreenGroup splits the screens into two
 * groups and gives the next and previous screen within a group, wrapping at the ends, as used for
 * swiping.
 */
package com.melnerex.everlastingmemory;

import android.view.MenuItem;

import java.util.Arrays;
import java.util.List;

abstract class NavigationMenu {
  /**
   * Only the main screen switches a fragment; every other screen's action launches an activity.
   */
  private static final ScreenAction mainAction = new MenuFragmentSwitcher(new TipsFragment());

  private static final ScreenAction faceAction = new ActivityLauncher(MyFaceAnalysisActivity.class);

  private static final ScreenAction treeAction = new ActivityLauncher(MyTreeRelationActivity.class);

  private static final ScreenAction agendaAction = new ActivityLauncher(MyAgendaActivity.class);

  private static final ScreenAction dailyAction = new ActivityLauncher(MyDailyActionsActivity.class);

  private static final ScreenAction locationAction = new ActivityLauncher(MyLocationGuardActivity.class);

  private static final ScreenAction settingsAction = new ActivityLauncher(MySettingActivity.class);

  private static final ScreenAction policyAction = new ActivityLauncher(MyPolicyActivity.class);

  private static final ScreenAction aboutAction = new ActivityLauncher(MyAboutActivity.class);

  /**
   * Ordinals 0 to 8 are used elsewhere as menu item ids and indexes, so reordering the constants
   * changes which item maps to which screen.
   */
  enum Screen {
    /**
     * Only MAIN_VIEW gets swipeInitializer. The other screens get noOpInitializer through the
     * three-argument constructor.
     */
    MAIN_VIEW(R.drawable.ic_menu_home, R.string.title_home, mainAction, ActionHolder.swipeInitializer),
    FACE_RECOGNITION(R.drawable.ic_menu_face_recognition, R.string.title_face_recognition, faceAction),
    TREE_RELATION(R.drawable.ic_menu_tree_relation, R.string.title_tree_relation, treeAction),
    AGENDA(R.drawable.ic_menu_agenda, R.string.title_agenda, agendaAction),
    CALENDAR(R.drawable.ic_menu_daily_actions, R.string.title_daily_actions, dailyAction),
    LOCATION_GUARD(R.drawable.ic_menu_location_guard, R.string.title_location_guard, locationAction),
    SETTINGS(R.drawable.ic_menu_settings, R.string.title_settings, settingsAction),
    POLICY(R.drawable.ic_menu_policy, R.string.title_policy, policyAction),
    ABOUT(R.drawable.ic_menu_about, R.string.title_about, aboutAction);

    private final ScreenAction action;
    private final ActionHolder.ActivityAction initializer;
    private final int iconResId;
    private final int titleResId;

    Screen(int iconResId, int titleResId, ScreenAction action,
        ActionHolder.ActivityAction initializer) {
      this.iconResId = iconResId;
      this.titleResId = titleResId;
      this.action = action;
      this.initializer = initializer;
    }

    Screen(int iconResId, int titleResId, ScreenAction action) {
      this(iconResId, titleResId, action, ActionHolder.noOpInitializer);
    }

    public static Screen fromOrdinal(int ordinal) {
      // An ordinal outside 0..8, such as -1 or 9, falls back to MAIN_VIEW.
      if(ordinal >= 0 && ordinal < values().length){
        return values()[ordinal];
      }

      return MAIN_VIEW;
    }

    public void navigate(EverlastingMemory activity, MenuItem menuItem) {
      action.perform(activity, menuItem, this);
    }

    public void initialize(EverlastingMemory activity) {
      initializer.perform(activity);
    }

    int getIconResId() {
      return iconResId;
    }

    public int getTitleResId() {
      return titleResId;
    }
  }

  enum ScreenGroup {
    /**
     * Each group lists its screens in ordinal order, and together the two groups cover all nine
     * screens.
     */
    GROUP_FEATURE(Screen.MAIN_VIEW, Screen.FACE_RECOGNITION, Screen.TREE_RELATION,
        Screen.AGENDA, Screen.CALENDAR, Screen.LOCATION_GUARD),
    GROUP_SETTINGS(Screen.SETTINGS, Screen.POLICY, Screen.ABOUT);

    private final List<Screen> screens;

    ScreenGroup(Screen... screens) {
      // Arrays.asList gives a fixed-size list backed by the varargs array.
      this.screens = Arrays.asList(screens);
    }

    public static ScreenGroup groupOf(Screen screen) {
      for(ScreenGroup group : values()) {
        // Linear search over both groups; the first group containing the screen wins.
        if(group.getScreens().contains(screen)) {
          return group;
        }
      }

      // Should never happen
      return GROUP_FEATURE;
    }

    public List<Screen> getScreens() {
      return screens;
    }

    public Screen next(Screen current) {
      int currentIndex = screens.indexOf(current);

      // A screen absent from this group is returned unchanged, so a swipe from it selects the same
      // screen.
      if(currentIndex < 0) {
        return current;
      }

      int nextIndex = currentIndex + 1;

      // Wraps around: the next of LOCATION_GUARD is MAIN_VIEW, and the next of ABOUT is SETTINGS.
      if(nextIndex >= screens.size()) {
        nextIndex = 0;
      }

      return screens.get(nextIndex);
    }

    public Screen previous(Screen current) {
      int currentIndex = screens.indexOf(current);

      if(currentIndex < 0) {
        return current;
      }

      int nextIndex = currentIndex - 1;

      // Wraps backwards: the previous of MAIN_VIEW is LOCATION_GUARD, and the previous of SETTINGS
      // is ABOUT.
      if(nextIndex < 0) {
        nextIndex = screens.size() - 1;
      }

      return screens.get(nextIndex);
    }
  }

  /**
   * Receives the activity, the selected menu item and the Screen that owns the action.
   */
  interface ScreenAction {
    void perform(EverlastingMemory activity, MenuItem menuItem, Screen screen);
  }
}
