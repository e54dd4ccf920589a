/*
 * An immutable pair of floats with a length, value equality and a matching hash.
 */
package prg.innards.math.linalg;

import java.io.Serializable;

/**
 * A two-dimensional vector; equal when both parts are.
 */
public class Vec2 implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected float x, y;

    public Vec2(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public float x() { return x; }
    public float y() { return y; }
    public float getX() { return x; }
    public float getY() { return y; }

    public float mag()
    {
        // The Euclidean length, for example (3, 4) gives 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean equals(Object o)
    {
        // The parts are compared with ==, so only another Vec2 holding the same values is equal.
        return o instanceof Vec2 && ((Vec2) o).x == x && ((Vec2) o).y == y;
    }

    public int hashCode()
    {
        // Combines the two parts' hashes with the multiplier 31, so equal vectors hash alike and
        // swapped parts usually do not.
        return Float.hashCode(x) * 31 + Float.hashCode(y);
    }

    public String toString()
    {
        return "(" + x + ", " + y + ")";
    }
}
