package com.melnerex.everlastingmemory;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tracks the device location through one GPS listener and one network listener, keeps each
 * provider's last location and address, and notifies the registered callbacks.
 */
class LocationTracker {
  /**
   * Location representing the "unknown location" value.
   */
  private static final Location UNKNOWN_LOCATION = new Location("Unknown");

  /**
   * Loading dialog to display.
   */
  private ProgressDialog progressDialog = null;

  /**
   * Location manager to get locations from.
   */
  private LocationManager locationManager = null;

  /**
   * Location providers to use.
   */
  private ProviderListener[] listeners = null;

  /**
   * Listeners to notify when a new update should be performed.
   */
  private final List<LocationCallback> callbacks = new ArrayList<>();

  /**
   * Banner manager refreshed once the network is connected.
   */
  private final AdBannerManager adBanner = AppState.INSTANCE.getAdBanner();

  /**
   * Whether the banner manager has been refreshed.
   */
  private boolean refreshed = false;

  /**
   * Display a loading dialog.
   */
  private void showLoadingDialog() {
    Context appContext = AppState.INSTANCE.getAppContext();
    ContextThemeWrapper wrapper = new ContextThemeWrapper(
        AppState.INSTANCE.getMainActivity(), R.style.DialogTheme);

    // The dialog is created only once and shown again, so repeated missing GPS fixes never stack
    // several dialogs.
    if (progressDialog == null) {
      progressDialog = ProgressDialog.show(
        wrapper,
        appContext.getResources().getString(R.string.gpsWaitTitle),
        appContext.getResources().getString(R.string.gpsWaitMessage),
        true,
        true);
    } else {
      progressDialog.show();
    }

    // The title divider is looked up by its platform id name. When that view does not exist, the
    // recoloring is skipped.
    int dividerId = appContext.getResources()
        .getIdentifier("titleDivider", "id", "android");
    View divider = progressDialog.findViewById(dividerId);
    if (divider != null) {
      divider.setBackgroundColor(
          appContext.getResources().getColor(R.color.dialogTitleDivider));
    }
  }

  /**
   * Returns the GPS address first, then the network one. Returns an empty string before
   * startUpdates has run or while no address has been resolved.
   */
  String getAddress() {
    if (locationManager != null) {
      for (ProviderListener listener : listeners) {
        String address = listener.getAddress();
        if (address != null) {
          return address;
        }
      }
    }

    return "";
  }

  /**
   * Returns the last known location, from GPS first and then from the network,
   * or the unknown location if none is available.
   */
  public Location getLocation() {
    if (locationManager != null) {
      // Index 0 is GPS and index 1 is network, matching the order built in startUpdates.
      ProviderListener listener = listeners[0]; // GPS
      Location location = listener.getLocation();

      // A zero longitude counts as no fix. A listener starts with a blank Location at 0,0, so this
      // also covers the time before the first update.
      if (location == null || location.getLongitude() == 0) {
        // The loading dialog is shown only while GPS is enabled but has no fix yet.
        if (!isGpsDisabled()) {
          showLoadingDialog();
        }
        listener = listeners[1]; // Network
        location = listener.getLocation();
        if (location != null && location.getLongitude() != 0) {
          // When the network is down, the dialog stays open even though a network location is
          // returned.
          if (progressDialog != null && isNetworkConnected()) {
            progressDialog.dismiss();
          }
          return location;
        }
      } else {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        return location;
      }
    }
    // This is one shared instance returned to every caller, so callers must not modify it.
    return UNKNOWN_LOCATION;
  }

  /**
   * Indicates if the network is connected.
   *
   * @return true, if the network is connected.
   */
  boolean isNetworkConnected() {
    ConnectivityManager connectivityManager = (ConnectivityManager)
        AppState.INSTANCE.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();

    return info != null && info.isConnected();
  }

  /**
   * Indicates if GPS is disabled.
   *
   * @return true, if GPS is disabled; false otherwise.
   */
  boolean isGpsDisabled() {
    // Requires startUpdates to have run first, because locationManager is null until then.
    return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * Starts receiving location updates.
   */
  void startUpdates() {
    // Create a location manager
    if (locationManager == null) {
      locationManager = (LocationManager) AppState.INSTANCE.getAppContext()
          .getSystemService(Context.LOCATION_SERVICE);
    }
    // Initialize the listeners
    if (listeners == null) {
      // Built lazily, so calling startUpdates again after stopUpdates reuses the listeners along
      // with their stored location and address.
      listeners = new ProviderListener[]{
          new ProviderListener(LocationManager.GPS_PROVIDER),
          new ProviderListener(LocationManager.NETWORK_PROVIDER),
      };
    }

    // Start receiving location updates
    try {
      // Updates arrive at most every 60000 ms (one minute) or after 10 m of movement. A missing
      // permission or an absent provider is ignored, so a failure on one provider does not stop
      // the other.
      locationManager.requestLocationUpdates(
          LocationManager.GPS_PROVIDER, 60000, 10, listeners[0]);
    } catch (SecurityException e) {
    } catch (IllegalArgumentException e) {
    }

    try {
      locationManager.requestLocationUpdates(
          LocationManager.NETWORK_PROVIDER, 60000, 10, listeners[1]);
    } catch (SecurityException e) {
    } catch (IllegalArgumentException e) {
    }
  }

  /**
   * Adds a location callback to notify when a new location is read.
   * 
   * @param locationCallback
   *          Location callback to notify when a new location is read.
   */
  void addCallback(LocationCallback locationCallback) {
    callbacks.add(locationCallback);
  }

  /**
   * Stops receiving location updates.
   */
  void stopUpdates() {
    // Does nothing if startUpdates never ran. A failure removing one listener does not prevent
    // removing the other.
    if (locationManager != null && listeners != null) {
      for (ProviderListener listener : listeners) {
        try {
          locationManager.removeUpdates(listener);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Removes the given location callback, so it is not run anymore when a new
   * location is read.
   * 
   * @param locationCallback
   *          Location callback that needs to be removed.
   */
  void removeCallback(LocationCallback locationCallback) {
    callbacks.remove(locationCallback);
  }

  /**
   * Listener for a single provider that keeps that provider's last accepted fix and its
   * reverse-geocoded address.
   */
  private class ProviderListener implements LocationListener {
    /**
     * Address of the location.
     */
    String address;

    /**
     * Last read location.
     */
    Location lastLocation;

    String provider;

    ProviderListener(String provider) {
      // The blank start location has time 0, so the first non-zero fix always passes the 300000 ms
      // check.
      lastLocation = new Location(provider);
      this.provider = provider;
    }

    /**
     * Runs on the background thread of ReverseGeocodeTask. When the lookup fails or finds nothing,
     * the previous address is kept.
     */
    private void reverseGeocode() {
      Context appContext = AppState.INSTANCE.getAppContext();
      Geocoder geocoder = new Geocoder(appContext, Locale.getDefault());
      List<Address> addresses = null;

      try {
        addresses = geocoder.getFromLocation(
            lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
        if (addresses != null && !addresses.isEmpty()) {
          address = addresses.get(0).getAddressLine(0);
        }
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }

    String getAddress() {
      return this.address;
    }

    public Location getLocation() {
      return lastLocation;
    }

    /**
     * A fix with either coordinate exactly 0 is dropped entirely: no callbacks are notified and no
     * geocoding runs.
     */
    @Override
    public void onLocationChanged(Location location) {
      // Ignore zero placed locations
      if (location.getLatitude() != 0.0d && location.getLongitude() != 0.0d) {
    	boolean isConnected = isNetworkConnected();

        // The banner refresh runs once, on the first fix that arrives while the network is
        // connected.
        if (isConnected && !refreshed) {
          adBanner.initBanner();
          adBanner.destroyBanner();
          refreshed = true;
        }

        // Notify location update if distance exceeds 50m, or if it was too long
        // since last refresh, even if the device is not moving
        if (lastLocation.distanceTo(location) > 50
            || System.currentTimeMillis() - lastLocation.getTime() > 300000) {
          // Copies into the existing object, so callbacks always receive the same Location
          // instance. The 300000 ms (5 minute) limit counts from the stored fix's own timestamp.
          lastLocation.set(location);

          for (LocationCallback callback : callbacks) {
            callback.onLocationUpdate(lastLocation);
          }
        }

        // Runs on every non-zero fix while connected. It geocodes lastLocation, which is still the
        // older fix when the distance and time checks failed.
        if(isNetworkConnected()) {
          new ReverseGeocodeTask().execute(new String[]{""});
        }
      }
    }

    @Override
    public void onProviderDisabled(String provider) {
      // Nothing to do here
    }

    @Override
    public void onProviderEnabled(String provider) {
      // Nothing to do here
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      // Nothing to do here
    }

    /**
     * doInBackground casts its parameters to String[], so execute must be given a String array.
     * The parameters and the result are otherwise unused.
     */
    private class ReverseGeocodeTask extends AsyncTask {
      protected void onLookupResult(Void result) {
      }

      protected Void lookupAddress(String... params) {
        reverseGeocode();
        return null;
      }

      @Override
      protected Void doInBackground(Object[] params) {
        return this.lookupAddress((String[]) params);
      }

      @Override
      protected void onPostExecute(Object result) {
        this.onLookupResult((Void) result);
      }
    }
  }
}
