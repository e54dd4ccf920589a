package prg.innards;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named object holding its children in a list; getChildrenList gives the live list.
 */
public class NamedGroup extends NamedObject implements iNamedGroup
{
    private static final long serialVersionUID = 1L;

    protected List<iNamedObject> children = new ArrayList<iNamedObject>();

    public NamedGroup(String name)
    {
        super(name);
    }

    public NamedGroup(Key key)
    {
        super(key);
    }

    public void addChild(iNamedObject child)
    {
        // Duplicates and null are accepted, and each copy counts as a child.
        children.add(child);
    }

    /**
     * @return the child removed, or null if it was not a child
     */
    public iNamedObject removeChild(iNamedObject child)
    {
        // Removes only the first match, found by equals.
        return children.remove(child) ? child : null;
    }

    public boolean hasChild(iNamedObject child)
    {
        return children.contains(child);
    }

    public int getNumChildren()
    {
        return children.size();
    }

    public iNamedObject getChild(int index)
    {
        // An index outside 0 to getNumChildren()-1 throws.
        return children.get(index);
    }

    public Iterator getChildrenIterator()
    {
        return children.iterator();
    }

    public List getChildrenList()
    {
        // Changes made through this list change the group.
        return children;
    }
}
