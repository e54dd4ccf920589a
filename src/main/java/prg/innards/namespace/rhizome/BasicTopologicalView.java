/*
 * Keeps a directed graph as two maps kept in step. One maps each parent to its children and the
 * other maps each child to its parents. addChild writes to both maps and removeChild removes from
 * both. Objects are matched by identity everywhere, never by equals.
 */
package prg.innards.namespace.rhizome;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Links kept in maps from each object, by identity, to its children and to its parents.
 */
public class BasicTopologicalView implements iTopologicalView.Mutable, Serializable
{
    private static final long serialVersionUID = 1L;

    protected String name;
    /**
     * Because the map uses identity, two distinct objects that are equal by equals are treated as
     * separate nodes.
     */
    protected Map<Object, List<Object>> children = new IdentityHashMap<Object, List<Object>>();
    protected Map<Object, List<Object>> parents = new IdentityHashMap<Object, List<Object>>();

    public BasicTopologicalView(String name)
    {
        this.name = name;
    }

    public List getChildren(Object parent)
    {
        // Returns a read-only wrapper over the live list, so it shows later links. An object with
        // no children gets an empty list.
        return Collections.unmodifiableList(children.getOrDefault(parent, Collections.emptyList()));
    }

    public List getParents(Object child)
    {
        return Collections.unmodifiableList(parents.getOrDefault(child, Collections.emptyList()));
    }

    public void addChild(Object parent, Object child)
    {
        List<Object> c = children.computeIfAbsent(parent, p -> new ArrayList<Object>());
        // The duplicate check uses ==, so linking the same pair twice leaves only one link and
        // records the parent only once.
        for (Object o : c)
            if (o == child)
                return;
        c.add(child);
        // The parent is recorded only when the link is new, which keeps each parents list matching
        // the children lists.
        parents.computeIfAbsent(child, p -> new ArrayList<Object>()).add(parent);
    }

    public boolean removeChild(Object parent, Object child)
    {
        // The non-short-circuit & makes both maps get cleaned even when the first removal finds
        // nothing. The result is true only if both lists held the link.
        return removeIdentical(children.get(parent), child) & removeIdentical(parents.get(child), parent);
    }

    protected static boolean removeIdentical(List<Object> list, Object o)
    {
        if (list != null)
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) == o)
                {
                    // The element is removed by its index, so the first identical entry goes and
                    // entries that are merely equal by equals stay.
                    list.remove(i);
                    return true;
                }
        return false;
    }

    public String toString()
    {
        return name;
    }
}
