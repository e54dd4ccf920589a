/*
 * Called with an element's key and each notification key it registered for.
 */
package prg.research.creature.behavior;

import prg.innards.Key;

public interface iBehavioralElementDelegate
		extends iBehavioralElement_Keys.Delegate {
	
	public void notify( Key elementKey, Key actionKey );
}
