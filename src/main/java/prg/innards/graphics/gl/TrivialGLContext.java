package prg.innards.graphics.gl;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;
import javax.swing.SwingUtilities;

/**
 * A GL context on a GLCanvas: each display of the canvas calls the draw handler, a change of its
 * size the frame-change handler. The window the canvas is first added to is its window; its
 * closing (or hiding) and exposing are passed to the handlers while the canvas is still in it.
 */
public class TrivialGLContext implements iGLContext
{
    protected GLCanvas view = new GLCanvas();
    protected Frame window;
    protected iHandlesDrawRequest drawHandler;
    protected iHandlesFrameChange frameHandler;
    protected iHandlesWindowClose closeHandler;
    protected iHandlesWindowExpose exposeHandler;

    public TrivialGLContext(iHandlesDrawRequest drawHandler)
    {
        this.drawHandler = drawHandler;
        // The draw handler is read on each display, so one set later through handlesDrawRequest is
        // used; null skips drawing.
        view.addGLEventListener(new GLEventListener()
        {
            public void init(GLAutoDrawable drawable)
            {
            }

            public void display(GLAutoDrawable drawable)
            {
                if (TrivialGLContext.this.drawHandler != null)
                    TrivialGLContext.this.drawHandler.draw();
            }

            public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
            {
                // Only the new size is passed on; x and y are dropped.
                if (frameHandler != null)
                    frameHandler.frameChanged(new Dimension(width, height));
            }

            public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged)
            {
            }
        });
        // The canvas attaches to a window only once: the first time its parent changes while its
        // window ancestor is a Frame. Later moves never re-attach it.
        view.addHierarchyListener(e -> {
            Window w = SwingUtilities.getWindowAncestor(view);
            if (window == null && (e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 && w instanceof Frame)
                attachTo((Frame) w);
        });
    }

    protected void attachTo(Frame w)
    {
        window = w;
        // Closing, closed and iconified all count as closed; opened and deiconified count as
        // exposed.
        w.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e) { closed(); }
            public void windowClosed(WindowEvent e) { closed(); }
            public void windowIconified(WindowEvent e) { closed(); }
            public void windowOpened(WindowEvent e) { exposed(); }
            public void windowDeiconified(WindowEvent e) { exposed(); }
        });
        w.addComponentListener(new ComponentAdapter()
        {
            // Hiding and showing the frame map to closed and exposed as well, so one change may
            // fire a handler twice.
            public void componentHidden(ComponentEvent e) { closed(); }
            public void componentShown(ComponentEvent e) { exposed(); }
        });
    }

    protected boolean inWindow()
    {
        // The canvas may have moved to another window since it attached; events from the first
        // window are then ignored.
        return SwingUtilities.getWindowAncestor(view) == window;
    }

    protected void closed()
    {
        if (closeHandler != null && inWindow())
            closeHandler.windowClosed(window);
    }

    protected void exposed()
    {
        if (exposeHandler != null && inWindow())
            exposeHandler.windowExposed(window);
    }

    public TrivialGLContext handlesDrawRequest(iHandlesDrawRequest handler)
    {
        drawHandler = handler;
        return this;
    }

    public TrivialGLContext handlesFrameChange(iHandlesFrameChange handler)
    {
        frameHandler = handler;
        return this;
    }

    public TrivialGLContext handlesWindowClose(iHandlesWindowClose handler)
    {
        closeHandler = handler;
        return this;
    }

    public TrivialGLContext handlesWindowExpose(iHandlesWindowExpose handler)
    {
        exposeHandler = handler;
        return this;
    }

    public GLCanvas getView()
    {
        return view;
    }

    /**
     * @return the window the view was first added to, or null
     */
    public Frame getWindow()
    {
        return window;
    }

    public void show()
    {
        // Needs the view added to a Frame first; window is null until then.
        window.setVisible(true);
        window.toFront();
    }

    public void showFullMainScrren()
    {
        // Full screen goes on the default screen device.
        GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow(window);
        window.setVisible(true);
    }

    public void display()
    {
        view.display();
    }

    /**
     * The canvas shows each frame itself; there is nothing to flush.
     */
    public void flushBuffer()
    {
    }

    /**
     * Makes the view's GL context current on this thread, outside a display, until unlockFocus.
     */
    public void lockFocus()
    {
        // Call this and unlockFocus on the same thread, in pairs.
        view.getContext().makeCurrent();
    }

    public void unlockFocus()
    {
        view.getContext().release();
    }
}
