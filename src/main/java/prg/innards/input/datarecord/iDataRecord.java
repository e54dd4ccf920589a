package prg.innards.input.datarecord;

import java.io.Serializable;
import java.util.Set;

import prg.innards.Key;
import prg.innards.iNamedObject;

/**
 * \brief An interface defining 'read only' data, i.e. data which can only be read.
 *
 *  It may extend iWritableDataRecord if <b>writing</b> data (copy or direct) is needed,
 *  or simply iDataRecord if that's not wanted, e.g. for published data (can later be 'unboxed'
 *  when in some client.
 */
public interface iDataRecord extends iNamedObject, Serializable {
    
    /**
     * This method has to be overwritten by sub-classes to fulfill their contract, i.e. (read-only) data access
     * 
     */
    public Object getData (Key data_key);
    
    /**
     * Typed convenience reads; how a missing key or a value of another type is handled is up to
     * each implementation.
     */
    public float getFloat (Key key);
	public int getInt    (Key key);

    /**
     * Lets a caller tell an absent key from a stored value before calling getData.
     */
    public boolean hasKey (Key key);

    /**
     * Lists the keys currently stored in this record.
     */
    public Set<Key> getKeySet ();
    
    /**
     * Return a writable copy of this DataRecord, a deep copy that actually uses the contents copy method
     * 
     * @return A writable copy of this data record
     */
    public iWritableDataRecord getWritableCopy ();

    /**
     * Return a writable copy of this DataRecord, without the entries denoted by the given key.
     * 
     * @param ignore_key The key whose entries are left out of the copy
     * @return A deep copy (as required for writability) of this data record, without entries denoted by the key
     */
    public iWritableDataRecord getWritableCopy(Key ignore_key);

    /**
     * Return a read-only view on this DataRecord.
     * 
     * @return A read-only view on this DataRecord
     */
    public iDataRecord getReadOnlyView ();
    
}
