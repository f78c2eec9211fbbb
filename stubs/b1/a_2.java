// Stand-in for the map SDK's abstract vector data source, which no registry serves.
package b1;

import java.util.Collection;

/**
 * Base of data sources: keeps the projection of the elements it returns.
 */
public abstract class a_2 {
  protected final L0.b_2 b;

  protected a_2(L0.b_2 projection) {
    this.b = projection;
  }

  /**
   * Elements within the view described by the cull state.
   */
  public abstract Collection d(G0.f_2 cullState);
}
