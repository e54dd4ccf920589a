package prg.innards.namespace.rhizome;

import java.util.List;

/**
 * A set of parent-to-child links between objects; one object may have several parents.
 */
public interface iTopologicalView
{
    /**
     * @return the children of parent, in the order they were linked
     */
    public List getChildren(Object parent);

    /**
     * @return the parents of child, in the order they were linked
     */
    public List getParents(Object child);

    /**
     * Each link is seen from both ends: in getChildren of the parent and in getParents of the
     * child.
     */
    public interface Mutable extends iTopologicalView
    {
        /**
         * Links child under parent; a link that is there already is kept as it is.
         */
        public void addChild(Object parent, Object child);

        /**
         * @return whether there was such a link
         */
        public boolean removeChild(Object parent, Object child);
    }
}
