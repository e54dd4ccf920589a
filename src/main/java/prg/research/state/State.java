package prg.research.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for StateMachine states.
 * <p/>
 * State internals:
 * onEntry() should be called by the machine just before the first
 * iUpdateable update call from which the state is in charge, and onExit()
 * should be called after the last iUpdateable update call from which the
 * state was in charge.
 * <p/>
 * States contain internal within-state transitions which obviate the
 * following pattern:
 * <p/>
 * while (not done) {
 * if (first_time_through)
 * do_first;
 * else
 * do_others;
 * }
 * <p/>
 * by internally turning the loop into a state transition.
 * (From 'while(!done)' to 'if (done)' would be an internal transition,
 * for example.)
 */
public abstract class State
{
    private String name;
    private long time_entered;

    /**
     * One condition per destination; adding a second for the same destination replaces the first.
     */
    Map<State, WithinStateTransitionCondition> within_state_transitions;

    public State(String name)
    {
        this.name = name;
        within_state_transitions = new HashMap<State, WithinStateTransitionCondition>();
        // -1 marks the state as inactive; getTimeInState() checks for it.
        time_entered = -1;
        // Called from the base constructor, so a subclass override runs before the subclass's own
        // field initializers and constructor body.
        initialize();
    }

    /**
     * Defines any internal transitions between states supplied this object
     */
    public void initialize()
    {
    }


    public String getName()
    {
        return name;
    }

    /**
     * Method called when entering state.
     *
     * @param incoming_data Data in the form optionally passed by the incoming transition
     */
    protected void onEntrySuper(Object incoming_data)
    {
        // The entry time is set before onEntry(), so getTimeInState() inside onEntry() gives about
        // 0 and not -1.
        time_entered = System.currentTimeMillis();
        onEntry(incoming_data);
    }

    /**
     * Method called when exiting state.
     */
    protected void onExitSuper()
    {
        // onExit() runs while the state is still marked active, so it can still read the time
        // spent in the state.
        onExit();
        time_entered = -1;
    }

    /**
     * Method called when updating the state, i.e. this is called
     * during the update of the state machine from which the state is
     * active.
     */
    protected void onUpdateSuper()
    {
        onUpdate();
    }

    protected void transitionTo(State state)
    {
        // Only destinations installed by a WithinStateTransitionCondition built with this state as
        // start are found.
        WithinStateTransitionCondition condition = within_state_transitions.get(state);

        if (condition == null)
            throw new RuntimeException("State \"" + this.getName()
                    + "\" trying to transition to " + "\"" + state.getName()
                    + "\" but that transition hasn't been installed via " + "WithinStateTransitionCondition");

        // Triggers for one check in the next update, so the transition is not seen at once.
        condition.trigger();
    }

    protected void addWithinStateTransition(State destination,
                                            WithinStateTransitionCondition condition)
    {
        within_state_transitions.put(destination, condition);
    }

    /// ABSTRACT METHODS BELOW HERE

    /**
     * Method called when entering state.
     *
     * @param incoming_data Data in the form optionally passed by the incoming transition
     */
    protected abstract void onEntry(Object incoming_data);

    /**
     * Method called when exiting state.
     */
    public abstract void onExit();

    /**
     * Method called when updating the state, i.e. this is called
     * during the update of the state machine from which the state is
     * active.
     */
    public abstract void onUpdate();

    /**
     * Returns the time that has passed since this state was entered in
     * seconds. If this method is called while the state is not active, -1
     * is returned
     *
     * @return Time passed since state was entered in seconds. -1 if state not active.
     */
    public float getTimeInState()
    {
        if (time_entered == -1)
            return -1;

        // Elapsed milliseconds are turned into seconds, for example 2500 ms gives 2.5.
        return (System.currentTimeMillis() - time_entered) / 1000.0f;
    }

    public String toString()
    {
        return "State: " + name;
    }
}
