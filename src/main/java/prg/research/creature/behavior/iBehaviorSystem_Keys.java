/*
 * Holds one constant key naming the behavior system context, nested in a Context interface that
 * extends the shared key contexts.
 */
package prg.research.creature.behavior;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;

public interface iBehaviorSystem_Keys extends iKeyInterfaces {

	// Context keys for the behavior system
	public static interface Context extends iKeyInterfaces.Context {
		public static final Key BEHAVIOR_SYSTEM_CONTEXT_KEY = new Key( "behavior system context key" );
	}
}
