package prg.innards.network.ircp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reads the manager's socket on its own thread and keeps each datagram until the manager's
 * update() hands it on.
 */
public class IRCPUDPReceiver extends Thread
{
    protected DatagramSocket socket;
    /**
     * The receiver thread adds and update() polls on another thread; the queue has no bound.
     */
    protected Queue<byte[]> received = new ConcurrentLinkedQueue<byte[]>();

    public IRCPUDPReceiver(DatagramSocket socket)
    {
        super("IRCP receiver");
        this.socket = socket;
        // A daemon thread, so it doesn't keep the JVM running.
        setDaemon(true);
    }

    public void run()
    {
        // One receive buffer, big enough for any datagram, reused for every receive.
        DatagramPacket p = new DatagramPacket(new byte[IRCPSender.MAX_PACKET], IRCPSender.MAX_PACKET);
        // Runs until the socket is closed; an I/O error is ignored and the receive is tried again.
        while (!socket.isClosed())
        {
            try
            {
                socket.receive(p);
                // Copies just the received length, since the next receive overwrites the buffer.
                received.add(Arrays.copyOf(p.getData(), p.getLength()));
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * @return the next datagram received, or null
     */
    byte[] poll()
    {
        return received.poll();
    }

    /**
     * Handles the sub-packets addressed to one multicast module id rather than to this process's
     * module.
     */
    public abstract static class MulticastPacketHandler extends SafePacketHandler
    {
        protected byte multicastID;

        public MulticastPacketHandler(byte multicastID, String name, Object owner, byte type, byte subtype)
        {
            super(name, owner, type, subtype);
            this.multicastID = multicastID;
        }

        protected boolean accepts(byte target, IRCPUDPManager manager)
        {
            // Matches the multicast id only, not this module's own ids.
            return target == multicastID;
        }
    }
}
