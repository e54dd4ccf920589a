package prg.innards.util;

//Interface for a heirachical object
public interface iHierarchy {
	/**
	 * Children are indexed from 0 to getNumChildren() - 1.
	 */
	public int getNumChildren();
	public Object getChildAt(int index);
}
