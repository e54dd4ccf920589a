/*
 * Keeps its own Quaternion and Vec3 and copies values into them and out of them. Callers therefore
 * never share this frame's objects.
 */
package prg.innards.math.linalg;

/**
 * A coordinate frame kept as a quaternion and a vector, copied in and out.
 */
public class QuatVecCoordinateFrame extends CoordinateFrame
{
    protected Quaternion orientation = new Quaternion();
    protected Vec3 origin = new Vec3();

    public QuatVecCoordinateFrame()
    {
    }

    public QuatVecCoordinateFrame(Quaternion orientation, Vec3 origin)
    {
        setValue(orientation, origin);
    }

    public void setValue(Quaternion orientation, Vec3 origin)
    {
        // Values are copied rather than the references kept, so changing the argument afterwards
        // leaves the frame unchanged.
        this.orientation.set(orientation);
        this.origin.set(origin);
    }

    public Vec3 getOrigin(Vec3 out)
    {
        // The out object is reused when one is given, which avoids allocating on every call.
        return (out == null ? new Vec3() : out).set(origin);
    }

    public Quaternion getOrientation(Quaternion out)
    {
        return (out == null ? new Quaternion() : out).set(orientation);
    }

    public String toString()
    {
        return "[" + orientation + " " + origin + "]";
    }
}
