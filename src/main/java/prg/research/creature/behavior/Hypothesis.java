/*
 * Named data record that delegates hand to an element, which transduces each into a value
 * contribution.
 */
package prg.research.creature.behavior;

import prg.innards.Key;
import prg.innards.input.datarecord.WritableDataRecord;

public class Hypothesis extends WritableDataRecord {
	
	public Hypothesis( String name ) {
		super( name );
	}
	public Hypothesis( Key name ) {
		super( name );
	}
}
