// Stand-in for the map SDK's layer, which no registry serves.
package Z0;

/**
 * A map layer in one projection, with the render projection it is drawn through.
 */
public class b_2 {
  private final L0.b_2 projection;

  private final U0.b_2 renderProjection = new U0.b_2();

  public b_2(L0.b_2 projection) {
    this.projection = projection;
  }

  /**
   * Projection of the layer's map coordinates.
   */
  public L0.b_2 b() {
    return projection;
  }

  /**
   * Render projection of the layer.
   */
  public U0.b_2 c() {
    return renderProjection;
  }
}
