// Stand-in for the map SDK's projection base class, which no registry serves.
package L0;

/**
 * A map projection: converts between WGS84 and map coordinates, and between map coordinates and
 * the internal plane that the renderer uses (the bounds scaled onto a square of INTERNAL_SIZE
 * around the origin).
 */
public abstract class b_2 {
  /**
   * Side of the square internal plane that the larger side of the bounds is scaled onto.
   */
  private static final double INTERNAL_SIZE = 4194304.0d;

  private final G0.a_2 bounds;

  protected b_2(G0.a_2 bounds) {
    this.bounds = bounds;
  }

  /**
   * Bounds of the projection in map coordinates.
   */
  public G0.a_2 f() {
    return bounds;
  }

  /**
   * Map coordinates of a WGS84 longitude and latitude.
   */
  public abstract G0.h_2 e(double lon, double lat);

  /**
   * WGS84 position (a longitude, b latitude) of map coordinates.
   */
  public abstract G0.h_2 k(double x, double y);

  private double scale() {
    return INTERNAL_SIZE / Math.max(bounds.a(), bounds.b());
  }

  /**
   * Internal coordinates of map coordinates.
   */
  public G0.h_2 g(double x, double y) {
    double s = scale();
    return new G0.h_2((x - (bounds.a + bounds.b) / 2) * s, (y - (bounds.c + bounds.d) / 2) * s);
  }

  /**
   * Map envelope of an envelope in internal coordinates.
   */
  public G0.g_2 a(G0.g_2 internal) {
    double s = scale();
    double cx = (bounds.a + bounds.b) / 2;
    double cy = (bounds.c + bounds.d) / 2;
    return new G0.g_2(internal.a / s + cx, internal.c / s + cx, internal.b / s + cy,
        internal.d / s + cy);
  }
}
