package prg.innards.input.datadispatcher;

/**
 * The interface to be implemented by all classes planning to process individual sorts of Data
 * 
 * To receive all Data received by the DataDispatcher, that's simply instances of type T, use
 *   DataHandler<Data> anything = ....
 * 
 * All data that is handled has to extend the Data class ("<T extends Data>")
 * 
 *
 * @param <T> The type of Data to handle
 */
public interface DataHandler<T extends Data> {

	/**
	 * Handle the given data in the way this handler is meant to be
	 * 
	 * @param data The data to handle
	 * @param provider Reference to the object that provided the data
	 */
    public void handleData (T data, DataProvider provider);

}
