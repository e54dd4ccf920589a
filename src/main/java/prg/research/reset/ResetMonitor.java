package prg.research.reset;

import java.util.List;
import java.util.Vector;

public class ResetMonitor
{
    /**
     * Shared by the whole program; a Vector gives synchronized single add and get calls.
     */
    static List resetList = new Vector();

    /**
     * Should be used whenever new objects that implement iResettable are created.
     */
    public static void add(final iResettable newResettable)
    {
        resetList.add(newResettable);
    }

    /**
     * Calls preReset() on every registered iPreResettable, then reset() on
     * every registered object.
     */
    public static void reset()
    {
        // The size is read once, so objects registered during a reset are not visited in that
        // pass.
        int length = resetList.size();

        // Every preReset() finishes before any reset() starts, so pre-reset work sees state
        // nothing has reset yet.
        for (int i = 0; i < length; i++)
            if (((iResettable)resetList.get(i)) instanceof iPreResettable)
                ((iPreResettable)(resetList.get(i))).preReset();

        for (int i = 0; i < length; i++)
            ((iResettable)resetList.get(i)).reset();
    }
}
