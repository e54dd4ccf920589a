/*
 * Keyed data record that elements pass to parents as feedback or to children as feedforward, read
 * here for suggested action and propagated value.
 */
package prg.research.creature.behavior;

import prg.innards.Key;
import prg.innards.input.datarecord.WritableDataRecord;

public class BehavioralParameter
		extends WritableDataRecord
		implements iBehavioralParameter_Keys.DataFields {

	public BehavioralParameter( Key key ) { super(key); }
	
	public Object getSuggestedAction() {
		return getData( SUGGESTED_ACTION );
	}
	public float getPropogatedValue() {
		return getFloat( PROPOGATED_VALUE );
	}
}
