/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.glu.GLU (the OpenGL renderer cannot run here): the
 * GLU calls this project makes, computed in Java. gluLookAt multiplies the current context's
 * current matrix.
 */
package javax.media.opengl.glu;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GLContext;

import com.sun.opengl.impl.GLContextImpl;

/**
 * Computes these three GLU calls in plain Java instead of calling native GLU. gluLookAt multiplies
 * the matrix of the context current on the calling thread, so that context must be a
 * GLContextImpl.
 */
public class GLU
{
    public void gluLookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ, double upX, double upY, double upZ)
    {
        double[] f = normalize(centerX - eyeX, centerY - eyeY, centerZ - eyeZ);
        double[] s = normalize(cross(f, new double[] { upX, upY, upZ }));
        double[] u = cross(s, f);
        ((GLContextImpl) GLContext.getCurrent()).multMatrix(new double[] { s[0], u[0], -f[0], 0, s[1], u[1], -f[1], 0, s[2], u[2], -f[2], 0,
                -(s[0] * eyeX + s[1] * eyeY + s[2] * eyeZ), -(u[0] * eyeX + u[1] * eyeY + u[2] * eyeZ), f[0] * eyeX + f[1] * eyeY + f[2] * eyeZ, 1 });
    }

    public boolean gluProject(double objX, double objY, double objZ, DoubleBuffer model, DoubleBuffer proj, IntBuffer view, DoubleBuffer win)
    {
        double[] v = times(get(proj), times(get(model), new double[] { objX, objY, objZ, 1 }));
        if (v[3] == 0)
            return false;
        win.put(win.position(), view.get(view.position()) + view.get(view.position() + 2) * (v[0] / v[3] + 1) / 2);
        win.put(win.position() + 1, view.get(view.position() + 1) + view.get(view.position() + 3) * (v[1] / v[3] + 1) / 2);
        win.put(win.position() + 2, (v[2] / v[3] + 1) / 2);
        return true;
    }

    public boolean gluUnProject(double winX, double winY, double winZ, DoubleBuffer model, DoubleBuffer proj, IntBuffer view, DoubleBuffer obj)
    {
        double[] inverse = invert(multiply(get(proj), get(model)));
        if (inverse == null)
            return false;
        double[] v = times(inverse, new double[] { (winX - view.get(view.position())) / view.get(view.position() + 2) * 2 - 1,
                (winY - view.get(view.position() + 1)) / view.get(view.position() + 3) * 2 - 1, winZ * 2 - 1, 1 });
        if (v[3] == 0)
            return false;
        for (int i = 0; i < 3; i++)
            obj.put(obj.position() + i, v[i] / v[3]);
        return true;
    }

    private static double[] get(DoubleBuffer b)
    {
        double[] m = new double[16];
        for (int i = 0; i < 16; i++)
            m[i] = b.get(b.position() + i);
        return m;
    }

    private static double[] times(double[] m, double[] v)
    {
        double[] r = new double[4];
        for (int row = 0; row < 4; row++)
            for (int k = 0; k < 4; k++)
                r[row] += m[k * 4 + row] * v[k];
        return r;
    }

    private static double[] multiply(double[] a, double[] b)
    {
        double[] r = new double[16];
        for (int col = 0; col < 4; col++)
            System.arraycopy(times(a, new double[] { b[col * 4], b[col * 4 + 1], b[col * 4 + 2], b[col * 4 + 3] }), 0, r, col * 4, 4);
        return r;
    }

    /**
     * @return the inverse, by Gauss-Jordan elimination, or null when m is singular
     */
    private static double[] invert(double[] m)
    {
        double[][] a = new double[4][8];
        for (int row = 0; row < 4; row++)
        {
            for (int col = 0; col < 4; col++)
                a[row][col] = m[col * 4 + row];
            a[row][4 + row] = 1;
        }
        for (int col = 0; col < 4; col++)
        {
            int pivot = col;
            for (int row = col + 1; row < 4; row++)
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col]))
                    pivot = row;
            if (a[pivot][col] == 0)
                return null;
            double[] t = a[col];
            a[col] = a[pivot];
            a[pivot] = t;
            for (int k = 7; k >= col; k--)
                a[col][k] /= a[col][col];
            for (int row = 0; row < 4; row++)
                if (row != col)
                    for (int k = 7; k >= col; k--)
                        a[row][k] -= a[row][col] * a[col][k];
        }
        double[] r = new double[16];
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 4; col++)
                r[col * 4 + row] = a[row][4 + col];
        return r;
    }

    private static double[] cross(double[] a, double[] b)
    {
        return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
    }

    private static double[] normalize(double... v)
    {
        double l = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return new double[] { v[0] / l, v[1] / l, v[2] / l };
    }
}
