/*
 * Stand-in for JOGL 1.1.1's com.sun.opengl.impl.GLContextImpl (the OpenGL renderer cannot run
 * here): the state of one context, kept by GLImpl's calls. It draws nothing; it hands out names,
 * keeps the modelview and projection matrix stacks and the viewport, the pixels last given to each
 * texture and the data last given to each buffer, and counts the calls made.
 */
package com.sun.opengl.impl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

public class GLContextImpl extends GLContext
{
    int matrixMode = GL.GL_MODELVIEW;
    final Deque<double[]> modelview = new ArrayDeque<double[]>(), projection = new ArrayDeque<double[]>();
    final int[] viewport = new int[4];
    /**
     * One counter names textures, buffers, programs and vertex arrays alike, so names never repeat
     * across kinds; OpenGL gives each kind its own names.
     */
    int nextName = 1;
    final Map<Integer, Integer> bound = new HashMap<Integer, Integer>();
    final Map<Integer, Buffer> textureImages = new HashMap<Integer, Buffer>();
    final Map<Integer, Buffer> bufferData = new HashMap<Integer, Buffer>();
    final Map<String, Integer> calls = new HashMap<String, Integer>();

    public GLContextImpl()
    {
        modelview.push(identity());
        projection.push(identity());
    }

    /**
     * @return how many times the named GL call was made in this context
     */
    public synchronized int getCallCount(String glCall)
    {
        return calls.getOrDefault(glCall, 0);
    }

    /**
     * @return a copy of the pixels last given to the texture of that name, or null
     */
    public synchronized Buffer getTextureImage(int texture)
    {
        return textureImages.get(texture);
    }

    /**
     * @return a copy of the data last given to the buffer object of that name, or null
     */
    public synchronized Buffer getBufferData(int buffer)
    {
        return bufferData.get(buffer);
    }

    synchronized void called(String glCall)
    {
        calls.merge(glCall, 1, Integer::sum);
    }

    Deque<double[]> stack()
    {
        return matrixMode == GL.GL_PROJECTION ? projection : modelview;
    }

    /**
     * Multiplies the current matrix by m (both column-major) on the right.
     */
    public void multMatrix(double[] m)
    {
        double[] c = stack().pop(), r = new double[16];
        for (int col = 0; col < 4; col++)
            for (int row = 0; row < 4; row++)
                for (int k = 0; k < 4; k++)
                    r[col * 4 + row] += c[k * 4 + row] * m[col * 4 + k];
        stack().push(r);
    }

    static double[] identity()
    {
        return new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    }

    /**
     * @return a copy of the buffer's contents from its position to its limit
     */
    static Buffer copy(Buffer b)
    {
        if (b == null)
            return null;
        if (b instanceof ByteBuffer)
            return ByteBuffer.allocate(b.remaining()).put(((ByteBuffer) b).duplicate()).flip();
        if (b instanceof IntBuffer)
            return IntBuffer.allocate(b.remaining()).put(((IntBuffer) b).duplicate()).flip();
        if (b instanceof FloatBuffer)
            return FloatBuffer.allocate(b.remaining()).put(((FloatBuffer) b).duplicate()).flip();
        if (b instanceof ShortBuffer)
            return ShortBuffer.allocate(b.remaining()).put(((ShortBuffer) b).duplicate()).flip();
        return DoubleBuffer.allocate(b.remaining()).put(((DoubleBuffer) b).duplicate()).flip();
    }
}
