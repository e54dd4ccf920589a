package prg.innards.namespace.context;

import prg.innards.Key;

/**
 * A Key for a working-memory slot, with the type of value kept there.
 */
public class ContextTreeKey<T> extends Key
{
    private static final long serialVersionUID = 1L;

    /**
     * The value type is kept here, but this class never checks values against it.
     */
    protected Class<?> valueType;

    public ContextTreeKey(String name, Class<?> valueType)
    {
        super(name);
        this.valueType = valueType;
    }
}
