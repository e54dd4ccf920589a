package prg.research.creature.behavior;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Utility class for managing information about different behavioral element types.
 */
public final class BehavioralElementTypeManager {

	/** the common names of the elements */
	protected static ArrayList commonNames;
	/** the class names of the elements */
	protected static ArrayList classNames;

	static {
		commonNames = new ArrayList();
		classNames = new ArrayList();
	}
	
	/**
	 * Installs the given element types.
	 * 
	 * @param commonNames
	 *            a list of the common names of the element types
	 * @param classNames
	 *            a list of the class names of the element types
	 */
	public BehavioralElementTypeManager(ArrayList commonNames, ArrayList classNames) {
		// A null for either list leaves the registry unchanged and raises no error.
		if ((commonNames == null) || (classNames == null))
			return;
		
		// With assertions off, a shorter classNames list makes classIter.next() throw
		// NoSuchElementException.
		assert ( commonNames.size() == classNames.size() ) : "The number of names and the number of elements must be equal.";
		Iterator nameIter = commonNames.iterator();
		Iterator classIter = classNames.iterator();
		while (nameIter.hasNext()) {
			installNewElementType((String) nameIter.next(), (String) classIter.next());
		}
	}
	/**
	 * Duplicates are rejected only when assertions are enabled; otherwise the lookups return the
	 * first match.
	 */
	public void installNewElementType(String commonName, String className) {
		Iterator if_exists_nameIter = commonNames.iterator();
		Iterator if_exists_classIter = classNames.iterator();
		while ( if_exists_nameIter.hasNext() ) { String existing = (String)if_exists_nameIter.next(); assert !existing.equals( commonName ) : "A behavioral element with the common name <" + commonName + "> already exists"; }
		while ( if_exists_classIter.hasNext() ) { String existing = (String)if_exists_classIter.next(); assert !existing.equals( className ) : "A behavioral element with the class name <" + className + "> already exists"; }
		
		// Both lists grow together, so one index identifies a common name and its class name.
		classNames.add(className);
		commonNames.add(commonName);
	}
	
	public static int getNumberOfElementTypes() {
		return classNames.size();
	}
	/**
	 * Returns a copy of the common names of all element types.
	 */
	public static ArrayList getAllCommonNames() {
		return new ArrayList(commonNames);
	}
	/**
	 * Returns a copy of the class names of all element types.
	 */
	public static ArrayList getAllClassNames() {
		return new ArrayList(classNames);
	}

	/**
	 * Returns the common name for the given class name.
	 * @param className The name of the element class.
	 * @return The common name or null if it is not valid.
	 */
	public static String getCommonNameForClassName(String className) {
		int id = getUniqueIDForClassName(className);
		if (id != -1)
			return (String) commonNames.get(id);
		else
			return null;
	}
	/**
	 * Returns the id used for a given class name.
	 * 
	 * @param className The name of the element class.
	 * @return The unique id number assigned to an element type name, or '-1' if the name is not recognized.
	 */
	public static int getUniqueIDForClassName(String className) {
	  // The returned id is the insertion position and is -1 when the name is absent; a null
	  // className throws.
	  int size = classNames.size();
	  for ( int i = 0; i < size; i++ ) {
	  	if ( ((String)classNames.get(i)).equals(className) ) { return i; }
	  }
	  return -1;
	}

	/**
	 * Returns the class name for a given common name.
	 * @param commonName The common name for an element.
	 * @return The class name or null if it is not valid.
	 */
	public static String getClassNameForCommonName(String commonName) {
		int id = getUniqueIDForCommonName(commonName);
		if (id != -1)
			return (String) classNames.get(id);
		else
			return null;
	}
	/**
	 * Returns the id used for a given common name.
	 * @param commonName The common name of an element.
	 * @return The unique id number assigned to an element type name, or '-1' if the name is not recognized.
	 */
	public static int getUniqueIDForCommonName(String commonName) {
	  int size = commonNames.size();
	  for ( int i = 0; i < size; i++ ) {
	  	if ( ((String)commonNames.get(i)).equals(commonName) ) { return i; }
	  }
	  return -1;
	}
}
