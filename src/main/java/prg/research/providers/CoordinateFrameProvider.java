package prg.research.providers;

import prg.innards.math.linalg.CoordinateFrame;

/**
 * Supplies a CoordinateFrame, either as currently held or freshly computed.
 */
public interface CoordinateFrameProvider
{
    /**
     * Returns the frame as currently held; getFreshCoordinateFrame() returns a newly computed one.
     */
    public CoordinateFrame getCoordinateFrame();

    public CoordinateFrame getFreshCoordinateFrame();
}
