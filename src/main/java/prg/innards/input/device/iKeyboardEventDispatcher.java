package prg.innards.input.device;

/**
 * Hands its key events to the delegates registered with it.
 */
public interface iKeyboardEventDispatcher
{
    /**
     * Once registered, the delegate is handed key events until it is deregistered.
     */
    public void registerKeyboardEventDelegate(iKeyboardEventDelegate delegate);

    public void deregisterKeyboardEventDelegate(iKeyboardEventDelegate delegate);
}
