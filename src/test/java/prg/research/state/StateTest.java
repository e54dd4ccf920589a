/*
 * Checks the research state package through its public calls. Trigger conditions can stay true for
 * one update, for one check, or for one check within one update. States time themselves and
 * request transitions through a WithinStateTransitionCondition. A StateMachine, driven by the
 * launcher's updates, moves between states and passes each transition's data to the state it
 * enters.
 */
package prg.research.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prg.innards.appcore.Launcher;

public class StateTest
{
    @Test
    public void triggersLastAsLongAsAsked()
    {
        TriggerCondition c = new TriggerCondition();
        // Armed for one update: every check between the next update and the one after it reads
        // true.
        c.triggerForOneUpdate();
        assertFalse("takes effect at the next update", c.evaluate());
        c.update();
        assertTrue(c.evaluate());
        assertTrue(c.evaluate());
        c.update();
        assertFalse(c.evaluate());

        c.triggerForOneCheck();
        assertTrue(c.evaluate());
        assertFalse(c.evaluate());

        // This kind shows only after an update and lapses at the following update if nothing has
        // read it.
        c.triggerForOneCheckWithinOneUpdate();
        c.update();
        c.update();
        assertFalse("unread, it expires after its update", c.evaluate());
    }

    @Test
    public void undoingClearsEveryActiveTrigger()
    {
        TriggerCondition c = new TriggerCondition();
        c.triggerForOneCheckWithinOneUpdate();
        c.triggerForOneUpdate();
        c.update();
        // The clear removes triggers that an update has already made visible, and also a one-check
        // trigger set just before it.
        c.undoAllTriggers();
        c.update();
        assertFalse(c.evaluate());
        c.triggerForOneCheck();
        c.undoAllTriggers();
        assertFalse(c.evaluate());
    }

    static class Counting extends State
    {
        int entries, exits;
        Object got;

        Counting(String name) { super(name); }
        protected void onEntry(Object data) { entries++; got = data; }
        public void onExit() { exits++; }
        public void onUpdate() { }
    }

    @Test
    public void statesTimeThemselvesAndTriggerTheirTransitions() throws Exception
    {
        Counting a = new Counting("a"), b = new Counting("b");
        WithinStateTransitionCondition ab = new WithinStateTransitionCondition(a, b);
        // A state that has not been entered reads -1. Once entered, its time grows in real time,
        // so the 20 ms sleep makes the reading positive.
        assertEquals(-1, a.getTimeInState(), 0);
        ab.passDataToTargetState("payload");
        a.onEntrySuper(ab.getDataToPass());
        assertEquals("payload", a.got);
        Thread.sleep(20);
        assertTrue(a.getTimeInState() > 0);
        // The move shows only after the condition's update, and then reads true for a single
        // check.
        a.transitionTo(b);
        ab.condition.update();
        assertTrue(ab.evaluate());
        assertFalse(ab.evaluate());
        a.onExitSuper();
        assertEquals(-1, a.getTimeInState(), 0);
        try
        {
            // b has no WithinStateTransitionCondition to a, so asking for that move must throw.
            b.transitionTo(a);
            throw new AssertionError("no such transition");
        }
        catch (RuntimeException e)
        {
        }
    }

    final List<String> log = new ArrayList<String>();

    /** Logs what the machine does with it; given a next state, asks to move on from its update. */
    class Logged extends State
    {
        State next;

        Logged(String name) { super(name); }
        protected void onEntry(Object data) { log.add("enter " + getName() + " " + data); }
        public void onExit() { log.add("exit " + getName()); }
        public void onUpdate()
        {
            log.add("update " + getName());
            if (next != null)
                transitionTo(next);
        }
    }

    @Test
    public void theMachineTakesAddedAndWithinStateTransitionsWithTheirData()
    {
        Logged a = new Logged("a"), b = new Logged("b"), c = new Logged("c");
        b.next = c;
        WithinStateTransitionCondition bc = new WithinStateTransitionCondition(b, c);
        bc.passDataToTargetState("done");
        TriggerCondition go = new TriggerCondition();
        StateMachine m = new StateMachine(a);
        m.addTransition(a, go, b);
        // Update 1 enters a with null data and updates it. After go fires, update 2 exits a,
        // enters b with "go" and updates b, which asks for c. Update 3 exits b, enters c with bc's
        // "done" and updates c. Update 4 only updates c.
        Launcher.getLauncher().update();
        go.passDataToTargetState("go");
        go.trigger();
        for (int i = 0; i < 3; i++)
            Launcher.getLauncher().update();
        assertEquals("[enter a null, update a, exit a, enter b go, update b, exit b, enter c done, update c, update c]", log.toString());
        assertSame(c, m.getCurrentState());
    }
}
