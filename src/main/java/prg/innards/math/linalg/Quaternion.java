package prg.innards.math.linalg;

import java.io.Serializable;

/**
 * A rotation as a quaternion (x, y, z, w); a new one is the identity (0, 0, 0, 1).
 */
public class Quaternion implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Only w has an initializer, so the no-argument constructor gives the identity.
     */
    protected float x, y, z, w = 1;

    public Quaternion()
    {
    }

    public Quaternion(float x, float y, float z, float w)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public float x() { return x; }
    public float y() { return y; }
    public float z() { return z; }
    public float w() { return w; }

    public Quaternion set(Quaternion q)
    {
        x = q.x;
        y = q.y;
        z = q.z;
        w = q.w;
        return this;
    }

    public Quaternion copy()
    {
        return new Quaternion(x, y, z, w);
    }

    /**
     * @return the squared norm, x^2 + y^2 + z^2 + w^2 (1 for a rotation)
     */
    public float mag()
    {
        // There is no square root, so a unit quaternion gives exactly 1; for example, (0, 0, 0, 2)
        // gives 4.
        return x * x + y * y + z * z + w * w;
    }

    /**
     * @return the opposite rotation (the inverse of a unit quaternion)
     */
    public Quaternion conjugate()
    {
        // For a quaternion that is not a unit, the inverse would also need dividing by mag().
        return new Quaternion(-x, -y, -z, w);
    }

    /**
     * Rotates in by this unit quaternion into out (which may be in).
     */
    public Vec3 rotate(Vec3 in, Vec3 out)
    {
        // v' = v + 2w (u x v) + 2 u x (u x v), u being the vector part
        float cx = y * in.z - z * in.y, cy = z * in.x - x * in.z, cz = x * in.y - y * in.x;
        // cx..cz hold u x v, and ccx..ccz hold u x (u x v), built from them.
        float ccx = y * cz - z * cy, ccy = z * cx - x * cz, ccz = x * cy - y * cx;
        // All of in is read before out is written, so out may be in. For example, (0, 0, 0.7071,
        // 0.7071) turns (1, 0, 0) into (0, 1, 0).
        return out.set(in.x + 2 * (w * cx + ccx), in.y + 2 * (w * cy + ccy), in.z + 2 * (w * cz + ccz));
    }

    public String toString()
    {
        return "(" + x + ", " + y + ", " + z + ", " + w + ")";
    }
}
