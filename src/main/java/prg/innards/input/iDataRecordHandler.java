package prg.innards.input;

import prg.innards.input.datarecord.iDataRecord;

/**
 * Something that takes data records.
 */
public interface iDataRecordHandler
{
    /**
     * @return whether the record was taken
     */
    public boolean handleDataRecord(iDataRecord record);
}
