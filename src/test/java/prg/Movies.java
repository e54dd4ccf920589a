package prg;

import java.io.File;

/**
 * Makes a test movie with Debian's ffmpeg: 32 by 24, 10 frames a second, one second red then one
 * second blue.
 */
public class Movies
{
    public static String redThenBlue() throws Exception
    {
        File movie = File.createTempFile("movie", ".mp4");
        // Two lavfi colour sources are concatenated: 10 red frames, then 10 blue ones. -y
        // overwrites the empty temp file, and -q:v 1 keeps the colours near pure.
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=32x24:r=10:d=1", "-f", "lavfi", "-i",
                "color=c=blue:s=32x24:r=10:d=1", "-filter_complex", "[0][1]concat=n=2:v=1", "-c:v", "mpeg4", "-q:v", "1", movie.getPath()).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("ffmpeg failed");
        return movie.getPath();
    }

    /** Whether the packed 0xAARRGGBB pixel is mostly red (or, with false, mostly blue). */
    public static boolean red(int argb, boolean red)
    {
        // Shifts bind tighter than &, so r is the byte at bit 16. For example, 0xFFFF0000 gives r
        // 255 and b 0.
        int r = argb >> 16 & 0xFF, b = argb & 0xFF;
        // The unsigned shift gives alpha 0xFF; a signed shift would give -1. The 200/60 margins
        // leave room for compression.
        return (argb >>> 24) == 0xFF && (red ? r > 200 && b < 60 : b > 200 && r < 60);
    }
}
