/*
 * Holds one percept's evaluation of one input: a match and a confidence, each checked with
 * Debug.doAssert to lie in 0 to 1, plus the start and end times of the percept's output. The
 * shorter constructors chain into the full one, so a missing end time equals the start time, and a
 * missing time is the clock's current TIME_KEY value. A stack trace and clock time can also be
 * captured and printed to trace where a record was made.
 */
package prg.research.creature.perception;

import prg.innards.Key;
import prg.innards.debug.Debug;
import prg.innards.iClock_Keys;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.input.datarecord.iWritableDataRecord;
import prg.innards.namespace.context.ContextTree;

public class PerceptEvaluationDataRecord extends WritableDataRecord implements iClock_Keys.Write {

	private float match;
	private float confidence;
	
	private float startTimeStamp;
	private float endTimeStamp;
	
	/**
	 * These stay null and zero unless generateAllocationData is called, and while the trace is
	 * null, printAllocationData prints nothing.
	 */
	private StackTraceElement [] allocationStackTrace;
	private float allocationTime;

	/**
	 * Sets the match and confidence of the evaluation, along with when the
	 * percept started having an output and when it stopped having an output.
	 * 
	 * @param key
	 */
	public PerceptEvaluationDataRecord(Key key, float match, float confidence, float startTime, float endTime) {
		super(key);
		setMatch(match);
		setConfidence(confidence);
		setStartTimeStamp(startTime);
		setEndTimeStamp(endTime);
	}

	protected void generateAllocationData() {
		// A fresh Exception's stack trace holds the chain of calls at this point, starting with
		// this method.
		allocationStackTrace = (new Exception()).getStackTrace();
		allocationTime = ContextTree.getFloat(TIME_KEY);
	}

	public void printAllocationData() {
		if ( allocationStackTrace == null ) return;
		System.err.println( "percept eval allocation trace:" );
		for ( int i = 0; i < allocationStackTrace.length; i++ ) {
			System.err.println( allocationStackTrace[i] );
		}
		System.err.println( "allocated at: " + allocationTime );
	}

	/**
	 * An evaluation at a single instant, so start and end are both set to time.
	 */
	public PerceptEvaluationDataRecord(Key key, float match, float confidence, float time) {
		this(key, match, confidence, time, time);
	}

	/**
	 * Stamps the record with the current clock, so a clock at 12.5 gives start and end times of
	 * 12.5.
	 */
	public PerceptEvaluationDataRecord(Key key, float match, float confidence) {
		this(key, match, confidence, ContextTree.getFloat(TIME_KEY));
	}

	public float getMatch() {
		return match;
	}

	public void setMatch(float match) {
		// Both bounds are inclusive: a match of exactly 0 or 1 passes the check.
		Debug.doAssert( ! ( match < 0 ) && ! ( match > 1 ), "Match must be a value between 0 and 1" );
		this.match = match;
	}

	public float getConfidence() {
		return confidence;
	}

	public void setConfidence(float confidence) {
		Debug.doAssert(  ! ( confidence < 0 ) && ! ( confidence > 1 ), "Confidence must be a value between 0 and 1" );
		this.confidence = confidence;
	}

	public float getStartTimeStamp() {
		return startTimeStamp;
	}

	public void setStartTimeStamp(float startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}

	public float getEndTimeStamp() {
		return endTimeStamp;
	}

	public void setEndTimeStamp(float endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}
	
	@Override
	public iWritableDataRecord getWritableCopy() {
		// The full constructor copies match, confidence and both timestamps; the superclass
		// overload then fills in the rest of the copy. The allocation trace is not copied.
		PerceptEvaluationDataRecord copy2 = new PerceptEvaluationDataRecord( 
				 getKey(), getMatch(), getConfidence(), 
				 getStartTimeStamp(), getEndTimeStamp() );
		getWritableCopy( copy2 );
		return copy2;
	}

}
