/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLAutoDrawable (the OpenGL renderer cannot run
 * here): something with a context that calls its listeners when displayed.
 */
package javax.media.opengl;

public interface GLAutoDrawable
{
    GLContext getContext();

    void addGLEventListener(GLEventListener listener);

    void display();
}
