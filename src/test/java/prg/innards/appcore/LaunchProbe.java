package prg.innards.appcore;

import prg.innards.ui.SwingWindow;

/**
 * Started by LauncherTest in its own JVM: reports a remembered window, moves and closes it, then
 * counts ticks at two divisors and quits.
 */
public class LaunchProbe implements iLaunchable
{
    int every, second;

    public void launch()
    {
        SwingWindow w = new SwingWindow( "probe window" );
        System.out.println( "window " + w.isVisible() + " " + w.getX() + "," + w.getY() );
        if (w.isVisible())
        {
            w.setLocation( 123, 45 );
            w.close();
        }
        Launcher.getLauncher().registerUpdateable( () -> every++ );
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
