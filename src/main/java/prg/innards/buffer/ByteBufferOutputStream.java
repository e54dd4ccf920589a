package prg.innards.buffer;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes into a ByteBuffer at its position, advancing the position.
 */
public class ByteBufferOutputStream extends OutputStream
{
    protected ByteBuffer bb;

    public ByteBufferOutputStream(ByteBuffer bb)
    {
        this.bb = bb;
    }

    public void write(int b)
    {
        // Only the low 8 bits are kept. A full buffer throws BufferOverflowException, since the
        // buffer never grows.
        bb.put((byte) b);
    }

    public void write(byte[] b, int off, int len)
    {
        bb.put(b, off, len);
    }
}
