package prg.innards.input.datarecord;

import prg.innards.Key;

/**
 * \brief An interface defining 'writable' data, i.e. data which can be written.
 *
 */
public interface iWritableDataRecord extends iDataRecord {
 
    /**
     * Put the given data object into this DataRecord under the given key.
     * 
     * @param key The key under which to put the data
     * @param data The data to be put
     * @return The data that was stored under the given key before (or <code>null</code> if there was none)
     */
    public Object putData(Key key, Object data);

    
    /**
     * Removes the entry for the key and returns what was stored under it.
     */
    public Object removeEntry (Key key);

    
    /**
     * Dump the contents of this writable data record to the given one, without knowledge about
     * it's own implementation.
     * 
     * @param data_record The data record to dump this record's <b>contents</b> to
     */
    public void dumpContentsInto (iDataRecord data_record);
	
	
	

}
