package prg.research.packethandlers;

import java.nio.ByteBuffer;

import prg.innards.Key;
import prg.innards.input.datarecord.DataRecordKey;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.input.datarecord.iDataRecord;
import prg.innards.input.iInputDevice;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.util.FrameBuffer;

/**
 * A camera on the network: assembles frames of a given size from sub-packets of lines, and as an
 * input device gives the last whole frame. A sub-packet starts with the number of its first line
 * (an int); its data handler reads the rest. A sub-packet for line 0 begins a new frame.
 */
public abstract class CameraPacketHandler extends SafePacketHandler implements iInputDevice
{
    /** The last whole frame, in the device's record. */
    public static final DataRecordKey<FrameBuffer> COLOR_IMAGE = new DataRecordKey<FrameBuffer>("color image", FrameBuffer.class);
    /** When it was whole, in milliseconds since 1970. */
    public static final DataRecordKey<Long> FRAME_TIME = new DataRecordKey<Long>("frame time", Long.class);

    protected byte cameraChannelID;
    protected int width, height;
    protected BasicCameraDataHandler dataHandler;
    protected FrameBuffer assembling;
    protected boolean[] lines;
    protected WritableDataRecord latest;

    public CameraPacketHandler(byte cameraChannelID, String name, int width, int height, byte type, byte subtype)
    {
        super(name, null, type, subtype);
        this.cameraChannelID = cameraChannelID;
        this.width = width;
        this.height = height;
        assembling = new FrameBuffer(width, height);
        lines = new boolean[height];
        // Keyed by this device's key. It holds only the frames that were whole, and getInput reads
        // it.
        latest = new WritableDataRecord(getKey());
        initDataHandler();
    }

    /**
     * Makes the data handler that reads this camera's sub-packets.
     */
    protected void initDataHandler()
    {
        dataHandler = new BasicCameraDataHandler();
    }

    /**
     * The order matters. acceptBuffer takes the 4-byte line number off the buffer first, and
     * toRGBBuffer then reads the pixel bytes that follow it. The lines are reset before new marks
     * are added, and they are marked only after being drawn.
     */
    public void safeHandle(ByteBuffer bb, int length)
    {
        dataHandler.acceptBuffer(bb, length);
        if (dataHandler.startingLineNumber == 0)
            java.util.Arrays.fill(lines, false);
        dataHandler.toRGBBuffer(assembling, null);
        dataHandler.checkOffLines(lines);
        // Returns until every line from 0 to height - 1 is marked, so only whole frames are ever
        // published.
        for (boolean line : lines)
            if (!line)
                return;
        // Publishes a new buffer rather than assembling itself, which the next frame's sub-packets
        // keep drawing into.
        FrameBuffer whole = new FrameBuffer(width, height);
        System.arraycopy(assembling.data, 0, whole.data, 0, whole.data.length);
        // Same lock as getInput, so a reader gets the image and the time of the same frame.
        synchronized (this)
        {
            latest.putData(COLOR_IMAGE, whole);
            latest.putData(FRAME_TIME, System.currentTimeMillis());
        }
        // After a frame is published, all lines must arrive again before the next one is.
        java.util.Arrays.fill(lines, false);
    }

    public synchronized iDataRecord getInput()
    {
        // Synchronized with the publishing block in safeHandle.
        return latest.getWritableCopy().getReadOnlyView();
    }

    public Key getDataRecordKey()
    {
        return getKey();
    }

    /**
     * Reads one sub-packet: the number of its first line, then lines of grey bytes, width a line.
     */
    public class BasicCameraDataHandler
    {
        public ByteBuffer packet;
        public int startingLineNumber;
        protected int length;

        public void acceptBuffer(ByteBuffer packet, int length)
        {
            this.packet = packet;
            this.length = length;
            startingLineNumber = packet.getInt();
        }

        public void toRGBBuffer(prg.innards.util.FrameBuffer rgba, prg.innards.util.FloatBufferImage data)
        {
            // Reads only whole lines after the 4-byte line number. For example, with width 240 and
            // length 504 it reads 2 lines (480 bytes) and leaves the last 20. Byte i goes to x = i
            // % width, y = startingLineNumber + i / width.
            for (int i = 0; i < (length - 4) / width * width; i++)
            {
                byte b = packet.get();
                // Each grey byte is repeated into red, green and blue.
                rgba.set(i % width, startingLineNumber + i / width, FrameBuffer.colour(b, b, b));
            }
        }

        public void checkOffLines(boolean[] done)
        {
            // The sub-packet's lines must fit in the frame: startingLineNumber plus the line count
            // at most height. Otherwise done[] is indexed past its end.
            for (int i = 0; i < (length - 4) / width; i++)
                done[startingLineNumber + i] = true;
        }
    }
}
