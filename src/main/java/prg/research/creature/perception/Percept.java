package prg.research.creature.perception;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.NamedGroup;
import prg.innards.debug.Debug;
import prg.innards.iClock_Keys;
import prg.innards.iNamedObject;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.input.datarecord.iDataRecord;
import prg.innards.namespace.context.CTree;
import prg.innards.namespace.context.ContextTree;

/**
 * A node in a tree of percepts. Children must themselves be Percepts, since addChild casts every
 * child and processDataRecord recurses into them.
 */
public abstract class Percept extends NamedGroup implements iClock_Keys.Write {
	
	protected Vector perceptDelegates;
	iPerceptDelegate pd;

	@Override
	public void addChild( iNamedObject child ) {
		// The cast throws for a non-Percept child before any delegate hears of it. Delegates are
		// told only after the parent has taken the child.
		super.addChild( (Percept) child );
		if ( perceptDelegates != null ) {
			System.err.println( "Percept <" + getName() + "> about to notify <" +
					            perceptDelegates.size() + "> delegates of new child." );
			for ( int i = 0; i < perceptDelegates.size(); i++ ) {
				// pd is a field, so after the loop it still holds the last delegate notified.
				pd = (iPerceptDelegate) perceptDelegates.get(i);
				pd.perceptDidAddChild( this, (Percept)child );
			}
		}
	}
	
	public Percept( Key key ) {
		super( key );
	}
	
	/**
	 * Adds the given delegate to the delegates that are notified when a
	 * child is added to this percept.
	 * @param pd
	 */
	public void setPerceptDelegate( iPerceptDelegate pd ) {
		addPerceptDelegate( pd );
    }
	
	public void addPerceptDelegate( iPerceptDelegate pd ) {
		if ( perceptDelegates == null ) {
			perceptDelegates = new Vector();
        }
		// Duplicates are kept, so a delegate added twice is notified twice.
		perceptDelegates.add( pd );
    }
	
	/**
	 * Returns the live Vector, or null if no delegate was ever added.
	 */
	public Vector getDelegates() {
	    return perceptDelegates;
    }

	/**
	 * Evaluates this percept against the input and stores the resulting
	 * evaluation record in the output under this percept's key.
	 * If the evaluation says so, the input is then passed on to the
	 * child percepts, which write their evaluations into the same output.
	 * 
	 * @param input
	 * @param output
	 */
	public final void processDataRecord( iDataRecord input, WritableDataRecord output ) {
		// Subclasses see a read-only view of the output, which already holds the records of
		// percepts evaluated earlier for this input, such as ancestors and earlier siblings.
		PerceptEvaluationDataRecord evalRecord = 
			computeMatchAndConfidence(input, output.getReadOnlyView()); 
		addDataToPerceptEval(evalRecord, input, output.getReadOnlyView());
		boolean perceptIsActive = false;
		// Near-zero confidence counts as inactive without asking isActive, so neither
		// didPerceptActivate nor timeLastActive is touched.
		if ( evalRecord.getConfidence() > 1e-08F ) {
			perceptIsActive = isActive(evalRecord.getMatch(), evalRecord.getConfidence());
		} else {
			perceptIsActive = false;
		}
		// This runs on every evaluation, active or not; an inactive call only makes sure the
		// history list exists.
		updateNovelty(ContextTree.getFloat(TIME_KEY), perceptIsActive);
		// The record is stored before children run, so children can read their parent's evaluation
		// from the snapshot.
		output.putData(getKey(), evalRecord);

		// Whether children are reached depends on match alone, not on confidence or activation.
		if ( shouldPassToChildren(evalRecord) ) {
			Iterator iter = this.getChildrenIterator();
			while( iter.hasNext() ) {
				( (Percept) iter.next() ).processDataRecord( input, output );
			}
		}
	}

	protected abstract PerceptEvaluationDataRecord computeMatchAndConfidence(iDataRecord input,
	                                                                         iDataRecord currentSnapshot);
	
	/**
	 * isActive latches. A later non-activating call in the same tick cannot clear it; only reset
	 * does.
	 */
	protected final boolean isActive( float match, float confidence ) {
		boolean activated = didPerceptActivate( match, confidence );
		if( activated ) {
			isActive = activated;
		}
		timeLastActive = CTree.getFloat( TIME_KEY );
		return isActive;
	}

	/**
	 * Given the match information about this percept, has the percept activated?
	 * May incorporate the confidence of the percept's match.
	 * 
	 * @param match
	 * @param confidence
	 * @return
	 */
	protected boolean didPerceptActivate( float match, float confidence ) {
		// The threshold is strict, so a match of exactly 0.5 does not activate.
		if ( match > 0.5 ) {
			return true;
		}
		return false;
	}

	/**
	 * Empty base class implementation
	 * 
	 * @param evalRecord
	 * @param input
	 */
	protected void addDataToPerceptEval(PerceptEvaluationDataRecord evalRecord, iDataRecord input, iDataRecord currentSnapshot) {
	}
	
	protected boolean shouldPassToChildren(PerceptEvaluationDataRecord evalRecord) {
		if ( evalRecord.getMatch() > 0.5 ) {
			return true;
		}
		return false;
	}
	
	private class TimeInterval {
		public float start;
		public float end;
		public TimeInterval(float start, float end) {
			this.start = start;
			this.end = end;
		}
	}
	
	/**
	 * Intervals are kept oldest first, and each new one starts at or after the previous one. It
	 * stays null until updateNovelty first runs.
	 */
	protected LinkedList activationHistory =null;
	private float activationHistoryWindowLength = 30;  // length of the time window used to gauge activation
	private float lastComputedNovelty = (float) 1.0;  // a percept never active is fully novel
	private float timeOfLastComputedNovelty = (float) 0.0;
	
	/**
	 * Computes one minus the ratio of the time this percept has been active
	 * within an activationHistoryWindowLength time window before the given time.
	 * The result is cached for repeated calls with the same time.
	 * 
	 * @param currentTime
	 * @return The amount of "freshness" of the percept at this particular time.
	 */
	public float getNovelty(float currentTime) {
		if ( currentTime == timeOfLastComputedNovelty ) {
			return lastComputedNovelty;
		}
		float timeActive = computeTimeActive( currentTime );
		
		// With a window of 30 and 6 time units active, novelty is 1 - 6/30 = 0.8. A fully active
		// window gives 0.
		float novelty = 1 - ( timeActive / activationHistoryWindowLength );
		
		lastComputedNovelty = novelty;
		timeOfLastComputedNovelty = currentTime;
		return novelty;
	}	

	protected float computeTimeActive(float currentTime) {
		float timeActive = 0;
		if ( activationHistory == null ) {
			return 0;
		}
		
		Iterator activationIterator = activationHistory.iterator();
		while ( activationIterator.hasNext() ) {
			TimeInterval activeInterval = (TimeInterval) activationIterator.next();
			
			// An interval that ended before the window began contributes nothing.
			if ( activeInterval.end < currentTime - activationHistoryWindowLength ) {
				// this time interval is not in the history window of observation
				continue;
			}
			// A straddling interval is clipped to the window start. At time 100 with a window of
			// 30, an interval [65,75] adds 75 - 70 = 5.
			if ( activeInterval.start < ( currentTime - activationHistoryWindowLength ) ) {
				timeActive += activeInterval.end - ( currentTime - activationHistoryWindowLength );
			} else {
				timeActive += activeInterval.end - activeInterval.start;
			}
		}
	
		return timeActive;
	}

	public void setActivationHistoryWindowLength(float length) {
		activationHistoryWindowLength = length;
	}
	
	/**
	 * Records an activation at the given time in the interval description
	 * of this Percept's activation history, which getNovelty uses.
	 * Intervals that have left the history window are dropped, and an
	 * activation following the previous interval within one timestep
	 * extends that interval instead of starting a new one.
	 * 
	 * @param currentTime
	 * @param active
	 */
	protected void updateNovelty(float currentTime, boolean active) {
		if ( activationHistory == null ) {
			activationHistory = new LinkedList();
		}
		
		// Inactive ticks neither prune nor extend the history. Old intervals are trimmed only when
		// an activation arrives.
		if ( ! active ) {
			return;
		}
		
		// This relies on the list being oldest first. Whole intervals before the window are
		// dropped, and the first one still overlapping is clipped to the window start.
		while ( activationHistory.size() > 0 ) {
			TimeInterval firstInterval = (TimeInterval) activationHistory.getFirst(); 
			if ( firstInterval.end < currentTime - activationHistoryWindowLength ) {
				// this time interval isn't within the window anymore.
				activationHistory.removeFirst();
			} else if ( firstInterval.start < ( currentTime - activationHistoryWindowLength ) ) {
				firstInterval.start = currentTime - activationHistoryWindowLength;
				break;
			} else {
				break;
			}
		}
		
		if ( activationHistory.size() > 0 ) {
			TimeInterval lastInterval = (TimeInterval) activationHistory.getLast(); 
			// Time must not go backwards between recorded activations.
			Debug.doAssert(currentTime >= lastInterval.end, 
					       "You passed a non-current time to your percept, didn't you??  Didn't you?!");
			// A gap of at most one timestep extends the last interval, with a small tolerance for
			// float error. With timestep 0.1 and the last end at 5.0, an activation at 5.1 moves
			// the end to 5.1. An activation at 5.3 starts [5.2,5.3] instead.
			if ( currentTime - lastInterval.end <= ContextTree.getFloat(TIMESTEP_KEY)+1e-08F ) {
				lastInterval.end = currentTime;
			} else {
				// A new interval covers the timestep leading up to now, so a single activation
				// counts as one timestep of activity.
				activationHistory.addLast(new TimeInterval(currentTime-ContextTree.getFloat(TIMESTEP_KEY), currentTime) );
			}
		} else {
			activationHistory.addLast(new TimeInterval(currentTime-ContextTree.getFloat(TIMESTEP_KEY), currentTime) );
		}
	}
	
	protected boolean isActive = false;
	protected float timeLastActive = 0;
	
	public boolean isActiveThisTick() {
		return isActive;
	}

	public float getTimeLastActive() {
		return timeLastActive;
	}

	/**
	 * Only the per-tick flag is cleared. Activation history and timeLastActive persist across
	 * ticks.
	 */
	public void reset() {
		isActive = false;
	}

}
