package prg.innards.network.ircp;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.util.log.Log;

/**
 * The process's IRCP module: IRCP packets over UDP. All modules use one port ("IRCP.port"), bound
 * with address reuse so that several processes on one machine can listen, and packets go to the
 * broadcast address of each interface named in "IRCP.useInterfaces" (separated by ':') that this
 * machine has; with none, to the loopback broadcast address, so nothing leaves the machine. With
 * "IRCP.loopback" 0 a module does not receive its own packets. The settings are read when the
 * manager is made.
 */
public class IRCPUDPManager
{
    public static final int DEFAULT_PORT = 47000;

    /**
     * One manager per process; createWithSuggestedID makes it, and the static helpers answer null
     * until then.
     */
    protected static IRCPUDPManager instance;
    /**
     * Handlers can be added from any thread while update() is looping; the copy-on-write list lets
     * that loop run over a snapshot.
     */
    protected static List<SafePacketHandler> handlers = new CopyOnWriteArrayList<SafePacketHandler>();
    protected static Set<SafePacketHandler> anyTargetHandlers = ConcurrentHashMap.newKeySet();

    protected byte id, commonID;
    protected boolean loopback;
    protected int port;
    protected List<InetAddress> destinations = new ArrayList<InetAddress>();
    protected DatagramSocket socket;
    protected IRCPUDPReceiver receiver;
    /**
     * Keyed by (from << 8) | target, and guarded by synchronizing on the map itself.
     */
    protected Map<Integer, IRCPSender> senders = new HashMap<Integer, IRCPSender>();

    /**
     * Makes the process's manager, as module suggestedID that also answers to commonID; when there
     * is one already, returns it.
     */
    public static synchronized IRCPUDPManager createWithSuggestedID(byte suggestedID, byte commonID)
    {
        // A later call returns the first manager and ignores its ids.
        if (instance == null)
            instance = new IRCPUDPManager(suggestedID, commonID);
        return instance;
    }

    /**
     * @return the process's manager, or null before one is made
     */
    public static IRCPUDPManager getInstance()
    {
        return instance;
    }

    protected IRCPUDPManager(byte id, byte commonID)
    {
        this.id = id;
        this.commonID = commonID;
        port = InnardsDefaults.getIntProperty("IRCP.port", DEFAULT_PORT);
        loopback = InnardsDefaults.getIntProperty("IRCP.loopback", 1) != 0;
        try
        {
            for (String name : InnardsDefaults.getProperty("IRCP.useInterfaces", "").split(":"))
            {
                // Splitting "" gives one empty name, which is skipped; an unknown name gives null
                // and is skipped too.
                NetworkInterface ni = name.isEmpty() ? null : NetworkInterface.getByName(name);
                if (ni != null)
                    for (InterfaceAddress a : ni.getInterfaceAddresses())
                        if (a.getBroadcast() != null)
                            destinations.add(a.getBroadcast());
            }
            if (destinations.isEmpty())
                destinations.add(InetAddress.getByName("127.255.255.255"));
            // Made unbound so that address reuse is set before bind; set after binding, its effect
            // is not defined.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            // Binds the wildcard address on the same port that packets are sent to.
            socket.bind(new InetSocketAddress(port));
        }
        catch (IOException e)
        {
            // On failure the constructor throws, so createWithSuggestedID leaves instance null and
            // a later call tries again.
            throw new UncheckedIOException(e);
        }
        receiver = new IRCPUDPReceiver(socket);
        receiver.start();
        // & 0xFF prints the id unsigned, 0 to 255.
        Log.println("IRCP: module " + (id & 0xFF) + " on port " + port + ", sending to " + destinations, "ircp");
    }

    public static void addPacketHandler(SafePacketHandler handler)
    {
        addPacketHandler(handler, false);
    }

    /**
     * @param anyTarget also give the handler packets addressed to other modules
     */
    public static void addPacketHandler(SafePacketHandler handler, boolean anyTarget)
    {
        handlers.add(handler);
        if (anyTarget)
            anyTargetHandlers.add(handler);
    }

    public static IRCPSender getSenderForID(byte target)
    {
        return instance == null ? null : getSenderForID(target, instance.id);
    }

    /**
     * @return a sender of packets from module from to module target, or null when there is no
     *         manager
     */
    public static IRCPSender getSenderForID(byte target, byte from)
    {
        IRCPUDPManager m = instance;
        if (m == null)
            return null;
        synchronized (m.senders)
        {
            // The masks stop negative bytes from sign-extending: from 0x01 and target (byte) 0xFF
            // give the key 0x01FF.
            return m.senders.computeIfAbsent(((from & 0xFF) << 8) | (target & 0xFF), k -> new IRCPSender(m, from, target));
        }
    }

    boolean isOwnID(byte target)
    {
        return target == id || target == commonID;
    }

    void send(byte[] data, int length)
    {
        for (InetAddress a : destinations)
        {
            try
            {
                // The same datagram goes to each destination; a failure is logged and the other
                // destinations are still tried.
                socket.send(new DatagramPacket(data, length, a, port));
            }
            catch (IOException e)
            {
                Log.println("IRCP: sending to " + a + " failed: " + e, "ircp");
            }
        }
    }

    /**
     * Hands every packet received since the last call to the handlers of its sub-packets, on this
     * thread.
     */
    public void update()
    {
        for (byte[] d = receiver.poll(); d != null; d = receiver.poll())
        {
            // A datagram too short for the two header bytes is dropped.
            if (d.length < IRCPSender.HEADER_SIZE)
                continue;
            byte source = d[IRCPSender.SOURCE_OFFSET], target = d[IRCPSender.TARGET_OFFSET];
            // Only the sender's own id counts here; a packet whose source is commonID is still
            // handled.
            if (source == id && !loopback)
                continue;
            ByteBuffer bb = ByteBuffer.wrap(d);
            bb.position(IRCPSender.HEADER_SIZE);
            // 6 is the sub-packet header: type, subtype and a 4-byte length.
            while (bb.remaining() >= 6)
            {
                byte type = bb.get(), subtype = bb.get();
                int length = bb.getInt(), start = bb.position();
                // A length past the datagram's end drops this sub-packet and the rest of the
                // datagram; the earlier ones have already been handled.
                if (length < 0 || length > bb.remaining())
                    break;
                for (SafePacketHandler h : handlers)
                {
                    // A handler registered with anyTarget gets matching sub-packets whatever their
                    // target.
                    if (h.type != type || h.subtype != subtype || !(h.accepts(target, this) || anyTargetHandlers.contains(h)))
                        continue;
                    // Each handler gets its own buffer starting at index 0, so getSender can read
                    // the header. Its limit is the sub-packet's end, so reading past the payload
                    // throws, and one handler's reads don't move another's position.
                    ByteBuffer payload = ByteBuffer.wrap(d, 0, start + length);
                    payload.position(start);
                    h.handle(payload, length);
                }
                // Moves on by the declared length, however much the handlers read.
                bb.position(start + length);
            }
        }
    }
}
