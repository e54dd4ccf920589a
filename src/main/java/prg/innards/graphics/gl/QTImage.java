package prg.innards.graphics.gl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.imageio.ImageIO;

import prg.innards.util.log.Log;

/**
 * A still image's pixels, read from a file with javax.imageio, as packed 0xAARRGGBB ints, top row
 * first.
 */
public class QTImage
{
    protected int width, height, samples;
    protected IntBuffer pixels;

    public void loadTexture(String path)
    {
        try
        {
            BufferedImage image = ImageIO.read(new File(path));
            // ImageIO.read returns null when no installed reader takes the file.
            if (image == null)
                throw new IOException("not an image");
            width = image.getWidth();
            height = image.getHeight();
            // The count includes alpha when the colour model has it.
            samples = image.getColorModel().getNumComponents();
            // getRGB converts to default sRGB ARGB ints, row after row, with a scan length of
            // width.
            pixels = IntBuffer.wrap(image.getRGB(0, 0, width, height, null, 0, width));
        }
        catch (IOException e)
        {
            Log.println("QTImage: could not read <" + path + ">: " + e);
            // On failure the buffer is empty and width and height keep their earlier values.
            pixels = IntBuffer.allocate(0);
        }
    }

    public int pixelsWide()
    {
        return width;
    }

    public int pixelsHigh()
    {
        return height;
    }

    /**
     * @return the samples a pixel has: 4 with alpha, 3 without
     */
    public int samplesPerPixel()
    {
        return samples;
    }

    public Buffer getImage()
    {
        return pixels;
    }
}
