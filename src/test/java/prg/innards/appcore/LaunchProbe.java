package prg.innards.appcore;

import prg.innards.ui.SwingWindow;
import prg.innards.util.log.Log;
import prg.innards.util.log.Logger;

/**
 * Started by LauncherTest in its own JVM: reports a remembered window, moves and closes it, then
 * counts ticks at two divisors and quits. It logs a line with a tag and one without.
 */
public class LaunchProbe implements iLaunchable
{
    /** A Logger that marks what it writes. */
    public static class MarkingLogger implements Logger
    {
        /**
         * The "logged " prefix lets the test tell lines written by this logger from lines written
         * by the default one.
         */
        public void print( String s ) { System.out.print( "logged " + s ); }
        public void println( String s ) { System.out.println( "logged " + s ); }
    }

    /**
     * Both counters are read by the third updateable.
     */
    int every, second;

    public void launch()
    {
        Log.println( "an untagged line" );
        Log.println( "a tagged line", "probe" );
        SwingWindow w = new SwingWindow( "probe window" );
        System.out.println( "window " + w.isVisible() + " " + w.getX() + "," + w.getY() );
        // Only the first launch, with no saved settings, finds the window visible; the position
        // set here is what the second launch expects to read back as 123,45.
        if (w.isVisible())
        {
            w.setLocation( 123, 45 );
            w.close();
        }
        Launcher.getLauncher().registerUpdateable( () -> every++ );
        // At divisor 2 this runs on every other tick, so when every reaches 10, second is 5, which
        // gives "ticks 10 5".
        Launcher.getLauncher().registerUpdateable( () -> second++, 2 );
        Launcher.getLauncher().registerUpdateable( () -> {
            if (every == 10)
            {
                System.out.println( "ticks " + every + " " + second );
                Launcher.getLauncher().shutdown();
            }
        } );
    }
}
