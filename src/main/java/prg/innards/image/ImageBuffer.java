package prg.innards.image;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * An ImageBuffer is an object that contains a ByteBuffer together with its width and height.
 * 
 * It is defined by it's ByteBuffer's width, height, depth (from {@link Depth}) and ColorModel
 * (from {@link ColorModel}). In case of a multi channel images without an original colorModel,
 * it is possible to create images with undefined colormodels using another constructor and 
 * specifying the number of channels of the image.
 * 
 * An ImageBuffer can be cloned, have it's data replaced and cleared. Single pixels of the image can
 * also be accessed through the {@code get} and {@code set} methods matching the image's depth.
 * 
 * Every ImageBuffer gets an identification number, stored in the int id field, which is used
 * as its hash code.
 */


public class ImageBuffer implements Serializable {
	
	/**
	 * Shared counter behind every instance's id. Each constructor pre-increments it, so the first
	 * ImageBuffer gets id 1.
	 */
	private static int imageBuffersCount = 0;
	
	/**
	 * The {@code imageData} is an {@code ByteBuffer} that stores the data of the image
	 * 
	 */
	private transient ByteBuffer imageData;
	/**
	 * The {@code width} is an {@code int} wich defines the width of the image 
	 * 
	 */
	private int width;
	/**
	 * The {@code height} is an {@code int} wich defines the height of the image. 
	 * 
	 */
	private int height;
	/**
	 * The {@code depth} is an {@code enum} wich defines the datatype of the image. 
	 * 
	 */
	private Depth depth;
	/**
	 * The {@code colorModel} is an {@code enum} wich defines the colormodel of the image. 
	 * 
	 */
	private ColorModel colorModel;
	/**
	 * The {@code nChannels} is an {@code int} wich defines the number of channels of
	 * the image in case it is used without defining the colormodel. 
	 * 
	 */
	private int nChannels;
	
	/**
	 * The {@code id} is an {@code int} wich defines the identification number of an ImageBuffer object. 
	 * 
	 */
	private int id;
	
	/**
	 * Fixed channel layouts. The channel count of each constant sets how many interleaved values
	 * make up one pixel, e.g. BGRA stores 4 values per pixel in that order.
	 */
	public enum ColorModel {
	    RGB ("RGB", 3), BGR ("BGR", 3), RGBA ("RGBA", 4), BGRA ("BGRA", 4), GRAY ("Grayscale", 1);
	    private final String name;
	    private final int nChannels;
	    /**
	     * The name string is only what toString returns. Channel counts and buffer sizes come from
	     * n alone.
	     */
	    ColorModel(String s, int n) {
	      name = s;
	      nChannels = n;
	    }
	    public final int getNumberOfChannels () {
	    	return this.nChannels;
	    }
	    @Override
	    public String toString() {
	       return this.name;
	    }
	}
	
	/**
	 * Sample types with their size in bytes. Buffer sizes are measured in bytes, so nBytes
	 * converts between element counts and byte counts, e.g. FLOAT turns 24 samples into 96 bytes.
	 */
	public enum Depth {
	    BYTE ("Byte", 1), SHORT ("Short", 2), FLOAT ("Float", 4), DOUBLE ("Double", 8);
	    private final String name;
	    private final int nBytes;
	    /**
	     * The name string is only what toString returns. Byte sizes come from n alone.
	     */
	    Depth(String s, int n) {
	      name = s;
	      nBytes = n;
	    }
	    public final int getNumberOfBytes () {
	    	return this.nBytes;
	    }
	    @Override
	    public String toString() {
	       return this.name;
	    }
	}
	
	/**
	 * Creates a new instance of an ImageBuffer by defining it's width, height, depth and 
	 * colorModel. 
	 * 
	 * Since the colorModel field is defined, every method that asks for number of channels 
	 * calculates it using the colorModel Enum.
	 * 
	 * @param width
	 * 		The image's width
	 * @param height
	 * 		The image's height
	 * @param depth
	 * 		The image's depth
	 * @param colorModel
	 * 		The image's colorModel
	 */
	public ImageBuffer(int width, int height, Depth depth, ColorModel colorModel) {
		// Width, height and depth are fixed for the life of the object. The buffer size computed
		// below depends on all of them.
		this.width = width;
		this.height = height;
		this.depth = depth;
		
		this.colorModel = colorModel;
		
		// Size in bytes of a tightly packed, interleaved image with no row padding. For example,
		// 640 x 480 RGBA with BYTE depth is 640*480*4*1 = 1228800 bytes.
		int bytes = width*height*colorModel.getNumberOfChannels()*depth.getNumberOfBytes();
		
		// The buffer starts zeroed, at position 0, with limit equal to capacity.
		this.imageData = ByteBuffer.allocateDirect(bytes);
		// Ids increase by one per construction across all constructors, and hashCode returns this
		// value.
		id = ++imageBuffersCount;
	}
	
	/**
	 * Creates a new instance of an ImageBuffer by defining it's width, height, depth and 
	 * colorModel, using the passed buffer as the image data.
	 *
	 * Since the colorModel field is defined, every method that asks for number of channels 
	 * calculates it using the colorModel Enum.
	 *
	 * @param width
	 * 		The image's width
	 * @param height
	 * 		The image's height
	 * @param depth
	 * 		The image's depth
	 * @param colorModel
	 * 		The image's colorModel
	 * @param imageData
	 * 		The image's ByteBuffer
	 */
	public ImageBuffer(int width, int height, Depth depth, ColorModel colorModel, ByteBuffer imageData) throws IllegalArgumentException {
		// Same field setup as the allocating constructor, except that the caller's buffer is kept
		// as the storage.
		this.width = width;
		this.height = height;
		this.depth = depth;
		
		this.colorModel = colorModel;
		
		// Expected byte count, computed the same way as in the allocating constructor. For
		// example, 4 x 2 RGB FLOAT is 4*2*3*4 = 96.
		int bytes = width*height*colorModel.getNumberOfChannels()*depth.getNumberOfBytes();
		
		// Only capacity is compared. The buffer's position and limit are not checked here, and the
		// buffer is not reset.
		if (imageData.capacity() != bytes)
			throw new IllegalArgumentException("Expected ByteBuffer with capacity " + bytes + " and not " + imageData.capacity() + ".");
		
		// The reference is stored, not copied, so writes through this ImageBuffer and through the
		// caller's buffer affect the same memory.
		this.imageData = imageData;
		id = ++imageBuffersCount;
	}
	
	/**
	 * Creates a new instance of an ImageBuffer by defining it's width, height, depth and 
	 * the number of channels, without a colorModel
	 * 
	 * 
	 * @param width
	 * 		The image's width
	 * @param height
	 * 		The image's height
	 * @param depth
	 * 		The image's depth
	 * @param nChannels
	 * 		The image's nChannels
	 */
	public ImageBuffer(int width, int height, Depth depth, int nChannels) {
		this.width = width;
		this.height = height;
		this.depth = depth;
		
		// A null colorModel is what makes getNumberOfChannels fall back to nChannels. Clone also
		// tests it to choose which constructor to call.
		this.colorModel = null;
		this.nChannels = nChannels;
		
		// Same packed size as the colorModel constructors, but the channel count comes from the
		// caller. For example, 10 x 10 with 2 channels and SHORT depth is 10*10*2*2 = 400 bytes.
		int bytes = width*height*nChannels*depth.getNumberOfBytes();
		
		this.imageData = ByteBuffer.allocateDirect(bytes);
		id = ++imageBuffersCount;
	}
	
	/**
	 * Creates a new instance of an ImageBuffer by defining it's width, height, depth and 
	 * the number of channels, using the passed buffer as the image data.
	 *
	 * Since no colorModel is defined, every method that asks for number of channels 
	 * uses the nChannels field.
	 *
	 * @param width
	 * 		The image's width
	 * @param height
	 * 		The image's height
	 * @param depth
	 * 		The image's depth
	 * @param nChannels
	 * 		The image's nChannels
	 * @param imageData
	 * 		The image's ByteBuffer
	 */
	public ImageBuffer(int width, int height, Depth depth, int nChannels, ByteBuffer imageData) throws IllegalArgumentException {
		// Channel-count variant of the constructor that wraps a caller's buffer. It has the same
		// capacity rule and the same sharing of storage.
		this.width = width;
		this.height = height;
		this.depth = depth;
		
		this.colorModel = null;
		this.nChannels = nChannels;
		
		int bytes = width*height*nChannels*depth.getNumberOfBytes();
		
		// A mismatch is rejected before any field that matters to callers escapes, because the
		// constructor throws.
		if (imageData.capacity() != bytes)
			throw new IllegalArgumentException("Expected ByteBuffer with capacity " + bytes + " and not " + imageData.capacity() + ".");
		
		this.imageData = imageData;
		id = ++imageBuffersCount;
	}
	
	/**
	 * Gets the image's ByteBuffer 
	 * 
	 * @return the image's ByteBuffer
	 */
	public ByteBuffer getImageData() {
		// Returns the live backing buffer, not a copy. Changing its position or limit affects the
		// typed views created later.
		return imageData;
	}
	
	/**
	 * Gets the image's ByteBuffer viewed as a ShortBuffer
	 * 
	 * @return the image's data as a ShortBuffer
	 * @throws UnsupportedOperationException 
	 */
	public ShortBuffer getImageDataAsShort() throws UnsupportedOperationException {
		// asShortBuffer views the bytes from the current position onward, using the buffer's byte
		// order. The methods here leave the position at 0 so that element 0 is the first sample.
		checkDepth(Depth.SHORT);
		return imageData.asShortBuffer();
	}
	
	/**
	 * Gets the image's ByteBuffer viewed as a FloatBuffer
	 * 
	 * @return the image's data as a FloatBuffer
	 * @throws UnsupportedOperationException 
	 */
	public FloatBuffer getImageDataAsFloat() throws UnsupportedOperationException {
		// Float view of the same memory. Indices in the view count floats, not bytes.
		checkDepth(Depth.FLOAT);
		return imageData.asFloatBuffer();
	}
	
	/**
	 * Gets the image's ByteBuffer viewed as a DoubleBuffer
	 * 
	 * @return the image's data as a DoubleBuffer
	 * @throws UnsupportedOperationException 
	 */
	public DoubleBuffer getImageDataAsDouble() throws UnsupportedOperationException {
		// Double view of the same memory. Indices in the view count doubles, not bytes.
		checkDepth(Depth.DOUBLE);
		return imageData.asDoubleBuffer();
	}
	
	/**
	 * Gets the imageBuffer's width
	 * 
	 * @return the imageBuffer's width
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Gets the imageBuffer's height
	 * 
	 * @return the imageBuffer's height
	 */
	public int getHeight() {
		return height;
	}
	
	
	
	/**
	 * Gets the image's depth
	 * 
	 * @return the image's depth
	 */
	public Depth getDepth() {
		return depth;
	}
	
	/**
	 * Gets the image's color model
	 * 
	 * @return the image's color model
	 */
	public ColorModel getColorModel() {
		return colorModel;
	}
	
	/**
	 * Gets the number of channels of the image, based on it's color model, if it possesses
	 * a defined colorModel, or using the nChannels field otherwise
	 * 
	 * @return the number of channels of the image
	 */
	public int getNumberOfChannels() {
		// A defined colorModel takes priority, and nChannels is consulted only when colorModel is
		// null.
		if (colorModel != null)
			return colorModel.getNumberOfChannels();
		else
			return nChannels;
	}
	
	/**
	 * Loads a {@code ByteBuffer} to the ImageBuffer, replacing it's current
	 * data, if the {@code src} buffer has the same capacity as the image data.
	 * 
	 * @param src
	 * 		The ByteBuffer to be loaded
	 * @throws IllegalArgumentException
	 */
	public void putImageData(ByteBuffer src) throws IllegalArgumentException {
		// For a ByteBuffer source the comparison is byte capacity to byte capacity.
		checkCapacity(src);
		
		// Rewinding src copies it from its first byte, whatever its position was before. The bulk
		// put reads from src's position up to its limit.
		src.rewind();
		// clear resets this buffer's position to 0 and its limit to capacity, so the bulk put
		// writes from the start.
		imageData.clear();
		// Both buffers are rewound afterwards, so later typed views and callers start at element
		// 0.
		imageData.put(src); imageData.rewind(); src.rewind();
	}
	
	/**
	 * Loads a {@code byte[]} to the ImageBuffer, replacing it's current
	 * data, if the {@code src} array has the same length as the image data's capacity.
	 * 
	 * @param src
	 * 		The byte[] to be loaded
	 * @throws IllegalArgumentException
	 */
	public void putImageData(byte[] src) throws IllegalArgumentException {
		// For a byte array the length has to equal the byte capacity.
		checkCapacity(src);

		imageData.clear();
		// The rewind after the bulk put leaves the position at 0 for later views.
		imageData.put(src); imageData.rewind();
	}
	
	/**
	 * Loads a {@code ShortBuffer} to the ImageBuffer, replacing it's current
	 * data, if the {@code src} buffer contains data for a image with same 
	 * width, height and number of channels
	 * 
	 * @param src
	 * 		The ShortBuffer to be loaded
	 * @throws IllegalArgumentException 
	 * @throws UnsupportedOperationException 
	 */
	public void putImageData(ShortBuffer src) throws UnsupportedOperationException, IllegalArgumentException {
		// The depth is checked before the capacity, so a wrong depth reports
		// UnsupportedOperationException even when the sizes also differ.
		checkDepth(Depth.SHORT);
		// The capacity is counted in shorts. For example, a 96-byte image expects a ShortBuffer of
		// capacity 48.
		checkCapacity(src);
		
		src.rewind();
		imageData.clear();
		// src is read with absolute indices, so its position has no effect on the copy. Each
		// relative putShort advances this buffer by 2 bytes in its byte order.
		for (int i = 0; i < src.capacity(); i++) {
			imageData.putShort(src.get(i));
		}
		// Restores position 0 on both buffers after the relative writes moved this buffer's
		// position to its end.
		imageData.rewind(); src.rewind();
	}
	
	/**
	 * Loads a {@code FloatBuffer} to the ImageBuffer, replacing it's current
	 * data, if the {@code src} buffer contains data for a image with same 
	 * width, height and number of channels
	 * 
	 * @param src
	 * 		The FloatBuffer to be loaded
	 * @throws IllegalArgumentException 
	 * @throws UnsupportedOperationException 
	 */
	public void putImageData(FloatBuffer src) throws UnsupportedOperationException, IllegalArgumentException {
		// The capacity is counted in floats. For example, a 96-byte image expects a FloatBuffer of
		// capacity 24.
		checkDepth(Depth.FLOAT);
		checkCapacity(src);
		
		src.rewind();
		imageData.clear();
		// Each relative putFloat advances this buffer by 4 bytes, while src is read by absolute
		// index.
		for (int i = 0; i < src.capacity(); i++) {
			imageData.putFloat(src.get(i));
		}
		// Both positions are reset to 0 after the copy.
		imageData.rewind(); src.rewind();
	}
	
	/**
	 * Loads a {@code DoubleBuffer} to the ImageBuffer, replacing it's current
	 * data, if the {@code src} buffer contains data for a image with same 
	 * width, height and number of channels
	 * 
	 * @param src
	 * 		The DoubleBuffer to be loaded
	 * @throws IllegalArgumentException 
	 * @throws UnsupportedOperationException 
	 */
	public void putImageData(DoubleBuffer src) throws UnsupportedOperationException, IllegalArgumentException {
		// The capacity is counted in doubles. For example, a 96-byte image expects a DoubleBuffer
		// of capacity 12.
		checkDepth(Depth.DOUBLE);
		checkCapacity(src);
		
		src.rewind();
		imageData.clear();
		// Each relative putDouble advances this buffer by 8 bytes, while src is read by absolute
		// index.
		for (int i = 0; i < src.capacity(); i++) {
			imageData.putDouble(src.get(i));
		}
		// Both positions are reset to 0 after the copy.
		imageData.rewind(); src.rewind();
	}
	
	/**
	 * Return the pixel of a location {@code (x, y)} in the ImageBuffer
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @return the pixel with position (x, y)
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public byte[] getBytePixel(int x, int y) throws UnsupportedOperationException, IndexOutOfBoundsException {
		// The pixel accessors all follow one pattern: check depth, check bounds, check array
		// length, then use absolute indexing. None of them moves the buffer's position.
		if (getDepth() != Depth.BYTE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.BYTE.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		
		byte[] pixel = new byte[getNumberOfChannels()];
		
		// The layout is row-major with interleaved channels. For example, RGB with width 4 at (1,
		// 2) starts at 3*(2*4+1) = 27.
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// Absolute get, so the buffer's position and limit are unchanged.
			pixel[i] = imageData.get(pos + i);
		}
		
		return pixel;
	}
	
	/**
	 * Store the pixel of the position at a location {@code (x, y)} in the specified pixel array
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @param pixel
	 * 		The array to store the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void getBytePixel(int x, int y, byte[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.BYTE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.BYTE.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		// The caller's array has to match the channel count exactly. It is filled in place and
		// nothing is allocated.
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			pixel[i] = imageData.get(pos + i);
		}
	}
	
	/**
	 * Get the pixel with index {@code n}, where {@code n = y * getWidth() + x}; its data
	 * starts at {@code n * getNumberOfChannels()} in the buffer
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @return the pixel of the position
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public byte[] getBytePixel(int n) throws UnsupportedOperationException, IndexOutOfBoundsException {
		if (getDepth() != Depth.BYTE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.BYTE.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		
		byte[] pixel = new byte[getNumberOfChannels()];
		
		// The pixel index counts pixels, not samples. For example, with 3 channels pixel 5 starts
		// at byte 15.
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			pixel[i] = imageData.get(pos + i);
		}
		
		return pixel;
	}
	
	/**
	 * Store the pixel with index {@code n}, where {@code n = y * getWidth() + x}, in the
	 * specified pixel array
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @param pixel
	 * 		The array to store the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void getBytePixel(int n, byte[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.BYTE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.BYTE.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			pixel[i] = imageData.get(pos + i);
		}
	}
	
	/**
	 * Return the pixel of a location {@code (x, y)} in the ImageBuffer
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @return the pixel with position (x, y)
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public short[] getShortPixel(int x, int y) throws UnsupportedOperationException, IndexOutOfBoundsException {
		if (getDepth() != Depth.SHORT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.SHORT.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		
		short[] pixel = new short[getNumberOfChannels()];
		
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// pos counts shorts, not bytes, because it indexes a short view. For example, SHORT
			// RGB pixel (1, 2) at width 4 is short 27, which is byte 54. A new view is created for
			// every channel.
			pixel[i] = imageData.asShortBuffer().get(pos + i);
		}
		
		return pixel;
	}
	
	/**
	 * Store the pixel of the position at a location {@code (x, y)} in the specified pixel array
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @param pixel
	 * 		The array to store the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void getShortPixel(int x, int y, short[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.SHORT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.SHORT.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// The view starts at the backing buffer's current position, so this index assumes that
			// position is 0.
			pixel[i] = imageData.asShortBuffer().get(pos + i);
		}
	}
	
	/**
	 * Get the pixel with index {@code n}, where {@code n = y * getWidth() + x}; its data
	 * starts at {@code n * getNumberOfChannels()} in the buffer
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @return the pixel of the position
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public short[] getShortPixel(int n) throws UnsupportedOperationException, IndexOutOfBoundsException {
		if (getDepth() != Depth.SHORT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.SHORT.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		
		short[] pixel = new short[getNumberOfChannels()];
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// Indexed in shorts through a fresh view for each channel.
			pixel[i] = imageData.asShortBuffer().get(pos + i);
		}
		
		return pixel;
	}
	
	/**
	 * Store the pixel with index {@code n}, where {@code n = y * getWidth() + x}, in the
	 * specified pixel array
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @param pixel
	 * 		The array to store the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void getShortPixel(int n, short[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.SHORT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.SHORT.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			pixel[i] = imageData.asShortBuffer().get(pos + i);
		}
	}
	
	/**
	 * Return the pixel of a location {@code (x, y)} in the ImageBuffer
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @return the pixel with position (x, y)
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public float[] getFloatPixel(int x, int y) throws UnsupportedOperationException, IndexOutOfBoundsException {
		if (getDepth() != Depth.FLOAT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.FLOAT.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		
		float[] pixel = new float[getNumberOfChannels()];
		
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// pos counts floats. For example, FLOAT RGB pixel (1, 2) at width 4 is float 27, which
			// is byte 108.
			pixel[i] = imageData.asFloatBuffer().get(pos + i);
		}
		
		return pixel;
	}
	
	/**
	 * Store the pixel of the position at a location {@code (x, y)} in the specified pixel array
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @param pixel
	 * 		The array to store the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void getFloatPixel(int x, int y, float[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.FLOAT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.FLOAT.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			pixel[i] = imageData.asFloatBuffer().get(pos + i);
		}
	}
	
	/**
	 * Get the pixel with index {@code n}, where {@code n = y * getWidth() + x}; its data
	 * starts at {@code n * getNumberOfChannels()} in the buffer
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @return the pixel of the position
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public float[] getFloatPixel(int n) throws UnsupportedOperationException, IndexOutOfBoundsException {
		if (getDepth() != Depth.FLOAT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.FLOAT.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		
		float[] pixel = new float[getNumberOfChannels()];
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// Indexed in floats through a fresh view for each channel.
			pixel[i] = imageData.asFloatBuffer().get(pos + i);
		}
		
		return pixel;
	}
	
	/**
	 * Store the pixel with index {@code n}, where {@code n = y * getWidth() + x}, in the
	 * specified pixel array
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @param pixel
	 * 		The array to store the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void getFloatPixel(int n, float[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.FLOAT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.FLOAT.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			pixel[i] = imageData.asFloatBuffer().get(pos + i);
		}
	}
	
	/**
	 * Return the pixel of a location {@code (x, y)} in the ImageBuffer
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @return the pixel with position (x, y)
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public double[] getDoublePixel(int x, int y) throws UnsupportedOperationException, IndexOutOfBoundsException {
		if (getDepth() != Depth.DOUBLE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.DOUBLE.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		
		double[] pixel = new double[getNumberOfChannels()];
		
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// pos counts doubles. For example, DOUBLE RGB pixel (1, 2) at width 4 is double 27,
			// which is byte 216.
			pixel[i] = imageData.asDoubleBuffer().get(pos + i);
		}
		
		return pixel;
	}
	
	/**
	 * Store the pixel of the position at a location {@code (x, y)} in the specified pixel array
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @param pixel
	 * 		The array to store the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void getDoublePixel(int x, int y, double[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.DOUBLE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.DOUBLE.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			pixel[i] = imageData.asDoubleBuffer().get(pos + i);
		}
	}
	
	/**
	 * Get the pixel with index {@code n}, where {@code n = y * getWidth() + x}; its data
	 * starts at {@code n * getNumberOfChannels()} in the buffer
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @return the pixel of the position
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public double[] getDoublePixel(int n) throws UnsupportedOperationException, IndexOutOfBoundsException {
		if (getDepth() != Depth.DOUBLE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.DOUBLE.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		
		double[] pixel = new double[getNumberOfChannels()];
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// Indexed in doubles through a fresh view for each channel.
			pixel[i] = imageData.asDoubleBuffer().get(pos + i);
		}
		
		return pixel;
	}
	
	/**
	 * Store the pixel with index {@code n}, where {@code n = y * getWidth() + x}, in the
	 * specified pixel array
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @param pixel
	 * 		The array to store the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void getDoublePixel(int n, double[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.DOUBLE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.DOUBLE.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			pixel[i] = imageData.asDoubleBuffer().get(pos + i);
		}
	}
	
	/**
	 * Assign a pixel to a position {@code (x, y)} in the ByteBuffer
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void setBytePixel(int x, int y, byte[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.BYTE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.BYTE.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		// The same row-major, interleaved offset as the getters, so a set followed by a get at the
		// same (x, y) reads back the same samples.
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// Absolute put, so the buffer's position stays where it was.
			imageData.put(pos + i, pixel[i]);
		}
	}
	
	/**
	 * Assign a pixel to the index {@code n}, where {@code n = y * getWidth() + x}
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public void setBytePixel(int n, byte[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.BYTE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.BYTE.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			imageData.put(pos + i, pixel[i]);
		}
	}
	
	/**
	 * Assign a pixel to a position {@code (x, y)} in the ByteBuffer
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void setShortPixel(int x, int y, short[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.SHORT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.SHORT.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		// pos counts shorts. Writes go through a short view that shares memory with imageData.
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// A write through the view is visible in imageData immediately, because the view is
			// not a copy.
			imageData.asShortBuffer().put(pos + i, pixel[i]);
		}
	}
	
	/**
	 * Assign a pixel to the index {@code n}, where {@code n = y * getWidth() + x}
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public void setShortPixel(int n, short[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.SHORT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.SHORT.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			imageData.asShortBuffer().put(pos + i, pixel[i]);
		}
	}
	
	
	/**
	 * Assign a pixel to a position {@code (x, y)} in the ByteBuffer
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void setFloatPixel(int x, int y, float[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.FLOAT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.FLOAT.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// Writes through a float view that shares memory with imageData.
			imageData.asFloatBuffer().put(pos + i, pixel[i]);
		}
	}
	
	/**
	 * Assign a pixel to the index {@code n}, where {@code n = y * getWidth() + x}
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public void setFloatPixel(int n, float[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.FLOAT)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.FLOAT.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			imageData.asFloatBuffer().put(pos + i, pixel[i]);
		}
	}
	
	
	/**
	 * Assign a pixel to a position {@code (x, y)} in the ByteBuffer
	 * 
	 * @param x
	 * 		The column of the pixel
	 * @param y
	 *      The row of the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 * @throws IllegalArgumentException 
	 */
	public void setDoublePixel(int x, int y, double[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.DOUBLE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.DOUBLE.toString());
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			throw new IndexOutOfBoundsException("Pixels coordinates (" + x + "," + y + ") are outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * ((y * getWidth()) + x);
		for (int i = 0; i < getNumberOfChannels(); i++) {
			// Writes through a double view that shares memory with imageData.
			imageData.asDoubleBuffer().put(pos + i, pixel[i]);
		}
	}
	
	/**
	 * Assign a pixel to the index {@code n}, where {@code n = y * getWidth() + x}
	 * 
	 * @param n
	 * 		The position of the pixel
	 * @throws UnsupportedOperationException 
	 * @throws IndexOutOfBoundsException 
	 */
	public void setDoublePixel(int n, double[] pixel) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException {
		if (getDepth() != Depth.DOUBLE)
			throw new UnsupportedOperationException("Operation only available for images of depth " + Depth.DOUBLE.toString());
		if (n < 0 || n >= getWidth() * getHeight())
			throw new IndexOutOfBoundsException("Pixel with position " + n + "is outside of this image's bounds.");
		if (getNumberOfChannels() != pixel.length)
			throw new IllegalArgumentException("Expected pixel array of length " + getNumberOfChannels() + " and not " + pixel.length);
		
		int pos = getNumberOfChannels() * n;
		for (int i = 0; i < getNumberOfChannels(); i++) {
			imageData.asDoubleBuffer().put(pos + i, pixel[i]);
		}
	}
	
	/**
	 * Clones the image, creating an ImageBuffer with the same attributes and the same
	 * contents of data, through the function putImageData
	 * 
	 * @return a clone of this image
	 */
	@Override
	public ImageBuffer clone() {
		ImageBuffer newImg;
		// Choosing the constructor by colorModel keeps a null colorModel null, with the same
		// channel count, in the copy.
		if (getColorModel() == null)
			newImg = new ImageBuffer(getWidth(), getHeight(), getDepth(), getNumberOfChannels());
		else 
			newImg = new ImageBuffer(getWidth(), getHeight(), getDepth(), getColorModel());
		// The copy gets a newly allocated buffer filled from this one, so later changes to either
		// image do not affect the other. The source is rewound by putImageData.
		newImg.putImageData(this.getImageData());	
		return newImg;
	}
	
	/**
	 * Clears the image Buffer filling it with zeros
	 * 
	 */
	public void clear() {
		// The zero array is as large as the whole image in bytes and is allocated on every call.
		byte[] zeros = new byte[imageData.capacity()];
		// clear only resets position and limit. The put below is what actually overwrites the
		// samples.
		imageData.clear(); 
		imageData.put(zeros);
		// Position is back at 0, so typed views start at the first sample.
		imageData.rewind();
	}
	
	/**
	 * Checks if a buffer to be loaded has the capacity matching the image data
	 * 
	 * @param src
	 * 			The buffer to be verified
	 * @throws IllegalArgumentException
	 */
	private void checkCapacity(Buffer src) throws IllegalArgumentException {
		int expectedCapacity;
		// A ByteBuffer is measured in bytes. Typed buffers are measured in elements, e.g. 96 bytes
		// / 4 = 24 for FLOAT.
		if (src instanceof ByteBuffer)
			expectedCapacity = getImageData().capacity();
		else
			expectedCapacity = getImageData().capacity() / getDepth().getNumberOfBytes();
		
		if (src.capacity() != expectedCapacity)
			throw new IllegalArgumentException("Expected buffer with capacity " + expectedCapacity + " and not " + src.capacity());
	}
	
	/**
	 * Checks if an array to be loaded has the length matching the image data's capacity
	 * 
	 * @param src
	 * 			The array to be verified
	 * @throws IllegalArgumentException
	 */
	private void checkCapacity(byte[] src) throws IllegalArgumentException {
		// The array length is compared against the byte capacity, whatever the depth is.
		int expectedCapacity = getImageData().capacity();
		
		if (src.length != expectedCapacity)
			throw new IllegalArgumentException("Expected buffer with capacity " + expectedCapacity + " and not " + src.length);
	}
	
	/**
	 * Writes the image's bytes, as a direct buffer cannot be serialized itself
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		byte[] bytes = new byte[imageData.capacity()];
		imageData.duplicate().clear().get(bytes);
		out.writeObject(bytes);
	}

	/**
	 * Reads the image's bytes into a new direct buffer
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] bytes = (byte[]) in.readObject();
		imageData = ByteBuffer.allocateDirect(bytes.length);
		imageData.put(bytes).rewind();
	}

	/**
	 * Return the id of the imageBuffer
	 * 
	 * @return the imageBuffer's id
	 */
	@Override
	public int hashCode() {
		// The hash depends only on the id assigned at construction, so it stays the same when
		// pixel data changes.
		return id;
	}
	
	/**
	 * Checks if the ImageBuffer to undertake an operation possess the same data type of
	 * the operation
	 * 
	 * @param requiredDepth
	 * 			The imagebuffer's depth required for the operation
	 * @throws UnsupportedOperationException 
	 */
    private void checkDepth(Depth requiredDepth) throws UnsupportedOperationException {
    	 // Shared guard for the typed view accessors and the typed putImageData overloads.
    	 if (getDepth() != requiredDepth)
 			throw new UnsupportedOperationException("Operation only available for images of depth " + requiredDepth.toString());
    }
}
