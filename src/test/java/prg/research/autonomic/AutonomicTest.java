/*
 * Checks one autonomic variable's drift, weighted influences, clamping, set-point changes and
 * reset. It then checks a variable system that applies a side-effect tuple's influence on each
 * update and restores its variables through the reset monitor once registered.
 */
package prg.research.autonomic;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import prg.research.creature.action.ActionTest;
import prg.research.reset.ResetMonitor;

public class AutonomicTest
{
    static final String W = "autonomic test";

    @Test
    public void variablesDriftTowardTheirSetPointAndFollowInfluences()
    {
        // A drift of 0.001 from 0.5005 would pass the set point and land at 0.4995, so the
        // expected 0.5 shows drift stopping at the set point.
        AutonomicVariable v = new AutonomicVariable("hunger", W).setInitialVal(0.5005f).setInitialSetPoint(0.5f).setDriftMag(0.001f);
        v.update();
        assertEquals("drift stops at the set point", 0.5f, v.getValue(), 1e-6);
        // The relevances 0.5 and 0.5 sum to 1, so the change is 0.2 × 0.5 + 0.4 × 0.5 = 0.3,
        // taking 0.5 to 0.8.
        v.influenceValue(0.2f, 0.5f);
        v.influenceValue(0.4f, 0.5f);
        v.update();
        assertEquals("a relevance of 1 makes the weighted change", 0.8f, v.getValue(), 1e-6);
        // The value first drifts from 0.8 to 0.799, then this influence pushes it past 1 and it is
        // clamped, so the delta is 1 − 0.799 = 0.201.
        v.influenceValue(1f, 4f);
        v.update();
        assertEquals("limits hold", 1f, v.getValue(), 1e-6);
        assertEquals("the change made, after the drift", 0.201f, v.getDelta(), 1e-5);
        // Moving halfway from 0.5 toward 0.2 gives the expected set point of 0.35.
        v.influenceSetPoint(0.2f, 0.5f);
        v.update();
        assertEquals(0.35f, v.getSetPoint(), 1e-6);
        assertEquals(0.999f, v.getValue(), 1e-6);
        v.influenceValueLimited(0f, 1f);
        v.update();
        assertEquals(0.996f, v.getValue(), 1e-6);
        v.reset();
        assertEquals(0.5005f, v.getValue(), 1e-6);
    }

    @Test
    public void theSystemAppliesSideEffectsUpdatesAndResets()
    {
        AutonomicVariableSystem system = new AutonomicVariableSystem("body");
        final AutonomicVariable thirst = new AutonomicVariable("thirst", W).setInitialVal(0.2f).setInitialSetPoint(0.2f);
        system.addVariable(thirst);
        system.addSideEffect(ActionTest.tuple("heat", new float[] { 1 }, new float[] { 0 }, new ArrayList<String>(), () -> thirst.influenceValue(0.1f, 1f)));
        system.update();
        system.update();
        // Two influences of 0.1 take 0.2 to 0.4, less 0.001 of drift on the second tick, when the
        // value sits above the set point.
        assertEquals(0.399f, system.getVariable("thirst").getValue(), 1e-5);
        assertEquals("[thirst]", system.getVariableNames().toString());
        system.register();
        ResetMonitor.reset();
        assertEquals(0.2f, thirst.getValue(), 1e-6);
    }
}
