/*
 * Checks an action system that runs an unarbitrated group of tuples and then a plain action on
 * each update. Its proxy-built tuple helper is also used by other tests to make tuples whose
 * trigger and do-until values are read from arrays the caller changes between updates.
 */
package prg.research.creature.action;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prg.research.creature.action.group.UnarbitratedActionGroup;

public class ActionTest
{
    /**
     * A tuple whose trigger and do-until read the given arrays and that logs what happens to it;
     * a caller writes tuples, this test makes one by proxy.
     */
    public static iActionTuple tuple(final String name, final float[] trigger, final float[] doUntil, final List<String> log, final Runnable onApply)
    {
        // A one-element array lets the handler lambda flip the flag, because captured locals must
        // be effectively final.
        final boolean[] active = new boolean[1];
        return (iActionTuple) Proxy.newProxyInstance(ActionTest.class.getClassLoader(), new Class[] { iActionTuple.class }, (p, m, args) -> {
            switch (m.getName())
            {
                case "evaluateTrigger": return trigger[0];
                case "evaluateDoUntil": return doUntil[0];
                case "isActive": return active[0];
                case "activate": active[0] = true; log.add(name + " on"); return null;
                case "deactivate": active[0] = false; log.add(name + " off"); return null;
                case "apply": log.add(name); if (onApply != null) onApply.run(); return null;
                case "update": return null;
                case "getName": return name;
                // Any other method of iActionTuple throws, so the tuple supports only the calls
                // listed above.
                default: throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    @Test
    public void tuplesApplyWhileTriggeredOrUntilTheirDoUntilEnds()
    {
        final List<String> log = new ArrayList<String>();
        float[] trigger = { 0 }, doUntil = { 0 };
        UnarbitratedActionGroup group = new UnarbitratedActionGroup("group");
        group.addActionTuple(tuple("wave", trigger, doUntil, log, null));
        ActionSystem system = new ActionSystem("actions");
        system.setMainActionGroup(group);
        system.addAction(new Action("step")
        {
            public void apply() { log.add("step"); }
            public void activate() { log.add("step on"); }
        });

        system.update();
        trigger[0] = 1;
        system.update();
        trigger[0] = 0;
        doUntil[0] = 1;
        system.update();
        doUntil[0] = 0;
        system.update();
        system.update();
        // Per update the log reads: step on, step; wave on, wave, step; wave, step, with wave held
        // by its do-until; wave off, step; step. step is activated once and applied on every
        // update, after the group.
        assertEquals("[step on, step, wave on, wave, step, wave, step, wave off, step, step]", log.toString());
        assertEquals(2, system.getActions().size());
        assertEquals(1f, Action.match(group, group), 0);
        // match gives 1 only for the same group; another group with the same name gives 0.
        assertEquals(0f, Action.match(group, new UnarbitratedActionGroup("group")), 0);
    }
}
