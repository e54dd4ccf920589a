package prg.innards.network.ircp;

import java.nio.ByteBuffer;

import prg.innards.NamedObject;
import prg.innards.util.log.Log;

/**
 * Handles the IRCP sub-packets of one type and subtype addressed to this process's module. An
 * exception thrown while handling is logged, not passed on.
 */
public abstract class SafePacketHandler extends NamedObject
{
    protected byte type;
    protected byte subtype;

    /**
     * @param owner not used; callers pass null
     */
    public SafePacketHandler(String name, Object owner, byte type, byte subtype)
    {
        super(name);
        this.type = type;
        this.subtype = subtype;
    }

    /**
     * Handles one sub-packet: bb is positioned at the payload, which is length bytes long.
     */
    public abstract void safeHandle(ByteBuffer bb, int length);

    /**
     * @return the module id of the packet's sender
     */
    public byte getSender(ByteBuffer bb)
    {
        // An absolute read of byte 0, the datagram's source, which the manager's payload buffers
        // keep at index 0.
        return bb.get(IRCPSender.SOURCE_OFFSET);
    }

    /**
     * Whether a packet addressed to that module is for this handler.
     */
    protected boolean accepts(byte target, IRCPUDPManager manager)
    {
        // By default, packets for the module's own id or its common id.
        return manager.isOwnID(target);
    }

    void handle(ByteBuffer bb, int length)
    {
        try
        {
            safeHandle(bb, length);
        }
        catch (Throwable t)
        {
            Log.println("IRCP: packet handler \"" + getName() + "\" failed: " + t);
            t.printStackTrace();
        }
    }
}
