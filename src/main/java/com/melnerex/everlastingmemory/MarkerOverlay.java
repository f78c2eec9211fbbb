/*
 * Map overlay that shows a translucent disc for the protected place and lets a map tap set or move
 * that place. The constructor reads the stored protections and places a marker for them. A tap
 * reported through j opens a confirm dialog. Its Protect button creates a new marker and writes
 * the place to the protection database. g draws the current marker and requests another render, h
 * starts location updates, and p forwards certain item clicks to the map view.
 */
package com.melnerex.everlastingmemory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class MarkerOverlay extends Z0.c_2 {
  private Context context;

  private LocationMarkerOverlay markerOverlay;

  private MyMapViewOSM3D mapView;

  private ArrayList<Protection> protections;

  MarkerOverlay(Context context, MyMapViewOSM3D map) {
    this.context = context;
    this.mapView = map;
    // Load the stored geofences
    this.protections = AppState.INSTANCE.getProtectionDatabase().getProtections();
    // Each iteration replaces markerOverlay, so after the loop it holds the marker of the last
    // stored protection. The stored radius becomes the disc's accuracy value.
    if(!this.protections.isEmpty()) {
      for (int i = 0; i < this.protections.size(); i++) {
        Protection fence = this.protections.get(i);
        this.markerOverlay = new LocationMarkerOverlay();
        L0.b_2 project =
            mapView.getLayers().c().b();
        U0.b_2 cam = mapView.getLayers().c().c();
        Location loc = new Location("");
        loc.setLatitude(fence.getLatitude());
        loc.setLongitude(fence.getLongitude());
        markerOverlay.setPositionFromLocation(project, cam, loc, (float) fence.getRadius());
        markerOverlay.setVisible(true);
      }
    }
  }

  private void showAddMarkerDialog(final double lon,
      final double lat) {
    AlertDialog.Builder builder;

    // API 19 and lower get the dialog theme through a ContextThemeWrapper; newer versions use the
    // context as given.
    if (Build.VERSION.SDK_INT <= 19) {
      ContextThemeWrapper wrapper =
          new ContextThemeWrapper(context, R.style.DialogTheme);
      builder = new AlertDialog.Builder(wrapper);
    } else {
      builder = new AlertDialog.Builder(context);
    }

    Context appContext = AppState.INSTANCE.getAppContext();

    builder.setTitle(appContext.getResources().getString(R.string.protectPlaceTitle));
    builder.setMessage(appContext.getResources().getString(R.string.protectPlaceMessage));
    builder.setPositiveButton(
      appContext.getResources().getString(R.string.buttonTextProtect),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The radius is read from the settings when the button is pressed, not when the dialog
          // opened.
          float radius = AppState.INSTANCE.getSettingsManager().getLimit();

          markerOverlay = new LocationMarkerOverlay();
          L0.b_2 project =
              mapView.getLayers().c().b();
          U0.b_2 cam = mapView.getLayers().c().c();
          markerOverlay.setPosition(project, cam, lon, lat, radius);
          markerOverlay.setVisible(true);
          
          G0.h_2 point
          = new G0.h_2(
            new L0.a_2().k(lon, lat).a,
            new L0.a_2().k(lon, lat).b);
          // With no stored protection a row is inserted; otherwise the first stored row is
          // overwritten by its id. The list tested here is the one read in the constructor.
          if(protections.isEmpty()) {
            AppState.INSTANCE.getProtectionDatabase().insertProtection(point.b, point.a, radius);
          } else {
            // Override whatever exists to have only one geofence
            String id = Long.toString(protections.get(0).getId());
            AppState.INSTANCE.getProtectionDatabase().updateProtection(id, point.b, point.a, radius);
          }
        }
      });
    builder.setNegativeButton(
      appContext.getResources().getString(R.string.buttonTextCancel),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
    AlertDialog alert = builder.show();
    this.styleDialogDivider(alert);
  }

  /**
   * Colours the platform title divider, found by resource name; when the dialog has no such view,
   * findViewById gives null and nothing changes.
   */
  private void styleDialogDivider(Dialog dialog) {
    Context appContext = AppState.INSTANCE.getAppContext();
    int dividerId =
        appContext.getResources().getIdentifier("titleDivider", "id", "android");
    View divider = dialog.findViewById(dividerId);
    if (divider != null) {
      divider.setBackgroundColor(
          appContext.getResources().getColor(R.color.dialogTitleDivider));
    }
  }

  @Override
  public void f(GL10 gl, float mapScale) {
    // Nothing to do here
  }

  @Override
  public void g(GL10 gl, float mapScale) {
    // Once a marker exists, each drawn frame asks the map for another render, so rendering
    // continues while the marker is shown.
    if (markerOverlay != null && mapView != null) {
      markerOverlay.draw(gl, mapScale);
      mapView.requestRender();
    }
  }

  @Override
  public void h(I0.c_2 i,
      boolean visible) {
    // startUpdates may run many times from here. It creates the location manager and listeners
    // only once and requests updates again on each call.
    if (i.k() != null) {
      LocationTracker tracker = AppState.INSTANCE.getLocationTracker();
      tracker.startUpdates();
    }
  }

  @Override
  public void j(double lon, double lat, boolean map) {
    if (map) {
      showAddMarkerDialog(lon, lat);
    }
  }

  @Override
  public void l() {
  }

  @Override
  public void n(GL10 gl, int w, int h) {
  }

  @Override
  public void p(I0.c_2 item, double lon,
      double lat, boolean markerClicked) {
    // Only I0.b_2 items whose k() is null pass their s() to mapView.c and then call mapView.f with
    // 1.0, both with 300.
    if ((item instanceof I0.b_2)) {
      if (item.k() == null) {
        if (mapView != null) {
          mapView.c(((I0.b_2) item).s(), 300);
          mapView.f(1.0F, 300);
        }
      }
    }
  }
}
