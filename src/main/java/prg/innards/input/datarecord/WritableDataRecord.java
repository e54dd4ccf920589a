/*
 * Holds values by key under the record's own key, backed by one HashMap that every read and write
 * goes through. Readers that must not change it get a ReadOnlyView, an inner object that forwards
 * each call to this record and so shows later changes. getWritableCopy builds a new record with
 * the same key and fills it through dumpContentsInto.
 */
package prg.innards.input.datarecord;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import prg.innards.Key;

/**
 * A named record of values by key. A missing key reads as NaN from getFloat and 0 from getInt.
 */
public class WritableDataRecord implements iWritableDataRecord
{
    private static final long serialVersionUID = 1L;

    /**
     * Names the record itself; it is separate from the keys of the entries in data.
     */
    protected Key key;
    protected Map<Key, Object> data = new HashMap<Key, Object>();

    public WritableDataRecord(Key key)
    {
        this.key = key;
    }

    public WritableDataRecord(String name)
    {
        this(new Key(name));
    }

    public String getName()
    {
        return key.toString();
    }

    public Key getKey()
    {
        return key;
    }

    public Object getData(Key dataKey)
    {
        return data.get(dataKey);
    }

    public float getFloat(Key dataKey)
    {
        // A stored value that is not a Number makes this cast throw ClassCastException.
        Number n = (Number) data.get(dataKey);
        return n == null ? Float.NaN : n.floatValue();
    }

    public int getInt(Key dataKey)
    {
        Number n = (Number) data.get(dataKey);
        // intValue truncates toward zero, so a stored 2.7f reads as 2 and -2.7f as -2.
        return n == null ? 0 : n.intValue();
    }

    public boolean hasKey(Key dataKey)
    {
        return data.containsKey(dataKey);
    }

    public Set<Key> getKeySet()
    {
        // This is the map's live key set, so removing a key through it removes that entry from the
        // record.
        return data.keySet();
    }

    public Object putData(Key dataKey, Object value)
    {
        return data.put(dataKey, value);
    }

    public Object removeEntry(Key dataKey)
    {
        return data.remove(dataKey);
    }

    public void dumpContentsInto(iDataRecord record)
    {
        // The target is cast to iWritableDataRecord, so a record without that type throws
        // ClassCastException. The entries share their value objects with this record, and keys
        // that are already in the target are overwritten.
        for (Map.Entry<Key, Object> e : data.entrySet())
            ((iWritableDataRecord) record).putData(e.getKey(), e.getValue());
    }

    public iWritableDataRecord getWritableCopy()
    {
        // The copy gets the same key object and this record's entries at the moment of the call.
        return getWritableCopy(new WritableDataRecord(key));
    }

    /**
     * Copies this record's entries into the given record.
     *
     * @return the given record
     */
    protected iWritableDataRecord getWritableCopy(WritableDataRecord into)
    {
        dumpContentsInto(into);
        return into;
    }

    public iWritableDataRecord getWritableCopy(Key ignoreKey)
    {
        iWritableDataRecord copy = getWritableCopy();
        // The entry is removed only from the copy, so this record still holds ignoreKey.
        copy.removeEntry(ignoreKey);
        return copy;
    }

    public iDataRecord getReadOnlyView()
    {
        // Each call returns a new view. Every view reads this record's current map.
        return new ReadOnlyView();
    }

    public String toString()
    {
        // The key's text comes first, followed by the map's own form, for example a key followed
        // by {k=1.0}.
        return key + data.toString();
    }

    /**
     * The record seen through iDataRecord only: it follows the record's changes.
     */
    protected class ReadOnlyView implements iDataRecord
    {
        private static final long serialVersionUID = 1L;

        public String getName() { return WritableDataRecord.this.getName(); }
        public Key getKey() { return WritableDataRecord.this.getKey(); }
        public Object getData(Key k) { return WritableDataRecord.this.getData(k); }
        public float getFloat(Key k) { return WritableDataRecord.this.getFloat(k); }
        public int getInt(Key k) { return WritableDataRecord.this.getInt(k); }
        public boolean hasKey(Key k) { return WritableDataRecord.this.hasKey(k); }
        /**
         * The key set is wrapped as unmodifiable so the view cannot remove entries, which the
         * outer getKeySet would allow.
         */
        public Set<Key> getKeySet() { return java.util.Collections.unmodifiableSet(data.keySet()); }
        public iWritableDataRecord getWritableCopy() { return WritableDataRecord.this.getWritableCopy(); }
        public iWritableDataRecord getWritableCopy(Key k) { return WritableDataRecord.this.getWritableCopy(k); }
        public iDataRecord getReadOnlyView() { return this; }
        public String toString() { return WritableDataRecord.this.toString(); }
    }
}
