/*
 * A mutable three-part float vector. Its setters return this so calls can be chained, and
 * set(Vec3) and zero() both go through set(x, y, z).
 */
package prg.innards.math.linalg;

import java.io.Serializable;

/**
 * A three-dimensional vector; equal when all parts are.
 */
public class Vec3 implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected float x, y, z;

    public Vec3()
    {
    }

    public Vec3(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(double x, double y, double z)
    {
        // The doubles are narrowed to float, so precision beyond float is lost.
        this((float) x, (float) y, (float) z);
    }

    public Vec3(float[] xyz)
    {
        // Only the first three entries are read. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        this(xyz[0], xyz[1], xyz[2]);
    }

    public float x() { return x; }
    public float y() { return y; }
    public float z() { return z; }
    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }

    public Vec3 setX(float x) { this.x = x; return this; }
    public Vec3 setY(float y) { this.y = y; return this; }

    public Vec3 set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vec3 set(Vec3 v)
    {
        // The parts are read before anything is written, so v may be this vector.
        return set(v.x, v.y, v.z);
    }

    public Vec3 zero()
    {
        return set(0, 0, 0);
    }

    public Vec3 copy()
    {
        // Returns an independent vector, so changing the copy leaves this one unchanged.
        return new Vec3(x, y, z);
    }

    public float distanceFrom(Vec3 v)
    {
        float dx = x - v.x, dy = y - v.y, dz = z - v.z;
        // The straight-line distance, for example from (0, 0, 0) to (1, 2, 2) it is sqrt(1 + 4 +
        // 4) = 3.
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public boolean equals(Object o)
    {
        // Every part is compared with ==, so the other object must be a Vec3 holding the same
        // three values.
        return o instanceof Vec3 && ((Vec3) o).x == x && ((Vec3) o).y == y && ((Vec3) o).z == z;
    }

    public int hashCode()
    {
        // Folds in each part's hash with the multiplier 31 in x, y, z order, so the order of the
        // parts affects the result.
        return (Float.hashCode(x) * 31 + Float.hashCode(y)) * 31 + Float.hashCode(z);
    }

    public String toString()
    {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
