// Stand-in for the map SDK's 3D point in render space, which no registry serves.
package G0;

/**
 * A point in render space: a is x, b is y, c is z.
 */
public class o_2 {
  public final double a;
  public final double b;
  public final double c;

  public o_2(double a, double b, double c) {
    this.a = a;
    this.b = b;
    this.c = c;
  }
}
