package prg.innards.input;

import prg.innards.Key;
import prg.innards.appcore.iUpdateable;
import prg.innards.iNamedObject;
import prg.innards.input.datarecord.iDataRecord;

/**
 * A named source of input: it is polled (updated) once per tick and gives its current record.
 */
public interface iInputDevice extends iNamedObject, iUpdateable
{
    /**
     * @return the device's current record
     */
    public iDataRecord getInput();

    /**
     * @return the key the device's record is known by
     */
    public Key getDataRecordKey();
}
