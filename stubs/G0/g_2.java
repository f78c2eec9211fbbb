// Stand-in for the map SDK's envelope (axis-aligned rectangle), which no registry serves.
package G0;

/**
 * Axis-aligned rectangle: a is min x, b is min y, c is max x, d is max y.
 */
public class g_2 {
  public final double a;
  public final double b;
  public final double c;
  public final double d;

  public g_2(double minX, double maxX, double minY, double maxY) {
    this.a = minX;
    this.b = minY;
    this.c = maxX;
    this.d = maxY;
  }

  /**
   * Whether the position lies inside the rectangle, edges included.
   */
  public boolean b(h_2 pos) {
    return pos.a >= a && pos.a <= c && pos.b >= b && pos.b <= d;
  }
}
