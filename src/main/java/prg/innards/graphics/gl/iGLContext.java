package prg.innards.graphics.gl;

import java.awt.Dimension;

/**
 * A GL drawing surface, and the handlers it calls.
 */
public interface iGLContext
{
    /**
     * Draws a frame now.
     */
    public void display();

    public interface iHandlesDrawRequest
    {
        /**
         * Called on each display of the surface, with its GL context current.
         */
        public void draw();
    }

    public interface iHandlesFrameChange
    {
        /**
         * size is the surface's new width and height.
         */
        public void frameChanged(Dimension size);
    }

    public interface iHandlesWindowClose
    {
        /**
         * The window is passed as an Object.
         */
        public void windowClosed(Object window);
    }

    public interface iHandlesWindowExpose
    {
        public void windowExposed(Object window);
    }
}
