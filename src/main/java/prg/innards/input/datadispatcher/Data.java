package prg.innards.input.datadispatcher;

import java.io.Serializable;

/**
 * Data is a class that serves as the parent for all data that can be sent
 * using the DataDispatcher. A piece of Data can contain one or more primitives, or a list, map, etc
 * 
 * To create a Data, extend this class.
 * 
 * Data is Serializable, so it can be sent over a network connection.
 * 
 * Once you've created your Data class, you just create an instance of your Data by providing data
 * using a DataProvider, and receive data of the same class using a DataHandler!
 *
 */
public abstract class Data implements Serializable {
	private String name;
	
	/**
	 * The name is stored as given, unchecked; every field of a subclass must be serializable for
	 * network publishing to work.
	 */
	public Data(String name){
		this.name = name;
	}
	
	public String getName(){ return name; }
	
}
