package prg.innards.namespace;

import prg.innards.iNamedObject;

/**
 * Finds a node by name in a tree of named objects.
 */
public class FindByName extends BaseTraversalAction
{
    protected String name;
    protected iNamedObject found;

    /**
     * Searches go through findFirst, which makes a new instance each time.
     */
    protected FindByName(String name)
    {
        this.name = name;
    }

    protected boolean actionImplementation(iNamedObject node)
    {
        // A node whose getName() returns null throws NullPointerException here; a null name
        // argument matches nothing.
        if (node.getName().equals(name))
            found = node;
        return found == null;
    }

    /**
     * @return the first node, depth first from root, with that name, or null
     */
    public static iNamedObject findFirst(String name, iNamedObject root)
    {
        FindByName f = new FindByName(name);
        f.applyAction(root);
        return f.found;
    }
}
