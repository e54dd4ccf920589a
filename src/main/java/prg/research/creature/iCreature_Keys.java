/*
 * Creature key constants in two nested groups. LocalFields, which Creature implements, holds
 * context-tree keys and a plain key; its SELF_KEY is bound by the Creature constructor. DataFields
 * holds typed Vec3 data-record keys for eye and hand locations.
 */
package prg.research.creature;

import prg.innards.Key;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.iKeyInterfaces;
import prg.innards.input.datarecord.DataRecordKey;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.context.ContextTreeKey;

public interface iCreature_Keys extends iKeyInterfaces {

	public interface LocalFields extends iKeyInterfaces.LocalFields {


	    /**
	     * A typed key, so a lookup through it yields a Creature without a cast.
	     */
	    public static final ContextTreeKey<Creature> SELF_KEY = new ContextTreeKey("self", Creature.class);

	    public static final Key POSE_KEY = new Key("my pose");
	    public static final ContextTreeKey<BasicProgram.SimpleVertexProgram> SHADER_KEY = new ContextTreeKey("shader for main GL window", BasicProgram.SimpleVertexProgram.class);


	}

	public interface DataFields extends iKeyInterfaces.DataFields {


	    public static final DataRecordKey<Vec3> LOCATION_EYE = new DataRecordKey("location eye", Vec3.class);
	    public static final DataRecordKey<Vec3> LOCATION_HAND = new DataRecordKey("location hand", Vec3.class);


	}

}
