/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLDrawableFactory (the OpenGL renderer cannot run
 * here).
 */
package javax.media.opengl;

import com.sun.opengl.impl.GLContextImpl;

public class GLDrawableFactory
{
    private static final GLDrawableFactory factory = new GLDrawableFactory();

    public static GLDrawableFactory getFactory()
    {
        return factory;
    }

    /**
     * A fresh context, not JOGL's wrapper of the current one.
     */
    public GLContext createExternalGLContext()
    {
        return new GLContextImpl();
    }
}
