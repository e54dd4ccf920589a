/*
 * Joins several input devices into one. Each poll asks every member device for its current record
 * and stores that record in a new record keyed by the member's record key. The members are kept in
 * a copy-on-write list, so add and remove can run while getInput is iterating.
 */
package prg.innards.input.device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.input.iInputDevice;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.input.datarecord.iDataRecord;

/**
 * One device made of several: its record, known by its data key, holds each device's current
 * record under that device's record key.
 */
public class MultiInputDevice extends NamedObject implements iInputDevice
{
    /**
     * Serves as the key of each merged record and as this device's own record key.
     */
    protected Key dataKey;
    protected List<iInputDevice> devices = new CopyOnWriteArrayList<iInputDevice>();

    public MultiInputDevice(String name, Key dataKey)
    {
        super(name);
        this.dataKey = dataKey;
    }

    public void add(iInputDevice device)
    {
        devices.add(device);
    }

    public void remove(iInputDevice device)
    {
        devices.remove(device);
    }

    public iDataRecord getInput()
    {
        // A fresh record is built on every poll, so nothing is carried over from the previous one.
        WritableDataRecord merged = new WritableDataRecord(dataKey);
        for (iInputDevice d : devices)
            merged.putData(d.getDataRecordKey(), d.getInput());
        return merged.getReadOnlyView();
    }

    public Key getDataRecordKey()
    {
        return dataKey;
    }
}
