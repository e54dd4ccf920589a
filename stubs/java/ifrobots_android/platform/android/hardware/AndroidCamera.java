/*
 * Replacement for the robot's Android camera code (ifrobots_android), which cannot be had here:
 * the YUV to RGBA conversion of its camera's pictures.
 */
package ifrobots_android.platform.android.hardware;

import java.nio.ByteBuffer;

public class AndroidCamera
{
    /**
     * Converts lines of a YUV 4:2:0 picture from src (at its position) into RGBA bytes in dst (at
     * its position): the lines' Y bytes, width a line, then their V and U bytes interleaved, one
     * pair for each n by n block of pixels (NV21, with n 2). BT.601 video range.
     */
    public static void yuvToRGBA(ByteBuffer dst, ByteBuffer src, int width, int n)
    {
        int lines = src.remaining() / width * n * n / (n * n + 2);
        int y0 = src.position(), c0 = y0 + lines * width;
        for (int row = 0; row < lines; row++)
            for (int col = 0; col < width; col++)
            {
                int c = c0 + row / n * (width / n * 2) + col / n * 2;
                float y = 1.164f * ((src.get(y0 + row * width + col) & 0xFF) - 16);
                float v = (src.get(c) & 0xFF) - 128, u = (src.get(c + 1) & 0xFF) - 128;
                dst.put(clamp(y + 1.596f * v)).put(clamp(y - 0.813f * v - 0.391f * u)).put(clamp(y + 2.018f * u)).put((byte) 0xFF);
            }
        src.position(c0 + (lines + n - 1) / n * (width / n * 2));
    }

    private static byte clamp(float f)
    {
        return (byte) Math.max(0, Math.min(255, Math.round(f)));
    }
}
