package prg.innards;

import java.io.Serializable;

/**
 * A named handle for a value. Keys are compared by identity: each constant is its own key, and
 * the text is only its name (toString gives it back).
 */
public class Key implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected final String name;

    /**
     * Two keys made from the same name are still different keys.
     */
    public Key(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
