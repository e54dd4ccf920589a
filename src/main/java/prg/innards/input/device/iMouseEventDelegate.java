package prg.innards.input.device;

import java.awt.event.MouseEvent;

/**
 * Is handed the mouse events of a dispatcher it is registered with.
 */
public interface iMouseEventDelegate
{
    /**
     * from names the sender, so one delegate can serve several dispatchers.
     */
    public void handleMouseEvent(MouseEvent event, iMouseEventDispatcher from);
}
