package prg.innards.network.ircp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reading helpers for IRCP payloads.
 */
public class IRCPUDPUtils
{
    /**
     * @return the unsigned 16-bit value of c
     */
    public static int intify(char c)
    {
        // Gives 0 to 65535; the length prefix is unsigned.
        return c & 0xFFFF;
    }

    /**
     * Reads a string as IRCPSender.write(String) writes it: an unsigned 16-bit byte count, then
     * the UTF-8 bytes.
     */
    public static String readString(ByteBuffer bb)
    {
        byte[] bytes = new byte[intify(bb.getChar())];
        // Throws BufferUnderflowException when fewer bytes remain than the count says.
        bb.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
