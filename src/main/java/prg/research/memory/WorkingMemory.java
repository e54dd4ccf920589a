/*
 * Lets callers name a ContextTree context with a Key instead of a string: each static method
 * converts the Key with toString() and forwards to the same-named ContextTree method, so a Key and
 * its string form address the same context.
 */
package prg.research.memory;

import prg.innards.Key;
import prg.innards.namespace.context.ContextTree;
import prg.innards.namespace.context.ContextTreeInternals;

/**
 * ContextTree access keyed by Key objects instead of strings.
 */
public class WorkingMemory extends ContextTree
{
    /**
     * A null Key throws NullPointerException here before ContextTree is reached, as in every
     * method below.
     */
    public static void begin(Key k)
    {
        ContextTree.begin(k.toString());
    }

    public static void end(Key k)
    {
        ContextTree.end(k.toString());
    }

    /**
     * Returns what ContextTree reports as the parent of the context named by the Key's string.
     */
    public static ContextTreeInternals.Bobj parentContext(Key context)
    {
        return ContextTree.parentContext(context.toString());
    }

    public static void setIn(Key subcontext, Object key, Object value)
    {
        ContextTree.setIn(subcontext.toString(), key, value);
    }

    public static void setIn(Key subcontext, Object key, float value)
    {
        ContextTree.setIn(subcontext.toString(), key, value);
    }

    public static void setIn(Key subcontext, Object key, int value)
    {
        ContextTree.setIn(subcontext.toString(), key, value);
    }
}
