package prg.innards.network.ircp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Builds and sends IRCP packets from one module to another. A packet is one datagram: the sending
 * and target module ids, then sub-packets, each a type byte, a subtype byte, the payload's length
 * (an int) and the payload. Numbers are big-endian.
 */
public class IRCPSender
{
    static final int SOURCE_OFFSET = 0, TARGET_OFFSET = 1, HEADER_SIZE = 2;
    /**
     * The largest UDP payload over IPv4: 65535 minus the 20-byte IP and 8-byte UDP headers.
     * Writing more into one packet throws BufferOverflowException.
     */
    static final int MAX_PACKET = 65507;

    protected IRCPUDPManager manager;
    protected ByteBuffer buffer = ByteBuffer.allocate(MAX_PACKET);
    /**
     * Where the open sub-packet's length int sits, so finishSubPacket can fill it in once the
     * payload is known.
     */
    protected int lengthPosition;

    IRCPSender(IRCPUDPManager manager, byte from, byte target)
    {
        this.manager = manager;
        buffer.put(from).put(target);
    }

    public void startSubPacket(byte type, byte subtype)
    {
        buffer.put(type).put(subtype);
        lengthPosition = buffer.position();
        buffer.putInt(0);
    }

    public void write(int i)
    {
        buffer.putInt(i);
    }

    public void write(float f)
    {
        buffer.putFloat(f);
    }

    /**
     * Writes an unsigned 16-bit byte count, then the UTF-8 bytes; IRCPUDPUtils.readString reads it.
     */
    public void write(String s)
    {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        buffer.putChar((char) bytes.length);
        buffer.put(bytes);
    }

    public void write(byte[] bytes, int offset, int length)
    {
        buffer.put(bytes, offset, length);
    }

    /**
     * @return the packet's buffer, positioned where the next byte of the sub-packet goes
     */
    public ByteBuffer getWriteBuffer()
    {
        return buffer;
    }

    public void finishSubPacket()
    {
        // The length counts only the payload, from just after the 4-byte field to the current
        // position: a field at 4 and a position of 20 give 12.
        buffer.putInt(lengthPosition, buffer.position() - lengthPosition - 4);
    }

    /**
     * Sends the sub-packets written since the last send, as one datagram.
     */
    public void finishPacketAndSend()
    {
        manager.send(buffer.array(), buffer.position());
        // Rewinds past the two header bytes the constructor wrote, so every later packet from this
        // sender reuses them.
        buffer.position(HEADER_SIZE);
    }
}
