/*
 * Sets up the map screen in order: layout, toolbar with Up, centring on the tracker's location
 * when one is known, then MarkerOverlay as the map's listener.
 */
package com.melnerex.everlastingmemory;

import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Map screen of the location guard. The map opens on the last known location, shows the stored
 * protection, and a long press on it asks to protect that place (MarkerOverlay).
 */
public class MyLocationGuardActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_location_guard);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Null-checked before the Up button is turned on.
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setDisplayShowHomeEnabled(true);
    }

    MyMapViewOSM3D mapView = findViewById(R.id.locationGuardMap);

    // The tracker reports a zero longitude while it knows no location.
    Location location = AppState.INSTANCE.getLocationTracker().getLocation();
    if (location.getLongitude() != 0) {
      // Longitude is passed before latitude. When the location is unknown this step is skipped and
      // the map is not moved here.
      mapView.c(mapView.getLayers().c().b().e(location.getLongitude(), location.getLatitude()), 0);
    }

    // The listener gets both this activity and the map view.
    mapView.setMapListener(new MarkerOverlay(this, mapView));
  }
}
