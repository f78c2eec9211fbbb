// Stand-in for the map SDK's render projection, which no registry serves.
package U0;

/**
 * Planar render projection: the internal plane lies at z = 0 in render space, so every point's
 * local frame is the identity.
 */
public class b_2 {
  /**
   * Render-space point of an internal position.
   */
  public G0.o_2 f(G0.h_2 internal) {
    return new G0.o_2(internal.a, internal.b, 0.0d);
  }

  /**
   * Column-major 4x4 matrix of the local frame (east, north, up) at a render-space point.
   */
  public double[] b(G0.o_2 point) {
    double[] m = new double[16];
    m[0] = 1.0d;
    m[5] = 1.0d;
    m[10] = 1.0d;
    m[15] = 1.0d;
    return m;
  }
}
