/*
 * Drives the location guard end to end under Robolectric. startMain brings up the main activity,
 * and openGuard picks the guard entry from the drawer and builds the guard activity from the
 * intent that was started. longPress presses the map and answers the dialog, and rows reads the
 * protection table straight from SQLite. The first test must set the radius and a GPS fix before
 * the guard opens, so that the map is centred on that fix. The second test uses two
 * ProtectionDatabase instances on one table to show that the table and each instance's in-memory
 * list change separately.
 */
package com.melnerex.everlastingmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The location guard: the map opened from the drawer, a long press stored as the one protection,
 * and the rules of ProtectionDatabase it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationGuardTest {

  /**
   * Fixed test coordinates. LON has the same value as MainTest.LON, which fix uses for every fix,
   * so only the latitude moves between fixes and the longitude assertions can compare against LON.
   */
  private static final double LAT = 48.8566;
  private static final double LON = 2.3522;

  private final Application app = RuntimeEnvironment.getApplication();

  private EverlastingMemory startMain() {
    EverlastingMemory main = Robolectric.buildActivity(EverlastingMemory.class).setup().get();
    // Runs the work posted to the main looper, so anything the activity queued during setup is
    // done before the test looks at it.
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  private MyMapViewOSM3D openGuard(EverlastingMemory main) {
    NavigationView nav = main.findViewById(R.id.nav_view);
    // Menu item ids equal Screen ordinals, so findItem with LOCATION_GUARD.ordinal() returns the
    // guard entry.
    main.onNavigationItemSelected(
        nav.getMenu().findItem(NavigationMenu.Screen.LOCATION_GUARD.ordinal()));
    // The drawer starts the guard as a separate activity. Building it from this recorded intent
    // gives it the same intent a real launch would.
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(MyLocationGuardActivity.class.getName(), started.getComponent().getClassName());
    MyLocationGuardActivity guard =
        Robolectric.buildActivity(MyLocationGuardActivity.class, started).setup().get();
    assertTrue(guard.findViewById(R.id.toolbar) != null);
    return guard.findViewById(R.id.locationGuardMap);
  }

  private void longPress(MyMapViewOSM3D map, float dx, int button) {
    // dx moves the press sideways from the map centre, where the fix sits, so a positive dx lands
    // east of it and a negative dx west; y stays on the centre line.
    map.performLongClick(map.getWidth() / 2f + dx, map.getHeight() / 2f);
    shadowOf(Looper.getMainLooper()).idle();
    // The long press opens a confirmation dialog: BUTTON_POSITIVE stores the point,
    // BUTTON_NEGATIVE cancels.
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The rows of the table: ID, LAT, LON, RADIUS each. */
  private double[][] rows() {
    ProtectionDatabase db = new ProtectionDatabase(app);
    Cursor c = db.getReadableDatabase()
        .rawQuery("select ID, LAT, LON, RADIUS from protection", null);
    // getCount sizes the array first, and moveToNext both advances the cursor and ends the loop
    // after the last row.
    double[][] rows = new double[c.getCount()][];
    for (int i = 0; c.moveToNext(); i++) {
      // The ID is read as a long and widened to double so that all four columns fit one array;
      // doubles hold ids exactly up to 2^53.
      rows[i] = new double[] {c.getLong(0), c.getDouble(1), c.getDouble(2), c.getDouble(3)};
    }
    c.close();
    db.close();
    return rows;
  }

  @Test
  public void longPressStoresTheOneProtection() {
    // Location permissions are granted before start so that the tracker listens for GPS fixes.
    shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    // The radius as the settings screen stores it.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(app.getString(R.string.setting_key_limit), "250").commit();
    EverlastingMemory main = startMain();

    // A GPS fix, so the map opens centred on it.
    MainTest.fix(LocationManager.GPS_PROVIDER, LAT);
    MyMapViewOSM3D map = openGuard(main);

    // Pressing the centre protects the fix's place, with the radius from the settings.
    longPress(map, 0, DialogInterface.BUTTON_POSITIVE);
    double[][] rows = rows();
    // Only one row after the first press, because the guard keeps a single protection.
    assertEquals(1, rows.length);
    assertEquals(LAT, rows[0][1], 1e-9);
    assertEquals(LON, rows[0][2], 1e-9);
    // 250 is the settings string stored as the radius, so the comparison is exact.
    assertEquals(250, rows[0][3], 0);

    // A fix 200 m from it posts no alert; one 400 m away does.
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // One degree of latitude is about 111 km. So 0.0018 degrees is about 200 m, inside the 250 m
    // radius, and 0.0036 degrees is about 400 m, outside it. Each fix call first moves the clock
    // on 61 s.
    MainTest.fix(LocationManager.GPS_PROVIDER, LAT + 0.0018);
    assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    MainTest.fix(LocationManager.GPS_PROVIDER, LAT + 0.0036);
    assertEquals(1, shadowOf(nm).getAllNotifications().size());

    // A second press further east overwrites that row.
    longPress(map, 100, DialogInterface.BUTTON_POSITIVE);
    double[][] moved = rows();
    assertEquals(1, moved.length);
    // The same ID shows the second press updated the row instead of inserting one. The latitude is
    // unchanged because the press moved only sideways.
    assertEquals(rows[0][0], moved[0][0], 0);
    assertEquals(LAT, moved[0][1], 1e-9);
    assertTrue(moved[0][2] > LON);

    // Cancel stores nothing.
    longPress(map, -100, DialogInterface.BUTTON_NEGATIVE);
    // The longitude still equals the moved value, so the cancelled press wrote nothing.
    assertEquals(moved[0][2], rows()[0][2], 0);

    // After a restart the main screen reads the stored protection back.
    openGuard(startMain());
    // After the restart, AppState's database holds the row loaded from the table, and its id and
    // longitude must match the table.
    Protection loaded = AppState.INSTANCE.getProtectionDatabase().getProtections().get(0);
    assertEquals(1, AppState.INSTANCE.getProtectionDatabase().getProtections().size());
    assertEquals((long) moved[0][0], loaded.getId());
    assertEquals(moved[0][2], loaded.getLongitude(), 0);
  }

  @Test
  public void updateWritesTheTableAndLoadReplacesTheList() {
    ProtectionDatabase first = new ProtectionDatabase(app);
    // insertProtection returns the new row id and also appends the protection to this instance's
    // list.
    long id = first.insertProtection(1.5, 2.5, 30);
    assertEquals(id, first.getProtections().get(0).getId());

    // An id that is not in the list is still updated in the table, not in the list.
    ProtectionDatabase second = new ProtectionDatabase(app);
    // second never loaded, so its list stays empty even though the table row becomes 3.5, 4.5, 40.
    second.updateProtection(Long.toString(id), 3.5, 4.5, 40);
    assertTrue(second.getProtections().isEmpty());

    // Loading twice gives the stored row once, with its id.
    second.loadProtections();
    second.loadProtections();
    assertEquals(1, second.getProtections().size());
    Protection p = second.getProtections().get(0);
    assertEquals(id, p.getId());
    assertEquals(3.5, p.getLatitude(), 0);
    assertEquals(4.5, p.getLongitude(), 0);
    assertEquals(40, p.getRadius(), 0);

    // A listed id is replaced in place.
    second.updateProtection(Long.toString(id), 5.5, 6.5, 50);
    assertEquals(1, second.getProtections().size());
    assertEquals(5.5, second.getProtections().get(0).getLatitude(), 0);
    // first keeps its own earlier list: an update through one instance never reaches another
    // instance's list.
    assertEquals(1.5, first.getProtections().get(0).getLatitude(), 0);
  }
}
