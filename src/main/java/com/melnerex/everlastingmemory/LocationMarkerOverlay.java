/*
 * Draws a translucent blue disc whose radius follows an accuracy value, for a GL10 renderer. One
 * of the setPosition methods stores the placement and a 16-entry model matrix, and
 * setVisible(true) enables drawing. Each draw then rebuilds a unit-circle triangle fan, translates
 * to the stored position, applies the matrix and scales the fan in x and y before drawing it.
 */
package com.melnerex.everlastingmemory;

import android.location.Location;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

class LocationMarkerOverlay {
  private float accuracy;

  private float[] modelMatrix;

  private G0.o_2 position;

  private boolean visible;

  private FloatBuffer vertexBuffer;

  LocationMarkerOverlay() {
    modelMatrix = new float[16];
    position = new G0.o_2(0.0d, 0.0d, 0.0d);
    visible = false;
    // 1176 bytes hold 294 floats, which is exactly 98 xyz vertices: the centre, 96 rim points (360
    // / 3.75) and a closing copy of the first rim point.
    ByteBuffer bb = ByteBuffer.allocateDirect(1176);
    bb.order(ByteOrder.nativeOrder());
    vertexBuffer = bb.asFloatBuffer();
  }

  void draw(GL10 gl, float mapScale) {
    if (visible) {
      vertexBuffer.clear();
      vertexBuffer.put(0.0f);
      vertexBuffer.put(0.0f);
      vertexBuffer.put(0.0f);
      for (float f = 0.0f; f < 360.0f; f += 3.75f) {
    	  // 0.017453292 converts the step angle from degrees to radians.
    	  float cos = (float) Math.cos(0.017453292f * f);
    	  float sin = (float) Math.sin(0.017453292f * f);
          vertexBuffer.put(cos);
          vertexBuffer.put(sin);
          vertexBuffer.put(0.0f);
      }

      vertexBuffer.put(1.0f);
      vertexBuffer.put(0.0f);
      vertexBuffer.put(0.0f);
      vertexBuffer.position(0);
      // The larger of two radii wins: accuracy / 15 and 100000 / mapScale. With accuracy 150 and
      // mapScale 20000 these are 10 and 5, so scale is 10.
      float scale = Math.max((this.accuracy * 500000.0f) / 7500000.0f,
          500000.0f / mapScale * 0.2f);

      gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
      gl.glColor4f(0.0f, 0.0f, 1.0f, 0.3f);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

      gl.glPushMatrix();
      gl.glTranslatef(
        (float) this.position.a,
        (float) this.position.b,
        (float) this.position.c);
      gl.glMultMatrixf(this.modelMatrix, 0);
      gl.glScalef(scale, scale, 1.0f);
      // After clear() the limit is the full 294 floats, so all 98 vertices are drawn.
      gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, this.vertexBuffer.limit() / 3);
      gl.glPopMatrix();

      gl.glColor4f(1.0f, 1.0f, 1.0f, 0.3f);
    }
  }

  void setPosition(L0.b_2 proj, U0.b_2 cam, double lon,
      double lat, float acc) {
    this.position = cam.f(proj.g(lon, lat));
    this.accuracy = acc;
    // The array returned by cam.b needs at least 16 entries, which are narrowed to float for
    // glMultMatrixf.
    double[] modelMatrix = cam.b(this.position);
    for (int i = 0; i < 16; i++) {
      this.modelMatrix[i] = (float) modelMatrix[i];
    }
  }

  void setPositionFromLocation(L0.b_2 proj, U0.b_2 cam, Location loc, float acc) {
    // Unlike setPosition, the longitude and latitude first pass through proj.e, and its a and b
    // are then handed to proj.g.
    G0.h_2 tmp = proj.e(loc.getLongitude(), loc.getLatitude());
    this.position = cam.f(proj.g(tmp.a, tmp.b));
    this.accuracy = acc;
    double[] modelMatrix = cam.b(this.position);
    for (int i = 0; i < 16; i++) {
      this.modelMatrix[i] = (float) modelMatrix[i];
    }
  }

  void setVisible(boolean visible) {
    this.visible = visible;
  }
}
