package prg.innards.input;

import prg.innards.Key;
import prg.innards.iNamedObject;
import prg.innards.input.datarecord.iDataRecord;

/**
 * A named source of input that gives its current record when polled.
 */
public interface iInputDevice extends iNamedObject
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
