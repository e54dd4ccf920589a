package prg.research.providers;

import prg.innards.input.datarecord.iDataRecord;
import prg.research.packethandlers.CameraPacketHandler;

/**
 * The current picture of a network camera: the last whole frame, while it is recent.
 */
public class CameraImageProvider
{
    protected CameraPacketHandler camera;
    protected int maxAgeMillis;

    /**
     * @param maxAgeMillis how long after it was whole a frame is still current
     */
    public CameraImageProvider(CameraPacketHandler camera, int maxAgeMillis)
    {
        this.camera = camera;
        this.maxAgeMillis = maxAgeMillis;
    }

    /**
     * @return the last whole frame, or null when there is none from the last maxAgeMillis
     */
    public prg.innards.util.FrameBuffer getColorImage()
    {
        // Time and image are both taken from this one record, so they belong to the same frame.
        iDataRecord input = camera.getInput();
        Long time = CameraPacketHandler.FRAME_TIME.getData(input);
        // No frame yet gives a null time. With maxAgeMillis 500, a frame that was whole 600 ms ago
        // also gives null.
        return time == null || System.currentTimeMillis() - time > maxAgeMillis ? null : CameraPacketHandler.COLOR_IMAGE.getData(input);
    }
}
