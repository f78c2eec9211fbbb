// Stand-in for the map SDK's vector data source interface, which no registry serves.
package b1;

import java.util.Collection;

/**
 * A source of map elements in one projection.
 */
public interface d_2 {
  /**
   * Projection of the source's elements.
   */
  L0.b_2 a();

  /**
   * Elements within the view described by the cull state.
   */
  Collection d(G0.f_2 cullState);
}
