// Stand-in for the map SDK's vector element (something drawn on the map), which no registry
// serves.
package I0;

/**
 * An element on the map with an id and an optional label.
 */
public abstract class c_2 {
  private final long id;
  private final String label;

  protected c_2(long id, String label) {
    this.id = id;
    this.label = label;
  }

  /**
   * The element's id.
   */
  public long h() {
    return id;
  }

  /**
   * The element's label, or null when it has none.
   */
  public String k() {
    return label;
  }
}
