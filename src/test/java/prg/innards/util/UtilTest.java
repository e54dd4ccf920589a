/*
 * Covers several utilities. The tests check Log's tag and level filtering through a logger that
 * captures output, and SerializationUtils round trips through byte arrays and through buffers,
 * including which classes a buffer may hold. Write locks are checked against a second JVM started
 * with TryLock, since file locks apply per process. ImageBuffer's pixel indexing, clone, clear,
 * serialization and float data are also covered.
 */
package prg.innards.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import example.Temperature;
import prg.JavaProcess;

import prg.innards.image.ImageBuffer;
import prg.innards.util.log.Log;
import prg.innards.util.log.Logger;

public class UtilTest
{
    @Test
    public void logFiltersByTagAndLevel()
    {
        final List<String> out = new ArrayList<String>();
        // Replaces the global logger; the finally block restores the default level and a stdout
        // logger so later tests are not affected.
        Log.setLogger(new Logger()
        {
            public void print(String s) { out.add(s); }
            public void println(String s) { out.add(s + "\n"); }
        });
        try
        {
            out.clear();
            // With "noisy" turned off, "dropped" is not printed, but passing true forces "forced"
            // out anyway.
            Log.setTagReportingPreference("noisy", false);
            Log.println("kept", "quiet");
            Log.println("dropped", "noisy");
            Log.println("forced", "noisy", true);
            // Changing the level always logs a line, even when the new level is SILENT, and
            // "silent" itself is then dropped.
            Log.setReportDetail(Log.ReportLevel.SILENT);
            Log.print("silent");
            Log.setReportDetail(Log.ReportLevel.EVERYTHING);
            // EVERYTHING prints a message even with a tag that is turned off.
            Log.print("again", "noisy");
            Log.setReportDetail(Log.ReportLevel.ONLY_UNTAGGED);
            // ONLY_UNTAGGED drops "tagged" and keeps "untagged".
            Log.print("tagged", "quiet");
            Log.print("untagged");
            assertEquals("[kept\n, forced\n, Logger reporting level set to: SILENT\n, Logger reporting level set to: EVERYTHING\n, again, Logger reporting level set to: ONLY_UNTAGGED\n, untagged]", out.toString());
        }
        finally
        {
            Log.setReportDetail(Log.ReportLevel.DEFAULT);
            Log.setLogger(new prg.innards.util.log.impl.SystemOutLogger());
        }
    }

    @Test
    public void serializesThroughArraysAndBuffers()
    {
        ArrayList<Object> value = new ArrayList<Object>(Arrays.asList("a", 1, 2.5));
        assertEquals(value, SerializationUtils.deserializeObject(SerializationUtils.serializeObject(value)));

        ByteBuffer bb = ByteBuffer.allocate(1000);
        // The object is written into the buffer between two ints; reading resumes directly after
        // the leading 7 and returns the list.
        bb.putInt(7);
        SerializationUtils.serializeObject(value, bb);
        bb.putInt(9);
        bb.flip();
        assertEquals(7, bb.getInt());
        assertEquals(value, SerializationUtils.deserializeObject(bb));
        // Bytes that are not a serialized object give null rather than an exception.
        assertNull("garbage does not deserialize", SerializationUtils.deserializeObject(new byte[] { 1, 2, 3 }));
        bb.clear();
        SerializationUtils.serializeObject(new java.awt.Point(1, 2), bb);
        bb.flip();
        // Reading from a buffer rejects a java.awt.Point and gives null, while the Temperature
        // below is read back with its name and degrees.
        assertNull("a buffer holds only Data, this program's, java.lang's and java.util's classes", SerializationUtils.deserializeObject(bb));
        bb.clear();
        SerializationUtils.serializeObject(new Temperature("kitchen", 21.5f), bb);
        bb.flip();
        Temperature read = (Temperature) SerializationUtils.deserializeObject(bb);
        assertEquals("kitchen", read.getName());
        assertEquals(21.5f, read.degrees, 0);
    }

    @Test
    public void lockFilesShareReadsAndExcludeWrites() throws Exception
    {
        File f = File.createTempFile("locked", ".txt");
        // Held by this JVM, so TryLock in a second process cannot get a write lock and exits with
        // 1. After release it gets one and exits with 0.
        FileLock write = FileLockingTools.getLockForWriting(f.getPath(), true);
        assertNotNull(write);
        Process p = JavaProcess.start(TryLock.class, f.getPath());
        assertEquals("a second process cannot lock it", 1, p.waitFor());
        write.release();
        p = JavaProcess.start(TryLock.class, f.getPath());
        assertEquals(0, p.waitFor());
        // With the write lock released, a read lock can be taken here.
        assertNotNull(FileLockingTools.getLockForReading(f.getPath(), false));
    }

    /** Exits 0 when it gets a write lock without waiting, 1 when it does not. */
    public static class TryLock
    {
        public static void main(String[] args) throws Exception
        {
            // Passing false means it does not wait for the lock, so a held lock gives null and an
            // exit code of 1.
            System.exit(FileLockingTools.getLockForWriting(args[0], false) == null ? 1 : 0);
        }
    }

    @Test
    public void imageBuffersHoldPixels()
    {
        // A 4×3 RGB byte image. Pixel (2, 1) has linear index 1 × 4 + 2 = 6, which is why both
        // getters return the same bytes.
        ImageBuffer img = new ImageBuffer(4, 3, ImageBuffer.Depth.BYTE, ImageBuffer.ColorModel.RGB);
        img.setBytePixel(2, 1, new byte[] { 1, 2, 3 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, img.getBytePixel(2, 1));
        assertArrayEquals(new byte[] { 1, 2, 3 }, img.getBytePixel(6));
        // The clone keeps its pixels after the original is cleared, so the two do not share pixel
        // data.
        ImageBuffer copy = img.clone();
        img.clear();
        assertArrayEquals(new byte[] { 0, 0, 0 }, img.getBytePixel(2, 1));
        assertArrayEquals(new byte[] { 1, 2, 3 }, copy.getBytePixel(2, 1));
        ImageBuffer back = (ImageBuffer) SerializationUtils.deserializeObject(SerializationUtils.serializeObject(copy));
        assertArrayEquals(new byte[] { 1, 2, 3 }, back.getBytePixel(2, 1));

        // A 2×2 image with one float channel. (1, 1) has index 1 × 2 + 1 = 3, and so holds the
        // fourth value, 3.
        ImageBuffer floats = new ImageBuffer(2, 2, ImageBuffer.Depth.FLOAT, 1);
        floats.putImageData(java.nio.FloatBuffer.wrap(new float[] { 0, 1, 2, 3 }));
        assertArrayEquals(new float[] { 3 }, floats.getFloatPixel(1, 1), 0);
    }
}
