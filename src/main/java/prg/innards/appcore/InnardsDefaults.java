package prg.innards.appcore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import prg.innards.math.linalg.Vec2;

/**
 * The persistent settings: values by name, kept in a properties file so they survive to the next
 * launch. The file is named by the Java system property "innards.defaults" and defaults to
 * .innards/defaults.properties under the user's home. A Java system property of the same name as a
 * setting is read before the file's value.
 */
public class InnardsDefaults
{
    public static final String FILE_PROPERTY = "innards.defaults";

    protected static Properties properties;

    protected static synchronized Properties properties()
    {
        // Loaded once, on first use. A missing file leaves no settings, and a read error keeps
        // whatever was read before it.
        if (properties == null)
        {
            properties = new Properties();
            File f = file();
            if (f.exists())
            {
                try (InputStream in = new FileInputStream( f ))
                {
                    properties.load( in );
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    protected static File file()
    {
        return new File( System.getProperty( FILE_PROPERTY, System.getProperty( "user.home" ) + "/.innards/defaults.properties" ) );
    }

    protected static synchronized void save()
    {
        File f = file();
        // The folder is made on the first save, and the whole file is rewritten each time.
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream( f ))
        {
            properties().store( out, "InnardsDefaults" );
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static synchronized String getProperty( String key, String def )
    {
        // The file's value, or def, is only the fallback: a system property of the same name wins.
        return System.getProperty( key, properties().getProperty( key, def ) );
    }

    public static synchronized void setProperty( String key, String value )
    {
        properties().setProperty( key, value );
        // Every set writes the file.
        save();
    }

    public static synchronized void removeProperty( String key )
    {
        // The file is written only when the setting was there.
        if (properties().remove( key ) != null)
            save();
    }

    public static int getIntProperty( String key, int def )
    {
        // Spaces around the value are allowed. Text that is not a number throws
        // NumberFormatException.
        return Integer.parseInt( getProperty( key, "" + def ).trim() );
    }

    public static double getDoubleProperty( String key, double def )
    {
        return Double.parseDouble( getProperty( key, "" + def ).trim() );
    }

    public static boolean getBooleanProperty( String key, boolean def )
    {
        // Anything but "true", in any case, reads as false.
        return Boolean.parseBoolean( getProperty( key, "" + def ).trim() );
    }

    public static void setBooleanProperty( String key, boolean value )
    {
        setProperty( key, "" + value );
    }

    /**
     * @return the stored value, or def itself when there is none
     */
    public static Vec2 getVec2Property( String key, Vec2 def )
    {
        String s = getProperty( key, null );
        if (s == null)
            return def;
        // "1.5,2" gives (1.5, 2.0). A value with no comma throws, and parts after the second are
        // ignored.
        String[] xy = s.split( "," );
        return new Vec2( Float.parseFloat( xy[0] ), Float.parseFloat( xy[1] ) );
    }

    public static void setVec2Property( String key, Vec2 value )
    {
        setProperty( key, value.getX() + "," + value.getY() );
    }
}
