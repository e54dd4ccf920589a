package prg.innards.namespace;

import prg.innards.Key;
import prg.innards.iNamedObject;

/**
 * Finds a node by its Key in a tree of named objects.
 */
public class FindByKey extends BaseTraversalAction
{
    protected Key key;
    protected iNamedObject found;

    public FindByKey(Key key)
    {
        this.key = key;
    }

    protected boolean actionImplementation(iNamedObject node)
    {
        // Keys are compared by identity, so an equal but distinct Key does not match.
        if (node.getKey() == key)
            found = node;
        // Returning false once a node is found ends the traversal, so the first match wins.
        return found == null;
    }

    /**
     * @return the first node, depth first from root, with this key, or null
     */
    public iNamedObject findFirst(iNamedObject root)
    {
        // Resetting found lets one instance be used for several searches.
        found = null;
        applyAction(root);
        return found;
    }
}
