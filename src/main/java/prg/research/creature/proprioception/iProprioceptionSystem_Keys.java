/*
 * Declares the context, write and read keys for the proprioception system, each a constant Key
 * made from a fixed label and placed under the matching key-interface category.
 */
package prg.research.creature.proprioception;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;

public interface iProprioceptionSystem_Keys extends iKeyInterfaces
{
	public interface Context extends iKeyInterfaces.Context
	{
		public static final Key PROPRIOCEPTION_SYSTEM_CONTEXT_KEY = new Key("proprioception system context key");
	}

	public interface Write extends iKeyInterfaces.Write
	{
		public static final Key PROPRIOCEPTION_SYSTEM_WRITE_KEY = new Key("proprioception system write key");
	}

	public interface Read extends iKeyInterfaces.Read
	{
		public static final Key PROPRIOCEPTION_SYSTEM_READ_KEY = new Key("proprioception system read key");
	}
}
