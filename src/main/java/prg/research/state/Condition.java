package prg.research.state;

/**
 * Base class for StateMachine conditions.
 */
public abstract class Condition
{
    /**
     * Holds one value at a time; a second passDataToTargetState() before it is read replaces the
     * first.
     */
    private Object data_to_pass = null;

    public Condition()
    {
    }

    /**
     * This passes data to the target state when the condition in question
     * is triggered.
     *
     * @param data The data passed from this source state to the state at the
     *             other end of the transition when the state
     *             transitions.
     */
    public void passDataToTargetState(Object data)
    {
        data_to_pass = data;
    }

    /**
     * Gives internal access from within condition for data that
     * needs to be passed to the next state when this condition is
     * triggered. This represents flow information in the state
     * machine. May be null if no data passed. The stored data is
     * cleared by this call.
     *
     * @return The data to be passed.
     */
    protected Object getDataToPass()
    {
        // Read-and-clear, so passed data reaches only one transition and a later one gets null.
        Object data = data_to_pass;
        data_to_pass = null;
        return data;
    }

    /**
     * @return True if the condition is currently satisfied.
     */
    public abstract boolean evaluate();
}
