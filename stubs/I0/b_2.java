// Stand-in for the map SDK's marker (a vector element at one point), which no registry serves.
package I0;

/**
 * A marker at one position in map coordinates.
 */
public class b_2 extends c_2 {
  private final G0.h_2 pos;

  public b_2(long id, String label, G0.h_2 pos) {
    super(id, label);
    this.pos = pos;
  }

  /**
   * The marker's position in map coordinates.
   */
  public G0.h_2 s() {
    return pos;
  }
}
