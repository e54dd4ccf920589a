package prg.innards.input.device;

/**
 * Hands its mouse events to the delegates registered with it.
 */
public interface iMouseEventDispatcher
{
    /**
     * Once registered, the delegate is handed mouse events until it is deregistered.
     */
    public void registerMouseEventDelegate(iMouseEventDelegate delegate);

    public void deregisterMouseEventDelegate(iMouseEventDelegate delegate);
}
