/*
 * A virtualized group whose default mutable view is the weighted one, so the inherited add, remove
 * and child queries go through it. Children can also be looked up by name, by scanning the
 * children in the order they were linked.
 */
package prg.innards.namespace.rhizome;

import prg.innards.Key;
import prg.innards.iNamedObject;

/**
 * A virtualized group kept in a weighted view.
 */
public abstract class WeightedVirtualizedNamedGroup extends VirtualizedNamedGroup
{
    private static final long serialVersionUID = 1L;

    public WeightedVirtualizedNamedGroup(String name)
    {
        super(name);
    }

    public WeightedVirtualizedNamedGroup(Key key)
    {
        super(key);
    }

    public abstract iWeightedTopologicalView getWeightedView();

    public abstract iWeightedTopologicalView.WeightedMutable getWeightedMutableView();

    public iTopologicalView.Mutable getDefaultMutableView()
    {
        // When this returns null, the inherited view() falls back to the shared weighted view.
        return getWeightedMutableView();
    }

    public boolean hasChild(String name)
    {
        return getChild(name) != null;
    }

    /**
     * @return the first child with that name, or null
     */
    public iNamedObject getChild(String name)
    {
        // Scans the children in link order and returns the first whose name equals the argument.
        // Each child is cast to iNamedObject.
        for (Object child : view().getChildren(this))
            if (((iNamedObject) child).getName().equals(name))
                return (iNamedObject) child;
        return null;
    }
}
