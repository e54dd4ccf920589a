package prg.innards;

/**
 * Something with a name and the Key made for it.
 */
public interface iNamedObject
{
    public String getName();

    /**
     * The Key made for this object's name.
     */
    public Key getKey();
}
