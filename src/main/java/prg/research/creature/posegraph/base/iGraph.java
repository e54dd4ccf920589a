package prg.research.creature.posegraph.base;

import java.util.Vector;

/**
 * The graph contract; Graph is the implementation shown here.
 */
public interface iGraph{

	/**
	 * searches for a route from from to to, placing it in shortestPath.
	 * @param from
	 * @param to
	 * @param with
	 * @param shortestPath
	 * @return true if a route was found
	 */
	public boolean searchForRoute(Graph.Node from, Graph.Node to, final Metric with, final Vector shortestPath);
	
}
