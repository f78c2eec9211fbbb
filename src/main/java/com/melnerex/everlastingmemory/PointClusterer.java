package com.melnerex.everlastingmemory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Clusters points on a tiled source.
 *
 */
class PointClusterer extends b1.a_2 {
  /**
   * Source of points to cluster.
   */
  private b1.d_2 clusterSource;

  /**
   * Radius of the cluster of points.
   */
  private float clusterRadius;

  /**
   * Minimum cluster size to display.
   */
  private int minClusterSize;

  /**
   * Projector that can create clusters and ensures clusters are within their
   * bounds.
   */
  private ClusterProjector projector;

  /**
   * Constructor.
   * 
   * @param pointSource
   *          Source of points to cluster.
   * @param clusterRadius
   *          Radius of the cluster of points.
   * @param minClusterSize
   *          Minimum cluster size to display.
   * @param projector
   *          Projector that can create clusters and ensures clusters are within
   *          their bounds.
   */
  PointClusterer(b1.d_2 pointSource,
      float clusterRadius, int minClusterSize, ClusterProjector projector) {
    super(pointSource.a());
    this.clusterSource = pointSource;
    this.clusterRadius = clusterRadius;
    this.minClusterSize = minClusterSize;
    this.projector = projector;
  }

  /**
   * Merges the points lying within the cluster radius of each other into
   * groups.
   * 
   * @param points
   *          Collection of points to cluster.
   * @param clusterRadius
   *          Radius of the cluster of points.
   * @param bounds
   *          Rectangular bounds of the camera.
   * @return Clusters and single points of the groups lying fully within the
   *         bounds.
   */
  private Collection clusterPoints(Collection points,
      double clusterRadius, G0.g_2 bounds) {
    // Greedy grouping: each point joins the first group whose current centroid lies within the
    // radius, or else starts a new group. The result depends on the visiting order fixed by the
    // comparator.
    ArrayList<ClusterGroup> clusterGroups = new ArrayList<>();
    // The capacity is size + 1 because PriorityQueue rejects a capacity below 1, which would make
    // an empty input throw.
    PriorityQueue pointQueue = new PriorityQueue(
        points.size() + 1, new Comparator() {
          @Override
          public int compare(Object a, Object b) {
            I0.c_2 one = (I0.c_2) a;
            I0.c_2 another = (I0.c_2) b;

            if (one.h() != another.h()) {
              return one.h() < another.h() ? -1 : 1;
            } else {
              // Points with equal h() are ordered by hash code.
              return Integer.compare(one.hashCode(), another.hashCode());
            }
          }
        });

    pointQueue.addAll(points);

    // A single scratch vector is reused for every distance check.
    G0.m_2 point = new G0.m_2();

    while (!pointQueue.isEmpty()) {
      I0.c_2 clusterItem =
          (I0.c_2) pointQueue.poll();
      G0.h_2 itemPos = projector.project(clusterItem);

      boolean addedToCluster = false;

      for (ClusterGroup clusterGroup : clusterGroups) {
        point.a(
            itemPos.a - clusterGroup.centroid.a,
            itemPos.b - clusterGroup.centroid.b);

        // Squared distances avoid a square root. A point exactly on the radius joins the group.
        if (point.a * point.a + point.b * point.b <= clusterRadius
            * clusterRadius) {
          clusterGroup.addMember(clusterItem);
          addedToCluster = true;
          break;
        }
      }

      if (!addedToCluster) {
        clusterGroups.add(new ClusterGroup(clusterItem));
      }
    }

    Collection result = new ArrayList();

    // A group is dropped entirely as soon as any one of its members lies outside the bounds.
    nextCluster: for (ClusterGroup clusterGroup : clusterGroups) {
      for (Object o : clusterGroup.members) {
        I0.c_2 clusterItem = (I0.c_2) o;
        G0.h_2 modelPos =
            projector.project(clusterItem);

        // Groups reaching outside the bounds are skipped
        if (!bounds.b(modelPos)) {
          continue nextCluster;
        }
      }

      // Groups of at least minClusterSize become a single cluster at their centroid, and smaller
      // groups return their members as single points. With minClusterSize 1, even a lone point
      // becomes a cluster.
      if (clusterGroup.members.size() >= minClusterSize) {
        result.add(projector
            .createCluster(clusterGroup.members, clusterGroup.centroid));
      } else {
        result.addAll(clusterGroup.members);
      }

    }

    return result;
  }

  /**
   * Expands the given bounds by the cluster radius, limited to the map bounds.
   * 
   * @param bounds
   *          Bounds to expand.
   * @param clusterRadius
   *          Radius of the cluster.
   * @param mapBounds
   *          Rectangular bounds of the map.
   * 
   * @return rectangular bounds of the cluster.
   */
  private G0.g_2 expandBounds(
      G0.g_2 bounds, double clusterRadius,
      G0.a_2 mapBounds) {
    // Each edge grows by clusterRadius but is clamped to the matching map edge, so the result
    // never reaches past the map.
    double expandedXMin = Math.max(bounds.a - clusterRadius,
        mapBounds.a);
    double expandedXMax = Math.min(bounds.c + clusterRadius,
        mapBounds.b);
    double expandedYMin = Math.max(bounds.b - clusterRadius,
        mapBounds.d);
    double expandedYMax = Math.min(bounds.d + clusterRadius,
        mapBounds.c);
    return new G0.g_2(
        expandedXMin, expandedXMax, expandedYMin, expandedYMax);
  }

  @Override
  public Collection d(G0.f_2 coord) {
    int zoom = coord.b;
    G0.g_2 viewBounds = b.a(coord.a);

    G0.a_2 mapBounds =
        clusterSource.a().f();

    // 2^zoom, which is valid only for zoom values 0 to 30 in an int.
    int mapSize = 1 << zoom;

    // Scales the radius to model units. For example, radius 0.1, larger map extent 2000 and zoom 3
    // give 0.1 × 2000 / (8 × 0.5) = 50.
    double clusterRadius = this.clusterRadius
        * Math.max(mapBounds.b(), mapBounds.a())
        / (mapSize * 0.5d);

    // Points are fetched from twice the radius around the view so that groups near the edge see
    // their neighbours. Groups are then kept only when they lie within one radius of the view.
    G0.g_2 clusterBounds = expandBounds(
        viewBounds, 2 * clusterRadius, mapBounds);
    G0.f_2 modelTileCoord = new G0.f_2(
        clusterBounds, coord.c, coord.d);

    Collection inputItems =
        clusterSource.d(modelTileCoord);

    G0.g_2 projectionBounds = expandBounds(
        viewBounds, 1 * clusterRadius, mapBounds);
    Collection clusters =
        clusterPoints(inputItems, clusterRadius, projectionBounds);

    return clusters;
  }

  /**
   * Projector to send new clustered items.
   * 
   */
  interface ClusterProjector {
    /**
     * Projects the location for the given point.
     * 
     * @param clusterItem
     *          Cluster item to project.
     * @return Location of the cluster item.
     */
    G0.h_2 project(
        I0.c_2 clusterItem);

    /**
     * Creates a cluster from the given list of cluster items.
     * 
     * @param items
     *          Cluster items to return in the cluster.
     * @param centroid
     *          Centroid of the cluster.
     */
    I0.c_2 createCluster(List items,
        G0.h_2 centroid);
  }

  private class ClusterGroup {
    List members;
    G0.h_2 centroid;

    ClusterGroup(I0.c_2 clusterItem) {
      members = new ArrayList();
      members.add(clusterItem);
      centroid = projector.project(clusterItem);
    }

    void addMember(I0.c_2 clusterItem) {
      G0.h_2 itemPos = projector.project(clusterItem);
      // Running mean, which must be computed before members.add because size() has to be the old
      // count. For example, centroid 2 over 2 members plus a point at 5 gives (4 + 5) / 3 = 3.
      double cx = centroid.a * members.size() + itemPos.a;
      double cy = centroid.b * members.size() + itemPos.b;
      members.add(clusterItem);
      centroid = new G0.h_2(cx / members.size(),
          cy / members.size());
    }
  }
}
