/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLContext (the OpenGL renderer cannot run here):
 * a context is made current on the calling thread, and releasing it restores the one that was
 * current before.
 */
package javax.media.opengl;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class GLContext
{
    public static final int CONTEXT_CURRENT = 1;

    private static final ThreadLocal<Deque<GLContext>> current = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * @return the context current on this thread, or null
     */
    public static GLContext getCurrent()
    {
        return current.get().peek();
    }

    /**
     * Never CONTEXT_CURRENT_NEW, which JOGL returns on first use.
     */
    public int makeCurrent()
    {
        current.get().push(this);
        return CONTEXT_CURRENT;
    }

    public void release()
    {
        if (current.get().peek() == this)
            current.get().pop();
    }
}
