package com.melnerex.everlastingmemory;

import android.location.Location;

/**
 * Callback to run when new location is received.
 * 
 */
interface LocationCallback {
  /**
   * Method executed when a new location is received.
   * 
   * @param location
   *          New location received.
   */
  void onLocationUpdate(Location location);
}
