package prg.innards;

import java.io.Serializable;

/**
 * An object with a name and one Key, made at construction and kept for the object's life.
 */
public class NamedObject implements iNamedObject, Serializable
{
    private static final long serialVersionUID = 1L;

    protected String name;
    protected Key key;

    public NamedObject(String name)
    {
        this.name = name;
        // A fresh key, so two objects with the same name have different keys.
        this.key = new Key(name);
    }

    /**
     * The name is the key's text.
     */
    public NamedObject(Key key)
    {
        this.name = key.toString();
        // The key is shared, so objects made from one key hold the identical key.
        this.key = key;
    }

    public String getName()
    {
        return name;
    }

    public Key getKey()
    {
        return key;
    }
}
