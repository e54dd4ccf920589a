package prg.innards.graphics.basic;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

import prg.innards.graphics.gl.GL;
import prg.innards.graphics.gl.GLU;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;

/** A 2d Orthographic projection camera. 
 */
public class Camera2D extends BasicCamera { 
	private static final float	DEFAULT_LEFT	= 0;
	private static final float	DEFAULT_RIGHT	= 10;
	private static final float	DEFAULT_BOTTOM	= 0;
	private static final float	DEFAULT_TOP	= 10;

	protected int oX,oY,width,height;
	protected float left,right,bottom,top;

	/**
	 * The frame defaults to a 10 by 10 world square with its origin at the lower left; the
	 * viewport stays zero-sized until setViewport is called.
	 */
	public Camera2D() {
		setFrame(DEFAULT_LEFT,DEFAULT_RIGHT,
			DEFAULT_BOTTOM,DEFAULT_TOP);
	}

	GLU glu = new GLU();
		
	boolean projectionDirty;
	boolean modelViewDirty;
	protected boolean use3Dpositioning;

	/** set the 2z plane that maps to the viewPort*/
	public void setFrame(float left,float right,float bottom, float top) {
		this.left=left; 
		this.right=right;
		this.bottom=bottom;
		this.top=top;
		// Only marks the projection stale; nothing reaches GL until the next performPass.
		projectionDirty = true;
	}

	public void setViewport(int oX,int oY, int width,int height) {
		this.oX = oX;
		this.oY = oY;
		this.width=width;
		this.height=height;
		projectionDirty = true;
	}

	/**
	 * Does not set modelViewDirty, so a change takes effect only after the next setCamera.
	 */
	public void use3DPositioning(boolean positioning) {
		use3Dpositioning = positioning;
	}

	public void setCamera(Vec3 position, Vec3 lookAt, Vec3 up) {
		super.setCamera(position,lookAt,up);
		modelViewDirty = true;
	}

	/**
	 * Must run with a GL context current, since getCurrentGL returns null otherwise. Each matrix
	 * is rebuilt only when its flag is set, so both depend on GL state staying untouched between
	 * passes.
	 */
	public void performPass() {
		GL gl=GL.getCurrentGL();
		if (projectionDirty) {
			/* Sets the view port dimensions, i.e., the position
			 * and size of the image buffer block we will render into*/
			gl.glViewport(oX,oY,width,height);

			/* Since we are working in device coordinates and
			* don't necessarily want a projective transformation
			* between our world coordinates and device coordinates 
			* set the transfomration to be an orthographic unity
			* transform */
			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glLoadIdentity();
			/* Set the projection transformation to map the
			* frame rectangle (left,right,bottom,top) onto the viewport.
			*/
			gl.glOrtho(left,right,bottom,top,-1000.0,1000.0);
			// Leaves GL in modelview mode so later drawing calls transform geometry, not the
			// projection.
			gl.glMatrixMode(GL.GL_MODELVIEW);  /*now set to modelview*/
			projectionDirty = false;
		}
		if (modelViewDirty) {
			/* now set the model-view */
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glLoadIdentity();
			// Without 3D positioning the modelview stays identity, so world coordinates map
			// straight through the frame.
			if (use3Dpositioning) {
				glu.gluLookAt(
					position.getX(),position.getY(),position.getZ(),
					lookAt.getX(),lookAt.getY(),lookAt.getZ(),
					up.getX(),up.getY(),up.getZ());
			}
			modelViewDirty = false;
		}
	}


	/**
	 * These buffers are reused on every project and unProject call, so one camera must not be used
	 * from two threads at once.
	 */
	private DoubleBuffer modelMatrix = DoubleBuffer.allocate(16);
	private DoubleBuffer projMatrix = DoubleBuffer.allocate(16);
	private IntBuffer viewPort = IntBuffer.allocate(4);

	public Vec2 project(Vec3 worldPt) {
		// The z of the world point is dropped, and the point is projected as if it lay at z = 0.
		return project(new Vec2(worldPt.x(),worldPt.y()));
	}

	public Vec2 project(Vec2 worldPt) {
		GL gl=GL.getCurrentGL();

		// Reads the matrices currently loaded in GL rather than this camera's fields, so
		// performPass must already have run for this camera.
		gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX,modelMatrix);
		gl.glGetDoublev(GL.GL_PROJECTION_MATRIX,projMatrix);

		// The viewport comes from the fields, which can differ from the GL viewport if setViewport
		// was called after the last pass.
		viewPort.put(0,oX);
		viewPort.put(1,oY);
		viewPort.put(2,width);
		viewPort.put(3,height);

		float[] tt = new float[3];
		tt[0] = worldPt.x(); tt[1]=worldPt.y(); tt[2]=0;
		DoubleBuffer out = DoubleBuffer.allocate(3);
		glu.gluProject(tt[0],tt[1],tt[2],
			modelMatrix,projMatrix,viewPort,out);
		return new Vec2((float)out.get(0),(float)out.get(1));
	}

	/** Returns the projection of the window screen coords
	 * onto the near clip plane in world coords, with z set to 0 */
	public Vec3 unProject(double x, double y,double[] plane) {
		GL gl = GL.getCurrentGL();
		DoubleBuffer nearPt = DoubleBuffer.allocate(3);
		
		gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX,modelMatrix);
		gl.glGetDoublev(GL.GL_PROJECTION_MATRIX,projMatrix);

		viewPort.put(0,oX);
		viewPort.put(1,oY);
		viewPort.put(2,width);
		viewPort.put(3,height);

		// Window depth 0 maps to the near clip plane, which is z = 1000 under the orthographic
		// depth range set in performPass.
		this.glu.gluUnProject(x,y,0.,modelMatrix,
			projMatrix,viewPort,nearPt);

		// The z is forced to 0, and the plane argument is not consulted.
		Vec3 ip = new Vec3((float)nearPt.get(0),(float)nearPt.get(1),0);
		return ip;
	}

	public Vec3 unProject(double x, double y) {
		double[] plane = new double[] { 0,0,1,0 }; /* z = 0 */
		return unProject(x,y,plane);
	}
}
