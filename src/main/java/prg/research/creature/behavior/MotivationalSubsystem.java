/*
 * Behavioral element whose value comes only from propagated feedback, leaving out intrinsic value,
 * hypotheses and feedforward; when built with a sine driver, evaluate reports the driver's output
 * instead.
 */
package prg.research.creature.behavior;

import java.util.HashMap;

import prg.innards.Key;
import prg.research.visualizer.behavior.SineDriver;

public class MotivationalSubsystem
		extends BehavioralElement {

	private SineDriver driver;
	
	public MotivationalSubsystem( String name, BehaviorSystem b, SineDriver d ) {
		super( name, 0f, b );
		this.driver = d;
	}
	public MotivationalSubsystem( String name, float intrinsicValue, BehaviorSystem b ) {
		super( name, intrinsicValue, b );
		this.intrinsicValue = intrinsicValue;
	}
	public MotivationalSubsystem( Key key, float intrinsicValue, BehaviorSystem b ) {
		super( key, intrinsicValue, b );
		this.intrinsicValue = intrinsicValue;
	}

	@Override
	protected void initialize() {
		super.initialize();
		this.cachedFeedback = new HashMap();
	}
	
	@Override
	protected void updateValue() {
		// This replaces the base sum, so the constructors' intrinsicValue never reaches value; for
		// example, feedback of 0.3 and 0.2 gives 0.5 whatever intrinsic value is.
		this.value = updateValue_Feedback();
	}

	/** Overridden to return the sine driver's value when a driver is set. */
	@Override
	public float evaluate() {
		if ( driver != null ) { return driver.evaluate(); }
		return value;
	}

	@Override
	public String toString() {
		return "Motivational Subsystem:  <" + name + ">   Value <" + getValue() + ">";
	}
}
