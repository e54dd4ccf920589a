package prg.innards.graphics.basic;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The GL names of objects, kept per GL context: each context has its own table from an object
 * (a texture, a mesh, a buffer key) to its GL name, and its own set of objects whose GL state is
 * valid there.
 */
public class BasicContextIDManager
{
    public static final int ID_NOT_FOUND = -1;

    /**
     * Identity maps, so two distinct objects that are equal still keep separate GL names.
     */
    protected static Map<Object, Map<Object, Integer>> idsByContext = new IdentityHashMap<Object, Map<Object, Integer>>();
    protected static Map<Object, Set<Object>> validByContext = new IdentityHashMap<Object, Set<Object>>();
    /**
     * Until setCurrentContextFor is called, the class object serves as the context key.
     */
    protected static Object currentContext = BasicContextIDManager.class;

    /**
     * Makes the context's tables the current ones.
     */
    public static synchronized void setCurrentContextFor(Object context)
    {
        currentContext = context;
    }

    protected static Map<Object, Integer> ids()
    {
        // A context's table is made the first time that context is current and asked for.
        return idsByContext.computeIfAbsent(currentContext, c -> new IdentityHashMap<Object, Integer>());
    }

    protected static Set<Object> valid()
    {
        return validByContext.computeIfAbsent(currentContext, c -> Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    }

    /**
     * @return the object's GL name in the current context, or ID_NOT_FOUND
     */
    public static synchronized int getId(Object key)
    {
        Integer id = ids().get(key);
        // A null entry means the key was never put in this context, or was removed.
        return id == null ? ID_NOT_FOUND : id;
    }

    public static synchronized void putId(Object key, int id)
    {
        ids().put(key, id);
    }

    public static synchronized boolean isValid(Object key)
    {
        return valid().contains(key);
    }

    public static synchronized void markAsValidInThisContext(Object key)
    {
        valid().add(key);
    }

    /**
     * Forgets the object's GL name and validity in every context, until a putId.
     */
    public static synchronized void markAsInvalidInAllContexts(Object key)
    {
        // Only the recorded names and validity are dropped; no GL object is deleted here.
        for (Map<Object, Integer> ids : idsByContext.values())
            ids.remove(key);
        for (Set<Object> valid : validByContext.values())
            valid.remove(key);
    }
}
