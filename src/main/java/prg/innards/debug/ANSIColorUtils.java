/*
 * Colours text for ANSI terminals.
 */
package prg.innards.debug;

/**
 * Wraps text in ANSI terminal colour codes.
 */
public class ANSIColorUtils
{
    protected static String color( int code, String s )
    {
        // For example, red("x") gives ESC[31m, then x, then ESC[0m. The trailing code 0 resets the
        // colour, so it does not leak into later output.
        return "\u001b[" + code + "m" + s + "\u001b[0m";
    }

    public static String red( String s )
    {
        return color( 31, s );
    }

    public static String green( String s )
    {
        return color( 32, s );
    }

    public static String yellow( String s )
    {
        return color( 33, s );
    }

    public static String blue( String s )
    {
        return color( 34, s );
    }
}
