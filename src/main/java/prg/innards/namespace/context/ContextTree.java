package prg.innards.namespace.context;

import prg.innards.debug.Debug;

/**
 * Working memory as a tree of named contexts. begin(name) enters the named child of the current
 * context and end(name) leaves it. A value set in a context is seen from that context and its
 * descendants; a propagated value is set in the parent, where the current context's siblings see
 * it.
 */
public class ContextTree
{
    /**
     * All state is static: there is one current context for the whole program, shared by every
     * thread and by CTree.
     */
    protected static ContextTreeInternals.Bobj current = ContextTreeInternals.root;

    public static void begin(String contextName)
    {
        // The child is made if it does not exist, so entering a name again reaches the same
        // context with its values.
        current = current.child(contextName);
    }

    public static void end(String contextName)
    {
        Debug.doAssert(current.getName().equals(contextName), "ContextTree: ending <" + contextName + "> while in <" + current + ">");
        // The root has no parent, so end() at the root stays at the root.
        if (current.getParent() != null)
            current = current.getParent();
    }

    /**
     * @return the parent of the named context among the current one and its ancestors, or null
     */
    public static ContextTreeInternals.Bobj parentContext(String contextName)
    {
        // The search goes upward from the current context, so the nearest context with that name
        // wins.
        for (ContextTreeInternals.Bobj b = current; b != null; b = b.getParent())
            if (b.getName().equals(contextName))
                return b.getParent();
        return null;
    }

    public static void set(Object key, Object value)
    {
        current.set(key, value);
    }

    /**
     * Sets the value where the current context's siblings see it: in its parent.
     */
    public static void propagate(Object key, Object value)
    {
        (current.getParent() == null ? current : current.getParent()).set(key, value);
    }

    /**
     * Sets the value in the named child of the current context, without entering it.
     */
    public static void setIn(String subcontext, Object key, Object value)
    {
        // The child is made if need be, so the value is already there when the child is entered
        // later.
        current.child(subcontext).set(key, value);
    }

    /**
     * @return the value in the current context or the nearest ancestor that has one, or null
     */
    public static Object get(Object key)
    {
        // A value set lower down hides the same key in the ancestors.
        return current.find(key);
    }

    /**
     * @return the number found as get(key) does, or 0 when there is none
     */
    public static float getFloat(Object key)
    {
        Number n = (Number) get(key);
        // A missing value gives 0 here, unlike WritableDataRecord.getFloat, which gives NaN; a
        // value that is not a Number throws ClassCastException.
        return n == null ? 0 : n.floatValue();
    }

    /**
     * @return the root context, where values are seen from every context
     */
    public static ContextTreeInternals.Bobj getRoot()
    {
        return ContextTreeInternals.root;
    }
}
