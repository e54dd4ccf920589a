package prg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a class's main in another JVM on this test's class path, with the given system properties
 * ("name=value") and the settings file and IRCP port of this one.
 */
public class JavaProcess
{
    public static Process start(Class<?> main, List<String> properties, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
        // Forwarded only when set, so the child uses this JVM's settings file and IRCP port.
        for (String name : new String[] { "innards.defaults", "IRCP.port" })
            if (System.getProperty(name) != null)
                command.add("-D" + name + "=" + System.getProperty(name));
        // The caller's properties go after the forwarded ones on the command line.
        for (String p : properties)
            command.add("-D" + p);
        command.add(main.getName());
        command.addAll(Arrays.asList(args));
        // The child's errors appear in this test's output. Its standard output is left on the
        // Process's input stream.
        return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    public static Process start(Class<?> main, String... args) throws Exception
    {
        // With no extra properties.
        return start(main, new ArrayList<String>(), args);
    }
}
