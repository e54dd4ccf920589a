package prg.innards.namespace.loaders;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loaders of files, by file name extension.
 */
public class LoaderRegistry
{
    /**
     * Keys are stored in lower case, so ".PNG" and ".png" share one entry.
     */
    protected static Map<String, Loader> loaders = new HashMap<String, Loader>();

    /**
     * Makes an object from a file.
     */
    public interface Loader
    {
        public Object load(String filename) throws FileNotFoundException, IOException, UnknownFileFormatException;
    }

    /**
     * The file is not in a format the loader reads.
     */
    public static class UnknownFileFormatException extends Exception
    {
        public UnknownFileFormatException(String message)
        {
            super(message);
        }
    }

    /**
     * Registers the loader for files with those extensions (".png"); it replaces any earlier one.
     */
    public static synchronized void registerLoader(Loader loader, String[] extensions)
    {
        // An empty array registers nothing, and a null array throws NullPointerException.
        for (String extension : extensions)
            loaders.put(extension.toLowerCase(), loader);
    }
}
