package prg.research.creature.proprioception;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;

/**
 * Keys of the records of a creature's sense of its own body.
 */
public interface iProprioceptiveDataRecord_Keys extends iKeyInterfaces
{
	/**
	 * Extends iKeyInterfaces.DataNames, so the common names can be reached through this interface
	 * as well.
	 */
	public interface DataNames extends iKeyInterfaces.DataNames
	{
		/**
		 * The name of every record the ProprioceptionSystem takes.
		 */
		public static final Key PROPRIOCEPTIVE_DATA_RECORD = new Key("proprioceptive data record");
	}
}
