/*
 * Geometry for a GL scene graph: triangle and line meshes that hold their vertex, index and
 * per-vertex attribute data in direct NIO buffers and draw them each render pass. BasicGeometry
 * creates TriangleMesh children. Each mesh's performPass runs doSetup when the per-context ID
 * manager has no GL object for it or says it is invalid, then pre (which pushes its coordinate
 * frame and loads its pick name), doPerformPass, and post (which pops the matrix). VertexBuffer
 * counts accesses so each observer (a mesh, an Instance or an InputOutputMesh) re-uploads or
 * re-copies only data touched since it last cleaned. Instance and InputOutputMesh reuse another
 * mesh's data under a different frame or as a copy.
 */
package prg.innards.graphics.basic;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import prg.innards.NamedObject;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.Base;
import prg.innards.graphics.Loading;
import prg.innards.graphics.gl.GL;
import prg.innards.graphics.gl.GLU;
import prg.innards.graphics.gl.GenericGL;
import prg.innards.graphics.gl.VertexArrayRangeAllocator;
import prg.innards.math.BaseMath;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.util.log.Log;

public class BasicGeometry extends BasicUtilities.OnePassListElement implements Loading.iGeometryFactory, Base.iSceneListElement {
	
	/**
	 * The property "basicGeometry.renderAccel" selects the draw path: "element" selects element
	 * arrays and "VBO" selects buffer objects. Since one string cannot equal both, at most one
	 * flag is true, and any other value leaves both false, which uses client-side arrays.
	 */
	static boolean useElementArray=InnardsDefaults.getProperty("basicGeometry.renderAccel", "VBO").equals("element");
	static boolean useVertexBuffers=InnardsDefaults.getProperty("basicGeometry.renderAccel", "VBO").equals("VBO");
	

	public BasicGeometry(String name) {
		super(name,Base.pass_render,Base.pass_render);
	}
	
	public BasicGeometry() {
		this("unnamedBasicGeometry");
	}
	
	/**
	 * Create a new triangle mesh and makes it the child of this geometry factory
	 * @param name name of triangle mesh
	 * @return the triangle mesh
	 */
	public Base.iGeometry newGeometry(String name, Base.iCoordinateFrameProvider provider) {
		// Adding the mesh as a child puts it in this factory's scene list.
		Base.iGeometry g=new TriangleMesh(name, provider);
		addChild(g);
		return g;
	}

	public void removeGeometry(Base.iGeometry geometry) {
		removeChild(geometry);
	}

	public  void performPass() {
		pre();
		post();
	}
	
	/**
	 * Base for meshes drawn under a coordinate frame. Subclasses supply doSetup for GL object
	 * creation and doPerformPass for drawing; performPass orders them between pre and post.
	 */
	public static abstract class BasicMesh  extends BasicUtilities.OnePassListElement {
		protected GLU glu = new GLU();
		Base.iCoordinateFrameProvider coordinateFrame;
		QuatVecCoordinateFrame coordinateFrameNow = new QuatVecCoordinateFrame();
		/**
		 * Shared by every mesh so a GL selection hit, which reports the name loaded in pre, can be
		 * turned back into an object.
		 */
		protected static final HashMap meshIDMap = new HashMap();
		protected static int meshIDCount=0; 
		protected int uniqueMeshID;
		
		/**
		 * translate an object id from a pick call into this mesh
		 * @param id
		 * @return the mesh, or (may be) a wrapper associated with this mesh
		 */
		public static NamedObject getMeshByID(int id) {
			// Returns null for an ID that was never assigned; the result may be a wrapper
			// registered through mapBackToWrapper rather than the mesh.
			return (NamedObject) meshIDMap.get(new Integer(id));
		}
		
		public void mapBackToWrapper(Object object) {
			// Replaces this mesh's entry so picks on it report the wrapper instead.
			// InputOutputMesh registers itself this way on its output mesh.
			meshIDMap.put(new Integer(uniqueMeshID), object);
		}
		

		
		public BasicMesh(String name, Base.iCoordinateFrameProvider coordinateFrame) {
			super(name,Base.pass_render,Base.pass_render);
			this.coordinateFrame=coordinateFrame;
			// IDs are handed out in construction order from 0, so the first mesh gets 0, the
			// second 1, and so on.
			uniqueMeshID=meshIDCount;
			meshIDCount++;
			meshIDMap.put(new Integer(uniqueMeshID), this);
		}

		/**
		 * The frame is read into a reused QuatVecCoordinateFrame, and the previous matrix buffer
		 * is passed back into toMatrix. The pushed matrix must be popped by post after drawing, or
		 * the matrix stack stays unbalanced.
		 */
		public void pre() {
			super.pre();
			GL gl = GL.getCurrentGL();
			coordinateFrame.get(coordinateFrameNow);
			gl.glPushMatrix();
			gl.glMultMatrixf(matrix=gl.toMatrix(coordinateFrameNow, matrix));
			// Only runs with assertions enabled; it fails if any matrix entry is NaN or infinite.
			assert (checkNan(matrix)):"you got NAN";
			gl.glLoadName(uniqueMeshID);
		}
		
		private boolean checkNan(float[] values) {
			for (int i=0; i<values.length; i++) {
				if (Float.isNaN(values[i]))
					return false;
				if (Float.isInfinite(values[i]))
					return false;
			}
			return true;
		}

		/**
		 * Scans absolute indices up to capacity, ignoring position and limit, and returns false at
		 * the first NaN or infinite value.
		 */
		private boolean checkNan(FloatBuffer buffer) {
			for (int i=0; i<buffer.capacity(); i++) {
				if (Float.isNaN(buffer.get(i)))
					return false;
				if (Float.isInfinite(buffer.get(i)))
					return false;
			}
			return true;
		}
		
		public void post() {
			super.post();
			GL gl = GL.getCurrentGL();
			gl.glPopMatrix();			
		}

		protected void doSetup () {
			Log.println("set up in BasicMesh called");
		}
		
		protected void markAsInvalidInAllContexts() {
			BasicContextIDManager.markAsInvalidInAllContexts(this);			
		}
		
		protected void markAsValidInThisContext() {
			BasicContextIDManager.markAsValidInThisContext(this);			
		}
		
		protected abstract void doPerformPass();
		
		private boolean first = true;
		
		/**
		 * Setup runs on the first pass, when the ID manager holds no GL ID for this mesh in the
		 * current context, or when the mesh has been marked invalid, for example after a rebuild
		 * or a new aux buffer. It must come before pre and the draw because drawing binds the
		 * objects that setup created.
		 */
		public void performPass() {
			int id = BasicContextIDManager.getId(this);
			if ((first) || (id == BasicContextIDManager.ID_NOT_FOUND) ||
					(!BasicContextIDManager.isValid(this))) {
				doSetup();	
				first=false;
			}
			pre();
			doPerformPass();
			post();

		}
		
		private FloatBuffer matrix=null;
		public Base.iCoordinateFrameProvider getCoordindateFrameProvider() {
			return coordinateFrame;			
		}
		public void setCoordindateFrameProvider(Base.iCoordinateFrameProvider frame) {
			coordinateFrame=frame;			
		}
		

		
	}
	
	static int callHack=0;
	
	/**
	 * Indexed mesh with a 3-float position per vertex, pointsPerTriangle indices per primitive,
	 * and optional aux attribute buffers keyed by vertex-attribute index. Counts are the allocated
	 * sizes; limits are what accessors report and what drawing uses.
	 */
	public static class TriangleMesh extends BasicMesh implements Base.iGeometry {
		protected VertexBuffer vertexBuffer=null;
		protected IntBuffer triangleBuffer=null;
		public HashMap auxBuffers = new HashMap();
		/**
		 * Separate identity key so the ID manager can hold the element buffer's GL ID apart from
		 * the vertex buffer's, which is keyed on the mesh itself.
		 */
		public Object triangleIDKey = new Object();
		protected int vertexCount=0;
		protected int triangleCount=0;
		protected int vertexLimit=0;
		protected int triangleLimit=0;
		/**
		 * One key object per aux attribute index, created lazily in doSetup, under which that
		 * attribute's GL buffer ID is stored.
		 */
		protected HashMap<Integer, Object> auxKeys = new HashMap<Integer, Object>();
		public TriangleMesh(String name, Base.iCoordinateFrameProvider coordinateFrame) {
			super(name, coordinateFrame);
		}
		public FloatBuffer vertex() {
			return vertexBuffer.getBuffer();
		}
		public IntBuffer triangle() {
			triangleBuffer.position(0);
			return triangleBuffer;
		}
		/**
		 * These report the limits, which setVertexLimit and setTriangleLimit can lower below the
		 * allocated counts.
		 */
		public int numVertex() {return vertexLimit;}
		public int numTriangle() {return triangleLimit;}
		public Map auxBuffers() {
			return auxBuffers;
		}
		/**
		 * An elementSize above zero creates a missing buffer sized to the current vertex count.
		 * With 100 vertices and elementSize 4, that is 400 floats. Creation invalidates the mesh
		 * so the next pass runs setup and gives it a GL buffer. An elementSize of 0 only looks up,
		 * returning null when absent, and an existing buffer is returned whatever size is passed.
		 */
		public FloatBuffer aux(int auxId, int elementSize) {
			// assume that number of vertex is the same
			VertexBuffer b=(VertexBuffer) auxBuffers.get(new Integer(auxId));
			if ((b==null) && (elementSize>0)) {
				auxBuffers.put(new Integer(auxId), b=new VertexBuffer(auxId,vertexCount,elementSize));
				markAsInvalidInAllContexts();
			}
			else if (b==null)
				return null;

			return b.getBuffer();
		}
		
		public boolean hasAux(int auxId) {
			if (auxBuffers.get(new Integer(auxId))!=null)
				return true;
			return false;
		}

		/**
		 * Allocates numTriangles times pointsPerTriangle ints, so 10 triangles take 30 ints and 10
		 * lines in a LineList take 20. Count and limit are both reset, and the previous index data
		 * is not carried over.
		 */
		public Base.iGeometry rebuildTriangle(int numTriangles) {
			if (triangleBuffer!=null)
				freeIntBuffer(triangleBuffer);
			triangleCount=numTriangles;
			triangleLimit=numTriangles;
			triangleBuffer=newIntBuffer(numTriangles*pointsPerTriangle());
			if (useElementArray)
				markAsInvalidInAllContexts();
			else if (useVertexBuffers){
				// In buffer-object mode the old element buffer's GL ID is queued for deletion in
				// the next doSetup, where a GL context is current, and the key is invalidated in
				// all contexts.
				int id = BasicContextIDManager.getId(triangleIDKey);
				if (id != BasicContextIDManager.ID_NOT_FOUND)
					deleteMe.add(new Integer(id));
				BasicContextIDManager.markAsInvalidInAllContexts(triangleIDKey);
			}
			return this;
		}
		public int pointsPerTriangle() {return 3;}
		/**
		 * Allocates a fresh 3-float-per-vertex position buffer and discards every aux buffer.
		 * Callers must request aux buffers again after rebuilding, and their new size follows the
		 * new vertex count.
		 */
		public Base.iGeometry rebuildVertex(int numVertex) {
			if (vertexBuffer!=null) {
				if ((useVertexBuffers)&&(BasicContextIDManager.getId(this)!=BasicContextIDManager.ID_NOT_FOUND)) {// schedule for deletion in the next setup
					deleteMe.add(new Integer(BasicContextIDManager.getId(this)));
				}
				vertexBuffer.free();
			}
			vertexCount=numVertex;
			vertexLimit=numVertex;
			vertexBuffer=new VertexBuffer(0,numVertex,3);
			
			// In buffer-object mode each aux attribute's GL buffer is queued for deletion and its
			// key invalidated before the buffer is freed.
			Iterator it = auxBuffers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (useVertexBuffers) {
					int aid = ((Integer)entry.getKey()).intValue();
					int auxBufferObjectID = BasicContextIDManager.getId(auxKeys.get(aid));
					if (auxBufferObjectID != BasicContextIDManager.ID_NOT_FOUND)
						deleteMe.add(new Integer(auxBufferObjectID));
					BasicContextIDManager.markAsInvalidInAllContexts(auxKeys.get(aid));
				}
				VertexBuffer buffer = (VertexBuffer) entry.getValue();
				buffer.free();
			}
			// A new map replaces the old one, while auxKeys keeps its key objects, so a re-created
			// attribute reuses its key.
			auxBuffers = new HashMap();			
			markAsInvalidInAllContexts();
			return this;
		}
		public void setTriangleLimit(int triangleLimit) {
			this.triangleLimit=triangleLimit;
		}

		public void setVertexLimit(int vertexLimit) {
			this.vertexLimit=vertexLimit;
		}
		
		/**
		 * GL buffer IDs waiting for deletion; they are drained at the start of the next
		 * buffer-object doSetup.
		 */
		List<Integer> deleteMe = new LinkedList();
		
		/**
		 * Creates or refreshes the GL objects for this mesh in the current context, then marks it
		 * valid there. When neither acceleration flag is set it only marks the mesh valid, since
		 * the client-array path needs no GL objects.
		 */
		protected void doSetup() {
			if (useVertexBuffers) {
				int vertexObjectID = BasicContextIDManager.getId(this);
				GL gl = GL.getCurrentGL();

				// Deleting queued IDs first releases the buffers replaced by rebuildVertex and
				// rebuildTriangle before new ones are generated.
				if (deleteMe.size()>0) {
					for (int id : deleteMe) {
						gl.glDeleteBuffersARB(1, new int[]{id}, 0);						
					}
					deleteMe.clear();
				}
				
				// A GL buffer name is generated only when none is recorded for this context, so a
				// repeat setup re-uploads into the existing buffer.
				if (vertexObjectID==BasicContextIDManager.ID_NOT_FOUND) {
					int [] id = new int[1];
					gl.glGenBuffersARB(1,  id,0);
					vertexObjectID=id[0];
					BasicContextIDManager.putId(this, vertexObjectID);
				}
				gl.glBindBufferARB (GL.GL_ARRAY_BUFFER_ARB, vertexObjectID);
				// Size in bytes is vertices times 3 floats times 4 bytes, so 100 vertices upload
				// 1200 bytes.
				gl.glBufferDataARB (GL.GL_ARRAY_BUFFER_ARB, vertexCount*3*4, vertexBuffer.getBuffer(), GL.GL_STATIC_DRAW_ARB);
				assert(gl.glGetError()==GL.GL_NO_ERROR);
				
				int triangleID = BasicContextIDManager.getId(triangleIDKey);
				if (triangleID==BasicContextIDManager.ID_NOT_FOUND) {
					int [] id = new int[1];
					gl.glGenBuffersARB(1, id, 0);
					triangleID=id[0];
					BasicContextIDManager.putId(triangleIDKey, triangleID);
				}
				gl.glBindBufferARB (GL.GL_ELEMENT_ARRAY_BUFFER, triangleID);
				triangleBuffer.position(0);
				// Position is reset because the upload reads from the buffer's position. Bytes are
				// primitives times indices per primitive times 4, so 10 triangles give 120 bytes
				// and 10 lines give 80.
				gl.glBufferDataARB (GL.GL_ELEMENT_ARRAY_BUFFER, triangleCount*pointsPerTriangle()*4, triangleBuffer, GL.GL_STATIC_DRAW_ARB);
				assert(gl.glGetError()==GL.GL_NO_ERROR);

				{
				// Each aux buffer gets a key, a GL buffer and an upload of vertexCount times
				// elementSize floats, so later passes only need to re-upload it when dirty.
				Iterator it = auxBuffers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					VertexBuffer buffer = (VertexBuffer) entry.getValue();
					int aid = ((Integer)entry.getKey()).intValue();
					Object k = auxKeys.get(aid);
					if (k==null)
						auxKeys.put(aid, k=new Object());
					int auxBufferObjectID = BasicContextIDManager.getId(k);
					if (auxBufferObjectID ==BasicContextIDManager.ID_NOT_FOUND) {
						int [] id = new int[1];
						gl.glGenBuffersARB(1, id, 0);
						auxBufferObjectID=id[0];
						BasicContextIDManager.putId(k, auxBufferObjectID);
					}
					gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, auxBufferObjectID);
					gl.glBufferDataARB(GL.GL_ARRAY_BUFFER_ARB, vertexCount*buffer.elementSize*4, buffer.getBuffer(), GL.GL_STATIC_DRAW_ARB);
				}
				}
				
				// Unbinding both targets keeps later client-array draws from reading these buffers
				// as offsets.
				gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, 0);
				gl.glBindBufferARB(GL.GL_ELEMENT_ARRAY_BUFFER, 0);
				
				assert(gl.glGetError()==GL.GL_NO_ERROR);
			}
			else if (useElementArray){
				int vertexObjectID = BasicContextIDManager.getId(this);
				GL gl = GL.getCurrentGL();
				
				if (vertexObjectID==BasicContextIDManager.ID_NOT_FOUND) {
					IntBuffer id = IntBuffer.allocate(1);
					gl.glGenVertexArraysAPPLE(1, id);
					vertexObjectID=id.get(0);
					BasicContextIDManager.putId(this, vertexObjectID);
				}
				
				gl.glBindVertexArrayAPPLE (vertexObjectID);
				
				VertexArrayRangeAllocator.ensureVertexArrayRangeEnabled();

				assert(gl.glGetError()==GL.GL_NO_ERROR);
				
				gl.glEnableClientState (GL.GL_VERTEX_ARRAY);
				// Pointers refer to the direct buffers themselves, and each aux attribute binds to
				// the vertex-attribute index equal to its aux ID.
				gl.glVertexPointer (3, GL.GL_FLOAT, 0, vertexBuffer.getBuffer());
				assert(gl.glGetError()==GL.GL_NO_ERROR);
				
				assert(gl.glGetError()==GL.GL_NO_ERROR);
					Iterator it = auxBuffers.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						VertexBuffer buffer = (VertexBuffer) entry.getValue();
						int aid = ((Integer)entry.getKey()).intValue();
						gl.glVertexAttribPointerARB(aid, buffer.getElementSize(), gl.GL_FLOAT, false, 0, buffer.getBuffer());
						buffer.clean(this);
						gl.glEnableVertexAttribArrayARB(aid);
					}
				assert(gl.glGetError()==GL.GL_NO_ERROR);

				if (useElementArray) {
					// only with element arrays
					gl.glEnableClientState(GL.GL_ELEMENT_ARRAY_APPLE);
				    assert(gl.glGetError()==GL.GL_NO_ERROR);
					
					triangleBuffer.position(0);
					gl.glElementPointerAPPLE(gl.GL_UNSIGNED_INT, triangleBuffer);
					assert(gl.glGetError()==GL.GL_NO_ERROR);
				}
			}
			// Recording validity stops performPass from rerunning setup until the mesh is
			// invalidated again.
			markAsValidInThisContext();
		}

		/**
		 * Three paths follow the flags: buffer objects, plain client arrays when neither flag is
		 * set, and the element-array vertex array object. Each draws triangleLimit times 3
		 * indices, so lowering the limit draws fewer triangles without reallocating.
		 */
		protected void doPerformPass() {
			GL gl = GL.getCurrentGL();
			if (useVertexBuffers) {
				gl.glEnableClientState(GL.GL_VERTEX_ARRAY);

				Iterator ii = auxBuffers.keySet().iterator();
				while (ii.hasNext()) {
					int aid = ((Integer)(ii.next())).intValue();
					gl.glEnableVertexAttribArrayARB(aid);
				}

				assert(gl.glGetError()==GL.GL_NO_ERROR);


				int vertexObjectID = BasicContextIDManager.getId(this);


				// For each aux attribute, its GL buffer is bound and re-uploaded only if the data
				// was accessed since this mesh last cleaned it. The attribute pointer is then set
				// with offset 0, so it reads from the bound buffer rather than client memory.
				ii = auxBuffers.entrySet().iterator();
				while (ii.hasNext()) {
					Map.Entry entry = (Map.Entry) ii.next();
					VertexBuffer buffer = (VertexBuffer) entry.getValue();
					int aid = ((Integer)entry.getKey()).intValue();

					int auxID=BasicContextIDManager.getId(auxKeys.get(aid));
					
					gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, auxID);

					// update the vertex buffer					
					if (buffer.isDirty(this)) {
						gl.glBufferDataARB(GL.GL_ARRAY_BUFFER_ARB, vertexCount*buffer.elementSize*4, buffer.getBuffer(), GL.GL_STATIC_DRAW_ARB);
						buffer.clean(this);
					}
									
					gl.glVertexAttribPointerARB(aid, buffer.getElementSize(), gl.GL_FLOAT, false, 0, 0L);
				}
				
				assert(gl.glGetError()==GL.GL_NO_ERROR);

				
				gl.glBindBufferARB (GL.GL_ARRAY_BUFFER_ARB, vertexObjectID);
				// The upload's own getBuffer call raises the count before clean records it, so the
				// buffer stays clean until the next outside access.
				if (vertexBuffer.isDirty(this)) {
					gl.glBufferDataARB (GL.GL_ARRAY_BUFFER_ARB, vertexCount*3*4, vertexBuffer.getBuffer(), GL.GL_STATIC_DRAW_ARB);
					vertexBuffer.clean(this);
				}
				gl.glVertexPointer (3, GL.GL_FLOAT, 0, 0L);

				int triangleID = BasicContextIDManager.getId(triangleIDKey);

				gl.glBindBufferARB (GL.GL_ELEMENT_ARRAY_BUFFER, triangleID);

				assert(gl.glGetError()==GL.GL_NO_ERROR);

				// The count uses the limit, as on the other paths.
				gl.glDrawElements( GL.GL_TRIANGLES, triangleLimit*3, GL.GL_UNSIGNED_INT, 0L);

				gl.glDisableClientState(GL.GL_VERTEX_ARRAY);

				ii = auxBuffers.keySet().iterator();
				while (ii.hasNext()) {
					int aid = ((Integer)ii.next()).intValue();
					gl.glDisableVertexAttribArrayARB(aid);
				}


				gl.glBindBufferARB (GL.GL_ARRAY_BUFFER_ARB, 0);
				gl.glBindBufferARB( GL.GL_ELEMENT_ARRAY_BUFFER, 0 );

				assert(gl.glGetError()==GL.GL_NO_ERROR);

			}
			else if (!useElementArray){
				gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
				gl.glVertexPointer (3, GL.GL_FLOAT, 0, vertexBuffer.getBuffer());
				assert(gl.glGetError()==GL.GL_NO_ERROR);

				Iterator it = auxBuffers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					VertexBuffer buffer = (VertexBuffer) entry.getValue();
					int aid = ((Integer)entry.getKey()).intValue();
					gl.glVertexAttribPointerARB(aid, buffer.getElementSize(), gl.GL_FLOAT, false, 0, buffer.getBuffer());
					buffer.clean(this);
					gl.glEnableVertexAttribArrayARB(aid);
				}

				assert(gl.glGetError()==GL.GL_NO_ERROR);

				// The draw reads indices from the buffer's position, so it is reset to the first
				// index.
				triangleBuffer.position(0);
				VertexArrayRangeAllocator.ensureVertexArrayRangeEnabled();

				VertexArrayRangeAllocator.flush(vertexBuffer.getBuffer());
				gl.glDrawElements( GL.GL_TRIANGLES, triangleLimit*3, gl.GL_UNSIGNED_INT, triangleBuffer);

			}
			else {
				int vertexObjectID = BasicContextIDManager.getId(this);
				gl.glBindVertexArrayAPPLE(vertexObjectID);

				triangleBuffer.position(0);
				VertexArrayRangeAllocator.ensureVertexArrayRangeEnabled();
				VertexArrayRangeAllocator.flush(vertexBuffer.getBuffer());					
								
				gl.glDrawElementArrayAPPLE( GL.GL_TRIANGLES, 0, triangleLimit*3);
			}
			
			assert(gl.glGetError()==GL.GL_NO_ERROR);
			
		}

		/**
		 * Dirty state is tracked per observer object passed as wrt.
		 */
		public boolean isVertexDirty(Object wrt) {
			return vertexBuffer.isDirty(wrt);
		}

		public void cleanVertex(Object wrt) {
			vertexBuffer.clean(wrt);
		}
		
		public void deallocate() {
		}
	
		
	}

	/**
	 * Line mesh built by reusing the triangle machinery with two indices per primitive, so the
	 * triangle count and limit mean line segments.
	 */
	public static class LineList extends TriangleMesh implements Base.iGeometry {

		public LineList(String name, Base.iCoordinateFrameProvider coordinateFrame) {
			super(name, coordinateFrame);
		}
		
		public int pointsPerTriangle() { return 2; }
		
		/**
		 * Segment i joins vertex i to vertex i+1 modulo numVertex. With 4 vertices and 4 segments
		 * this gives 0-1, 1-2, 2-3 and 3-0, closing the loop. An ArithmeticException is thrown if
		 * numVertex is 0 and there is at least one segment.
		 */
		public void singleLine() {
			int len = triangleBuffer.capacity()/2;
			int numV=numVertex();
			for (int i=0; i<len; i++) {
				triangleBuffer.put(i*2, i);				
				triangleBuffer.put(i*2+1,(i+1)%numV);
			}		
		}

		/**
		 * Writes a strip for vertices from through to-1 into segment slots starting at from minus
		 * segment. With from 5, to 8 and segment 5, slots 0 and 1 get 5-6 and 6-7.
		 */
		public void singleLine(int from, int to, int segment) {
			for (int i=from; i<to-1; i++) {
				triangleBuffer.put((i-segment)*2, i);				
				triangleBuffer.put((i-segment)*2+1,i+1);
			}		
		}

		
		public void twoPointLines() {
			int len = triangleBuffer.capacity()/2;
			for (int i=0; i<len; i++) {
				triangleBuffer.put(i*2, 2*i);				
				triangleBuffer.put(i*2+1,2*i+1);
			}
		}
		
		/**
		 * Line width in pixels applied before each draw; setWidth returns the list for chaining.
		 */
		float width = 3;
		public LineList setWidth(float width) {
			this.width=width;
			return this;
		}
		
		protected void doPerformPass() {
			GL gl = GL.getCurrentGL();
			if (useVertexBuffers) {
				gl.glEnableClientState(GL.GL_VERTEX_ARRAY);

				Iterator ii = auxBuffers.keySet().iterator();
				while (ii.hasNext()) {
					int aid = ((Integer)(ii.next())).intValue();
					gl.glEnableVertexAttribArrayARB(aid);
				}

				assert(gl.glGetError()==GL.GL_NO_ERROR);


				int vertexObjectID = BasicContextIDManager.getId(this);


				ii = auxBuffers.entrySet().iterator();
				while (ii.hasNext()) {
					Map.Entry entry = (Map.Entry) ii.next();
					VertexBuffer buffer = (VertexBuffer) entry.getValue();
					int aid = ((Integer)entry.getKey()).intValue();

					int auxID=BasicContextIDManager.getId(auxKeys.get(aid));
					
					gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, auxID);

					// update the vertex buffer					
					if (buffer.isDirty(this)) {
						gl.glBufferDataARB(GL.GL_ARRAY_BUFFER_ARB, vertexCount*buffer.elementSize*4, buffer.getBuffer(), GL.GL_STATIC_DRAW_ARB);
						buffer.clean(this);
					}
									
					gl.glVertexAttribPointerARB(aid, buffer.getElementSize(), gl.GL_FLOAT, false, 0, 0L);
				}
				
				assert(gl.glGetError()==GL.GL_NO_ERROR);

				
				gl.glBindBufferARB (GL.GL_ARRAY_BUFFER_ARB, vertexObjectID);
				if (vertexBuffer.isDirty(this)) {
					gl.glBufferDataARB (GL.GL_ARRAY_BUFFER_ARB, vertexCount*3*4, vertexBuffer.getBuffer(), GL.GL_STATIC_DRAW_ARB);
					vertexBuffer.clean(this);
				}
				gl.glVertexPointer (3, GL.GL_FLOAT, 0, 0L);

				int triangleID = BasicContextIDManager.getId(triangleIDKey);

				gl.glBindBufferARB (GL.GL_ELEMENT_ARRAY_BUFFER, triangleID);

				assert(gl.glGetError()==GL.GL_NO_ERROR);

				gl.glLineWidth(width);
				// Two indices per segment, so a limit of 10 segments draws 20 indices.
				gl.glDrawElements( GL.GL_LINES, triangleLimit*2, GL.GL_UNSIGNED_INT, 0L);

				gl.glDisableClientState(GL.GL_VERTEX_ARRAY);

				ii = auxBuffers.keySet().iterator();
				while (ii.hasNext()) {
					int aid = ((Integer)ii.next()).intValue();
					gl.glDisableVertexAttribArrayARB(aid);
				}


				gl.glBindBufferARB (GL.GL_ARRAY_BUFFER_ARB, 0);
				gl.glBindBufferARB( GL.GL_ELEMENT_ARRAY_BUFFER, 0 );

				assert(gl.glGetError()==GL.GL_NO_ERROR);

			}
			else if (!useElementArray){
				gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
				gl.glVertexPointer (3, GL.GL_FLOAT, 0, vertexBuffer.getBuffer());
				assert(gl.glGetError()==GL.GL_NO_ERROR);

				Iterator it = auxBuffers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					VertexBuffer buffer = (VertexBuffer) entry.getValue();
					int aid = ((Integer)entry.getKey()).intValue();
					gl.glVertexAttribPointerARB(aid, buffer.getElementSize(), gl.GL_FLOAT, false, 0, buffer.getBuffer());
					buffer.clean(this);
					gl.glEnableVertexAttribArrayARB(aid);
				}

				assert(gl.glGetError()==GL.GL_NO_ERROR);

				triangleBuffer.position(0);
				VertexArrayRangeAllocator.ensureVertexArrayRangeEnabled();

				VertexArrayRangeAllocator.flush(vertexBuffer.getBuffer());
				gl.glLineWidth(width);
				gl.glDrawElements( GL.GL_LINES, triangleLimit*2, gl.GL_UNSIGNED_INT, triangleBuffer);

			}
			else {
				int vertexObjectID = BasicContextIDManager.getId(this);

				// On the element-array path, a width of 0 or less skips drawing entirely.
				if (width>0){
					gl.glBindVertexArrayAPPLE (vertexObjectID);		
					gl.glLineWidth(width);
					gl.glEnable(GL.GL_LINE_SMOOTH);
					gl.glDrawElements( GL.GL_LINES, triangleLimit*2, gl.GL_UNSIGNED_INT, triangleBuffer);
				}
			}
			
			assert(gl.glGetError()==GL.GL_NO_ERROR);			
		}
	}

	/**
	 * Draws another TriangleMesh's data under its own coordinate frame. All data accessors and
	 * rebuilds delegate to that mesh, and the rebuilds return this Instance so chained calls stay
	 * on it.
	 */
	public static class Instance extends BasicUtilities.OnePassListElement implements Base.iGeometry {
		protected GLU glu = new GLU();
		TriangleMesh of;
		Base.iCoordinateFrameProvider coordinateFrame;
		QuatVecCoordinateFrame coordinateFrameNow = new QuatVecCoordinateFrame();
		
		public Instance(String name, TriangleMesh of, Base.iCoordinateFrameProvider coordinateFrame) {
			super(name,Base.pass_render,Base.pass_render);
			this.coordinateFrame=coordinateFrame;
			this.of=of;
		}
		
		public FloatBuffer vertex() {	return of.vertex(); }
		public IntBuffer triangle() { return of.triangle(); }
		public int numVertex() { return of.numVertex(); }
		public int numTriangle() { return of.numTriangle(); }
		public Map auxBuffers() { return of.auxBuffers(); }
		public FloatBuffer aux(int auxId, int elementSize) { return of.aux(auxId, elementSize); }
		public boolean hasAux(int auxId) { return of.hasAux(auxId); }
		public Base.iGeometry rebuildTriangle(int numTriangles) { of.rebuildTriangle(numTriangles); return this; }
		public Base.iGeometry rebuildVertex(int numVertex) { of.rebuildVertex(numVertex); return this; }

		/**
		 * A value of -1 means no vertex array object has been made yet; one is created on the
		 * first pass in whichever context is current then.
		 */
		int vertexObjectID = -1;
		FloatBuffer matrix=null;

		public void performPass() {
			GL gl = GL.getCurrentGL();
			// On first use the vertex array object is set up to point at the shared mesh's vertex
			// and aux buffers.
			if (vertexObjectID==-1) {
				IntBuffer id = IntBuffer.allocate(1);
				gl.glGenVertexArraysAPPLE(1, id);
				vertexObjectID=id.get(0);
				gl.glBindVertexArrayAPPLE(vertexObjectID);
				gl.glVertexPointer (3, GL.GL_FLOAT, 0, of.vertexBuffer.getBuffer());
				gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
				Iterator it = of.auxBuffers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					VertexBuffer buffer = (VertexBuffer) entry.getValue();
					int aid = ((Integer)entry.getKey()).intValue();
					gl.glVertexAttribPointerARB(aid, buffer.getElementSize(), gl.GL_FLOAT, false, 0, buffer.getBuffer());
					buffer.clean(this);
					gl.glEnableVertexAttribArrayARB(aid);
				}
			}
			
			assert(gl.glGetError()==GL.GL_NO_ERROR);
			
			pre();
			
			assert(gl.glGetError()==GL.GL_NO_ERROR);

			// Dirty state is keyed on this Instance, so it re-points only at data accessed since
			// its own last pass, independently of the shared mesh.
			if (of.vertexBuffer.isDirty(this)) {
				gl.glVertexPointer (3, GL.GL_FLOAT, 0, of.vertexBuffer.getBuffer());
				gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
				of.vertexBuffer.clean(this);
			}

			Iterator it = of.auxBuffers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				VertexBuffer buffer = (VertexBuffer) entry.getValue();
				int aid = ((Integer)entry.getKey()).intValue();
				if (buffer.isDirty(this)) {
					gl.glVertexAttribPointerARB(aid, buffer.getElementSize(), gl.GL_FLOAT, false, 0, buffer.getBuffer());
					buffer.clean(this);
					gl.glEnableVertexAttribArrayARB(aid);
				}
			}

			// The transform is pushed and popped around the draw here, because the pre and post
			// inherited from OnePassListElement do not apply a frame.
			coordinateFrame.get(coordinateFrameNow);
			gl.glPushMatrix();
			gl.glMultMatrixf(matrix=gl.toMatrix(coordinateFrameNow, matrix));
			gl.glBindVertexArrayAPPLE (vertexObjectID);
			// Uses the shared mesh's triangle count and its client-side index buffer.
			gl.glDrawElements( GL.GL_TRIANGLES, of.triangleCount*3, gl.GL_UNSIGNED_INT, of.triangleBuffer);
			gl.glPopMatrix();
			assert(gl.glGetError()==GL.GL_NO_ERROR);
			post();

			assert(gl.glGetError()==GL.GL_NO_ERROR);
		}		
	}
	
	/**
	 * a mesh that is being generated from an input mesh
	 */
	public static class InputOutputMesh extends BasicUtilities.OnePassListElement implements Base.iGeometry, Base.iInputOuputGeometry {
		/**
		 * A mesh built from an input mesh: reads go to input, aux writes are copied into the
		 * rendered output when changed, and output's pick entry is redirected to this wrapper.
		 */
		protected Base.iGeometry input, output;
		
		public Map auxBuffers() {
			return input.auxBuffers();
		};
		
		/**
		 * Leaves input and output unset, so subclasses must set both before any use.
		 */
		protected InputOutputMesh(String name) {
			super(name,Base.pass_render,Base.pass_render);
		}
				
		protected InputOutputMesh(String name, TriangleMesh input, TriangleMesh output) {
			super(name,Base.pass_render,Base.pass_render);
			this.input=input;
			this.output=output;
			output.mapBackToWrapper(this);
			//	move children from input to this
			for (int i=input.getNumChildren()-1; i>=0; i--) {
				// Walking indices downward means each removal does not shift the children not yet
				// moved.
				addChild(input.removeChild((Base.iSceneListElement)input.getChild(i)));
			}
			// copy all aux buffers
			for (int i=1; i<16; i++) {
				if (input.hasAux(i)) {
					// Floats per vertex are derived as aux capacity divided by the vertex count
					// (vertex capacity over 3). With 100 vertices (capacity 300) and an aux
					// capacity of 400, the size is 4. Aux IDs 1 to 15 are checked.
					output.aux(i, input.aux(i,0).capacity()/(input.vertex().capacity()/3));
					copyAux(i);
				}
			}
		}

		/**
		 * Builds its own output mesh named after the source, sized to the source's vertex and
		 * triangle limits.
		 */
		public InputOutputMesh(Base.iGeometry source, Base.iCoordinateFrameProvider provider) {
			super(source.getName(),Base.pass_render,Base.pass_render);
			input=source;
			this.output=new TriangleMesh("output:"+source.getName(), provider);
			((BasicMesh)output).mapBackToWrapper(this);
			// The vertex and triangle accessors both reset position to 0, so the put calls below
			// copy from the first element.
			output.rebuildVertex(input.numVertex());
			output.rebuildTriangle(input.numTriangle());
			// copy vertex and triangle
			output.vertex().put(input.vertex());
			output.triangle().put(input.triangle());
			//	move children from input to this
			for (int i=source.getNumChildren()-1; i>=0; i--) {
				// Children move from the source to this wrapper, highest index first so removal
				// does not shift the children not yet moved.
				addChild(source.removeChild((Base.iSceneListElement)source.getChild(i)));
			}

			
			// copy all aux buffers
			for (int i=1; i<16; i++) {
				if (source.hasAux(i)) {
					output.aux(i, source.aux(i,0).capacity()/(input.vertex().capacity()/3));
					copyAux(i);
				}
			}
		}

		public Base.iGeometry getInput() {
			return input;
		}

		public Base.iGeometry getOutput() {
			return output;
		}

		/**
		 * Copies one aux attribute whole, which only works when both meshes have the same vertex
		 * count; subclasses with differing counts must override it.
		 */
		public void copyAux(int i) {
			if (input.numVertex()!=output.numVertex())
				throw new IllegalArgumentException(" input / output vertex mismatch, must override copyAux in subclass");
			if (input.hasAux(i)) {
				output.aux(i, input.aux(i,0).capacity() / (input.vertex().capacity()/3)).put(input.aux(i, 0));
			}	
			else
				Log.println(" couldn't copy ");
		}

		public FloatBuffer vertex() {
			return input.vertex();
		}
		
		public IntBuffer triangle() {
			return input.triangle();
		}
		
		public int numVertex() {
			return input.numVertex();
		}

		public int numTriangle() {
			return input.numTriangle();
		}

		/**
		 * Ensures output has the attribute and marks its copy clean for this wrapper, then hands
		 * back input's buffer. Writes made through this method therefore reach the output through
		 * performPass.
		 */
		public FloatBuffer aux(int auxId, int elementSize) {
			FloatBuffer result;
			output.aux(auxId, elementSize);
			((VertexBuffer)output.auxBuffers().get(new Integer(auxId))).clean(this);
			result= input.aux(auxId, elementSize);
			return result;
		}
		
		public boolean hasAux(int auxId) {
			return input.hasAux(auxId);
		}
		
		/**
		 * Both meshes are resized to the same size, so copyAux's vertex-count check keeps passing.
		 */
		public Base.iGeometry rebuildTriangle(int numTriangles) {
			output.rebuildTriangle(numTriangles);
			input.rebuildTriangle(numTriangles);
			return this;
		}
		
		public Base.iGeometry rebuildVertex(int numVertex) {
			output.rebuildVertex(numVertex);
			input.rebuildVertex(numVertex);
			return this;
		}
		
		/**
		 * Before drawing output, changed input aux data is copied across. Cleaning input only
		 * after copyAux absorbs the access counts that the copy itself adds.
		 */
		public void performPass() {
			pre();
			assert(GenericGL.getError()==GL.GL_NO_ERROR);
			Iterator it=input.auxBuffers().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				VertexBuffer buffer = (VertexBuffer) entry.getValue();
				int aid = ((Integer)entry.getKey()).intValue();
				VertexBuffer out=(VertexBuffer)output.auxBuffers().get(new Integer(aid));
				// The copy is skipped when output's attribute was also changed since this wrapper
				// last saw it, so direct writes to output win over input's change.
				if ((buffer.isDirty(this))&&(!((out!=null)&&(out.isDirty(this))))) {
					copyAux(aid);
					buffer.clean(this);
				}
				if (out!=null)
					out.clean(this);
			}
			// Only output is drawn; input serves as the data source.
			output.performPass(null);
			assert(GenericGL.getError()==GL.GL_NO_ERROR);
			post();
		}

		public void setCoordindateFrameProvider(Base.iCoordinateFrameProvider position) {
			((BasicMesh)getOutput()).setCoordindateFrameProvider(position);			
		}
	}
	
	/**
	 * vertex buffer from which array object can be backed
	 */
	public static class VertexBuffer {
		/**
		 * modCount increases on every getBuffer call, and modCounts records the value each
		 * observer last cleaned at.
		 */
		FloatBuffer buffer; boolean dirty=false;
		int attrib=0;
		int elementSize;
		int modCount; // what is the last mod count
		HashMap modCounts = new HashMap(); // modcount for each context
		
		/**
		 * Allocates count times elementSize floats, so 100 vertices of 3 floats take 300.
		 */
		public VertexBuffer(int attrib, int count, int elementSize) {
			this.attrib=attrib;
			this.buffer=newFloatBuffer(count*elementSize);
			this.elementSize=elementSize;
		}
		
		public void free() {
			freeFloatBuffer(buffer);
		}
		
		/**
		 * An observer that never cleaned is dirty. Otherwise it is dirty when the count has moved
		 * since it cleaned, for example from 5 at clean to 6 after one getBuffer.
		 */
		public boolean isDirty(Object me) {
			BaseMath.MutableFloat value = (BaseMath.MutableFloat) modCounts.get(me);
			if (value==null)
				return true;
			if (modCount!=value.intValue())
				return true;
			return false;
		}
		
		/**
		 * Any call counts as a modification, even one that only reads, and it resets position to 0
		 * so bulk reads and writes start at the first element.
		 */
		public FloatBuffer getBuffer() {
			modCount++;
			buffer.position(0);
			return buffer;
		}
		
		/**
		 * Records the current count for this observer; a later isDirty with the same observer is
		 * false until getBuffer runs again.
		 */
		public void clean(Object me) {
			BaseMath.MutableFloat d=(BaseMath.MutableFloat) modCounts.get(me);
			if (d==null)
				modCounts.put(me, new BaseMath.MutableFloat(modCount));
			else
				d.d=modCount;
		}

		public int getElementSize() {
			return elementSize;
		}
	}
	
	/**
	 * Float buffers come from VertexArrayRangeAllocator, whose flush is called on them before
	 * client-array draws.
	 */
	public static FloatBuffer newFloatBuffer(int count) {
		return VertexArrayRangeAllocator.allocateFloatBuffer(count);
	}

	public static IntBuffer newIntBuffer(int count) {
		// Direct, native-order memory, 4 bytes per int, so GL reads the indices as written; 30
		// indices take 120 bytes.
		return ByteBuffer.allocateDirect(count*4).order(ByteOrder.nativeOrder()).asIntBuffer();
	}

	public static void freeFloatBuffer(FloatBuffer buffer) { }
	
	public static void freeIntBuffer(IntBuffer buffer) { }

	/**
	 * Reads java.nio.Buffer's private address field by reflection. On any caught failure it prints
	 * the stack trace and returns null.
	 */
	public static String printAddress(Object buffer) {
		try {
			Field field = Buffer.class.getDeclaredField("address");
			field.setAccessible(true);
			long address = field.getLong(buffer);
			return ""+address;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {			
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Same reflective read as printAddress, but logs the value and returns 0 on a caught failure.
	 */
	public static long getAddress(Object buffer) {
		try {
			Field field = Buffer.class.getDeclaredField("address");
			field.setAccessible(true);
			long address = field.getLong(buffer);
			Log.println(" address is <"+address+">");
			return address;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {			
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}		
		return 0;
	}
	

}
