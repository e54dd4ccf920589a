package prg.innards.namespace.context;

import java.util.HashMap;
import java.util.Map;

/**
 * The nodes of the context tree.
 */
public class ContextTreeInternals
{
    /**
     * A context: a named node holding values by key, with named child contexts.
     */
    public static class Bobj
    {
        protected final String name;
        protected final Bobj parent;
        /**
         * Children are kept by name, so there is at most one child per name.
         */
        protected final Map<String, Bobj> children = new HashMap<String, Bobj>();
        protected final Map<Object, Object> values = new HashMap<Object, Object>();

        Bobj(String name, Bobj parent)
        {
            this.name = name;
            this.parent = parent;
        }

        public String getName()
        {
            return name;
        }

        public Bobj getParent()
        {
            return parent;
        }

        /**
         * @return the named child context, made if there is none
         */
        public Bobj child(String childName)
        {
            // The child is stored on first use, so later calls return the same node and its
            // values.
            return children.computeIfAbsent(childName, n -> new Bobj(n, this));
        }

        public void set(Object key, Object value)
        {
            values.put(key, value);
        }

        /**
         * @return the value here, else in the nearest ancestor that has one, else null
         */
        public Object find(Object key)
        {
            // containsKey is used rather than a null check, so a key set to null here stops the
            // search and hides the ancestors' values.
            for (Bobj b = this; b != null; b = b.parent)
                if (b.values.containsKey(key))
                    return b.values.get(key);
            return null;
        }

        public String toString()
        {
            // This prints the path of names from the root, joined by "/".
            return parent == null ? name : parent + "/" + name;
        }
    }

    /**
     * Package-private and single: every context is a descendant of this one root.
     */
    static final Bobj root = new Bobj("", null);
}
