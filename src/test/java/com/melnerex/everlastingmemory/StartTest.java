/*
 * Robolectric test that runs the launcher splash and waits in real time for the activity it
 * starts. It then builds the main screen from that same intent, checks the drawer and the tip
 * bubbles, and prints what they show. Every later check rests on that order, since the main screen
 * is built only from the intent the splash actually produced.
 */
package com.melnerex.everlastingmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the launcher splash, its own 6 s timer, then the main screen. The README's start
 * command runs this test alone; it prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void splashOpensTheMainScreen() throws Exception {
    ActivityController<MySplashScreen> splash = Robolectric.buildActivity(MySplashScreen.class).setup();
    // The content root has a child, so the splash set a layout.
    assertNotNull(((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0));

    Intent next = null;
    // The splash's timer fires in real time, so the test sleeps 100 ms at a time and polls for up
    // to 10 s. If nothing starts by then, next stays null and the test fails at the class-name
    // check.
    for (int waited = 0; next == null && waited < 10000; waited += 100) {
      Thread.sleep(100);
      next = shadowOf(splash.get()).getNextStartedActivity();
    }
    // By the time it starts the main screen, the splash has finished itself.
    assertTrue(splash.get().isFinishing());
    assertEquals(EverlastingMemory.class.getName(), next.getComponent().getClassName());

    EverlastingMemory main = Robolectric.buildActivity(EverlastingMemory.class, next).setup().get();
    Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    ViewGroup bubbles = main.findViewById(R.id.bubbles);
    assertEquals(9, drawer.size());
    assertEquals(5, bubbles.getChildCount());

    // Prints one line per drawer item, marking the checked item as current, and one line per tip,
    // with its line breaks turned into spaces.
    System.out.println("Main screen open: " + main.getTitle());
    for (int i = 0; i < drawer.size(); i++) {
      System.out.println("  drawer: " + drawer.getItem(i).getTitle() + (drawer.getItem(i).isChecked() ? " (current)" : ""));
    }
    for (int i = 0; i < bubbles.getChildCount(); i++) {
      System.out.println("  tip: " + ((TextView) bubbles.getChildAt(i)).getText().toString().replace('\n', ' '));
    }
  }
}
