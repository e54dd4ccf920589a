package prg.research.state;

import java.util.ArrayList;
import java.util.List;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;

/**
 * Runs States. The first update enters the start state; every update then takes the first
 * transition out of the current state whose condition is true (the ones added here in the order
 * added, then the state's within-state transitions) and updates the state in charge.
 */
public class StateMachine implements iUpdateable
{
    /**
     * A transition added with addTransition().
     */
    protected static class Transition
    {
        final State from;
        final Condition condition;
        final State to;

        Transition(State from, Condition condition, State to)
        {
            this.from = from;
            this.condition = condition;
            this.to = to;
        }
    }

    protected State start;
    protected State current;
    protected List<Transition> transitions = new ArrayList<Transition>();

    /**
     * Creates the machine and subscribes to update events.
     */
    public StateMachine(State start)
    {
        this.start = start;
        // Registered at construction, so the launcher updates it from then on. The start state is
        // entered lazily, on the first update.
        Launcher.getLauncher().registerUpdateable(this);
    }

    public void addTransition(State from, Condition condition, State to)
    {
        transitions.add(new Transition(from, condition, to));
    }

    /**
     * @return the state in charge, or null before the first update.
     */
    public State getCurrentState()
    {
        return current;
    }

    public void update()
    {
        if (current == null)
        {
            current = start;
            // The start state is entered with no data.
            current.onEntrySuper(null);
        }

        // Rebuilt every update: the added transitions out of the current state, in the order
        // added, then the state's within-state ones.
        List<Transition> out = new ArrayList<Transition>();
        for (Transition t : transitions)
            if (t.from == current)
                out.add(t);
        // Each within-state condition leads to its own end_state.
        for (WithinStateTransitionCondition c : current.within_state_transitions.values())
            out.add(new Transition(current, c, c.end_state));

        // Conditions are evaluated in order and only up to the first true one, since evaluating
        // may use a trigger up.
        for (Transition t : out)
            if (t.condition.evaluate())
            {
                // The old state exits before the new one enters, and the new one gets the data of
                // the condition that fired.
                current.onExitSuper();
                current = t.to;
                current.onEntrySuper(t.condition.getDataToPass());
                // At most one transition per update.
                break;
            }

        // Updates whichever state is current now, so a state just entered is updated in the same
        // tick.
        current.onUpdateSuper();
    }
}
