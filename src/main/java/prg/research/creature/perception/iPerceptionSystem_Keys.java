/*
 * Defines the keys the perception system uses in working memory: its context, the key it reads
 * from, the key it writes to, and labels for percept fields.
 */
package prg.research.creature.perception;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;
import prg.research.creature.sensory.iSensorySystem_Keys;

public interface iPerceptionSystem_Keys extends iKeyInterfaces {

	/**
	 * PerceptionSystem.update begins and ends working memory under this key.
	 */
	public interface Context extends iKeyInterfaces.Context {
		public static final Key PERCEPTION_SYSTEM_CONTEXT_KEY = new Key(
				"perception system context key");
	}

	public interface Read extends iKeyInterfaces.Read,
			iSensorySystem_Keys.Write {
		/**
		 * This is the same Key object as the sensory system's write key, so perception reads
		 * exactly the list the sensory system writes.
		 */
		public static final Key PERCEPTION_SYSTEM_READ_KEY = iSensorySystem_Keys.Write.SENSORY_SYSTEM_WRITE_KEY;
	}

	public interface Write extends iKeyInterfaces.Write {
		/**
		 * PerceptionSystem propagates its list of output records under this key.
		 */
		public static final Key PERCEPTION_SYSTEM_WRITE_KEY = new Key(
				"perception system write key");
	}

	public interface LocalFields extends iKeyInterfaces.LocalFields {
		public static final Key TRUE_PERCEPT_KEY = new Key("true percept");
		public static final Key EXTERNAL_TRUE_PERCEPT_KEY = new Key("external true");
		public static final Key DERIVED_TRUE_PERCEPT_KEY = new Key("derived true");
		public static final Key LOCATION_PERCEPT_KEY = new Key("location percept");
		public static final Key SHAPE_PERCEPT_KEY = new Key("shape percept");
		public static final Key LOOKAT_PERCEPT_KEY = new Key("look at percept");
	}
}
