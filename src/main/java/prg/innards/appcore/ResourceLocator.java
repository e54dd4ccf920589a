package prg.innards.appcore;

import java.io.File;

/**
 * Finds resource files and native libraries in the resource folders, which the setting
 * "ResourceLocator.path" lists separated by ':' (relative ones from the working directory).
 */
public class ResourceLocator
{
    public static final String PATH_PROPERTY = "ResourceLocator.path";

    /**
     * @return the absolute path of the named file in the first resource folder that holds it (an
     *         absolute name is taken as it is), or null when there is none
     */
    public static String getPathForResource( String name )
    {
        File f = new File( name );
        // An absolute name is not looked up in the folders.
        if (f.isAbsolute())
            return f.exists() ? f.getPath() : null;
        // Folders are searched in order and the first hit wins. By default that is target/native,
        // then the working directory.
        for (String folder : InnardsDefaults.getProperty( PATH_PROPERTY, "target/native:." ).split( ":" ))
        {
            f = new File( folder, name );
            if (f.exists())
                return f.getAbsolutePath();
        }
        return null;
    }

    /**
     * Loads a native library found in the resource folders, by its file name or by the platform's
     * file name for a library name; else through System.loadLibrary.
     */
    public static void loadLibrary( String name )
    {
        String path = getPathForResource( name );
        if (path == null)
            path = getPathForResource( System.mapLibraryName( name ) );
        if (path != null)
            System.load( path );
        else
            System.loadLibrary( name );
    }
}
