/*
 * Holds the Key constants the action system uses to reach working memory, grouped by role in
 * nested interfaces. LocalFields creates its own keys, while write and Read reuse key objects
 * owned by the posegraph and navigation key interfaces, so both sides address the same entries.
 * Context holds the key that ActionSystem.update passes to WorkingMemory.begin and end around each
 * update.
 */
package prg.research.creature.action;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.navigation_old.iNavigationSystem_Keys;

public interface iActionSystem_Keys
    extends iKeyInterfaces
{

    public static interface LocalFields
        extends iKeyInterfaces.LocalFields
	{
		/**
		 * With no modifiers these two are still public static final, as every field of an
		 * interface is.
		 */
		public Key CURRENT_ACTION = new Key("CURRENT_ACTION");
		public Key DEFERRED_ACTION = new Key("DEFERRED_ACTION");


        public static final Key ACTIVE_ACTION         = new Key("ACTIVE_ACTION");
        public static final Key OBJECT_OF_ATTENTION   = new Key("OOA");
        public static final Key REFERENCE_CREATURE    = new Key("another creature i'm thinking about");
        public static final Key SELF_BELIEF           = new Key("self belief");
        public static final Key BODY_ATTEND_LOCATION  = new Key("body attend location");
        public static final Key LOOKAT_LOCATION        = new Key("lookat location");

		public static final Key ANIMATION_REQUESTED = new Key("external animation i want to play");
	}
	
	

    static interface write
        extends iKeyInterfaces.Write
	{
		/**
		 * Each write key is the very object the posegraph or navigation system exposes as a read
		 * key, so what is stored here is what those systems read.
		 */
		public static final Key MOTOR_DESIRED         = iPosegraph_keys.Read.MOTOR_DESIRED;
		public static final Key NAVIGATION_APPROACH   = iNavigationSystem_Keys.Read.NAVIGATION_APPROACH;
		public static final Key NAVIGATION_ORIENT     = iNavigationSystem_Keys.Read.NAVIGATION_ORIENT;
	}
	


    static interface Read
        extends iKeyInterfaces.Read
	{
		/**
		 * These mirror the write group: keys that the posegraph writes are read here, including
		 * the motor status keys below.
		 */
		public static final Key MOTOR_ACTUAL          = iPosegraph_keys.Write.MOTOR_ACTUAL;
	
				/* motor status */
		public static final Key MOTOR_ACTION_STATUS             = iPosegraph_keys.Write.MOTOR_ACTION_STATUS;
		public static final Key MOTOR_ACTION_RUNNING_ANIMATION  = iPosegraph_keys.Write.MOTOR_ACTION_RUNNING_ANIMATION;
		public static final Key MOTOR_ACTION_STATUS_STARTED     = iPosegraph_keys.Write.MOTOR_ACTION_STATUS_STARTED;
		public static final Key MOTOR_ACTION_STATUS_FINISHED    = iPosegraph_keys.Write.MOTOR_ACTION_STATUS_FINISHED;
	}
	

    /**
     *   ActionSystem Context.
     */
    public static interface Context
        extends iKeyInterfaces.Context
	{
        /**
         * Names the working memory scope opened and closed once per ActionSystem.update; a
         * different key here would put action system values in a separate context.
         */
        public static final Key ACTION_SYSTEM_CONTEXT_KEY  = new Key("action system context key");

	}

	
}
