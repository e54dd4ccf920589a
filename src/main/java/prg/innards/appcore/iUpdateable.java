package prg.innards.appcore;

/**
 * Something that is updated once per tick of a loop, such as the Launcher's.
 */
public interface iUpdateable
{
    /**
     * Under the Launcher this runs on the Swing event thread, so a slow update stalls the other
     * updateables and the windows.
     */
    public void update();
}
