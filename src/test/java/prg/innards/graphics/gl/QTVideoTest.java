/*
 * Plays a 20-frame, 32 × 24 test movie through QTVideo and checks its size, timing, seeking,
 * looping and decoding into a buffer the caller supplies. idle() is expected to return 1 when the
 * shown frame changed since the last call and 0 otherwise, so each check of the frame calls it
 * first.
 */
package prg.innards.graphics.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.junit.Test;

import prg.Movies;

public class QTVideoTest
{
    @Test
    public void playsStopsLoopsAndSeeks() throws Exception
    {
        QTVideo v = new QTVideo(Movies.redThenBlue());
        assertEquals(32, v.getWidth());
        assertEquals(24, v.getHeight());
        assertEquals(20, v.getDuration(), 0);
        // 20 frames in 2 seconds is 10 frames a second, so 0.5 s below is frame 5.
        assertEquals(2, v.getDurationInSeconds(), 1e-6);
        assertTrue(Movies.red(v.getBuffer().get(0), true));
        assertEquals("a stopped movie stays", 0, v.idle());

        v.setPositionInFrames(15);
        assertEquals(15, v.getPositionInFrames(), 0);
        assertTrue(Movies.red(v.getBuffer().get(32 * 24 - 1), false));
        v.setPositionInSeconds(0.5f);
        assertEquals(5, v.getPosition(), 0);
        assertEquals(0.5f, v.getPositionInSeconds(), 1e-6);
        assertTrue(Movies.red(v.getBuffer().get(0), true));

        v.play();
        Thread.sleep(550);
        assertEquals("it moved to the frame due", 1, v.idle());
        float at = v.getPosition();
        // Starting from frame 5, about 5.5 frames pass in 550 ms, reaching near 10.5; the range
        // allows for timing slack.
        assertTrue("" + at, at >= 9 && at <= 13);
        assertTrue(Movies.red(v.getBuffer().get(0), false));
        v.stop();
        Thread.sleep(200);
        assertEquals(0, v.idle());
        assertEquals(at, v.getPosition(), 0);
        v.setPositionInFrames(3);
        assertEquals("a seek is reported once, playing or not", 1, v.idle());
        assertEquals(0, v.idle());

        v.setPosition(17);
        // At 20 frames a second, 300 ms is about 6 frames. From frame 17 that runs past frame 20,
        // so the movie wraps to a low frame.
        v.setLooped(true).setPlaybackFPS(20).play();
        Thread.sleep(300);
        v.idle();
        assertTrue("looped back: " + v.getPosition(), v.getPosition() < 10);
        v.setLooped(false).setPositionInFrames(17);
        Thread.sleep(300);
        v.idle();
        // 19 is the last of the 20 frames.
        assertEquals("without looping it stops at the end", 19, v.getPosition(), 0);
    }

    @Test
    public void decodesIntoTheCallersPool() throws Exception
    {
        String movie = Movies.redThenBlue();
        // 32 × 24 pixels at four bytes each gives one int per pixel.
        IntBuffer pool = ByteBuffer.allocateDirect(32 * 24 * 4).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
        QTVideo v = new QTVideo(movie, pool);
        assertTrue(Movies.red(pool.get(100), true));
        v.setPositionInFrames(12);
        assertTrue(Movies.red(pool.get(100), false));
        try
        {
            // Sixteen bytes hold only four ints, far less than one frame.
            new QTVideo(movie, ByteBuffer.allocateDirect(16).asIntBuffer());
            fail("a pool too small is refused");
        }
        catch (IllegalArgumentException e)
        {
        }
    }
}
