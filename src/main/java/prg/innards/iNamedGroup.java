/*
 * Declares a named object whose ordered children can be added, removed, tested, counted, and
 * reached by index, iterator or list.
 */
package prg.innards;

import java.util.Iterator;
import java.util.List;

/**
 * A named object with an ordered list of children.
 */
public interface iNamedGroup extends iNamedObject
{
    public void addChild(iNamedObject child);

    public iNamedObject removeChild(iNamedObject child);

    public boolean hasChild(iNamedObject child);

    public int getNumChildren();

    public iNamedObject getChild(int index);

    public Iterator getChildrenIterator();

    public List getChildrenList();
}
