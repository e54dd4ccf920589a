package prg.innards.graphics.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Storage for vertex data that GL reads directly. Vertex array ranges are an Apple extension;
 * elsewhere there is nothing to enable or flush.
 */
public class VertexArrayRangeAllocator
{
    /**
     * @return a direct float buffer in the platform's byte order
     */
    public static FloatBuffer allocateFloatBuffer(int count)
    {
        // Four bytes per float, so 1000 floats take 4000 bytes. Native order lets GL read the
        // floats as written.
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static void ensureVertexArrayRangeEnabled()
    {
    }

    public static void flush(FloatBuffer buffer)
    {
    }
}
