// Stand-in for the map SDK's map listener, which no registry serves.
package Z0;

import javax.microedition.khronos.opengles.GL10;

/**
 * Receives the map view's events. Coordinates passed in are map coordinates of the base layer.
 */
public abstract class c_2 {
  /** After the 3D part of a frame is drawn. */
  public abstract void f(GL10 gl, float mapScale);

  /** Before the 3D part of a frame is drawn. */
  public abstract void g(GL10 gl, float mapScale);

  /** A label of an element was clicked. */
  public abstract void h(I0.c_2 element, boolean longClick);

  /** The map was clicked at x, y. */
  public abstract void j(double x, double y, boolean longClick);

  /** The map was moved. */
  public abstract void l();

  /** The drawing surface changed size. */
  public abstract void n(GL10 gl, int width, int height);

  /** An element was clicked at x, y. */
  public abstract void p(I0.c_2 element, double x, double y, boolean longClick);
}
