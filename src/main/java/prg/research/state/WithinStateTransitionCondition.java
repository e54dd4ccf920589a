package prg.research.state;

/**
 * Even though States provide the interface for installing within-state
 * transitions, they are necessarily installed on TriggerConditions, and as
 * such we need a special Condition object to represent this kind of state transition
 * and to trigger it.
 */
public class WithinStateTransitionCondition extends Condition
{
    protected TriggerCondition condition;
    protected State start_state;
    protected State end_state;

    public WithinStateTransitionCondition(State start_state, State end_state)
    {
        this.start_state = start_state;
        this.end_state = end_state;
        condition = new TriggerCondition();
        // Registers itself on the start state, so start_state.transitionTo(end_state) goes through
        // this condition.
        start_state.addWithinStateTransition(end_state, this);
    }

    public void trigger()
    {
        // True for at most one evaluate() during the next update.
        condition.triggerForOneCheckWithinOneUpdate();
    }

    public boolean evaluate()
    {
        return condition.evaluate();
    }
}
