package prg.innards.math.linalg;

/**
 * A pose: an orientation and an origin.
 */
public abstract class CoordinateFrame
{
    /**
     * Sets this frame to the rotation and origin given.
     */
    public abstract void setValue(Quaternion orientation, Vec3 origin);

    /**
     * @return out holding the origin, or a new Vec3 when out is null
     */
    public abstract Vec3 getOrigin(Vec3 out);

    /**
     * @return out holding the orientation, or a new Quaternion when out is null
     */
    public abstract Quaternion getOrientation(Quaternion out);
}
