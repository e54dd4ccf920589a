/*
 * Launches a GLController on the Swing event thread and checks drawing per launcher tick,
 * deprojection of mouse points onto a plane, forwarding of input events to registered delegates,
 * and that a hidden window is not drawn. Frames are counted as glClear calls, and any work that
 * needs one consistent view size runs in a single invokeAndWait block.
 */
package prg.innards.graphics.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.opengl.impl.GLContextImpl;

import prg.innards.appcore.Launcher;
import prg.innards.input.device.iKeyboardEventDelegate;
import prg.innards.input.device.iMouseEventDelegate;
import prg.innards.input.device.iMouseEventDispatcher;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.SwingWindow;

public class GLControllerTest
{
    /**
     * The frames that ticks of the launcher draw: run on the event thread, as the launcher runs
     * them, so no repaint of the canvas is counted with them.
     */
    static int framesDrawnBy(GLContextImpl gl, int ticks) throws Exception
    {
        // A one-element array lets the lambda hand its count back out. glClear calls are read
        // before and after the ticks, and the difference is returned.
        int[] clears = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            clears[0] = gl.getCallCount("glClear");
            for (int i = 0; i < ticks; i++)
                Launcher.getLauncher().update();
            clears[0] = gl.getCallCount("glClear") - clears[0];
        });
        return clears[0];
    }

    @Test
    public void drawsEachTickForwardsEventsAndDeprojects() throws Exception
    {
        GLController c = new GLController();
        SwingUtilities.invokeAndWait(c::launch);
        TrivialGLContext context = (TrivialGLContext) c.getContext();
        GLContextImpl gl = (GLContextImpl) context.getView().getContext();
        SwingWindow window = (SwingWindow) context.getWindow();
        assertTrue(window.isVisible());
        assertEquals("R1D1 GL Window", window.getTitle());

        assertEquals("the default scene clears each frame", 2, framesDrawnBy(gl, 2));

        // The window lays the view out on the event thread; until then its height may be 0.
        for (int i = 0; i < 500 && context.getView().getHeight() == 0; i++)
            Thread.sleep(10);
        // A frame and the deprojections are made together on the event thread, so the view's size
        // cannot change between them.
        Dimension size = new Dimension();
        Vec3[] p = new Vec3[2];
        SwingUtilities.invokeAndWait(() -> {
            Launcher.getLauncher().update();
            size.setSize(context.getView().getSize());
            // A point three quarters of the way across and half way down lies midway between the
            // centre and the right edge. The plane {0, 0, 1, 0} is checked as z = 0 below.
            p[0] = c.deprojectToGroundPlane(new MouseEvent(context.getView(), MouseEvent.MOUSE_PRESSED, 0, 0, size.width * 3 / 4, size.height / 2, 1, false),
                    new double[] { 0, 0, 1, 0 });
            // The second deprojection comes after another update that follows this camera change,
            // and it passes no plane.
            c.getCamera().setCamera(new Vec3(0f, 10f, 10f), new Vec3(0f, 0f, 0f), new Vec3(0f, 1f, 0f));
            Launcher.getLauncher().update();
            p[1] = c.deprojectToGroundPlane(new MouseEvent(context.getView(), MouseEvent.MOUSE_PRESSED, 0, 0, size.width / 2, size.height / 2, 1, false));
        });
        // The expected x is half of the half-width visible at distance 10 with a 45° vertical
        // field, scaled by the aspect ratio. For a 400 × 300 view that is 0.5 × 4.142 × 4 / 3 ≈
        // 2.761.
        double halfHeight = 10 * Math.tan(Math.toRadians(22.5));
        assertEquals(0.5 * halfHeight * size.width / size.height, p[0].x(), 1e-2);
        assertEquals(0, p[0].y(), 1e-2);
        assertEquals(0, p[0].z(), 1e-4);
        assertEquals("the ground under the middle of the view is where the camera looks", 0, p[1].distanceFrom(new Vec3()), 0.05);
        MouseEvent click = new MouseEvent(context.getView(), MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);

        final List<Object> seen = new ArrayList<Object>();
        c.registerMouseEventDelegate(new iMouseEventDelegate()
        {
            public void handleMouseEvent(MouseEvent event, iMouseEventDispatcher from)
            {
                // Only the synthetic click is recorded, so any other mouse events the view gets do
                // not change the count.
                if (event == click)
                    seen.add(from);
            }
        });
        iKeyboardEventDelegate keys = event -> seen.add(event.getKeyChar());
        c.registerKeyboardEventDelegate(keys);
        context.getView().dispatchEvent(click);
        context.getView().dispatchEvent(new KeyEvent(context.getView(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
        // 'y' is dispatched after deregistration and must not appear, which leaves two entries.
        c.deregisterKeyboardEventDelegate(keys);
        context.getView().dispatchEvent(new KeyEvent(context.getView(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'y'));
        assertEquals(2, seen.size());
        assertSame(c, seen.get(0));
        assertEquals('x', seen.get(1));

        window.close();
        // The empty invokeAndWait waits until the event thread has handled everything queued
        // before it, including the close.
        SwingUtilities.invokeAndWait(() -> {});
        assertFalse(c.isWindowVisible());
        assertEquals("a closed window is not drawn", 0, framesDrawnBy(gl, 1));
        window.setVisible(true);
        SwingUtilities.invokeAndWait(() -> {});
        // Once the window is shown again, one tick draws one frame.
        assertEquals(1, framesDrawnBy(gl, 1));
    }
}
