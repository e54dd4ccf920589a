package prg.innards.graphics.basic;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GL;
import prg.innards.graphics.gl.GLU;
import prg.innards.math.linalg.Vec3;

/**
 * A perspective camera (a 45 degree vertical field of view) at position, looking at lookAt, with
 * up above; it sets the viewport, the projection and the modelview in the pre-render pass.
 */
public class BasicCamera extends BasicUtilities.OnePassListElement
{
    /**
     * By default the camera is 10 units out on +z, looking at the origin with +y up.
     */
    protected Vec3 position = new Vec3(0f, 0f, 10f), lookAt = new Vec3(), up = new Vec3(0f, 1f, 0f);
    protected int[] viewport = new int[4];
    /**
     * fieldOfView is in degrees and is vertical; aspect is width over height.
     */
    protected float aspect = 1, fieldOfView = 45, near = 0.1f, far = 1000;
    protected GLU glu = new GLU();

    public BasicCamera()
    {
        super("camera", Base.pass_preRender, Base.pass_preRender);
    }

    public void setViewport(int x, int y, int width, int height)
    {
        viewport = new int[] { x, y, width, height };
    }

    public void setAspect(float aspect)
    {
        this.aspect = aspect;
    }

    public void setCamera(Vec3 position, Vec3 lookAt, Vec3 up)
    {
        this.position = position.copy();
        this.lookAt = lookAt.copy();
        this.up = up.copy();
    }

    public void performPass()
    {
        GL gl = GL.getCurrentGL();
        gl.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        gl.glMatrixMode(GL.GL_PROJECTION);
        // The projection is reset first, because glMultMatrixf multiplies and would otherwise
        // stack up frame after frame.
        gl.glLoadIdentity();
        // f is the cotangent of half the field of view. At 45°, tan(22.5°) ≈ 0.414, so f ≈ 2.414.
        float f = (float) (1 / Math.tan(Math.toRadians(fieldOfView) / 2));
        // The matrix is in column-major order, as in gluPerspective. With near 0.1 and far 1000,
        // the depth terms are about -1.0002 and -0.2. The -1 copies -z into w.
        gl.glMultMatrixf(FloatBuffer.wrap(new float[] { f / aspect, 0, 0, 0, 0, f, 0, 0, 0, 0, (far + near) / (near - far), -1, 0, 0, 2 * far * near / (near - far), 0 }));
        gl.glMatrixMode(GL.GL_MODELVIEW);
        // gluLookAt also multiplies, so the modelview needs the identity under it.
        gl.glLoadIdentity();
        glu.gluLookAt(position.x(), position.y(), position.z(), lookAt.x(), lookAt.y(), lookAt.z(), up.x(), up.y(), up.z());
    }

    /**
     * @return the plane {a, b, c, d} (ax + by + cz + d = 0) through lookAt, facing the camera
     */
    public double[] getVisblePlanePerpendicularToCamera()
    {
        return plane(lookAt);
    }

    /**
     * @return the plane facing the camera at that distance in front of it
     */
    public double[] getVisblePlanePerpendicularToCamera(float distFromCamera)
    {
        double[] n = towardCamera();
        // n points from lookAt toward the camera, so subtracting it moves away from the camera
        // into the view.
        return plane(new Vec3(position.x() - n[0] * distFromCamera, position.y() - n[1] * distFromCamera, position.z() - n[2] * distFromCamera));
    }

    protected double[] towardCamera()
    {
        double x = position.x() - lookAt.x(), y = position.y() - lookAt.y(), z = position.z() - lookAt.z();
        // l is 0 when position equals lookAt, and every component then becomes NaN.
        double l = Math.sqrt(x * x + y * y + z * z);
        return new double[] { x / l, y / l, z / l };
    }

    protected double[] plane(Vec3 through)
    {
        double[] n = towardCamera();
        // d = -n·p, which puts the point p on the plane.
        return new double[] { n[0], n[1], n[2], -(n[0] * through.x() + n[1] * through.y() + n[2] * through.z()) };
    }

    /**
     * Needs this camera's matrices current in GL.
     *
     * @return where the ray through the window point (bottom-up y) meets the plane, or null when
     *         it runs along it
     */
    public Vec3 unProject(double x, double y, double[] plane)
    {
        GL gl = GL.getCurrentGL();
        DoubleBuffer model = DoubleBuffer.allocate(16), projection = DoubleBuffer.allocate(16);
        gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX, model);
        gl.glGetDoublev(GL.GL_PROJECTION_MATRIX, projection);
        // The buffer wraps a copy, so it never shares the camera's own array.
        IntBuffer view = IntBuffer.wrap(viewport.clone());
        DoubleBuffer nearPt = DoubleBuffer.allocate(3), farPt = DoubleBuffer.allocate(3);
        // Window depth 0 and 1 give the ray's points on the near and far planes.
        glu.gluUnProject(x, y, 0, model, projection, view, nearPt);
        glu.gluUnProject(x, y, 1, model, projection, view, farPt);
        // The plane value along the ray is at + t × along; it is zero at t = -at / along.
        double along = 0, at = plane[3];
        for (int i = 0; i < 3; i++)
        {
            along += plane[i] * (farPt.get(i) - nearPt.get(i));
            at += plane[i] * nearPt.get(i);
        }
        // Only an exactly parallel ray is rejected; a nearly parallel one gives a very distant
        // point.
        if (along == 0)
            return null;
        // t can fall outside 0..1, giving a point behind the near plane or past the far one; it is
        // still returned.
        double t = -at / along;
        return new Vec3(nearPt.get(0) + t * (farPt.get(0) - nearPt.get(0)), nearPt.get(1) + t * (farPt.get(1) - nearPt.get(1)),
                nearPt.get(2) + t * (farPt.get(2) - nearPt.get(2)));
    }
}
