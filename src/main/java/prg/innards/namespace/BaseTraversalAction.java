package prg.innards.namespace;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;

/**
 * An action applied to a node and its descendants, depth first, each node once.
 */
public abstract class BaseTraversalAction
{
    /**
     * @return false to end the traversal here
     */
    protected abstract boolean actionImplementation(iNamedObject node);

    /**
     * Applies the action to root and its descendants; a null root is an empty tree.
     *
     * @return false if the action ended the traversal
     */
    public boolean applyAction(iNamedObject root)
    {
        // An identity set means a node reached through two parents, or through a cycle, is visited
        // only once, even if equals says two distinct nodes match.
        return root == null || visit(root, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    }

    protected boolean visit(iNamedObject node, Set<Object> visited)
    {
        // A node already seen returns true, so the traversal goes on past it.
        if (!visited.add(node))
            return true;
        if (!actionImplementation(node))
            return false;
        // Children are visited in iterator order, and a false from any descendant also stops the
        // siblings that remain.
        if (node instanceof iNamedGroup)
            for (Iterator i = ((iNamedGroup) node).getChildrenIterator(); i.hasNext();)
                if (!visit((iNamedObject) i.next(), visited))
                    return false;
        return true;
    }
}
