// Stand-in for the map SDK's projection bounds, which no registry serves.
package G0;

/**
 * Bounds of a projection: a is left (min x), b is right (max x), c is top (max y), d is bottom
 * (min y).
 */
public class a_2 {
  public final double a;
  public final double b;
  public final double c;
  public final double d;

  public a_2(double left, double top, double right, double bottom) {
    this.a = left;
    this.b = right;
    this.c = top;
    this.d = bottom;
  }

  /**
   * Width of the bounds.
   */
  public double a() {
    return b - a;
  }

  /**
   * Height of the bounds.
   */
  public double b() {
    return c - d;
  }
}
