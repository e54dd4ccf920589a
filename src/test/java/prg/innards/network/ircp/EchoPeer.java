/*
 * Runs as its own process under the module ID given in args[0], so a test can talk to it over the
 * network. Two handlers are registered: one answers a (1, 1) sub-packet with a transformed (1, 2)
 * reply to whoever sent it, and the other sets the stop flag. The main loop sends a (1, 0) hello
 * to ID 201 every 20 ms and calls update on the manager, until the flag is set or 20 seconds pass.
 */
package prg.innards.network.ircp;

import java.nio.ByteBuffer;

/**
 * Module args[0] in its own process: answers each (1, 1) sub-packet {int, float, string, byte run}
 * with a (1, 2) sub-packet {int + 1, float * 2, string in capitals, the bytes reversed} to its
 * sender, and quits on (1, 9).
 */
public class EchoPeer
{
    /**
     * Volatile so the loop sees the write made by the stop handler, whichever thread that handler
     * runs on.
     */
    static volatile boolean done;

    public static void main(String[] args) throws Exception
    {
        IRCPUDPManager m = IRCPUDPManager.createWithSuggestedID(Byte.parseByte(args[0]), (byte) 0);
        IRCPUDPManager.addPacketHandler(new SafePacketHandler("echo", null, (byte) 1, (byte) 1)
        {
            public void safeHandle(ByteBuffer bb, int length)
            {
                int i = bb.getInt();
                float f = bb.getFloat();
                String s = IRCPUDPUtils.readString(bb);
                // The run's size is what remains after the int (4), the float (4), the string's
                // 2-byte length prefix and its bytes. For example, a length of 19 with a 6-byte
                // string leaves 19 - 8 - 2 - 6 = 3 bytes. This only works if getBytes yields the
                // same byte count the sender wrote.
                byte[] run = new byte[length - 8 - 2 - s.getBytes().length];
                bb.get(run);
                byte[] reversed = new byte[run.length];
                for (int k = 0; k < run.length; k++)
                    reversed[k] = run[run.length - 1 - k];
                // The reply goes back to whichever module sent this sub-packet, not to a fixed ID.
                IRCPSender reply = IRCPUDPManager.getSenderForID(getSender(bb));
                reply.startSubPacket((byte) 1, (byte) 2);
                reply.write(i + 1);
                reply.write(f * 2);
                reply.write(s.toUpperCase());
                reply.write(reversed, 0, reversed.length);
                reply.finishSubPacket();
                reply.finishPacketAndSend();
            }
        });
        IRCPUDPManager.addPacketHandler(new SafePacketHandler("stop", null, (byte) 1, (byte) 9)
        {
            public void safeHandle(ByteBuffer bb, int length)
            {
                done = true;
            }
        });
        // ID 201 is the one the test's multicast handler listens on, so these hellos tell the test
        // that this peer is up.
        IRCPSender hello = IRCPUDPManager.getSenderForID((byte) 201);
        for (long end = System.currentTimeMillis() + 20000; !done && System.currentTimeMillis() < end; Thread.sleep(20))
        {
            hello.startSubPacket((byte) 1, (byte) 0);
            hello.finishSubPacket();
            hello.finishPacketAndSend();
            // The test's own loop also relies on update to receive its reply.
            m.update();
        }
    }
}
