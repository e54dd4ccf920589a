package prg.research.creature.belief;

import prg.innards.Key;
import prg.innards.appcore.iUpdateable;
import prg.innards.iNamedObject;
import prg.innards.namespace.factory.iProduction;
import prg.research.creature.perception.Percept;

/**
 * Belief system contract: it is a named updateable object and also carries the context, read,
 * write and data name keys, so implementations and callers can reach those keys without qualifying
 * them.
 */
public interface iBeliefSystem extends iNamedObject, iUpdateable, iBeliefSystem_Keys.Context, iBeliefSystem_Keys.Read, iBeliefSystem_Keys.Write, iBeliefSystem_Keys.DataNames
{	
	/**
	 * Installs a history for one percept, built by the production and configured by the
	 * parameters.
	 */
	void installHistoryForPercept(Percept key, iProduction production, PerceptHistoryParameters p);
	
	/**
	 * Same as above, but applied to the children of the given percept rather than to the percept
	 * itself.
	 */
	void installHistoryForPerceptChildren(Percept key, iProduction production, PerceptHistoryParameters p);
	
	/**
	 * Fallback history used for percepts that have no history installed of their own.
	 */
	void installDefaultPerceptHistory(iProduction production, PerceptHistoryParameters p);
	
	
	
	void addMergeMetric(iDistanceMetric metric);
	/**
	 * Weighted form; the overload without a weight leaves the weight to the implementation.
	 */
	void addMergeMetric(iDistanceMetric metric, float weight);
	
	void addCullPredicate(iCullPredicate predicate);
	
	
	
	/**
	 * Each request takes a request to exclude, so a caller can keep the result of an earlier
	 * request out of a new one.
	 */
	iBeliefRequest requestLastActivePerceptData(Key key, iBeliefRequest exclude);
	
	/** request raw beliefs for the current time */
	iBeliefRequest requestCurrentPerceptData(Key key, iBeliefRequest exclude);
		
	/** request raw single belief at a specific time */
	iBeliefRequest requestPerceptDataAtTime(Key key, float time, iBeliefRequest exclude);
	
	/** request raw beliefs for a range of time */
	iBeliefRequest requestPerceptDataForTimeRange(Key key, float range_start, float range_end, iBeliefRequest exclude);
	
	/** request raw beliefs for a range of time with the highest activity value */
	iBeliefRequest requestMaxPerceptDataForTimeRange(Key key, float range_start, float range_end, iBeliefRequest exclude);

	/** request raw beliefs for a range of time with the lowest activity value */
	iBeliefRequest requestMinPerceptDataForTimeRange(Key key, float range_start, float range_end, iBeliefRequest exclude);
	
	/** request beliefs for a range of time */
	iBeliefRequest requestApproximatePerceptDataForTimeRange(Key key, float range_start, float range_end, iBeliefRequest exclude);
	
	
	/**
	 * Installs a delegate that the implementation consults.
	 */
	void setBeliefSystemDelegate(iBeliefSystemDelegate system_delegate);
	

}
