package prg.innards.graphics.basic;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.HashMap;

import prg.innards.appcore.ResourceLocator;
import prg.innards.debug.ANSIColorUtils;
import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GL;
import prg.innards.graphics.gl.QTImage;
import prg.innards.image.ImageBuffer;
import prg.innards.image.ImageTools;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.util.FrameBuffer;
import prg.innards.util.log.Log;

/**
 *  a collection of Basic Textures
 *  
 */
public class BasicTextures {

	
	/* ******************************************************
	 *  basetexture
	 * ****************************************************
	 */
	// TODO this should be a base texture class with all the GL state config stuff
	// TODO it should do the Core Profile compatible thing by not requiring fixed function stuff.
	public abstract static class BaseTexture extends BasicUtilities.TwoPassElement implements Base.iSceneListElement {

		/**
		 * Registers the element for both the pre-render and the post-render pass, so that pre()
		 * and post() bracket the drawing.
		 */
		public BaseTexture(String name) {
			super(name, Base.pass_preRender,Base.pass_postRender);
		}

		public BaseTexture() {
			this("unnamed");
		}

		/** setup()
		 * the setup method is intended to install the texture
		 * after the context is created
		 */
		@Override
		abstract protected void setup();
		/**
		 * pre()
		 * the pre() method is intended to bind (or rebind) the prepared texture in preparation for being referenced with drawing calls 
		 */
		@Override
		abstract protected void pre();
		@Override
		abstract protected void post();

		
		//--- TOR Texture on off
		public static boolean enableTextures = true;
		
		//--- TEX Texture params

		public int gl_texture_min_filter = GL.GL_NEAREST;
		/**
		 * Only mipmap level 0 is ever uploaded, so the min filter must be a non-mipmap filter or
		 * the texture is incomplete.
		 */
		public int gl_texture_mag_filter = GL.GL_NEAREST;
		public int gl_texture_wrap_s = GL.GL_REPEAT;
		public int gl_texture_wrap_t = GL.GL_REPEAT;
		public int gl_texture_env_mode = GL.GL_MODULATE;
		public int textureTarget = GL.GL_TEXTURE_2D;		
		/** gl_texture_min_filter()
		 * sets the value passed to glTexParameteri for the texture min filter
		 * @param arg
		 * @return this, for pipe-lining
		 */
		public BaseTexture gl_texture_min_filter(int arg) {gl_texture_min_filter = arg; return this;}
		public BaseTexture gl_texture_mag_filter(int arg) {gl_texture_mag_filter = arg; return this;}
		public BaseTexture gl_texture_wrap_s(int arg) {gl_texture_wrap_s = arg; return this;}
		public BaseTexture gl_texture_wrap_t(int arg) {gl_texture_wrap_t = arg; return this;}
		public BaseTexture gl_texture_env_mode(int arg) {gl_texture_env_mode = arg; return this;}
		/** selects the rectangle texture target instead of Texture2D
		 *
		 * @param useRectangularTexture true to use rectangle, false to use Texture2D
		 * 
		 * must be called before the texture is pre called
		 */
		public void use_gl_texture_rectangle_ext(boolean useRectangularTexture) {
			// setup() creates and binds the texture on textureTarget. Changing the target after
			// setup makes pre() bind the same id to a different target.
			if(useRectangularTexture) textureTarget = GL.GL_TEXTURE_RECTANGLE_EXT;
			else textureTarget = GL.GL_TEXTURE_2D;
		}

	}

	/* ******************************************************
	 * texturefromqtimage
	 * ****************************************************
	 */
	public static class TextureFromQTImage extends BaseTexture implements Base.iSceneListElement {
		QTImage image;
		String textureName;
		int pixelsWide, pixelsHigh;
		int samplesPerPixel;
		boolean hasAlpha;
		/**
		 * Stays -1 until setup() generates a GL texture.
		 */
		int textureId=-1;
		// false if the image could not be loaded
		protected boolean valid=false;
		/** get texture()
		 * gets a shared instance of the named texture, 
		 * creating it and adding it to the texture dictionary if it is not there yet.
		 * the GL texture itself is only created in pre(), so that must be called with a current GL context
		 * @param tName the resource name used to retrieve the file
		 * 
		 */
		public static TextureFromQTImage getTexture(String tName) {
			// The cast holds as long as entries are only added through getTexture().
			if (textureDictionary.containsKey(tName)) {
				return (TextureFromQTImage) textureDictionary.get(tName);
			} else {
				// The constructor loads the image at once. An instance whose load failed is still
				// cached, so later calls with the same name get the same invalid texture back.
				TextureFromQTImage texture = new TextureFromQTImage(tName);
				textureDictionary.put(tName, texture);
				return texture;
			}
		}
		/** loadImage()
		 * load the image, using QTImage to get us an image buffer
		 *  
		 * */
		public boolean loadImage(String name) {

			// this looks up the image by its resource name
			String tfPath = ResourceLocator.getPathForResource(textureName);
			if (tfPath != null) {
				image = new QTImage();
				image.loadTexture(tfPath);
				// get the size of the texture
				pixelsWide = image.pixelsWide();
				pixelsHigh = image.pixelsHigh();
				// non square or non power of two images use the rectangle texture target
				if (pixelsWide != pixelsHigh || notPowerOfTwo(pixelsWide) || notPowerOfTwo(pixelsHigh)) {
					use_gl_texture_rectangle_ext(true);
				}
				samplesPerPixel = image.samplesPerPixel();
				// Four samples per pixel are taken as RGBA; any other count counts as having no
				// alpha.
				hasAlpha = samplesPerPixel == 4;
				return true;
			} else {
				// warn me if you can
				Log.println("WARNING: could not find texture " + textureName + " in Resources ");			
				return false;
			}
		}
		
		// TODO this should be part of imagebuffer
		public int getWidth() { return pixelsWide;}
		public int getHeight() { return pixelsHigh;}
		// TODO put this into a utilities class
		protected boolean notPowerOfTwo(int value) {
			// a power of two has only one bit set, so clearing the lowest set bit leaves zero
			if ((value & (value - 1)) != 0)
				return true;
			else
				return false;
		}
		// keep the texture dictionary to save resources, ask for a texture by name
		public static HashMap textureDictionary = new HashMap();
		// constructor
		public TextureFromQTImage(String name) {
			super(name);
			Log.println(ANSIColorUtils.blue("trying to load texture <"+name+">"));
			// Must be assigned before loadImage() runs, because loadImage() looks up the resource
			// through textureName and ignores its own argument.
			this.textureName = name;// keep name for errors
			// Resets to GL_TEXTURE_2D first, so that loadImage() only has to switch to the
			// rectangle target when it needs to.
			use_gl_texture_rectangle_ext(false);// sets default texture type
			// loadimage looks up the name in resources
			valid = loadImage(name);
			// the GL texture is generated as needed in the pre() method
		}					
		/**
		 * Only a non-square image switches to the rectangle target here. A square image such as
		 * 100x100 keeps GL_TEXTURE_2D. This constructor leaves textureName null and takes the
		 * default name "unnamed".
		 */
		protected TextureFromQTImage(QTImage image) {
			valid = true;// have a valid image
			this.image = image;
			pixelsWide = image.pixelsWide();
			pixelsHigh = image.pixelsHigh();
			if (pixelsWide != pixelsHigh) {
				use_gl_texture_rectangle_ext(true);
			}
			samplesPerPixel = image.samplesPerPixel();
			hasAlpha = samplesPerPixel == 4;
		}
		// counts the setup calls on a valid image
		int xx= 0;
		@Override
		protected void setup() {
				Log.println(" setting up <"+this.textureName+">");
			GL gl = GL.getCurrentGL();
			// An invalid image returns before putId(); pre() does not call setup() for it.
			if (!valid)
				return;
			xx++;
			IntBuffer textures = IntBuffer.allocate(1);
			gl.glGenTextures(1, textures);// get a texture pointer
			textureId = textures.get(0);// assign texture id
			// pre() finds the texture id only through this registration; without it the assert in
			// pre() fires.
			BasicContextIDManager.putId(this, textureId);// put the id into the thing being textured

			gl.glBindTexture(textureTarget, textureId);
			// With GL_BGRA and GL_UNSIGNED_INT_8_8_8_8_REV, each pixel is read as one packed int
			// laid out as 0xAARRGGBB, whatever the machine's byte order is.
			gl.glTexImage2D(textureTarget, 0, GL.GL_RGBA, pixelsWide, pixelsHigh, 0, GL.GL_BGRA, GL.GL_UNSIGNED_INT_8_8_8_8_REV, image.getImage());
			gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_WRAP_S, gl_texture_wrap_s);
			gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_WRAP_T, gl_texture_wrap_t);
			gl.glTexParameteri(textureTarget,GL.GL_TEXTURE_MAG_FILTER, gl_texture_mag_filter);
			gl.glTexParameteri(textureTarget,GL.GL_TEXTURE_MIN_FILTER, gl_texture_min_filter);
			Base.assertStub(gl.glGetError() == GL.GL_NO_ERROR);

		}
		/** pre()
		 * the pre() method is what you use to set the texture in implicit mode 
		 */
		@Override
		protected void pre() {
			// an image that could not be loaded has no texture to set
			if (!valid)
				return;
			// This local shadows the textureId field and holds the id registered for the current
			// context.
			int textureId = BasicContextIDManager.getId(this);
			GL gl = GL.getCurrentGL();
			if (textureId == BasicContextIDManager.ID_NOT_FOUND) {
				setup();
				textureId = BasicContextIDManager.getId(this);// hopefully you can find me
				assert textureId != BasicContextIDManager.ID_NOT_FOUND : "called setup() in texture, didn't get an ID has subclass forgotten to call BasicContextIDManager.pudId(...) ?";
			}
			if (enableTextures) {
				// The env mode applies to the active texture unit and takes effect for all drawing
				// until it is changed again.
				gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, gl_texture_env_mode);// control how the texture combines with the color
				gl.glBindTexture(textureTarget, textureId);
				gl.glEnable(textureTarget);
			}
			// The glGetError() call only runs when assertions are enabled, so only then is the
			// pending GL error read and cleared here.
			assert gl.glGetError() == GL.GL_NO_ERROR;			
		}
		@Override
		protected void post() {
			GL gl = GL.getCurrentGL();
			// TODO what if it was not enabled before
			gl.glDisable(textureTarget);
			assert gl.glGetError() == GL.GL_NO_ERROR;
		}
		// reloads the image into the currently bound texture
		public void refresh() {
			// Re-specifies level 0 of whatever texture is currently bound to textureTarget, so the
			// caller must bind this texture first.
			GL.getCurrentGL().glTexImage2D(textureTarget, 0, GL.GL_RGBA, pixelsWide, pixelsHigh, 0,
					GL.GL_BGRA_EXT, GL.GL_UNSIGNED_INT_8_8_8_8_REV, image.getImage());
		}
		public QTImage getImage() {
			return image;
		}
	}
	/* ******************************************************
	 * disable textures
	 * ****************************************************
	 */
	public static class DisableTextures extends BasicUtilities.TwoPassElement implements Base.iSceneListElement {
		public DisableTextures() {
			super("disable texture", Base.pass_preRender,
					Base.pass_postRender);
		}
		@Override
		public void pre() {
			// enableTextures is static, so between this pre() and post() every BaseTexture skips
			// the bind and enable. post() sets it to true unconditionally, so nested pairs
			// re-enable textures at the inner post().
			BaseTexture.enableTextures = false;
		}
		@Override
		public void setup() {
		}
		@Override
		public void post() {
			BaseTexture.enableTextures = true;
		}
		boolean texturesEnabled;
		
	}
	/* ******************************************************
	 * frame buffer texture
	 * ****************************************************
	 */
	public static class FrameBufferTexture extends BaseTexture implements Base.iSceneListElement {
		int w,h;	
		int[] rgbaData;
		public Buffer rgbaDataBuffer;
		public FrameBufferTexture(int w, int h,Buffer rgbaDataBuffer) {
			this.w=w;
			this.h=h;
			// Kept by reference. Call dirty() after changing its contents so that pre() uploads
			// them again.
			this.rgbaDataBuffer=rgbaDataBuffer;
			use_gl_texture_rectangle_ext(false);
			if(w != h || notPowerOfTwo(w) || notPowerOfTwo(h)){
				use_gl_texture_rectangle_ext(true);
			}			
		}
		public FrameBufferTexture(String name,int w, int h, int[] rgbaData) {
			super(name);
			this.w=w;
			this.h=h;
			this.rgbaData=rgbaData;
			//--
			rgbaDataBuffer = IntBuffer.wrap(rgbaData);
			use_gl_texture_rectangle_ext(false);
			if(w != h || notPowerOfTwo(w) || notPowerOfTwo(h)){
				use_gl_texture_rectangle_ext(true);
			}			
		}
		
		public int getWidth() { return w;}
		public int getHeight() { return h;}
		protected boolean notPowerOfTwo(int value) {
			// a power of two has only one bit set, so clearing the lowest set bit leaves zero
			if ((value & (value - 1)) != 0)
				return true;
			else
				return false;
		}		
		// keep the texture dictionary to save resources, ask for a texture by name
		public static HashMap<String, FrameBufferTexture> textureDictionary = new HashMap<String, FrameBufferTexture>();
		/** get texture()
		 * gets a shared instance of the named texture, or null if the resource cannot be found
		 */
		public static FrameBufferTexture getTexture(String tName) {
			// The dictionary is keyed by resource name, so repeated requests for the same name
			// share one texture.
			if (textureDictionary.containsKey(tName)) {
				return textureDictionary.get(tName);
			}
			// A name that is not found is not cached, so each call looks it up again and logs the
			// warning again.
			String tfPath= ResourceLocator.getPathForResource(tName);
			if (tfPath != null) {
				// read the image file
				FrameBuffer fb = ImageTools.readImage((FrameBuffer) null,tfPath);
				// The texture is built from fb.data as packed ints, so the loaded FrameBuffer's
				// data is expected to be w*h in size.
				FrameBufferTexture texture = new FrameBufferTexture(tName,fb.w,fb.h,fb.data);
				textureDictionary.put(tName, texture);
				return texture;
			} else {
				// warn me if you can
				Log.println("WARNING: could not find texture " + tName + " in Resources ");			
			}				
			
			return null;
		}		

		//--- TEXTURE
		int textureID=-1;
		/** setup - installs the texture
		 * 
		 */
		@Override
		protected void setup() {
			GL gl = GL.getCurrentGL();

			IntBuffer textures = IntBuffer.allocate(1);
			gl.glGenTextures(1, textures);// get a texture pointer
			textureID=textures.get(0);
			BasicContextIDManager.putId(this, textureID);// put the id into the thing being textured
			Log.println(" installing texture <"+textureTarget+">");
			gl.glBindTexture(textureTarget, textureID);
			// rgbaDataBuffer is expected to hold w*h packed 0xAARRGGBB ints, the same layout as in
			// TextureFromQTImage.setup().
			gl.glTexImage2D(textureTarget, 0, GL.GL_RGBA, w, h, 0, GL.GL_BGRA, GL.GL_UNSIGNED_INT_8_8_8_8_REV, rgbaDataBuffer);
			gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_WRAP_S, gl_texture_wrap_s);
			gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_WRAP_T, gl_texture_wrap_t);
			gl.glTexParameteri(textureTarget,GL.GL_TEXTURE_MAG_FILTER, gl_texture_mag_filter);
			gl.glTexParameteri(textureTarget,GL.GL_TEXTURE_MIN_FILTER, gl_texture_min_filter);
			Base.assertStub(gl.glGetError()== GL.GL_NO_ERROR);
		}
		@Override
		protected void pre(){
			int textureId = BasicContextIDManager.getId(this);
			GL gl = GL.getCurrentGL();
			if(textureId == BasicContextIDManager.ID_NOT_FOUND){
				setup();
				textureId = BasicContextIDManager.getId(this);// hopefully you can find me
				assert textureId != BasicContextIDManager.ID_NOT_FOUND : "called setup() in texture, didn't get an ID has subclass forgotten to call BasicContextIDManager.pudId(...) ?";
			}
			if(enableTextures){
				gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, gl_texture_env_mode);// control how the texture combines with the color
				gl.glBindTexture(textureTarget, textureId);
				gl.glEnable(textureTarget);
				// refresh() writes into whichever texture is bound, so it has to come after
				// glBindTexture. While textures are disabled the dirty flag is kept, and the
				// upload waits for the next enabled pre().
				if(dirty){
					refresh();
					dirty=false;
				}
			}
			assert gl.glGetError() == GL.GL_NO_ERROR;			
		}
		@Override
		protected void post(){
			GL gl = GL.getCurrentGL();
			// TODO what if it was not enabled before
			gl.glDisable(textureTarget);
			assert gl.glGetError() == GL.GL_NO_ERROR;			
		}
		boolean dirty=false;
		/** dirty()
		 * send this to update the texture manually
		 */
		public void dirty(){
			dirty = true;
		}
		/** refresh()
		 * should not be called directly - it is called by the pre() method if its dirty is set
		 * the dirty flag is set by the dirty() method called from the application
		 */
		public void refresh(){
			// glTexSubImage2D keeps the storage created in setup(), so w and h must still match
			// the size it was created with.
			GL.getCurrentGL().glTexSubImage2D(textureTarget, 0, 0, 0, w, h,
					GL.GL_BGRA_EXT, GL.GL_UNSIGNED_INT_8_8_8_8_REV, rgbaDataBuffer);
		}		
	}
	/* ******************************************************
	 * ImageBufferTexture
	 * ****************************************************
	 */
	/**
	 * A BasicTexture implementation that renders an ImageBuffer to a texture in OpenGL.
	 * The ImageBuffer implementation will be left to load the image data into client memory,
	 * then an instance GL context installs the texture per GL requirements.  These objects should 
	 * be installed after the corresponding OpenGL context is created.
	 * 
	 */
	public static class ImageBufferTexture extends BaseTexture implements Base.iSceneListElement {
		
		public ImageBuffer img;
		boolean dirty=false;
		int textureID=-1;
		int internalFormat;// internal format param for GL.glTextImage2D()
		int format; // GL data format
		int type; // GL data type
		
		/**
		 * Create a new ImageBufferTexture.  The GL texture will be set up
		 * the first time pre() is called.
		 * @param img
		 */
		public ImageBufferTexture(ImageBuffer img) {
			this.img = img;
			init();
			setFormatAndType();
		}
		public ImageBufferTexture(String name,ImageBuffer img) {
			super(name);
			this.img = img;
			init();
			setFormatAndType();
		}
		/**
		 * Set up internal initialization
		 */
		private void init() {

			use_gl_texture_rectangle_ext(false);// use the rectangle texture target if needed
			// TODO: is there really such a limitation for GL_TEXTURE_2D on desktop harware?
			if(img.getWidth() != img.getHeight() || notPowerOfTwo(img.getWidth()) || notPowerOfTwo(img.getHeight())){
				use_gl_texture_rectangle_ext(true);
			}

		}
		/* TODO - It is tricky to get this right since we have to deal with the range of controls available in GL, so we can't just do this sensibly based on a color model and a depth.
		 * There are also subtleties related to the relation between formats in OpenGL and the glPixelStore state,
		 * so this switch may need refinement.
		 */
		/**
		 * Set internalformat, format, and type fields based on the image color model and depth
		 */
		private void setFormatAndType() {
			// Only BYTE depth is accepted for any color model. Anything else throws from the
			// constructor, before any GL call is made.
			if(img.getColorModel()!= null){
				switch(img.getColorModel()){
				case RGB:
					format = GL.GL_RGB;
					switch(img.getDepth()){
					case BYTE: 
						internalFormat = GL.GL_RGB8;
						type = GL.GL_UNSIGNED_BYTE;
						break;
					default:
						throw new UnsupportedOperationException("ImageBufferTexture does not support images with depth " + img.getDepth().toString());
					}
					break;
				case BGR:
					format = GL.GL_BGR_EXT;
					switch(img.getDepth()){
					case BYTE: 
						internalFormat = GL.GL_RGB8;
						type = GL.GL_UNSIGNED_BYTE;
						break;
					default:
						throw new UnsupportedOperationException("ImageBufferTexture does not support images with depth " + img.getDepth().toString());
					}
					break;
				case RGBA:
					format = GL.GL_RGBA;
					switch(img.getDepth()){
					case BYTE: 
						internalFormat = GL.GL_RGBA8;
						type = GL.GL_UNSIGNED_BYTE;
						break;
					default:
						throw new UnsupportedOperationException("ImageBufferTexture does not support images with depth " + img.getDepth().toString());
					}
					break;
				case BGRA:
					format = GL.GL_BGRA_EXT;
					switch(img.getDepth()){
					case BYTE: 
						internalFormat = GL.GL_RGBA8;
						type = GL.GL_UNSIGNED_BYTE;
						break;
					default:
						throw new UnsupportedOperationException("ImageBufferTexture does not support images with depth " + img.getDepth().toString());
					}
					break;
				case GRAY:
					format = GL.GL_LUMINANCE;
					switch(img.getDepth()){
					case BYTE: 
						internalFormat = GL.GL_LUMINANCE8;
						type = GL.GL_UNSIGNED_BYTE;
						break;
					default:
						throw new UnsupportedOperationException("ImageBufferTexture does not support images with depth " + img.getDepth().toString());
					}
					break;
				default:
					throw new UnsupportedOperationException("ImageBufferTexture does not support images with color model " + img.getColorModel().toString());
				}
				
			}
			else throw new UnsupportedOperationException("ImageBufferTexture cannot render an image without a valid color model value.");
		}
		public int getWidth() { return img.getWidth();}
		public int getHeight() { return img.getHeight();}
		/**
		 * Test whether an integer is not a power of 2 (hence the ! ), for GL 1.1 compatibility when creating texures.
		 * @param value
		 * @return true if value is not a power of 2, else false.
		 */
		protected boolean notPowerOfTwo(int value) {
			// a power of two has only one bit set, so clearing the lowest set bit leaves zero
			if ((value & (value - 1)) != 0)
				return true;
			else
				return false;
		}
		/**
		 * set up the texture in the active GL context, reserve a texture ID, and place it into the texture object for later retrieval
		 */
		@Override
		protected void setup() {
			GL gl = GL.getCurrentGL();

			IntBuffer textures = IntBuffer.allocate(1);
			gl.glGenTextures(1, textures);
			textureID=textures.get(0);
			BasicContextIDManager.putId(this, textureID);
			gl.glBindTexture(textureTarget, textureID);
			// Rows are tightly packed, e.g. an RGB byte row of width 10 is 30 bytes, so they are
			// read with an unpack alignment of 1 and not GL's default of 4.
			gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
			gl.glTexImage2D(textureTarget, 
						  0,                           // mipmap level 0 is the main one
						  internalFormat,
						  img.getWidth(), 
						  img.getHeight(), 
						  0,                          // border width
						  format,  
						  type,
						  img.getImageData());
			gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_WRAP_S, gl_texture_wrap_s);
			gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_WRAP_T, gl_texture_wrap_t);
			gl.glTexParameteri(textureTarget,GL.GL_TEXTURE_MAG_FILTER, gl_texture_mag_filter);
			gl.glTexParameteri(textureTarget,GL.GL_TEXTURE_MIN_FILTER, gl_texture_min_filter);
			Base.assertStub(gl.glGetError() == GL.GL_NO_ERROR);
		}
		
		@Override
		protected void pre(){
			int textureId = BasicContextIDManager.getId(this);
			GL gl = GL.getCurrentGL();
			if(textureId == BasicContextIDManager.ID_NOT_FOUND){
				setup();
				textureId = BasicContextIDManager.getId(this);// hopefully you can find me
				assert textureId != BasicContextIDManager.ID_NOT_FOUND : "called setup() in texture, didn't get an ID has subclass forgotten to call BasicContextIDManager.pudId(...) ?";
			}
			if(enableTextures){
				gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, gl_texture_env_mode);// control how the texture combines with the color
				gl.glBindTexture(textureTarget, textureId);
				gl.glEnable(textureTarget);
				// refresh() writes into whichever texture is bound, so it has to come after
				// glBindTexture. While textures are disabled the dirty flag is kept, and the
				// upload waits for the next enabled pre().
				if(dirty){
					refresh();
					dirty=false;
				}
			}
			assert gl.glGetError() == GL.GL_NO_ERROR;			
		}
		
		@Override
		protected void post(){
			GL gl = GL.getCurrentGL();
			// TODO what if it was not enabled before
			gl.glDisable(textureTarget);
			assert gl.glGetError() == GL.GL_NO_ERROR;			
		}
		

		/**
		 * dirty() - send this to update the texture manually
		 * If you modify the source image in-place, call dirty().
		 */
		public void dirty(){
			dirty = true;
		}
		/** refresh()
		 * should not be called directly - it is called by the pre() method if its dirty is set
		 * the dirty flag is set by the dirty() method called from the application.
		 */
		public void refresh(){
			// Keeps the storage from setup(). The image must keep the width, height, format and
			// type it had when setup() ran.
			GL.getCurrentGL().glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
			GL.getCurrentGL().glTexSubImage2D(textureTarget, 0, 0, 0, img.getWidth(), img.getHeight(),
					format, type, img.getImageData());
		}		
		
	}
	/* ******************************************************
	 * type loading stuff for the texture loader registry
	 * ****************************************************
	 */
	/**
	 * Registers a loader that returns a FrameBufferTexture for image files
	 */
	public static void registerNSImageLoader() {
		// The loader returns null when the file is not found as a resource. Textures loaded
		// through it are shared through FrameBufferTexture.textureDictionary.
		LoaderRegistry.registerLoader(
				new LoaderRegistry.Loader() {
					@Override
					public Object load(String filename) throws FileNotFoundException, IOException, LoaderRegistry.UnknownFileFormatException {
						return FrameBufferTexture.getTexture(filename);
					}
				}, new String[] { ".tif", ".bmp", ".jpg", ".png" });
	}

	
}
