/*
 * Wraps a JOGL context as this program's GL object, loads the needed native libraries when the
 * class first initializes, and tracks which wrapper is current. getCurrentGL looks up or creates
 * one wrapper per active GLContext in a shared map. makeCurrent and release keep a single static
 * owner and must be called as a pair on the same instance. Matrix conversion is handed on to
 * GenericGL.
 */
package prg.innards.graphics.gl;

import com.sun.opengl.impl.GLContextImpl;
import com.sun.opengl.impl.GLImpl;
import com.sun.opengl.impl.NativeLibLoader;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawableFactory;

import prg.innards.appcore.ResourceLocator;
import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.util.log.Log;

public class GL extends GLImpl 
	implements javax.media.opengl.GL	{
	static {
		// Routes native library loading through ResourceLocator: each preload entry is loaded
		// first, then the requested library.
		NativeLibLoader.setLoadingAction(
		   new NativeLibLoader.LoaderAction() {
			public void loadLibrary(String libname, 
					        String[] preload,
					        boolean doPreload,
						boolean ignoreError) {
         			     if (doPreload) {
               				for (int i = 0; i < preload.length; i++) {
                    				try {
						   ResourceLocator
                         			       .loadLibrary(preload[i]);
                    				} catch (UnsatisfiedLinkError e) {
						   // A failed preload is skipped when the caller allows errors or the
						   // message says the library is already loaded; any other link error is
						   // rethrown and ends the load.
						   if (ignoreError ||
						       e.getMessage().indexOf("already loaded") >= 0) {
						       /* OK */
						   } else {
                              				throw e;
						   }
                    			        }
                			}
              			     }
	    			 ResourceLocator.loadLibrary(libname);
			}
		});
		// On Mac OS X one combined library is loaded; elsewhere gluegen's own loader is switched
		// off so gluegen-rt is loaded through ResourceLocator instead.
		String osName = System.getProperty("os.name");
		if ("Mac OS X".equals(osName)) {
			ResourceLocator.loadLibrary("libCharactersGL-universal.jnilib");
        	} else {
			com.sun.gluegen.runtime.NativeLibLoader.disableLoading();
			ResourceLocator.loadLibrary("gluegen-rt");
        	}
		// These run during class initialization, so the map exists before the first getCurrentGL
		// call.
		currentGL=null;
		glsByContext= new HashMap<GLContext,GL>();
	}
	/**
	 * The names that BasicTextures uses for GL_BGRA and GL_BGR.
	 */
	public static final int GL_BGRA_EXT = GL_BGRA;
	public static final int GL_BGR_EXT = 32992;

	private static GL currentGL;
	/**
	 * Keyed by the GLContext object; nothing here ever removes an entry.
	 */
	private static HashMap<GLContext,GL> glsByContext;

	protected native void initialize();


	protected GL(GLContextImpl context) { super(context);}

	/**
	 * Throws if any wrapper is already current, so the previous owner must call release first.
	 */
	public void makeCurrent() {
		if (currentGL != null) { 
			throw new RuntimeException(
			  "Someone Tried to makeCurrent on GL when a context was already active!");
		}
		getContext().makeCurrent();
		currentGL=this;
	}

	/**
	 * Only the wrapper that called makeCurrent may release, and afterwards no wrapper is recorded
	 * as current.
	 */
	public void release() {
		if (currentGL != this) {
			throw new RuntimeException
			  ("Someone Tried to release a GL when they did not own it");
		}
		getContext().release();
		currentGL=null;
	}

	/**
	 * Returns the GL wrapper for the current GLContext, creating and
	 * caching one per context; null if no context is current. */
	public static GL getCurrentGL() {
		// Looks up by the thread's current context; the static currentGL field plays no part here.
		GL cached= glsByContext.get(GLContext.getCurrent());
		if (cached == null) {
			GLContextImpl glContext = (GLContextImpl)GLContext.getCurrent();
			if (glContext == null) { return null;}
			cached = new GL(glContext);
			// Caching means repeated calls under the same current context return the same wrapper.
			glsByContext.put(GLContext.getCurrent(),cached);
		}
		return cached;
	}

	public static GL createExternalContext() {
		Log.println("Setting up current as external GLContext");
		// The new wrapper is not added to the per-context map, so getCurrentGL may later build a
		// separate wrapper for the same context.
		GLContext context = GLDrawableFactory.getFactory().createExternalGLContext();
		GL gl = new GL((GLContextImpl)context);		
		return gl;
	}

	public float[] toMatrix(CoordinateFrame c,float[] _committedStorage) {
		return GenericGL.toMatrix(c,_committedStorage);
	}

	public FloatBuffer toMatrix(CoordinateFrame c, FloatBuffer _committedStorage) {
		return GenericGL.toMatrix(c,_committedStorage);
	}

        /** @return the packed pixel type matching the platform byte order */
	public static int getNativeType() { 
		// Big-endian hosts get the reversed 8_8_8_8 type; all other hosts get the second constant.
		if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
			return GL_UNSIGNED_INT_8_8_8_8_REV;
		} else { 
			return 32821;
		}
        }

	public native void flushCurrentContext();
}
