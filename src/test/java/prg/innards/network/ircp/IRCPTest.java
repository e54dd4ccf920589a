/*
 * Tests the packet protocol across two processes. EchoPeer runs as module 7, and this process is
 * module 3, limited to loopback. The test checks that a module's own packets are not handed back
 * to it, and that the peer's hello arrives through a multicast handler. It sends a request and
 * decodes the echoed reply, and checks that a handler that throws does not keep another from
 * running. A small test checks readString and intify on their own.
 */
package prg.innards.network.ircp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prg.JavaProcess;

public class IRCPTest
{
    /**
     * Handler calls in arrival order; the final assertion on this list shows both which handlers
     * fired and which did not.
     */
    final List<String> log = new ArrayList<String>();

    @Test
    public void twoProcessesExchangeSubPackets() throws Exception
    {
        // The peer starts before this manager exists. Its hellos repeat for up to 20 seconds, so
        // early ones being lost does no harm.
        Process peer = JavaProcess.start(EchoPeer.class, "7");
        // These properties are set before createWithSuggestedID so the manager sees them; the next
        // assertion shows that unknown interface names leave only the loopback broadcast
        // destination.
        System.setProperty("IRCP.useInterfaces", "nosuch0:nosuch1");
        System.setProperty("IRCP.loopback", "0");
        IRCPUDPManager m = IRCPUDPManager.createWithSuggestedID((byte) 3, (byte) 0);
        assertEquals("unknown interfaces leave only loopback", "[/127.255.255.255]", m.destinations.toString());
        IRCPUDPManager.addPacketHandler(new SafePacketHandler("own", null, (byte) 1, (byte) 7)
        {
            public void safeHandle(ByteBuffer bb, int length)
            {
                log.add("own packet");
            }
        });
        // Sends a (1, 7) sub-packet to this module's own ID 3. "own packet" is absent from the
        // final log, which shows it was not delivered back here.
        IRCPSender toSelf = IRCPUDPManager.getSenderForID((byte) 3);
        toSelf.startSubPacket((byte) 1, (byte) 7);
        toSelf.finishSubPacket();
        toSelf.finishPacketAndSend();
        final ByteBuffer[] reply = new ByteBuffer[1];
        IRCPUDPManager.addPacketHandler(new SafePacketHandler("reply", null, (byte) 1, (byte) 2)
        {
            public void safeHandle(ByteBuffer bb, int length)
            {
                log.add("reply from " + getSender(bb) + " of " + length);
                reply[0] = bb.slice();
            }
        });
        // Records only the first hello from the peer; the isEmpty guard keeps the hellos that
        // repeat every 20 ms out of the log.
        IRCPUDPManager.addPacketHandler(new IRCPUDPReceiver.MulticastPacketHandler((byte) 201, "hello", null, (byte) 1, (byte) 0)
        {
            public void safeHandle(ByteBuffer bb, int length)
            {
                if (log.isEmpty())
                    log.add("multicast from " + getSender(bb));
            }
        });
        // A second handler for the same (1, 2) key that throws. The reply handler still records
        // the reply, so one failing handler does not block the others.
        IRCPUDPManager.addPacketHandler(new SafePacketHandler("broken", null, (byte) 1, (byte) 2)
        {
            public void safeHandle(ByteBuffer bb, int length)
            {
                throw new IllegalStateException("a failing handler does not stop the others");
            }
        }, true);

        IRCPSender toPeer = null;
        // Pumps for at most 15 seconds and stops as soon as the reply handler has captured a
        // buffer.
        for (long end = System.currentTimeMillis() + 15000; reply[0] == null && System.currentTimeMillis() < end; Thread.sleep(20))
        {
            m.update();
            // A non-empty log means the peer's hello has arrived. The request is sent once, and
            // toPeer being non-null prevents a resend on later passes.
            if (toPeer == null && !log.isEmpty())
            {
                toPeer = IRCPUDPManager.getSenderForID((byte) 7);
                // An empty (5, 5) sub-packet that the peer has no handler for comes ahead of the
                // request, so the request must still be found after it.
                toPeer.startSubPacket((byte) 5, (byte) 5);
                toPeer.finishSubPacket();
                toPeer.startSubPacket((byte) 1, (byte) 1);
                toPeer.write(41);
                toPeer.write(1.25f);
                toPeer.write("héllo");
                // Writes bytes 1, 2, 3 (offset 2, length 3); the peer should return them as 3, 2,
                // 1.
                toPeer.write(new byte[] { 9, 8, 1, 2, 3 }, 2, 3);
                toPeer.finishSubPacket();
                toPeer.finishPacketAndSend();
            }
        }
        assertNotNull(reply[0]);
        // The reply length of 19 is 4 (int) + 4 (float) + 2 (string length) + 3 (run), which
        // leaves 6 bytes for the string.
        assertEquals("[multicast from 7, reply from 7 of 19]", log.toString());
        ByteBuffer bb = reply[0];
        assertEquals(42, bb.getInt());
        assertEquals(2.5f, bb.getFloat(), 0);
        assertEquals("HÉLLO", IRCPUDPUtils.readString(bb));
        byte[] run = new byte[3];
        bb.get(run);
        assertArrayEquals(new byte[] { 3, 2, 1 }, run);

        // The (1, 9) sub-packet makes the peer's loop end, so its main returns and the process
        // exits with 0.
        toPeer.startSubPacket((byte) 1, (byte) 9);
        toPeer.finishSubPacket();
        toPeer.finishPacketAndSend();
        assertEquals(0, peer.waitFor());
    }

    @Test
    public void readsWhatTheSenderWrites()
    {
        // A char is unsigned, so (char) -1 is 0xFFFF and intify gives 65535 rather than -1.
        assertEquals(65535, IRCPUDPUtils.intify((char) -1));
        ByteBuffer bb = ByteBuffer.allocate(100);
        // Strings are read as a 2-byte char length followed by that many bytes; readString must
        // consume exactly those, leaving nothing behind.
        bb.putChar((char) 2).put("ok".getBytes());
        bb.flip();
        assertEquals("ok", IRCPUDPUtils.readString(bb));
        assertTrue(!bb.hasRemaining());
    }
}
