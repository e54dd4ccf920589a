package prg.innards.input.datarecord;

import prg.innards.Key;

/**
 * \brief A specialized Key to access data in DataRecords by. This makes sure the data type stored and read is maintained
 *        to be the same. In addition, the data type (.class) is made available in order to access it.
 *        A simple String key simply doesn't allow to do that.
 * 
 * This is very similar to {@link Key}, with the only difference that the data type to be stored is kept with this key,
 * and accessor methods perform type-safe data access. For implementation details, see the extended class' doc.
 * 
 *
 */
public class DataRecordKey<T> extends Key {


    /**
     * Only descriptive: the accessors below cast to T unchecked and never compare the value
     * against dataType.
     */
    protected Class dataType;

    /**
     * The data type to be stored when using this key! It's good to know what we're dealing with.
     * 
     * @param name The name of this key
     * @param dataType The data type to be accessed
     */
    public DataRecordKey (String name, Class dataType) {
        super(name);
        this.dataType = dataType;
    }

    /**
     * Returns the data associated with this key, i.e. <code>(T) data_record.getData(this)</code>
     * 
     * @param data_record The data record to get the data stored with this key of
     * @return The data
     */
    public T getData (iDataRecord data_record) {
    	// Unchecked cast. A stored value of another type fails only where the caller uses the
    	// result as T.
    	return (T) data_record.getData(this);
    }
    
    /**
     * Puts the given data under this key
     * 
     * @param data The data to put
     * @param writable_data_record The writable data record to put the data in
     * @return The data that was stored under this key before (or <code>null</code> if there was none)
     */
    public T putData (T data, iWritableDataRecord writable_data_record) {
    	// Returns the previous value, cast to T unchecked.
    	return  (T) writable_data_record.putData(this, data);
    }
    
    /**
     * Remove the entry associated with this key from the given writable data record.
     * 
     * @param writable_data_record The writable data record from which to remove the entry
     * @return The entry that was removed... if any
     */
    public T removeEntry (iWritableDataRecord writable_data_record) {
    	// Returns the removed value, cast unchecked, or whatever the record returns when there was
    	// no entry.
    	return (T) writable_data_record.removeEntry(this);
    }
    
    /**
     * Return the data type <u>stored with this data-record key</u> ("simple" Key have no such information).
     * 
     * @return The data type stored with this key, handy for re-checking or debugging
     */
    public Class getDataType() {
    	return this.dataType;
    }
    
}
