package prg.content.dragonbot.teleopstandalone;

import prg.innards.graphics.basic.AdvancedTextures;
import prg.innards.graphics.basic.BasicTextures;
import prg.innards.util.FloatBufferImage;
import prg.innards.util.FrameBuffer;

/**
 * A Standalone version of the image sequence viewer for GUI application.
 * displays a sequence of images.  must be done this way if the images come in over 
 * a stream.  If you have data in a FrameBuffer[] getting it to the screen is
 * `much` simpler.  
 */
public class ImageSequenceViewerStandalone {

	// which image are we viewing (currently supported)
	protected Class imageType=null;

	// to view them
	protected ImageViewStandalone viewer=null;
	protected String windowTitle;

	// the frame buffer
	protected FrameBuffer frameBuffer=null;
	protected BasicTextures.FrameBufferTexture frameBufferTexture=null;

	// the float buffer
	protected FloatBufferImage floatBufferImage=null;
	protected AdvancedTextures.BaseFloatTexture floatBufferTexture=null;

	public ImageSequenceViewerStandalone(String windowTitle) {
		this(windowTitle, true);
	}

	/** makes your own ImageViewStandalone */ 
	public ImageSequenceViewerStandalone(String windowTitle, boolean inWindow) {
		this.windowTitle=windowTitle;

		viewer = new ImageViewStandalone(windowTitle, inWindow);
	}

	/** you made your own viewer, wrap it with a streaming viewer */
	public ImageSequenceViewerStandalone(ImageViewStandalone viewer) {
		this.windowTitle = viewer.getName();
		this.viewer=viewer;
	}

	protected void init(Class imageType, int width, int height) {
		// The type is fixed only when it is supported; an unsupported type leaves imageType null
		// and prints the stack trace instead of throwing.
		if (checkType(imageType)) {    this.imageType=imageType;
		initStorage(imageType, width, height);
		}
		else {
			new IllegalArgumentException("ImageSequenceViewer: tried to initialize with unsupported image type: "+imageType).printStackTrace();
		}
	}

	protected  boolean checkType(Class imageType) {
		if (imageType==FrameBuffer.class || imageType==FloatBufferImage.class) return true;
		else return false;
	}

	protected  void initStorage(Class imageType, int width, int height) {
		//note: this doesn't check if the buffers are the proper size, they are used
		// directly.

		if (imageType==FrameBuffer.class) {
			frameBuffer = new FrameBuffer(width,height);

			viewer.setImage(frameBuffer);

			// The cast assumes setImage(FrameBuffer) leaves the viewer holding a
			// FrameBufferTexture.
			frameBufferTexture = (BasicTextures.FrameBufferTexture) viewer.getTexture();
		}
		else if (imageType==FloatBufferImage.class) {
			floatBufferImage = new FloatBufferImage(width,height);

			floatBufferTexture = new AdvancedTextures.BaseFloatTexture(floatBufferImage.data, width, height);

			viewer.setImage(floatBufferTexture,width,height,1,false);
		}
	}


	/** Access to add a new frame, the currently viewed frame will be replaced by this frame */
	public void nextImage(FrameBuffer fb) {

		// just in case its empty
		if (imageType==null) init(FrameBuffer.class, fb.w, fb.h);

		if (imageType!=FrameBuffer.class) {
			new IllegalArgumentException("ImageSequenceViewer: can't display FrameBuffer, image type has been set to: "+imageType).printStackTrace();
			return;
		} 

		// assume its got the right size...
		System.arraycopy(fb.data, 0, frameBuffer.data, 0, fb.data.length);

		// mark that the texture needs to be updated
		frameBufferTexture.dirty();
	}

	/** Access to add a new frame, the currently viewed frame will be replaced by this frame */
	public void nextImage(FloatBufferImage fbi) {
		// in case its not initialized
		
		if (imageType==null) init(FloatBufferImage.class, fbi.w, fbi.h);
		
		if (imageType!=FloatBufferImage.class) {
			new IllegalArgumentException("ImageSequenceViewer: can't display FloatBufferImage, image type has been set to: "+imageType).printStackTrace();
			return;
		} 
		
		// assume its got the right size; copy the buffer and rewind both
		floatBufferImage.data.put(fbi.data);
		floatBufferImage.data.rewind();
		fbi.data.rewind();
		
		// mark that the texture needs to be updated
		floatBufferTexture.dirty();
	}
	
	public void resetBuffer(FrameBuffer fb) {
		
		// in case its not initialized
		if (imageType==null) init(FrameBuffer.class, fb.w, fb.h);
		else {  		// THIS WILL ERASE THE LAST IMAGE VIEWED!!
			// A new buffer of the incoming size replaces the old one, which lets the frame size
			// change; the previous image is lost.
			frameBuffer = new FrameBuffer(fb.w,fb.h);
			imageType = FrameBuffer.class;

			viewer.setImage(frameBuffer);

			frameBufferTexture = (BasicTextures.FrameBufferTexture) viewer.getTexture();
		}
		
	}

	/** returns the wrapped viewer */
	public ImageViewStandalone getViewer() {
		return viewer;
	}

	/** returns the current frame buffer, use .nextImage(FrameBuffer) to change this, don't attempt
	 * a setFrameBuffer this thing is not implemented yet.
	 */
	public FrameBuffer getFrameBuffer() {
		return frameBuffer;
	}

	/** returns the current FloatBufferImage, use .nextImage(FloatBufferImage) to change this, don't attempt
	 * a set this thing is not implemented yet.
	 * 
	 */
	public FloatBufferImage getFloatBufferImage() {
		return floatBufferImage;
	}

	// updates the wrapped viewer
	public void update() {
		viewer.update();
	}
}
