/*
 * Checks that working-memory contexts nest: values set in a context are seen from its descendants,
 * propagate makes a value visible in the parent context, setIn writes into a context not yet
 * entered, and leaving a context hides its values. It then checks that the clock's time and step
 * can be read through three lookup paths.
 */
package prg.research.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import prg.innards.Clock;
import prg.innards.Key;
import prg.innards.iClock_Keys;
import prg.innards.namespace.context.CTree;
import prg.innards.namespace.context.ContextTree;

public class WorkingMemoryTest
{
    static final Key CREATURE = new Key("creature"), SENSES = new Key("senses"), THOUGHT = new Key("thought");
    static final Key SEEN = new Key("seen"), MOOD = new Key("mood"), PLAN = new Key("plan");

    @Test
    public void contextsScopeTheirValues()
    {
        WorkingMemory.begin(CREATURE);
        ContextTree.set(MOOD, "calm");
        WorkingMemory.begin(SENSES);
        assertEquals("set in a context, found from its descendants", "calm", WorkingMemory.get(MOOD));
        ContextTree.set(PLAN, "private");
        // The propagated value lands where the sibling THOUGHT finds it later, yet it is gone once
        // CREATURE ends.
        WorkingMemory.propagate(SEEN, "a ball");
        assertEquals("creature", WorkingMemory.parentContext(SENSES).getName());
        WorkingMemory.end(SENSES);
        assertNull("leaving restores the parent", WorkingMemory.get(PLAN));

        WorkingMemory.setIn(THOUGHT, PLAN, 3);
        WorkingMemory.begin(THOUGHT);
        assertEquals("propagated, found from a sibling", "a ball", WorkingMemory.get(SEEN));
        assertEquals("setIn reaches the child", 3, WorkingMemory.get(PLAN));
        WorkingMemory.end(THOUGHT);
        WorkingMemory.begin(SENSES);
        // SENSES keeps its own PLAN across leaving and entering again.
        assertEquals("a sibling's value is not seen", "private", WorkingMemory.get(PLAN));
        WorkingMemory.end(SENSES);
        WorkingMemory.end(CREATURE);
        assertNull("nothing leaks out to the parent", WorkingMemory.get(MOOD));
        assertNull(WorkingMemory.get(SEEN));
    }

    @Test
    public void theClockPublishesTimeAndStep()
    {
        Clock clock = new Clock(1f, 0.5f);
        clock.update();
        clock.update();
        WorkingMemory.begin(CREATURE);
        // Starting at 1 with a step of 0.5, two updates give 2.
        assertEquals(2f, WorkingMemory.getFloat(iClock_Keys.Write.TIME_KEY), 0);
        assertEquals(2f, CTree.getFloat(Clock.TIME_KEY), 0);
        assertEquals(0.5f, ContextTree.getFloat(Clock.TIMESTEP_KEY), 0);
        WorkingMemory.end(CREATURE);
    }
}
