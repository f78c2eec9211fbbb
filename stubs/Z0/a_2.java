// Stand-in for the map SDK's layer list, which no registry serves.
package Z0;

/**
 * The layers of a map view; only the base layer is kept.
 */
public class a_2 {
  private b_2 baseLayer;

  /**
   * The base layer, whose projection defines the map coordinates.
   */
  public b_2 c() {
    return baseLayer;
  }

  public void setBaseLayer(b_2 layer) {
    this.baseLayer = layer;
  }
}
