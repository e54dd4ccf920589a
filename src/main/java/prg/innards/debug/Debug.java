package prg.innards.debug;

import java.util.Arrays;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.util.log.Log;

/**
 * Debug reports by channel, and assertions that do not depend on -ea. A channel reports when the
 * setting "Debug.channels" lists it (comma separated) or is "all".
 */
public class Debug
{
    public static void doReport( String channel, String message )
    {
        // Read on every report, so a changed setting applies at once.
        String channels = InnardsDefaults.getProperty( "Debug.channels", "" );
        // Names are not trimmed, so "a, b" lists " b", not "b".
        if (channels.equals( "all" ) || Arrays.asList( channels.split( "," ) ).contains( channel ))
            Log.println( "[" + channel + "] " + message );
    }

    /**
     * Reports a false condition with the caller's stack; the program goes on.
     */
    public static void doAssert( boolean condition, String message )
    {
        // The error is made here, so its stack trace shows the caller.
        if (!condition)
            new AssertionError( message ).printStackTrace();
    }
}
