// Stand-in for the map SDK's cull state (what part of the map is in view), which no registry
// serves.
package G0;

/**
 * The part of the map in view: a is the envelope in internal coordinates, b the whole zoom level,
 * c the render projection, d the exact zoom.
 */
public class f_2 {
  public final g_2 a;
  public final int b;
  public final U0.b_2 c;
  public final float d;

  public f_2(g_2 envelope, U0.b_2 renderProjection, float zoom) {
    this.a = envelope;
    this.b = (int) Math.floor(zoom);
    this.c = renderProjection;
    this.d = zoom;
  }
}
