/*
 * Physical-object keys in two nested groups. DataNames names a data record. DataFields holds typed
 * Vec3 location keys and untyped keys; PhysicalObject implements it, and its getInput writes the
 * world location under LOCATION_KEY.
 */
package prg.research.creature;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;
import prg.innards.input.datarecord.DataRecordKey;
import prg.innards.math.linalg.Vec3;

public interface iPhysicalObject_Keys extends iKeyInterfaces {

	public interface DataNames extends iKeyInterfaces.DataNames {

		 public static final Key PHYSICAL_OBJECT_DATA_RECORD = new Key("physical object data record");

	}

	public interface DataFields extends iKeyInterfaces.DataFields {

	    /**
	     * getInput stores getLocation's result here: the world origin of the location transform.
	     */
	    public static final DataRecordKey<Vec3> LOCATION_KEY = new DataRecordKey("location key", Vec3.class);
	    public static final DataRecordKey<Vec3> LOCATION_WORLD = new DataRecordKey("world location", Vec3.class);
	    public static final DataRecordKey<Vec3> LOCATION_ROOT = new DataRecordKey("root location", Vec3.class);
	    public static final Key LOOKAT_KEY = new Key("lookat location");
	    public static final Key SHAPE_KEY = new Key("shape");
	    public static final Key NAME_KEY = new Key("name key");

	}

}
