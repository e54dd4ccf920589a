/*
 * Stores its components in a float array whose length is fixed when it is built.
 */
package prg.innards.math.linalg;

import java.io.Serializable;

/**
 * A vector of any length.
 */
public class Vec implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected float[] v;

    public Vec(int size)
    {
        // Every component starts at 0.
        v = new float[size];
    }

    public int size()
    {
        return v.length;
    }

    public float get(int i)
    {
        return v[i];
    }

    /**
     * An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
     */
    public void set(int i, float value)
    {
        v[i] = value;
    }
}
