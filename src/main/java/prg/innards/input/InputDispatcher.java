package prg.innards.input;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one input dispatcher: polls every input device added to it, asking it for its current
 * record, once per update.
 */
public class InputDispatcher
{
    protected static InputDispatcher instance;

    /**
     * Copy-on-write, so a device added while update() runs does not disturb the loop under way.
     */
    protected List<iInputDevice> devices = new CopyOnWriteArrayList<iInputDevice>();

    /**
     * Synchronized so that two threads calling first at the same time cannot each make an
     * instance.
     */
    public static synchronized InputDispatcher getInputDispatcher()
    {
        if (instance == null)
            instance = new InputDispatcher();
        return instance;
    }

    public void addInputDevice(iInputDevice device)
    {
        devices.add(device);
    }

    public void update()
    {
        for (iInputDevice d : devices)
            d.getInput();
    }
}
