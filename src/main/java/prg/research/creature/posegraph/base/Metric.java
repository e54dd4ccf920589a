package prg.research.creature.posegraph.base;

import java.util.List;

/**
 * A distance metric.
 *
 */
public interface Metric{
    /**
     * return the distance between from and to.
     * @param from
     * @param to  should be a <of same class> or similar.
     * @return
     */
    public float distance(Graph.Node from, Object to);
    /**
     * Distance over a whole path, for searches that score a route rather than one pair.
     */
    public float distance(List pathSoFar);
}
