/*
 * Holds the context key and write key that the sensory system uses to frame and publish its
 * records in working memory.
 */
package prg.research.creature.sensory;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;

public interface iSensorySystem_Keys extends iKeyInterfaces
{
	public interface Context extends iKeyInterfaces.Context
	{
		public static final Key SENSORY_SYSTEM_CONTEXT_KEY = new Key("sensory system context key");
	}

	public interface Write extends iKeyInterfaces.Write
	{
		public static final Key SENSORY_SYSTEM_WRITE_KEY = new Key("sensory system write key");
	}
}
