/*
 * Checks that the image view and the sequence viewer put what they are given on their GL texture.
 * The checks read the texture back through the view's GL context. The helpers gl, uploaded and
 * texCoords read, for any view, its GL context, the image last uploaded to its texture, and the
 * eight texture coordinates of the plane it draws. The tests assert on those values. Pixels are
 * counted row by row, so pixel (x, y) of a w-wide image is at index y * w + x.
 */
package prg.content.dragonbot.teleopstandalone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.opengl.impl.GLContextImpl;

import prg.Movies;
import prg.innards.graphics.basic.AdvancedTextures;
import prg.innards.graphics.basic.BasicContextIDManager;
import prg.innards.graphics.gl.QTVideo;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.image.ImageBuffer;
import prg.innards.ui.SwingWindow;
import prg.innards.util.FloatBufferImage;
import prg.innards.util.FrameBuffer;

public class ImageViewTest
{
    static GLContextImpl gl(ImageViewStandalone view)
    {
        return (GLContextImpl) ((TrivialGLContext) view.getGLController().getContext()).getView().getContext();
    }

    static Object uploaded(ImageViewStandalone view)
    {
        // The texture's id is looked up with the view's own context made current first.
        BasicContextIDManager.setCurrentContextFor(view.getGLController().getContext());
        return gl(view).getTextureImage(BasicContextIDManager.getId(view.getTexture()));
    }

    static float[] texCoords(ImageViewStandalone view)
    {
        // Eight floats make four (s, t) corner pairs. They are in pixels, not in 0 to 1, as the 4
        // by 2 image's {0,0,0,2,4,0,4,2} shows.
        FloatBuffer b = view.getPlane().aux(8, 0);
        float[] f = new float[8];
        b.get(f);
        return f;
    }

    @Test
    public void showsImagesInItsWindowAndClosesCleanly() throws Exception
    {
        ImageViewStandalone view = new ImageViewStandalone("image view", true);
        SwingWindow window = (SwingWindow) ((TrivialGLContext) view.getGLController().getContext()).getWindow();
        assertEquals("image view", window.getTitle());
        assertTrue(window.isVisible());

        ImageBuffer img = new ImageBuffer(4, 2, ImageBuffer.Depth.BYTE, ImageBuffer.ColorModel.RGB);
        img.setBytePixel(3, 1, new byte[] { 1, 2, 3 });
        view.setImage(img);
        ByteBuffer pixels = (ByteBuffer) uploaded(view);
        // A 4 by 2 RGB byte image is 4 * 2 * 3 = 24 bytes. Pixel (3, 1) is the last one, so its
        // third byte, 3, is at 23.
        assertEquals(24, pixels.remaining());
        assertEquals(3, pixels.get(23));
        assertArrayEquals(new float[] { 0, 0, 0, 2, 4, 0, 4, 2 }, texCoords(view), 0);
        img.setBytePixel(0, 0, new byte[] { 9, 9, 9 });
        // Changing the image after setImage is not seen until refresh and an update upload it
        // again.
        view.refresh();
        view.update();
        assertEquals(9, ((ByteBuffer) uploaded(view)).get(0));

        FrameBuffer frame = new FrameBuffer(3, 3);
        frame.set(1, 1, 0xFF123456);
        view.setImage(frame);
        // Pixel (1, 1) of a 3 by 3 frame is at 1 * 3 + 1 = 4.
        assertEquals(0xFF123456, ((IntBuffer) uploaded(view)).get(4));

        File png = File.createTempFile("picture", ".png");
        BufferedImage image = new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(4, 3, 0xABCDEF);
        ImageIO.write(image, "png", png);
        view.setImage(png.getPath());
        // Pixel (4, 3) of the 5 by 4 PNG is at 3 * 5 + 4 = 19. The RGB image had no alpha, yet it
        // comes back opaque.
        assertEquals(0xFFABCDEF, ((IntBuffer) uploaded(view)).get(19));
        view.setImage(view.getTexture(), 5, 4, 1, true, true);
        // With both flags set, the unflipped {0,0,0,4,5,0,5,4} is reversed on both axes.
        assertArrayEquals(new float[] { 5, 4, 5, 0, 0, 4, 0, 0 }, texCoords(view), 0);

        window.close();
        // An empty task waits until events queued before it, such as the close, have been handled.
        SwingUtilities.invokeAndWait(() -> {});
        assertFalse("closing its window stops its controller", view.getGLController().isWindowVisible());
    }

    @Test
    public void inAPanelItGoesOnDrawing() throws Exception
    {
        ImageViewStandalone view = new ImageViewStandalone("panel view", false);
        JFrame frame = new JFrame("host");
        frame.add(view);
        frame.setSize(200, 200);
        frame.setVisible(true);
        SwingUtilities.invokeAndWait(() -> {});
        assertSame(frame, SwingUtilities.getWindowAncestor(((TrivialGLContext) view.getGLController().getContext()).getView()));
        // Added to a host frame, the view lives in that frame, and its controller's own window is
        // no longer displayable.
        assertFalse("the controller's own window is gone", ((TrivialGLContext) view.getGLController().getContext()).getWindow().isDisplayable());
        int[] clears = new int[1];
        // The glClear count is taken before and after, on the event thread, so the difference
        // counts only these two updates.
        SwingUtilities.invokeAndWait(() -> {
            clears[0] = gl(view).getCallCount("glClear");
            view.update();
            view.update();
            clears[0] = gl(view).getCallCount("glClear") - clears[0];
        });
        assertEquals("two updates, on the event thread as the launcher's, draw two frames", 2, clears[0]);
    }

    @Test
    public void sequencesReuploadEachFrame()
    {
        ImageSequenceViewerStandalone frames = new ImageSequenceViewerStandalone("frames");
        FrameBuffer fb = new FrameBuffer(4, 4);
        fb.set(2, 2, 0xFF00FF00);
        frames.nextImage(fb);
        frames.update();
        fb.set(2, 2, 0xFFFF0000);
        frames.nextImage(fb);
        frames.update();
        GLContextImpl gl = gl(frames.getViewer());
        // The same FrameBuffer was passed twice. It is uploaded on each update, not only once.
        assertEquals("each frame is uploaded again", 2, gl.getCallCount("glTexSubImage2D"));
        // Pixel (2, 2) of a 4 by 4 frame is at 10 and holds the second frame's red.
        assertEquals(0xFFFF0000, ((IntBuffer) uploaded(frames.getViewer())).get(10));
        frames.nextImage(new FloatBufferImage(4, 4));
        // A FloatBufferImage given to a FrameBuffer sequence leaves the frame buffer as it was.
        assertEquals("a sequence keeps its first type", 0xFFFF0000, frames.getFrameBuffer().data[10]);

        // With true, the sequence is built on a float texture, as the last assertion checks.
        ImageSequenceViewerStandalone floats = new ImageSequenceViewerStandalone("floats", true);
        FloatBufferImage f = new FloatBufferImage(2, 2);
        f.data.put(3, 0.75f);
        floats.nextImage(f);
        floats.update();
        f.data.put(3, 0.25f);
        floats.nextImage(f);
        floats.update();
        assertEquals(0.25f, ((FloatBuffer) uploaded(floats.getViewer())).get(3), 0);
        assertTrue(floats.getViewer().getTexture() instanceof AdvancedTextures.BaseFloatTexture);
    }

    @Test
    public void showsMoviesMirroredOrUpsideDownAsAsked() throws Exception
    {
        String movie = Movies.redThenBlue();
        ImageViewStandalone view = new ImageViewStandalone("movie view", true);
        QTVideo video = view.setMovie(movie);
        // The movie is 32 by 24, and by default its corners are unflipped.
        assertArrayEquals(new float[] { 0, 0, 0, 24, 32, 0, 32, 24 }, texCoords(view), 0);
        view.setMovie(movie, 1, true);
        // Only x is mirrored here; the next call flips only y, and the texture after it flips
        // both.
        assertArrayEquals(new float[] { 32, 0, 32, 24, 0, 0, 0, 24 }, texCoords(view), 0);
        view.setMovie(movie, 1, false, true);
        assertArrayEquals(new float[] { 0, 24, 0, 0, 32, 24, 32, 0 }, texCoords(view), 0);
        AdvancedTextures.FastQTVideoTexture texture = new AdvancedTextures.FastQTVideoTexture(movie);
        view.setMovie(texture, 1, true, true);
        assertArrayEquals(new float[] { 32, 24, 32, 0, 0, 24, 0, 0 }, texCoords(view), 0);
        // setMovie with a texture returns that texture's own video and goes back to unflipped
        // coordinates.
        assertSame(texture.getVideo(), view.setMovie(texture));
        assertArrayEquals(new float[] { 0, 0, 0, 24, 32, 0, 32, 24 }, texCoords(view), 0);

        assertTrue(Movies.red(((IntBuffer) uploaded(view)).get(0), true));
        // At 10 frames a second, frame 14 falls in the second, blue second. Frame 2 falls in the
        // first, red one.
        texture.getVideo().setPositionInFrames(14);
        texture.getVideo().play();
        Thread.sleep(150);
        view.update();
        assertTrue("a new frame is uploaded as it is drawn", Movies.red(((IntBuffer) uploaded(view)).get(0), false));
        texture.getVideo().stop();
        texture.getVideo().setPositionInFrames(2);
        view.update();
        assertTrue("a paused movie's seek is uploaded too", Movies.red(((IntBuffer) uploaded(view)).get(0), true));
        assertTrue(video.getWidth() == 32);
    }
}
