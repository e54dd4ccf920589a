package prg.innards.input.device;

import java.awt.event.KeyEvent;

/**
 * Is handed the key events of a dispatcher it is registered with.
 */
public interface iKeyboardEventDelegate
{
    /**
     * Gets one event per call; the dispatcher is not passed along.
     */
    public void handleKeyboardEvent(KeyEvent event);
}
