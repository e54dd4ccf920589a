/*
 * Tree node with a replaceable parent link and an ordered list of arbitrary child objects;
 * getChildAt indexes by insertion order and throws for indexes outside 0..size-1.
 */
package prg.innards.util;

import java.util.ArrayList;
import java.util.List;

public class Hierarchy implements iHierarchy {
	protected iHierarchy parent;
	protected List<Object> children;
	public Hierarchy(iHierarchy parent) {
		this.parent = parent;
		this.children = new ArrayList<Object>(); 
	}
	
	public void setParent(iHierarchy parent) {
		this.parent = parent;
	}
	public iHierarchy getParent() {
		return this.parent;
	}
	@Override
	public int getNumChildren() {
		return children.size();
	}
	@Override
	public Object getChildAt(int index) {
		return children.get(index);
	}
	public void addChild(Object child) {
		this.children.add(child);
	}
	/**
	 * Removes only the first child equal to the argument and reports whether one was found.
	 */
	public boolean removeChild(Object child) {
		return this.children.remove(child);
	}
	public void clearChildren() {
		this.children.clear();
	}
	
}
