/*
 * Map view that sets its base layer in the constructor, so one inflated from a layout is ready
 * without further setup.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The location guard's map view: an OpenStreetMap base layer in spherical Mercator.
 */
public class MyMapViewOSM3D extends Z0.d_2 {

  public MyMapViewOSM3D(Context context, AttributeSet attrs) {
    super(context, attrs);
    getLayers().setBaseLayer(new Z0.b_2(new L0.a_2()));
  }
}
