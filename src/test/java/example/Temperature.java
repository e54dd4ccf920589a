package example;

import prg.innards.input.datadispatcher.Data;

/** A caller's own Data, declared outside the program's packages. */
public class Temperature extends Data
{
    /**
     * Final and set only in the constructor, so a reading never changes.
     */
    public final float degrees;

    public Temperature(String name, float degrees)
    {
        super(name);
        this.degrees = degrees;
    }
}
