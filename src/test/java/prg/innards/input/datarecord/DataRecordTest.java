/*
 * Checks typed storage in data records (keys matched by identity, numeric conversion, copies,
 * read-only views and serialization) and the input dispatcher's polling of devices grouped in a
 * MultiInputDevice.
 */
package prg.innards.input.datarecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.input.InputDispatcher;
import prg.innards.input.iInputDevice;
import prg.innards.input.device.MultiInputDevice;
import prg.innards.util.SerializationUtils;

public class DataRecordTest
{
    static final Key SPEED = new Key("speed");
    static final DataRecordKey<String> LABEL = new DataRecordKey<String>("label", String.class);

    @Test
    public void recordsKeepTypedValuesAndCopy()
    {
        WritableDataRecord r = new WritableDataRecord("reading");
        // putData returns the previous value, which is null for a new key. SPEED is stored as the
        // double 2.5 and read back as the float 2.5 and the int 2.
        assertNull(r.putData(SPEED, 2.5));
        LABEL.putData("fast", r);
        assertEquals(2.5f, r.getFloat(SPEED), 0);
        assertEquals(2, r.getInt(SPEED));
        assertEquals("fast", LABEL.getData(r));
        // A missing key reads as NaN through getFloat and as 0 through getInt.
        assertTrue(Float.isNaN(r.getFloat(new Key("speed"))));
        assertEquals("keys are told apart by identity, not text", 0, r.getInt(new Key("speed")));

        iWritableDataRecord copy = r.getWritableCopy();
        copy.putData(SPEED, 9);
        assertEquals(2.5f, r.getFloat(SPEED), 0);
        assertSame(r.getKey(), copy.getKey());
        // This copy leaves out the given key.
        iWritableDataRecord without = r.getWritableCopy(LABEL);
        assertFalse(without.hasKey(LABEL));
        assertTrue(without.hasKey(SPEED));

        iDataRecord view = r.getReadOnlyView();
        assertFalse(view instanceof iWritableDataRecord);
        LABEL.removeEntry(r);
        assertFalse("the view follows the record", view.hasKey(LABEL));
        assertEquals("reading", view.getName());

        WritableDataRecord target = new WritableDataRecord("target");
        r.dumpContentsInto(target);
        assertEquals(2.5f, target.getFloat(SPEED), 0);
        WritableDataRecord back = (WritableDataRecord) SerializationUtils.deserializeObject(SerializationUtils.serializeObject(r));
        // LABEL was removed above, so only SPEED survives the round trip.
        assertEquals(1, back.getKeySet().size());
    }

    static class Sensor extends NamedObject implements iInputDevice
    {
        int polls;

        Sensor(String name) { super(name); }
        /**
         * Each poll counts itself and returns a new record with SPEED set to the poll count,
         * exposed only through a read-only view.
         */
        public iDataRecord getInput()
        {
            polls++;
            WritableDataRecord r = new WritableDataRecord(getKey());
            r.putData(SPEED, polls);
            return r.getReadOnlyView();
        }
        public Key getDataRecordKey() { return getKey(); }
    }

    @Test
    public void theDispatcherPollsItsDevices()
    {
        Sensor a = new Sensor("a"), b = new Sensor("b");
        Key all = new Key("all sensors");
        MultiInputDevice multi = new MultiInputDevice("both", all);
        multi.add(a);
        multi.add(b);
        InputDispatcher.getInputDispatcher().addInputDevice(multi);
        InputDispatcher.getInputDispatcher().update();
        InputDispatcher.getInputDispatcher().update();
        multi.remove(b);
        // b is polled on the first two updates only, and a on all three.
        InputDispatcher.getInputDispatcher().update();
        assertEquals(3, a.polls);
        assertEquals(2, b.polls);

        iDataRecord merged = multi.getInput();
        assertSame(all, merged.getKey());
        // getInput here polls a a fourth time, so its SPEED is 4. a's record is stored under a's
        // key inside a record keyed by all.
        assertEquals(4, ((iDataRecord) merged.getData(a.getKey())).getInt(SPEED));
        assertFalse(merged.hasKey(b.getKey()));
        List<Key> keys = new ArrayList<Key>(merged.getKeySet());
        assertEquals(1, keys.size());
    }
}
