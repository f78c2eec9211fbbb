/*
 * Main activity that starts the app: onCreate fills the AppState singleton with the ad banner,
 * databases, settings, Play services client and location tracker, then opens the start screen
 * through NavigationHelper. Drawer selections are mapped to NavigationMenu.Screen values, and
 * refreshMenu re-initializes whichever screen is current. Each location fix is checked against the
 * stored protections and can post one notification. On resume a GPS prompt may lead to a Play
 * services settings check. Back returns to the start screen, and pressed there it asks to exit,
 * which tears down every manager before finish().
 */
package com.melnerex.everlastingmemory;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.navigation.NavigationView;
import com.melnerex.everlastingmemory.perms.PermissionRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class EverlastingMemory extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, NavigationView.OnNavigationItemSelectedListener, LocationCallback {

  /**
   * Channel id used for the location notification; on API 26+ the channel is created under this id
   * before each post.
   */
  private static final String NOTIFICATION_CHANNEL = "location_guard";
  /**
   * One fixed id, so each new location notification replaces the one already shown instead of
   * stacking.
   */
  private static final int NOTIFICATION_ID = 1;

  /**
   * Start screen read from the saved view mode in onCreate; onBackPressed returns here and offers
   * the exit dialog only when already on it.
   */
  private NavigationMenu.Screen currentSection;
  private NavigationHelper navigator;

  /**
   * Set in onCreate and cleared both by the exit dialog and in onDestroy.
   */
  private SettingsManager2 settingsManager;
  private LocationTracker locationTracker;
  /**
   * Keeps showGpsDialog to one open dialog; each button handler clears it again.
   */
  private boolean dialogShowing = false;
  /**
   * Counts "no" answers to the GPS dialog. Once it reaches 2 the dialog is never offered again
   * in this activity instance.
   */
  private int declineCount = 0;

  /**
   * Core Managers
   */
  private RelationDatabase relationDatabase;
  private ProtectionDatabase protectionDatabase;
  private AdBannerManager adBannerManager;
  private SpeechHelper speechHelper;


  public NavigationHelper getNavigator() {
    return navigator;
  }


  /**
   * Static bridge that passes the asynchronous settings result to resolveSettings.
   */
  private static void onSettingsResolved(LocationSettingsResult result) {
    resolveSettings(result);
  }

  /**
   * Builds a high-accuracy LocationRequest, submits it through the API client held by AppState, and
   * routes the result to resolveSettings.
   */
  private void checkLocationSettings() {
    // Create the LocationRequest object
    LocationRequest locationRequest = LocationRequest.create();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    // Asks for fixes every 30 s but accepts them as often as every 5 s; the settings check is
    // measured against this request.
    locationRequest.setInterval(30000);
    locationRequest.setFastestInterval(5000);

    // request the location settings
    LocationSettingsRequest.Builder settingsRequestBuilder = new LocationSettingsRequest.Builder()
        .addLocationRequest(locationRequest);
    settingsRequestBuilder.setAlwaysShow(true);

    // Asynchronous: the result comes back later on the callback, not from this call.
    LocationServices
        .SettingsApi
        .checkLocationSettings(AppState.INSTANCE.getApiClient(), settingsRequestBuilder.build())
        .setResultCallback(result -> onSettingsResolved((LocationSettingsResult) result));
  }

  /**
   * Requests everything at once on API 23 and up; on older versions this method requests nothing.
   */
  private void requestPermissions() {
    // MARSHMALLOW PERMISSIONS
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PermissionRequester.Callback onPermissionsResult = new PermissionRequester.Callback() {
        @Override
        public void onGranted() {
          // Location tracking starts once the permission callback's onGranted() fires, before the
          // base class handles it.
          locationTracker.startUpdates();
          super.onGranted();
        }

        @Override
        public void onDenied() {
          super.onDenied();
        }
      };

      String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
          Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS};
      // Notifications need asking from API 33 (TIRAMISU) on; earlier they are granted at install.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) permissions = Arrays.copyOf(permissions, permissions.length - 1);

      // Uses the application context kept by AppState, not this activity.
      PermissionRequester.request(
          AppState.INSTANCE.getAppContext(), onPermissionsResult, permissions
      );
    }
    // MARSHMALLOW PERMISSIONS
  }

  /**
   * Returns true only when the start drawer was open and has now been closed, so onBackPressed can
   * treat the press as used up.
   */
  private boolean closeDrawer() {
    DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
      return true;
    }
    return false;
  }

  /**
   * Acts only on RESOLUTION_REQUIRED by starting the system resolution against the main activity
   * stored in AppState, with request code 1000; success and every other status code fall through
   * with no action.
   */
  private static void resolveSettings(LocationSettingsResult locationSettingsResponse) {
    Status status = locationSettingsResponse.getStatus();
    switch (status.getStatusCode()) {
      case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
        try {
          // Show the dialog by calling startResolutionForResult().
          status.startResolutionForResult(AppState.INSTANCE.getMainActivity(), 1000);
        } catch (IntentSender.SendIntentException e) {
          // Ignore the error.
        }
        break;
    }
  }

  /**
   * Tears everything down before finish(): settings, location tracker, banner, speech engine,
   * API client, then both databases.
   */
  private void onExitConfirmed(DialogInterface dialog, int id) {
    dialog.cancel();

    settingsManager.clear();

    locationTracker.stopUpdates();

    adBannerManager.destroyBanner();

    // destroy text to speech
    speechHelper.shutdown();

    AppState app = AppState.INSTANCE;
    if (app.getApiClient() != null)
      app.getApiClient().disconnect();

    // Each database closes in its own try, so an SQLException from the first still lets the second
    // close and finish() run.
    try {
      relationDatabase.close();
    } catch (SQLException e) {
    }

    try {
      protectionDatabase.close();
    } catch (SQLException e) {
    }

    // finish() leads on to onDestroy, which clears settings and stops location updates a second
    // time.
    finish();

  }

  /**
   * Only dismisses the dialog; the activity stays on its current screen.
   */
  private static void onExitCancelled( DialogInterface dialog, int which) {
    dialog.cancel();
  }

  private static void onConnectionFailed( ConnectionResult connectionResult) {
    // Connection failures are ignored.
  }

  /**
   * Clears the one-dialog guard without counting a decline, then starts the settings check.
   */
  private void onGpsConfirmed( DialogInterface dialogInterface, int i) {
    dialogShowing = false;
    checkLocationSettings();
  }

  /**
   * Every decline counts toward the limit of two checked in showGpsDialog.
   */
  private void onGpsDeclined(DialogInterface dialogInterface, int i) {
    dialogInterface.cancel();
    dialogShowing = false;
    ++declineCount;
  }

  /**
   * On API 26+ a high-importance channel is registered first; creating a channel that already
   * exists changes nothing, so doing it on every call is harmless.
   */
  private void showNotification(String title, String text) {
    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
          getString(R.string.title_location_guard), NotificationManager.IMPORTANCE_HIGH));
    }
    manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(title)
        .setContentText(text)
        .build());
  }

  /**
   * Compares day of month, month and year separately against the stored time. When the key is
   * absent it defaults to 0, which is 1970, so the first call returns true and stores now.
   */
  private boolean isHourRunDue() {
    SharedPreferences settings = getSharedPreferences("PREFS_HOUR_RUN", 0);
    Date lastRun = new Date(settings.getLong("hourRun", 0));
    Date now = new Date(System.currentTimeMillis());

    // Example: last run 5 March, now 5 March of the same year: all three values are less than or
    // equal, so false. Now 6 March: the day is greater, so it is due.
    if (now.getDate() <= lastRun.getDate() &&
        now.getMonth() <= lastRun.getMonth() &&
        now.getYear() <= lastRun.getYear()) {
      return false;
    }

    // The time is recorded only when a run is due, so later calls that day compare against it.
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("hourRun", now.getTime());
    editor.apply();

    return true;
  }


  /**
   * Does nothing while a GPS dialog is open or after two declines.
   */
  private void showGpsDialog() {
    if (!dialogShowing && declineCount < 2) {
      dialogShowing = true;

      AlertDialog.Builder alertDialog;
      // On API 19 and lower the builder is wrapped in a bottom-sheet dialog theme; newer versions
      // use the activity theme.
      if (Build.VERSION.SDK_INT <= 19) {
        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(EverlastingMemory.this, R.style.Theme_Design_BottomSheetDialog));
      } else {
        alertDialog = new AlertDialog.Builder(EverlastingMemory.this);
      }

      alertDialog.setTitle(getResources().getString(R.string.dialog_rate_title));
      alertDialog.setMessage(getResources().getString(R.string.dialog_rate_text));

      alertDialog.setPositiveButton(getResources().getString(R.string.buttonTextOK),
          (dialog, which) -> onGpsConfirmed(dialog, which)
      );

      alertDialog.setNegativeButton(getResources().getString(R.string.buttonTextCancel),
          (dialog, which) -> onGpsDeclined(dialog, which)
      );

      styleDialogDivider(alertDialog.show());
    }
  }

  /**
   * Finds the platform's titleDivider view by name. Themes without it return null, and the dialog
   * is then left unstyled.
   */
  private void styleDialogDivider(Dialog dialog) {
    View titleDivider = dialog.findViewById(getResources().getIdentifier("titleDivider", "id", "android"));
    if (titleDivider != null) {
      titleDivider.setBackgroundColor(getResources().getColor(R.color.dialogTitleDivider));
    }
  }


  @Override
  public void onLocationUpdate(Location location) {
    String locationProvider = location.getProvider();

    // Reacts only to GPS fixes whose latitude is not exactly 0; network and other providers are
    // ignored.
    if (locationProvider.equals(LocationManager.GPS_PROVIDER) && location.getLatitude() != 0) {
      // Protections are re-read from the AppState database on every qualifying fix.
      ArrayList<Protection> protections = AppState.INSTANCE.getProtectionDatabase().getProtections();
      if (!protections.isEmpty()) {
        // loop through all protections
        for (int i = 0; i < protections.size(); i++) {

          // get this protection
          Protection protection = protections.get(i);

          // create new location object
          Location checkLocation = new Location("");
          checkLocation.setLatitude(protection.getLatitude());
          checkLocation.setLongitude(protection.getLongitude());

          // get distance from current location to location of this protection
          float meters = location.distanceTo(checkLocation);

          // Fires when the fix lies outside the protection radius but within 20 km. Example with
          // radius 500: 800 m notifies, 300 m and 25,000 m do not. Several matches in one fix each
          // post, but the shared id leaves only the last one showing.
          if (meters > protection.getRadius() && meters < 20000) {
            // trigger Everlasting Memory notification
            AppState app = AppState.INSTANCE;
            // The title is the saved text from settings, and the body is the tracker's current
            // address.
            String titleText = app.getSettingsManager().getSavedText();
            String descriptionText = app.getLocationTracker().getAddress();

            // An empty address gives the label alone, with no trailing space.
            if (!descriptionText.isEmpty()) {
              showNotification(
                  titleText,
                  getResources().getString(R.string.buttonTextYouAreHere) + " " + descriptionText
              );
            } else {
              showNotification(
                  titleText,
                  getResources().getString(R.string.buttonTextYouAreHere)
              );
            }

          }

        }
      }
    }

  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    try {
      closeDrawer();
      // The menu item id is used as the Screen ordinal, so the drawer item ids must match the enum
      // order.
      NavigationMenu
          .Screen
          .fromOrdinal(item.getItemId())
          .navigate(this, item);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Runs after every selection attempt, including the first one from onCreate, so
    // adBannerManager must exist before that call.
    adBannerManager.attachActivity(this);

    // Returning true marks the item as selected in the drawer.
    return true;
  }

  @Override
  public void onBackPressed() {
    if (!closeDrawer()) {
      // An open drawer has already taken the press; otherwise the current screen decides between
      // exiting and going back to the start screen.
      if (currentSection.equals(navigator.getCurrentScreen())) {

        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT <= 19) {
          alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(EverlastingMemory.this, R.style.Theme_Design_BottomSheetDialog));
        } else {
          alertDialog = new AlertDialog.Builder(EverlastingMemory.this);
        }

        alertDialog.setTitle("Everlasting Memory");
        alertDialog.setMessage(getResources().getString(R.string.exitDialog));

        alertDialog.setPositiveButton(getResources().getString(R.string.buttonTextYes),
            (dialog, which) -> onExitConfirmed(dialog, which)
        );

        // setting Negative "NO" Button
        alertDialog.setNegativeButton(getResources().getString(R.string.buttonTextNo),
            (dialog, which) -> onExitCancelled( dialog, which)
        );

        styleDialogDivider(alertDialog.show());
      } else {
        // Resets the navigator to the start screen, then opens that screen's menu item the same
        // way a drawer tap would.
        navigator.setCurrentScreen(currentSection);
        onNavigationItemSelected(navigator.getCurrentMenuItem());
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Full screen and locked to portrait, matching MyAgendaActivity.
    getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    AppState app = AppState.INSTANCE;

    // Must run first: the permission request and every getter below read from AppState.
    app.initialize(this);

    requestPermissions();

    SettingsManager settings = app.getSettingsManager();
    // Settings are reset on every launch before this activity registers as their listener.
    settings.resetSettings();

    // register this activity as shared preference listener
    settings.registerPreferenceListener(this);

    // isHourRunDue also stores the current time when it returns true, so the flag is true at most
    // once per calendar day.
    app.setInitialized(isHourRunDue());

    setContentView(R.layout.activity_main);

    // Created before the first navigation below, which attaches the banner to this activity.
    app.setAdBanner(adBannerManager = new AdBannerManager(this));

    speechHelper = new SpeechHelper(this);
    // Speech is switched on or off for the whole app through SpeechHelper's static flag.
    SpeechHelper.setEnabled(settings.isEnabled());

    Toolbar toolbar = findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);

    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // The AppState bubble is hidden while the drawer is open and shown again when it closes;
    // either step is skipped when no bubble is set.
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
      @Override
      public void onDrawerOpened(View drawerView) {
        if (AppState.INSTANCE.getBubble() != null) {
          AppState.INSTANCE.getBubble().setVisibility(View.GONE);
        }
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        if (AppState.INSTANCE.getBubble() != null) {
          AppState.INSTANCE.getBubble().setVisibility(View.VISIBLE);
        }
      }
    };
    drawer.setDrawerListener(toggle);
    toggle.syncState();

    toolbar.setVisibility(View.VISIBLE);

    // The navigator starts on the saved view mode, and the matching item is opened straight away.
    currentSection = settings.getViewMode();
    navigator = new NavigationHelper(this, currentSection);
    onNavigationItemSelected(navigator.getCurrentMenuItem());

    // Both databases are stored in AppState and loaded here; onLocationUpdate reads protections
    // through AppState.
    app.setRelationDatabase(relationDatabase = new RelationDatabase(this));
    relationDatabase.loadRelations();

    app.setProtectionDatabase(protectionDatabase = new ProtectionDatabase(this));
    protectionDatabase.loadProtections();

    app.setSettings(settingsManager = new SettingsManager2(this));

    // enableAutoManage ties the client to this activity's lifecycle under client id 0; connection
    // failures go to a listener that does nothing.
    app.setApiClient(new GoogleApiClient.Builder(this)
        .addApi(LocationServices.API)
        .enableAutoManage(this, 0, connectionResult -> onConnectionFailed(connectionResult))
        .build());

    // The built API client is stored unchecked, so it is null-checked before use.
    if (app.getApiClient() != null)
      app.getApiClient().connect();

    app.setLocationTracker(locationTracker = new LocationTracker());

    locationTracker.startUpdates();
    // Registers this activity so each location fix arrives in onLocationUpdate; onDestroy removes
    // it again.
    locationTracker.addCallback(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    refreshMenu();
    return true;
  }

  @Override
  protected void onDestroy() {
    // Also when the activity ends without the exit dialog: nothing keeps calling into it.
    settingsManager.clear();
    locationTracker.stopUpdates();
    locationTracker.removeCallback(this);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    refreshMenu();
    return true;
  }

  @Override
  protected void onPause() {
    // Re-initializes the screen before the base class pauses.
    refreshMenu();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshMenu();

    // Offered on every resume while GPS is reported disabled; showGpsDialog itself limits
    // repeats.
    if (locationTracker.isGpsDisabled()) {
      showGpsDialog();
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
    sharedPrefs.edit().apply();
  }

  /**
   * Re-runs initialize on whichever screen the navigator holds now; the menu, option, pause and
   * resume callbacks all use it.
   */
  public void refreshMenu() {
    navigator.getCurrentScreen().initialize(this);
  }

}
