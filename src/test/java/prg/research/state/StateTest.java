package prg.research.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StateTest
{
    @Test
    public void triggersLastAsLongAsAsked()
    {
        TriggerCondition c = new TriggerCondition();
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
        assertEquals(-1, a.getTimeInState(), 0);
        ab.passDataToTargetState("payload");
        a.onEntrySuper(ab.getDataToPass());
        assertEquals("payload", a.got);
        Thread.sleep(20);
        assertTrue(a.getTimeInState() > 0);
        a.transitionTo(b);
        ab.condition.update();
        assertTrue(ab.evaluate());
        assertFalse(ab.evaluate());
        a.onExitSuper();
        assertEquals(-1, a.getTimeInState(), 0);
        try
        {
            b.transitionTo(a);
            throw new AssertionError("no such transition");
        }
        catch (RuntimeException e)
        {
        }
    }
}
