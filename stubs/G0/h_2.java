// Stand-in for the map SDK's map position class (x, y in one coordinate system), which no
// registry serves.
package G0;

/**
 * A position on the map: a is x (or longitude), b is y (or latitude).
 */
public class h_2 {
  public final double a;
  public final double b;

  public h_2(double a, double b) {
    this.a = a;
    this.b = b;
  }
}
