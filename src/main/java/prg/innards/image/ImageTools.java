package prg.innards.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import prg.innards.util.FrameBuffer;

/**
 * Reading images.
 */
public class ImageTools
{
    /**
     * Reads an image file (any format javax.imageio reads) into a FrameBuffer: into when it has
     * the image's size, else a new one.
     */
    public static FrameBuffer readImage(FrameBuffer into, String path)
    {
        BufferedImage image;
        try
        {
            image = ImageIO.read(new File(path));
        }
        catch (IOException e)
        {
            // Read failures are rethrown unchecked.
            throw new UncheckedIOException(e);
        }
        // A null image means no installed reader takes the file.
        if (image == null)
            throw new IllegalArgumentException("not an image: " + path);
        // into is reused only at the exact size, so callers must use the returned buffer.
        if (into == null || into.w != image.getWidth() || into.h != image.getHeight())
            into = new FrameBuffer(image.getWidth(), image.getHeight());
        // ARGB ints are written row after row into data, which must hold w × h ints.
        image.getRGB(0, 0, into.w, into.h, into.data, 0, into.w);
        return into;
    }
}
