package prg.research.creature.posegraph;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;
import prg.innards.namespace.context.ContextTreeKey;
import prg.research.creature.posegraph.base.Graph;

/**
 * Base poseGraphNDD brains keys are defined in this file. 
 * 
 * It is recommended that you inheret from this to create your own context, local fields, and write key classes for you system.
 * 
 *
 */
public interface iPosegraph_keys extends iKeyInterfaces{
    /**
     * <code>boo_workingMemory</code> is the name of the branch used to hold all the working memory.
     */
    public final static String boo_workingMemory =  "workingMemory";
    /**
     * <code>boo_ac_dir</code> is the name of the directory holding the adverb converters.
     */
    public final static String boo_ac_dir = "adverbConverters/";
    /**
     * Directory name for the keys that go with the adverb converters; kept beside boo_ac_dir and
     * ends in a slash the same way.
     */
    public final static String boo_ac_key_dir = "adverbConverterKeys/";

    public interface Read extends iKeyInterfaces.Read{
        /** key where the MOTOR_DESIRED mood is */
        public final static ContextTreeKey<String> MOTOR_DESIRED  = new ContextTreeKey<String>("MOTOR_DESIRED", String.class);
        /**
         * A plain Key with no declared value type, unlike MOTOR_DESIRED, so readers must cast what
         * they get back.
         */
        public final static Key MOTOR_ADVERB = new Key("MOTOR_ADVERB");
        public final static Key BEARING_RESULT = new Key("BEARING_RESULT");
    }
    public interface Write extends iKeyInterfaces.Write{
        //write results for poseGraph motor system.
        public final static ContextTreeKey<Graph.Node> MOTOR_NODE = new ContextTreeKey<Graph.Node>("MOTOR_NODE", Graph.Node.class);
        /**
         * Typed to String so a node's label can be read without first fetching the Graph.Node from
         * MOTOR_NODE.
         */
        public final static ContextTreeKey<String> MOTOR_NODE_LABEL = new ContextTreeKey<String>("MOTOR_NODE_LABEL", String.class);
        public final static ContextTreeKey<String> MOTOR_ACTUAL = new ContextTreeKey<String>("MOTOR_ACTUAL", String.class);
        public final static Key MOTOR_ACTION_STATUS = new Key("MOTOR_ACTION_STATUS");
        public final static Key MOTOR_ACTION_RUNNING_ANIMATION = new Key("MOTOR_ACTION_RUNNING_ANIMATION");
        /**
         * The started and finished status keys carry lower-case, space-separated names, unlike the
         * upper-case names above.
         */
        public final static Key MOTOR_ACTION_STATUS_STARTED = new Key("motor action status started");
        public final static Key MOTOR_ACTION_STATUS_FINISHED = new Key("motor action status finished");


        public final static Key MORPHSPACE_BLEND = new Key("morphspace blend");
    }
    public interface Context extends iKeyInterfaces.Context{
        /** key for getting the local motor system */
        public final static Key MOTOR_SYSTEM = new Key(" key for getting the local motor system");   //poseGraph motor system
        /** key for getting the main motor system - the creature motor system */
        public final static Key MAIN_MOTOR_SYSTEM = new Key("MAIN_MOTOR_SYSTEM - the creature motor system");
        /** key for getting the base motor system  inside main motor system*/
        public final static Key MAIN_MOTOR = new Key(" base motor system inside main motor system");
        /**
         * The defaults are aliases of the same Key objects, so DEFAULT_MOTOR_SYSTEM and
         * MAIN_MOTOR_SYSTEM look up the same entry.
         */
        public final static Key DEFAULT_MOTOR_SYSTEM = MAIN_MOTOR_SYSTEM;
        public final static Key DEFAULT_MOTOR = MAIN_MOTOR;


    }
    public interface LocalFields extends iKeyInterfaces.LocalFields{
        /** key for whether to push resolve through */
        public final static Key PUSH_RESOLVE_THROUGH = new Key(" key for whether to push resolve through");
    }
}
