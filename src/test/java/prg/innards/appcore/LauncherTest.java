/*
 * Runs the launcher in separate JVMs with LaunchProbe as the launched program and checks what it
 * prints, and also drives a Launcher's update loop in this process. The window test depends on
 * order: the first run starts with no settings file and closes a moved window, and the second run
 * must read that state back.
 */
package prg.innards.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

import prg.JavaProcess;

public class LauncherTest
{
    /** Starts the program as the README does, with its own settings file. */
    static List<String> launch( File defaults, String... properties ) throws Exception
    {
        // Copies the varargs into a mutable list so the settings-file property can be appended
        // last.
        List<String> all = new ArrayList<String>( Arrays.asList( properties ) );
        all.add( InnardsDefaults.FILE_PROPERTY + "=" + defaults );
        Process p = JavaProcess.start( Launcher.class, all, LaunchProbe.class.getName() );
        List<String> lines = new ArrayList<String>();
        // All of stdout is read to its end before waitFor, since a child blocked on a full output
        // pipe would never exit.
        try (Scanner s = new Scanner( p.getInputStream() ))
        {
            while (s.hasNextLine())
                lines.add( s.nextLine() );
        }
        assertEquals( 0, p.waitFor() );
        return lines;
    }

    @Test
    public void launchesAndRemembersWindowsAcrossLaunches() throws Exception
    {
        File defaults = File.createTempFile( "defaults", ".properties" );
        // Deleting the temp file means the first launch starts with no settings at all.
        defaults.delete();
        List<String> first = launch( defaults );
        assertTrue( first.toString(), first.stream().anyMatch( line -> line.startsWith( "window true" ) ) );
        assertTrue( first.toString(), first.contains( "ticks 10 5" ) );
        List<String> second = launch( defaults );
        // During the first run the probe moved the window to 123,45 and closed it, so this run
        // finds it hidden at that place.
        assertTrue( second.toString(), second.contains( "window false 123,45" ) );
    }

    @Test
    public void logSettingsOnTheCommandLineChooseTheLoggerAndLevel() throws Exception
    {
        File defaults = File.createTempFile( "defaults", ".properties" );
        List<String> lines = launch( defaults, "Log.loggerClass=" + LaunchProbe.MarkingLogger.class.getName(), "Log.reportLevel=ONLY_UNTAGGED" );
        assertTrue( lines.toString(), lines.contains( "logged an untagged line" ) );
        assertFalse( lines.toString(), lines.stream().anyMatch( line -> line.contains( "a tagged line" ) ) );
    }

    @Test
    public void updatesAtDivisorsAndAllowsChangesDuringATick()
    {
        // Ticks 0 and 3 run a (divisor 3). b re-registers itself, which moves it to the end of the
        // list without running it again in that tick, so each later tick ends with c, b.
        final Launcher l = new Launcher();
        final List<String> order = new ArrayList<String>();
        l.registerUpdateable( () -> order.add( "a" ), 3 );
        l.registerUpdateable( new iUpdateable()
        {
            public void update()
            {
                order.add( "b" );
                l.deregisterCurrentUpdateable();
                l.registerUpdateable( this );
            }
        } );
        l.registerUpdateable( () -> order.add( "c" ) );
        for (int i = 0; i < 4; i++)
            l.update();
        assertEquals( "[a, b, c, c, b, c, b, a, c, b]", order.toString() );
    }
}
