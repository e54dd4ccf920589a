package prg.innards.namespace.rhizome;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;

/**
 * A named group whose links to its children and parents are kept in a topological view, so one
 * node can have several parents and one set of nodes can be linked in several views. The view is
 * getDefaultMutableView(); a group that has none uses a view shared by all such groups.
 */
public abstract class VirtualizedNamedGroup extends NamedObject implements iNamedGroup
{
    private static final long serialVersionUID = 1L;

    /**
     * Static, so every group with no view of its own shares these links, across all instances.
     */
    protected static final BasicWeightedTopologicalView sharedView = new BasicWeightedTopologicalView("shared view");

    public VirtualizedNamedGroup(String name)
    {
        super(name);
    }

    public VirtualizedNamedGroup(Key key)
    {
        super(key);
    }

    /**
     * @return the view this group's links are kept in, or null for the shared one
     */
    public abstract iTopologicalView.Mutable getDefaultMutableView();

    protected iTopologicalView.Mutable view()
    {
        iTopologicalView.Mutable v = getDefaultMutableView();
        // The view is looked up on every call, so a group whose getDefaultMutableView answer
        // changes then reads and writes other links.
        return v == null ? sharedView : v;
    }

    public void addChild(iNamedObject child)
    {
        // The group itself is the parent in the view.
        view().addChild(this, child);
    }

    /**
     * @return the child removed, or null if it was not a child
     */
    public iNamedObject removeChild(iNamedObject child)
    {
        // A child that was not linked yields null, and nothing is changed.
        return view().removeChild(this, child) ? child : null;
    }

    public boolean hasChild(iNamedObject child)
    {
        return view().getChildren(this).contains(child);
    }

    public int getNumChildren()
    {
        return view().getChildren(this).size();
    }

    public iNamedObject getChild(int index)
    {
        // The index follows link order; an index out of range throws IndexOutOfBoundsException.
        return (iNamedObject) view().getChildren(this).get(index);
    }

    /**
     * Iterates over a copy, so the links may change meanwhile.
     */
    public Iterator getChildrenIterator()
    {
        return getChildrenList().iterator();
    }

    public List getChildrenList()
    {
        // A snapshot: later link changes do not show in it, and changing the list does not change
        // the links.
        return new ArrayList(view().getChildren(this));
    }

    public List getParentList()
    {
        // A snapshot, just as getChildrenList() is.
        return new ArrayList(view().getParents(this));
    }
}
