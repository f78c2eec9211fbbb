/*
 * Exercises the main activity and its helpers under Robolectric, each test starting the app
 * through start, which first tears down any previous activity. Helpers grant the six permissions,
 * read the class of the next started activity, open a drawer screen by its Screen ordinal,
 * dispatch raw touches and feed location fixes. fix is static so that LocationGuardTest can send
 * fixes as well. AppState.INSTANCE outlives each start, so tests read its tracker, database,
 * settings and initialization flag after the latest start. The last tests check the rules
 * directly: screen groups wrapping, fling thresholds and the once-a-day hour run.
 */
package com.melnerex.everlastingmemory;

import static com.melnerex.everlastingmemory.NavigationMenu.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melnerex.everlastingmemory.perms.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The main screen, each job run from the app's own start: drawer, tips, swipes, back and exit,
 * permissions, the GPS prompt, the geofence alert, settings, policy, about and speech; then the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
  /**
   * The order matters: the permissions test compares this array, element by element, with what
   * PermissionActivity requests.
   */
  private static final String[] PERMS = {Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
      Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS};
  private static final double LAT = 48.8566, LON = 2.3522;

  private final Application app = RuntimeEnvironment.getApplication();
  private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
  /**
   * Holds the controller from the latest start, so close can take that activity through pause,
   * stop and destroy. It is null when none is running.
   */
  private ActivityController<EverlastingMemory> main;

  /** A fixed answer from the geocoder, so that the address of a fix is known. */
  @Implements(Geocoder.class)
  public static class KnownAddress {
    /**
     * Shadow for the geocoder: any coordinates resolve to one fixed address line, which the alert
     * test expects to see appended to its text.
     */
    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
      Address a = new Address(Locale.getDefault());
      a.setAddressLine(0, "1 Rue de Rivoli");
      return Collections.singletonList(a);
    }
  }

  /** Starts the main screen as the app does, after the previous one has been closed. */
  private EverlastingMemory start() {
    // Closing first keeps a single main activity alive, so the location listeners and the speech
    // instance belong to the new start.
    close();
    main = Robolectric.buildActivity(EverlastingMemory.class).setup();
    idle();
    return main.get();
  }

  @After
  public void close() {
    // Also runs after every test through @After. The null check lets tests that never started, or
    // already closed, pass through.
    if (main != null) main.pause().stop().destroy();
    main = null;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void grant() {
    shadowOf(app).grantPermissions(PERMS);
  }

  private String started() {
    Intent i = shadowOf(app).getNextStartedActivity();
    // getNextStartedActivity consumes the intent, so each call sees the next one, and null means
    // nothing was started since the last call.
    return i == null ? null : i.getComponent().getClassName();
  }

  private <T extends AppCompatActivity> T open(NavigationMenu.Screen s, Class<T> type) {
    EverlastingMemory m = main.get();
    m.onNavigationItemSelected(((NavigationView) m.findViewById(R.id.nav_view)).getMenu().findItem(s.ordinal()));
    Intent i = shadowOf(app).getNextStartedActivity();
    assertEquals(type.getName(), i.getComponent().getClassName());
    // The screen is built from the recorded intent and returned fully set up, after checking that
    // it is of the expected class.
    return Robolectric.buildActivity(type, i).setup().get();
  }

  private static void touch(View v, int action, float x, float y, long t) {
    // A single-pointer event whose down time equals its event time. It is recycled after dispatch,
    // as obtained MotionEvents should be.
    MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
    v.dispatchTouchEvent(e);
    e.recycle();
  }

  /** A fix at lat, LON, a minute after the last one; the location guard's test sends them too. */
  static void fix(String provider, double lat) {
    // Keeps consecutive fixes more than a minute apart, since the tracker takes one fix a minute.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // one fix a minute
    Location l = new Location(provider);
    l.setLatitude(lat);
    l.setLongitude(LON);
    l.setTime(System.currentTimeMillis());
    // A Location without both a wall time and an elapsed-realtime stamp counts as incomplete on
    // Android, so both are set.
    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    // The shadow hands the fix to the listeners registered for that provider, and idle then runs
    // whatever work they post.
    shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    idle();
  }

  private SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(app);
  }

  // ---- 1, 2, 3: drawer, tips, swipes ----

  @Test
  public void drawerListsTheNineScreensAndOpensThem() {
    // Granting first stops the permission screen from being started, which would otherwise be the
    // first intent that started() sees.
    grant();
    EverlastingMemory m = start();
    Menu menu = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
    int[] titles = {R.string.title_home, R.string.title_face_recognition, R.string.title_tree_relation,
        R.string.title_agenda, R.string.title_daily_actions, R.string.title_location_guard,
        R.string.title_settings, R.string.title_policy, R.string.title_about};
    int[] icons = {R.drawable.ic_menu_home, R.drawable.ic_menu_face_recognition,
        R.drawable.ic_menu_tree_relation, R.drawable.ic_menu_agenda, R.drawable.ic_menu_daily_actions,
        R.drawable.ic_menu_location_guard, R.drawable.ic_menu_settings, R.drawable.ic_menu_policy,
        R.drawable.ic_menu_about};
    Class<?>[] opens = {null, MyFaceAnalysisActivity.class, MyTreeRelationActivity.class,
        MyAgendaActivity.class, MyDailyActionsActivity.class, MyLocationGuardActivity.class,
        MySettingActivity.class, MyPolicyActivity.class, MyAboutActivity.class};
    // Nine entries in ordinal order. Only index 0, home, opens no activity and is the checked
    // entry.
    assertEquals(9, menu.size());
    for (int i = 0; i < 9; i++) {
      MenuItem item = menu.getItem(i);
      assertEquals(app.getString(titles[i]), item.getTitle().toString());
      assertEquals(icons[i], shadowOf(item.getIcon()).getCreatedFromResId());
      assertEquals(i == 0, item.isChecked());
      m.onNavigationItemSelected(item);
      idle();
      // Each selection must start exactly that item's class, or nothing for home.
      assertEquals(opens[i] == null ? null : opens[i].getName(), started());
    }
    // The home entry shows the tips, and stays the checked one.
    assertEquals(app.getString(R.string.title_home), m.getTitle().toString());
    // Back on home, the content is the five tip bubbles.
    assertEquals(5, ((ViewGroup) m.findViewById(R.id.bubbles)).getChildCount());
    assertTrue(menu.getItem(0).isChecked());
  }

  @Test
  public void tipBubblesShowTheFiveTipsAndOpenTheirScreens() {
    grant();
    EverlastingMemory m = start();
    ViewGroup bubbles = m.findViewById(R.id.bubbles);
    int[] labels = {R.string.tips_label0, R.string.tips_label1, R.string.tips_label2,
        R.string.tips_label3, R.string.tips_label4};
    int[] colours = {R.color.tipFace, R.color.tipLocation, R.color.tipDaily, R.color.tipTree,
        R.color.tipAgenda};
    Class<?>[] opens = {MyFaceAnalysisActivity.class, MyLocationGuardActivity.class,
        MyDailyActionsActivity.class, MyTreeRelationActivity.class, MyAgendaActivity.class};
    assertEquals(5, bubbles.getChildCount());
    for (int i = 0; i < 5; i++) {
      TextView b = (TextView) bubbles.getChildAt(i);
      // A label may be split across lines inside its bubble, so newlines are removed before
      // comparing.
      assertEquals(app.getString(labels[i]), b.getText().toString().replace("\n", ""));
      Canvas c = new Canvas();
      b.draw(c);
      // Each bubble draws its colour as a circle, so the paint of the first circle drawn gives the
      // tip colour.
      assertEquals(app.getColor(colours[i]), shadowOf(c).getDrawnCircle(0).paint.getColor());
      // A finger on the bubble, as the layout hands it on.
      touch(bubbles, MotionEvent.ACTION_DOWN, b.getLeft() + b.getWidth() / 2f,
          b.getTop() + b.getHeight() / 2f, SystemClock.uptimeMillis());
      idle();
      assertEquals(opens[i].getName(), started());
    }
  }

  private void swipe(View v, float fromX, float toX) {
    long t = SystemClock.uptimeMillis();
    // The swipe runs along the vertical middle, with one MOVE halfway and 40 ms from down to up.
    float y = v.getHeight() / 2f;
    touch(v, MotionEvent.ACTION_DOWN, fromX, y, t);
    touch(v, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, t + 20);
    touch(v, MotionEvent.ACTION_UP, toX, y, t + 40);
    idle();
  }

  @Test
  public void homeSwipesOpenTheNextAndPreviousScreenOfTheGroup() {
    grant();
    EverlastingMemory m = start();
    View content = m.findViewById(R.id.main_content);
    // A 130 px drag in 40 ms clears the 100 px and 100 px/s thresholds. A leftward drag opens the
    // group's next screen, face recognition, and a rightward drag the previous one, location
    // guard. The main activity still reports MAIN_VIEW afterwards.
    float mid = content.getWidth() / 2f; // between the bubbles, which stand left and right
    swipe(content, mid, mid - 130);
    assertEquals(MyFaceAnalysisActivity.class.getName(), started());
    swipe(content, mid, mid + 130);
    assertEquals(MyLocationGuardActivity.class.getName(), started());
    assertEquals(MAIN_VIEW, m.getNavigator().getCurrentScreen());
  }

  // ---- 4: back ----

  @Test
  public void backClosesTheDrawerReturnsHomeThenAsksBeforeExiting() {
    grant();
    // With the agenda stored as the home screen, start opens the agenda at once.
    prefs().edit().putString(app.getString(R.string.setting_key_view_mode), "" + AGENDA.ordinal()).commit();
    EverlastingMemory m = start();
    assertEquals(MyAgendaActivity.class.getName(), started());
    Menu menu = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
    // Selecting MAIN_VIEW shows the tips, while the stored home screen stays the agenda.
    m.onNavigationItemSelected(menu.findItem(MAIN_VIEW.ordinal()));
    idle();
    assertEquals(MAIN_VIEW, m.getNavigator().getCurrentScreen());

    // An open drawer is closed, nothing else.
    DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
    // Opened without animation, so the drawer is open immediately.
    drawer.openDrawer(GravityCompat.START, false);
    m.onBackPressed();
    assertNull(started());
    assertEquals(MAIN_VIEW, m.getNavigator().getCurrentScreen());
    drawer.closeDrawer(GravityCompat.START, false);

    // Away from the home section (here the agenda), back returns to it.
    m.onBackPressed();
    idle();
    assertEquals(MyAgendaActivity.class.getName(), started());
    assertEquals(AGENDA, m.getNavigator().getCurrentScreen());
    assertTrue(menu.findItem(AGENDA.ordinal()).isChecked());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    // On it, back asks; No stays, Yes tears down and closes.
    m.onBackPressed();
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.exitDialog), shadowOf(ask).getMessage().toString());
    ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(m.isFinishing());

    // The speech instance and the location listeners are captured before Yes, so the teardown can
    // be checked on them afterwards.
    TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    m.onBackPressed();
    // Yes finishes the activity, shuts down speech and removes every location listener.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(m.isFinishing());
    assertTrue(shadowOf(tts).isShutdown());
    assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
  }

  @Test
  public void destroyedWithoutTheExitDialogTheScreenStopsTracking() {
    grant();
    start();
    assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    // close destroys the activity without going through the exit dialog, and the listeners must
    // still be removed.
    close();
    assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
  }

  // ---- 5, 6, 7: permissions, GPS prompt, geofence alert ----

  @Test
  public void startAsksForPermissionsAndTracksOnceGranted() {
    // Runs once denied and once granted. start closes the previous activity between the two runs.
    for (boolean granted : new boolean[] {false, true}) {
      EverlastingMemory m = start();
      // peek looks at the intent without consuming it, so the next line can still take it.
      assertEquals(PermissionActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
      PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
      ShadowActivity.PermissionsRequest req = shadowOf(ask).getLastRequestedPermission();
      assertEquals(Arrays.asList(PERMS), Arrays.asList(req.requestedPermissions));
      // On a device the first start cannot listen yet, the permission missing.
      AppState.INSTANCE.getLocationTracker().stopUpdates();
      int[] results = new int[PERMS.length];
      Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
      // The grant is made in the shadow before the result is delivered, so the check made when
      // listening begins succeeds.
      if (granted) grant();
      ask.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
      idle();
      assertTrue(ask.isFinishing());
      assertFalse(m.isFinishing());
      // GPS listeners exist exactly when the permissions were granted. In both runs the permission
      // screen finishes and the main screen stays.
      assertEquals(granted, !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }
  }

  private String dumpClient() {
    StringWriter out = new StringWriter();
    // The client's dump text contains its queued-work count, which shows whether a request was
    // sent.
    AppState.INSTANCE.getApiClient().dump("", null, new PrintWriter(out), null);
    return out.toString();
  }

  @Test
  public void gpsOffOffersTheLocationPromptAtMostTwiceRefused() {
    grant();
    // With GPS disabled, start shows the enable-location prompt.
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    start();
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    // Pausing and resuming while that first prompt is up adds no second one.
    main.pause().resume();
    assertEquals(1, ShadowDialog.getShownDialogs().size());

    // OK sends the settings request to Play services (queued: they are absent here).
    assertTrue(dumpClient().contains("mWorkQueue.size()=0"));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(dumpClient().contains("mWorkQueue.size()=1"));

    // Each later resume shows the prompt again. The shown counts 2 and 3 are both refused with the
    // negative button.
    for (int shown = 2; shown <= 3; shown++) {
      main.pause().resume();
      assertEquals(shown, ShadowDialog.getShownDialogs().size());
      AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(app.getString(R.string.dialog_rate_title), shadowOf(d).getTitle().toString());
      d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      idle();
    }
    // After two refusals a resume shows nothing more, so the count stays at three.
    main.pause().resume();
    assertEquals(3, ShadowDialog.getShownDialogs().size());
  }

  @Test
  @Config(shadows = KnownAddress.class)
  public void gpsFixAwayFromTheProtectionPostsTheAlert() {
    grant();
    // Runs AsyncTask work on the calling thread, so it completes before the next assertion.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    prefs().edit().putString(app.getString(R.string.setting_key_saved_text), "Come home").commit();
    start();
    // One protection with a 500 m radius at the test coordinates, inserted through AppState's
    // database after start.
    AppState.INSTANCE.getProtectionDatabase().insertProtection(LAT, LON, 500);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    List<Double> heard = new ArrayList<>();
    // Records each delivered latitude, to show that fixes reach listeners even when no alert is
    // posted.
    AppState.INSTANCE.getLocationTracker().addCallback(l -> heard.add(l.getLatitude()));

    fix(LocationManager.GPS_PROVIDER, LAT + 0.009); // 1 km north, no address yet
    Notification n = shadowOf(nm).getAllNotifications().get(0);
    // The alert title is the saved text from the settings.
    assertEquals("Come home", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(app.getString(R.string.buttonTextYouAreHere), n.extras.getString(Notification.EXTRA_TEXT));

    fix(LocationManager.GPS_PROVIDER, LAT + 0.018); // 2 km north, the first fix's address known
    n = shadowOf(nm).getAllNotifications().get(0);
    // The second alert appends the address resolved for the earlier fix to the same text.
    assertEquals(app.getString(R.string.buttonTextYouAreHere) + " 1 Rue de Rivoli",
        n.extras.getString(Notification.EXTRA_TEXT));

    // None inside the 500 m, none from 20 km, none from the network; each fix reaches the screen.
    double[][] none = {{LAT + 0.001, 0}, {LAT + 0.18, 0}, {LAT + 0.009, 1}};
    for (double[] f : none) {
      // Clearing notifications lets each case start with none.
      nm.cancelAll();
      fix(f[1] == 0 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, f[0]);
      assertEquals(f[0], heard.get(heard.size() - 1), 1e-9);
      assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
  }

  // ---- 8, 9, 10: settings, policy, about, speech ----

  @Test
  public void settingsSwitchSpeechAndChooseTheNextStart() {
    grant();
    start();
    MySettingActivity s = open(SETTINGS, MySettingActivity.class);
    PreferenceFragment f = (PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.settings_frame);
    MyAudioPreference speech = (MyAudioPreference) f.findPreference(app.getString(R.string.setting_key_enable));
    TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    // Speech starts enabled, and one click turns it off, so the later speak leaves no spoken text.
    assertTrue(speech.isChecked());
    speech.onClick();
    SpeechHelper.speak("hello");
    assertNull(shadowOf(tts).getLastSpokenText());

    MyInitialViewPreference home = (MyInitialViewPreference) f.findPreference(app.getString(R.string.setting_key_view_mode));
    // Six entries indexed by Screen ordinal. The CALENDAR entry shows the daily actions title, and
    // the default value is MAIN_VIEW.
    assertEquals(6, home.getEntries().length);
    assertEquals(app.getString(R.string.title_daily_actions), home.getEntries()[CALENDAR.ordinal()].toString());
    assertEquals("" + MAIN_VIEW.ordinal(), home.getValue());
    home.setValue("" + CALENDAR.ordinal());
    ((EditTextPreference) f.findPreference(app.getString(R.string.setting_key_saved_text))).setText("Come home");
    EditTextPreference radius = (EditTextPreference) f.findPreference(app.getString(R.string.setting_key_limit));
    // The radius field takes digits only, and the limit is 100 until it is set to 250.
    assertEquals(InputType.TYPE_CLASS_NUMBER, radius.getEditText().getInputType());
    assertEquals(100, AppState.INSTANCE.getSettingsManager().getLimit());
    radius.setText("250");

    // The next start opens the chosen screen and keeps the values.
    start();
    // The CALENDAR choice makes start open daily actions. Speech stays off, and the saved text and
    // the radius keep their values.
    assertEquals(MyDailyActionsActivity.class.getName(), started());
    assertFalse(AppState.INSTANCE.getSettingsManager().isEnabled());
    assertEquals("Come home", AppState.INSTANCE.getSettingsManager().getSavedText());
    assertEquals(250, AppState.INSTANCE.getSettingsManager().getLimit());
    assertEquals(CALENDAR, AppState.INSTANCE.getMainActivity().getNavigator().getCurrentScreen());
  }

  @Test
  public void policyAndAboutShowTheirTextWithUp() {
    grant();
    start();
    Object[][] screens = {{POLICY, MyPolicyActivity.class, R.string.policy_text},
        {ABOUT, MyAboutActivity.class, R.string.about_text}};
    for (Object[] s : screens) {
      // Each screen must show its text exactly once and offer up navigation with the main activity
      // as its parent.
      AppCompatActivity a = open((NavigationMenu.Screen) s[0], (Class<AppCompatActivity>) s[1]);
      ArrayList<View> found = new ArrayList<>();
      a.getWindow().getDecorView().findViewsWithText(found, app.getString((Integer) s[2]), View.FIND_VIEWS_WITH_TEXT);
      assertEquals(1, found.size());
      assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
      assertEquals(EverlastingMemory.class.getName(), NavUtils.getParentActivityName(a));
    }
  }

  // ---- the rules ----

  @Test
  public void screenGroupsWrapAndUnknownOrdinalsMeanHome() {
    NavigationMenu.ScreenGroup features = NavigationMenu.ScreenGroup.GROUP_FEATURE;
    // GROUP_FEATURE runs from MAIN_VIEW to LOCATION_GUARD and wraps at both ends. The group of
    // SETTINGS and ABOUT wraps the same way.
    assertEquals(FACE_RECOGNITION, features.next(MAIN_VIEW));
    assertEquals(MAIN_VIEW, features.next(LOCATION_GUARD));
    assertEquals(LOCATION_GUARD, features.previous(MAIN_VIEW));
    assertEquals(SETTINGS, NavigationMenu.ScreenGroup.groupOf(ABOUT).next(ABOUT));
    assertEquals(ABOUT, NavigationMenu.ScreenGroup.groupOf(SETTINGS).previous(SETTINGS));
    // fromOrdinal maps 8 to ABOUT, and an out-of-range ordinal such as 9 to MAIN_VIEW.
    assertEquals(ABOUT, NavigationMenu.Screen.fromOrdinal(8));
    assertEquals(MAIN_VIEW, NavigationMenu.Screen.fromOrdinal(9));

    // A stored home screen out of range starts on the tips.
    grant();
    // 12 is past the last ordinal, so start opens nothing and shows the tips.
    prefs().edit().putString(app.getString(R.string.setting_key_view_mode), "12").commit();
    EverlastingMemory m = start();
    assertNull(started());
    assertEquals(5, ((ViewGroup) m.findViewById(R.id.bubbles)).getChildCount());
  }

  private static void fling(SwipeGestureListener l, float x1, float y1, float x2, float y2, float vx, float vy) {
    // Down at time 0 and up at 10 ms; the listener decides from these two points and the
    // velocities passed in.
    l.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0),
        MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x2, y2, 0), vx, vy);
  }

  @Test
  public void swipesNeedAHundredPixelsAtAHundredPerSecond() {
    List<ActionHolder.Direction> seen = new ArrayList<>();
    SwipeGestureListener l = new SwipeGestureListener(seen::add);
    // 100 px to the left at -100 px/s sits exactly on both thresholds and still counts as LEFT.
    // The second fling moves 200 px right and 50 px down, so it is RIGHT.
    fling(l, 300, 200, 200, 200, -100, 0);
    fling(l, 100, 200, 300, 250, 400, 50);
    assertEquals(Arrays.asList(ActionHolder.Direction.LEFT, ActionHolder.Direction.RIGHT), seen);
    fling(l, 200, 200, 299, 200, 900, 0); // 99 px
    fling(l, 100, 200, 300, 200, 99, 0); // 99 px/s
    assertEquals(2, seen.size());
    fling(l, 100, 100, 250, 250, 900, 900); // equal travel: vertical, not a screen change
    assertEquals(3, seen.size());
    // An equal horizontal and vertical travel is taken as vertical, which changes no screen.
    assertFalse(seen.get(2) == ActionHolder.Direction.LEFT || seen.get(2) == ActionHolder.Direction.RIGHT);
  }

  @Test
  public void hourRunIsDueOncePerCalendarDay() {
    grant();
    start();
    // isInitialized reports whether the latest start ran the hour run, which is due when no stamp
    // is stored.
    assertTrue(AppState.INSTANCE.isInitialized()); // nothing stored: due
    start();
    assertFalse(AppState.INSTANCE.isInitialized()); // same day

    SharedPreferences runs = app.getSharedPreferences("PREFS_HOUR_RUN", 0);
    // The stamp moves to the last day of the previous month: set the day to 1, then subtract one
    // day. For example, a stamp on 15 March becomes 28 or 29 February, whose day number is higher,
    // yet the run is due because the month is later.
    Calendar lastMonthEnd = Calendar.getInstance();
    lastMonthEnd.setTimeInMillis(runs.getLong("hourRun", 0));
    lastMonthEnd.set(Calendar.DAY_OF_MONTH, 1);
    lastMonthEnd.add(Calendar.DAY_OF_MONTH, -1);
    runs.edit().putLong("hourRun", lastMonthEnd.getTimeInMillis()).commit();
    start();
    assertTrue(AppState.INSTANCE.isInitialized()); // a later month, whatever the day number
    start();
    assertFalse(AppState.INSTANCE.isInitialized()); // the stamp was rewritten
  }
}
