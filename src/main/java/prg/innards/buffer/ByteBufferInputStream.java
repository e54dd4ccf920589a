/*
 * Adapts a ByteBuffer to the InputStream API, so its remaining bytes can be read from streams.
 */
package prg.innards.buffer;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads a ByteBuffer from its position to its limit, advancing the position.
 */
public class ByteBufferInputStream extends InputStream
{
    protected ByteBuffer bb;

    public ByteBufferInputStream(ByteBuffer bb)
    {
        this.bb = bb;
    }

    public int read()
    {
        // Masking turns the signed byte into 0–255, so a byte of -1 reads as 255 and -1 stays free
        // to mean end of buffer.
        return bb.hasRemaining() ? bb.get() & 0xFF : -1;
    }

    public int read(byte[] b, int off, int len)
    {
        if (len == 0)
            return 0;
        if (!bb.hasRemaining())
            return -1;
        // Reads at most what remains, so a short buffer gives a partial count rather than an
        // exception.
        len = Math.min(len, bb.remaining());
        bb.get(b, off, len);
        return len;
    }

    public int available()
    {
        return bb.remaining();
    }
}
