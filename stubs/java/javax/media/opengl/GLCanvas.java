/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLCanvas (the OpenGL renderer cannot run here): an
 * AWT Canvas that draws nothing. Displaying or painting it makes its context current and runs its
 * listeners: init the first time, reshape when its size has changed, then display.
 */
package javax.media.opengl;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.opengl.impl.GLContextImpl;

public class GLCanvas extends Canvas implements GLAutoDrawable
{
    private final GLContextImpl context = new GLContextImpl();
    private final List<GLEventListener> listeners = new CopyOnWriteArrayList<GLEventListener>();
    private boolean initialized;
    private Dimension shapedTo;

    public GLContext getContext()
    {
        return context;
    }

    public void addGLEventListener(GLEventListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void display()
    {
        context.makeCurrent();
        try
        {
            if (!initialized)
                for (GLEventListener l : listeners)
                    l.init(this);
            initialized = true;
            if (!getSize().equals(shapedTo))
            {
                shapedTo = getSize();
                for (GLEventListener l : listeners)
                    l.reshape(this, 0, 0, shapedTo.width, shapedTo.height);
            }
            for (GLEventListener l : listeners)
                l.display(this);
        }
        finally
        {
            context.release();
        }
    }

    public void paint(Graphics g)
    {
        display();
    }

    public void update(Graphics g)
    {
        paint(g);
    }
}
