// Stand-in for the map SDK's EPSG:3857 projection, which no registry serves.
package L0;

/**
 * Spherical Mercator (EPSG:3857): map coordinates in meters on a sphere of the WGS84 equatorial
 * radius.
 */
public class a_2 extends b_2 {
  private static final double RADIUS = 6378137.0d;

  private static final double HALF_WORLD = Math.PI * RADIUS;

  public a_2() {
    super(new G0.a_2(-HALF_WORLD, HALF_WORLD, HALF_WORLD, -HALF_WORLD));
  }

  @Override
  public G0.h_2 e(double lon, double lat) {
    double x = RADIUS * Math.toRadians(lon);
    double y = RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    return new G0.h_2(x, y);
  }

  @Override
  public G0.h_2 k(double x, double y) {
    double lon = Math.toDegrees(x / RADIUS);
    double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / RADIUS)) - Math.PI / 2);
    return new G0.h_2(lon, lat);
  }
}
