// Stand-in for the map SDK's mutable 2D vector, which no registry serves.
package G0;

/**
 * A 2D vector whose components are set in place, for reuse in loops.
 */
public class m_2 {
  public double a;
  public double b;

  public void a(double a, double b) {
    this.a = a;
    this.b = b;
  }
}
