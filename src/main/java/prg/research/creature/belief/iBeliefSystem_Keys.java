/*
 * Groups the belief system's keys by role into context, read, write and data-name interfaces,
 * which iBeliefSystem mixes in together. The read key is the same object as the perception
 * system's write key, so a lookup by either resolves to the same slot.
 */
package prg.research.creature.belief;

import java.util.List;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;
import prg.innards.namespace.context.ContextTreeKey;
import prg.research.creature.perception.iPerceptionSystem_Keys;

public interface iBeliefSystem_Keys extends iKeyInterfaces
{
	public static interface Context extends iKeyInterfaces.Context
	{
		Key BELIEF_SYSTEM_CONTEXT_KEY = new Key("belief system context key");
	}

	public static interface Read extends iKeyInterfaces.Read, iPerceptionSystem_Keys.Write
	{
		Key BELIEF_SYSTEM_READ_KEY = PERCEPTION_SYSTEM_WRITE_KEY;
	}

	public static interface Write extends iKeyInterfaces.Write
	{
		/**
		 * Typed as a list of beliefs, but only the raw List.class can be passed, because Java has
		 * no class literal for a parameterized type.
		 */
		ContextTreeKey<List<Belief>> BELIEF_SYSTEM_WRITE_KEY = new ContextTreeKey<List<Belief>>("belief system write key", List.class);
	}

	public static interface DataNames extends iKeyInterfaces.DataNames
	{
		Key BELIEF_KEY = new Key("belief");
	}
}
