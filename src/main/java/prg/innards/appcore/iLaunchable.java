package prg.innards.appcore;

/**
 * A program that the Launcher starts: it is made by name and its launch() is called once.
 */
public interface iLaunchable
{
    /**
     * Under the Launcher this runs on the Swing event thread, before the loop's first tick.
     */
    public void launch();
}
