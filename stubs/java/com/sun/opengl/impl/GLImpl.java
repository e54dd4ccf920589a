/*
 * Stand-in for JOGL 1.1.1's com.sun.opengl.impl.GLImpl (the OpenGL renderer cannot run here): the
 * OpenGL calls this project makes, with JOGL's signatures. They draw nothing; each keeps its
 * context's state (see GLContextImpl) and is counted there. glGetError reports no error.
 */
package com.sun.opengl.impl;

import java.nio.Buffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * Issues no native calls and draws nothing; each call is only counted in the context and applied
 * to its Java state. Name-generating calls are counted once for each name they make, not once per
 * call. Textures, buffers, vertex arrays and programs all take their names from a single shared
 * counter.
 */
public class GLImpl implements GL
{
    private final GLContextImpl context;

    public GLImpl(GLContextImpl context)
    {
        this.context = context;
    }

    public GLContext getContext()
    {
        return context;
    }

    private int newName(String call)
    {
        context.called(call);
        return context.nextName++;
    }

    /**
     * Always reports no error, whatever came before.
     */
    public int glGetError() { context.called("glGetError"); return GL_NO_ERROR; }

    public void glGenTextures(int n, IntBuffer textures)
    {
        for (int i = 0; i < n; i++)
            textures.put(textures.position() + i, newName("glGenTextures"));
    }

    public void glBindTexture(int target, int texture) { context.called("glBindTexture"); context.bound.put(target, texture); }

    public void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer pixels)
    {
        context.called("glTexImage2D");
        // Keeps only a copy of the pixels, under the texture bound to target. Level, sizes and
        // formats are ignored.
        context.textureImages.put(context.bound.get(target), GLContextImpl.copy(pixels));
    }

    public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, Buffer pixels)
    {
        context.called("glTexSubImage2D");
        context.textureImages.put(context.bound.get(target), GLContextImpl.copy(pixels));
    }

    public void glPixelStorei(int pname, int param) { context.called("glPixelStorei"); }
    public void glTexParameteri(int target, int pname, int param) { context.called("glTexParameteri"); }
    public void glTexEnvi(int target, int pname, int param) { context.called("glTexEnvi"); }
    public void glEnable(int cap) { context.called("glEnable"); }
    public void glDisable(int cap) { context.called("glDisable"); }
    public void glBlendFunc(int sfactor, int dfactor) { context.called("glBlendFunc"); }
    public void glClearColor(float red, float green, float blue, float alpha) { context.called("glClearColor"); }
    public void glClear(int mask) { context.called("glClear"); }
    public void glLoadName(int name) { context.called("glLoadName"); }
    public void glLineWidth(float width) { context.called("glLineWidth"); }

    public void glMatrixMode(int mode) { context.called("glMatrixMode"); context.matrixMode = mode; }
    public void glLoadIdentity() { context.called("glLoadIdentity"); context.stack().pop(); context.stack().push(GLContextImpl.identity()); }
    public void glPushMatrix() { context.called("glPushMatrix"); context.stack().push(context.stack().peek().clone()); }
    public void glPopMatrix() { context.called("glPopMatrix"); context.stack().pop(); }

    public void glMultMatrixf(FloatBuffer m)
    {
        context.called("glMultMatrixf");
        double[] d = new double[16];
        for (int i = 0; i < 16; i++)
            d[i] = m.get(m.position() + i);
        context.multMatrix(d);
    }

    public void glOrtho(double left, double right, double bottom, double top, double near, double far)
    {
        context.called("glOrtho");
        context.multMatrix(new double[] { 2 / (right - left), 0, 0, 0, 0, 2 / (top - bottom), 0, 0, 0, 0, -2 / (far - near), 0,
                -(right + left) / (right - left), -(top + bottom) / (top - bottom), -(far + near) / (far - near), 1 });
    }

    public void glViewport(int x, int y, int width, int height)
    {
        context.called("glViewport");
        context.viewport[0] = x;
        context.viewport[1] = y;
        context.viewport[2] = width;
        context.viewport[3] = height;
    }

    public void glGetDoublev(int pname, DoubleBuffer params)
    {
        context.called("glGetDoublev");
        if (pname == GL_VIEWPORT)
            for (int i = 0; i < 4; i++)
                params.put(params.position() + i, context.viewport[i]);
        else
        {
            // Only the viewport and the projection matrix are looked up by name; any other pname
            // gives the top of the modelview stack.
            double[] m = (pname == GL_PROJECTION_MATRIX ? context.projection : context.modelview).peek();
            for (int i = 0; i < 16; i++)
                params.put(params.position() + i, m[i]);
        }
    }

    public void glGenBuffersARB(int n, int[] buffers, int offset)
    {
        for (int i = 0; i < n; i++)
            buffers[offset + i] = newName("glGenBuffersARB");
    }

    public void glDeleteBuffersARB(int n, int[] buffers, int offset)
    {
        context.called("glDeleteBuffersARB");
        for (int i = 0; i < n; i++)
            context.bufferData.remove(buffers[offset + i]);
    }

    public void glBindBufferARB(int target, int buffer) { context.called("glBindBufferARB"); context.bound.put(target, buffer); }

    public void glBufferDataARB(int target, int size, Buffer data, int usage)
    {
        context.called("glBufferDataARB");
        context.bufferData.put(context.bound.get(target), GLContextImpl.copy(data));
    }

    public void glGenVertexArraysAPPLE(int n, IntBuffer arrays)
    {
        for (int i = 0; i < n; i++)
            arrays.put(arrays.position() + i, newName("glGenVertexArraysAPPLE"));
    }

    public void glBindVertexArrayAPPLE(int array) { context.called("glBindVertexArrayAPPLE"); }
    public void glEnableClientState(int cap) { context.called("glEnableClientState"); }
    public void glDisableClientState(int cap) { context.called("glDisableClientState"); }
    public void glVertexPointer(int size, int type, int stride, Buffer pointer) { context.called("glVertexPointer"); }
    public void glVertexPointer(int size, int type, int stride, long offset) { context.called("glVertexPointer"); }
    public void glVertexAttribPointerARB(int index, int size, int type, boolean normalized, int stride, Buffer pointer) { context.called("glVertexAttribPointerARB"); }
    public void glVertexAttribPointerARB(int index, int size, int type, boolean normalized, int stride, long offset) { context.called("glVertexAttribPointerARB"); }
    public void glEnableVertexAttribArrayARB(int index) { context.called("glEnableVertexAttribArrayARB"); }
    public void glDisableVertexAttribArrayARB(int index) { context.called("glDisableVertexAttribArrayARB"); }
    public void glElementPointerAPPLE(int type, Buffer pointer) { context.called("glElementPointerAPPLE"); }
    public void glDrawElements(int mode, int count, int type, long offset) { context.called("glDrawElements"); }
    public void glDrawElements(int mode, int count, int type, Buffer indices) { context.called("glDrawElements"); }
    public void glDrawElementArrayAPPLE(int mode, int first, int count) { context.called("glDrawElementArrayAPPLE"); }

    public void glGenProgramsARB(int n, IntBuffer programs)
    {
        for (int i = 0; i < n; i++)
            programs.put(programs.position() + i, newName("glGenProgramsARB"));
    }

    public void glBindProgramARB(int target, int program) { context.called("glBindProgramARB"); context.bound.put(target, program); }
    public void glProgramStringARB(int target, int format, int len, String string) { context.called("glProgramStringARB"); }
    public void glProgramLocalParameter4fARB(int target, int index, float x, float y, float z, float w) { context.called("glProgramLocalParameter4fARB"); }
}
