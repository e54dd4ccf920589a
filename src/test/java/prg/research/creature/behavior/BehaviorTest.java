/*
 * Checks a behavior system in which drives compete by the values their children feed back, and
 * focus passes down to a child through a value fed forward, then returns when the child signals
 * RETURN. It also checks a value built from an intrinsic value plus the best transduced
 * hypothesis, and learning tools that pass feedback and hypotheses up to a parent and integrate
 * completed epochs. Each test instance has its own log; behaviors and learners append to it so the
 * tests can check order.
 */
package prg.research.creature.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import prg.innards.Clock;
import prg.innards.Key;
import prg.research.creature.behavior.slt.SpecializedLearningTool;
import prg.research.creature.behavior.slt.iSLTTarget;

public class BehaviorTest
{
    /**
     * An assertion status applies only to a class initialized after it is set, so it is set in
     * this static initializer, before any test touches the manager.
     */
    static
    {
        // as a program runs, with its assertions off
        BehaviorTest.class.getClassLoader().setClassAssertionStatus("prg.research.creature.behavior.BehavioralElementTypeManager", false);
    }

    final List<String> log = new ArrayList<String>();

    static BehavioralParameter value(Key key, float v)
    {
        BehavioralParameter p = new BehavioralParameter(key);
        // Carries v as the propagated value under the given key, the form in which these behaviors
        // feed values forward and back.
        p.putData(iBehavioralParameter_Keys.DataFields.PROPOGATED_VALUE, v);
        return p;
    }

    /** A behavior that feeds back a fixed urge; once focal it hands control back. */
    class Leaf extends BehavioralElement
    {
        final float urge;

        Leaf(String name, BehaviorSystem b, float urge) { super(name, 0, b); this.urge = urge; }
        protected void passiveUpdateInternalState() { outgoingFeedbackParameters.add(value(getKey(), urge)); }
        protected void activeUpdateInternalState() { log.add(getName() + " acts"); passiveUpdateInternalState(); }
        protected Key getActionSelectionControlSignal() { return RETURN; }
    }

    /** A drive that, when active, feeds its children a value forward. */
    class Drive extends MotivationalSubsystem
    {
        Drive(String name, BehaviorSystem b) { super(name, 0, b); }
        protected void activeUpdateInternalState() { outgoingFeedforwardParameters.add(value(getKey(), 0.5f)); }
    }

    /**
     * Fails the test if it runs past ten seconds instead of hanging.
     */
    @Test(timeout = 10000)
    public void arbitrationPicksTheStrongestDriveAndFocusDescendsAndReturns() throws Exception
    {
        BehaviorSystem bs = new BehaviorSystem("behavior", null, true);
        Drive hunger = new Drive("hunger", bs), play = new Drive("play", bs);
        bs.addChild(hunger);
        bs.addChild(play);
        Leaf eat = new Leaf("eat", bs, 0.2f), fetch = new Leaf("fetch", bs, 0.6f);
        hunger.addChild(eat);
        play.addChild(fetch);
        play.registerDelegate((element, message) -> log.add("play " + (message == iBehavioralElement_Keys.Delegate.WILL_ACTIVE_UPDATE_KEY ? "active" : "?")),
                new ArrayList(Arrays.asList(iBehavioralElement_Keys.Delegate.WILL_ACTIVE_UPDATE_KEY)));

        bs.update();
        assertSame("with no values yet, the first drive wins", hunger, bs.getFocalElement());
        bs.update();
        assertSame("fed back more, play wins", play, bs.getFocalElement());
        assertFalse(hunger.isActive());
        // play's value of 0.6 matches fetch's urge fed back, against eat's 0.2 for hunger.
        assertEquals(0.6f, play.getValue(), 1e-6);
        bs.update();
        // play's delegate fires on its active updates in the second and third ticks; on the third,
        // play feeds forward 0.5 and fetch becomes focal and acts.
        assertEquals("fed forward a value, the child becomes focal and acts", "[play active, play active, fetch acts]", log.toString());
        assertSame("then returns control", play, bs.getFocalElement());
        assertFalse(fetch.isActive());
        assertSame(fetch, bs.getElementForKey(fetch.getKey()));
        assertEquals(MotivationalSubsystem.class, Class.forName(BehavioralElementTypeManager.getClassNameForCommonName("Motivational Subsystem")));
        assertEquals(2, BehavioralElementTypeManager.getUniqueIDForClassName("prg.research.creature.behavior.MotorPrimitive"));
    }

    @Test
    public void aValueStartsAtTheIntrinsicValueAndTakesTheBestHypothesisEvenBelowZero()
    {
        // The transducer scores every hypothesis at −1, so the element's value can fall below
        // zero.
        BehavioralElement e = new BehavioralElement("e", 0.5f, new BehaviorSystem("transducing", h -> -1f, false)) {};
        e.prepareForArbitration();
        assertEquals("no hypothesis adds nothing", 0.5f, e.getValue(), 0);
        e.receiveDelegateHypotheses(new Vector(Arrays.asList(new Hypothesis("h"))));
        e.prepareForArbitration();
        // The intrinsic 0.5 plus the one hypothesis's −1 gives −0.5.
        assertEquals(-0.5f, e.getValue(), 1e-6);
    }

    /** A caller's learning tool: it logs what reaches it and runs one epoch at a time. */
    class Learner extends SpecializedLearningTool
    {
        Learner(String name) { super(name, LearningStyle.LEARN_CONTINUOUSLY, FeedbackStyle.FEEDBACK_CONTINUOUSLY); }

        void tick(Synchronizer s)
        {
            updateSynch(s);
            update();
        }

        protected void internalUpdate()
        {
            // Logs only the updates where something arrived, which keeps quiet updates out of the
            // expected log.
            if (!incomingFeedback.isEmpty() || !incomingHypotheses.isEmpty())
                log.add(getName() + " got " + incomingFeedback + " " + incomingHypotheses);
            outgoingFeedback.add(getName());
        }

        protected void generateHypotheses() { currentHypotheses.add(getName() + " guess"); }
        /**
         * An epoch in progress completes on its next check; otherwise no epoch is reported.
         */
        protected Key checkEpoch() { return currentEpoch == EPOCH_IN_PROGRESS_KEY ? EPOCH_COMPLETED_KEY : NO_EPOCH_KEY; }
        protected void integrate() { log.add(getName() + " integrates " + epochStartTime + "-" + epochEndTime); }
        public void receiveFeedforward(Vector feedforward) { }
    }

    @Test
    public void learningToolsPassFeedbackAndHypothesesUpAndIntegrateEpochs()
    {
        Clock clock = new Clock(0, 1);
        Learner parent = new Learner("parent"), child = new Learner("child");
        parent.addChild(child);
        final List<Object> targeted = new ArrayList<Object>();
        child.addTarget(new iSLTTarget()
        {
            public void receiveFeedback(Vector feedback) { targeted.addAll(feedback); }
            public void receiveFeedforward(Vector feedforward) { }
        });
        for (int i = 0; i < 3; i++)
        {
            clock.update();
            // Even ticks pass TICK and odd ticks pass TOCK; parent is then updated a second time
            // in the same tick.
            parent.tick(i % 2 == 0 ? SpecializedLearningTool.Synchronizer.TICK : SpecializedLearningTool.Synchronizer.TOCK);
            parent.update();
        }
        // With the clock at 1, 2 and 3 over the loop, both epochs integrate from 2.0 to 3.0, and
        // the child's guess reaches the parent once, alongside its feedback.
        assertEquals("[parent got [child] [], parent got [child] [child guess], child integrates 2.0-3.0, parent got [child] [], parent integrates 2.0-3.0]",
                log.toString());
        // The child's target receives its outgoing feedback, 3 items over the 3 ticks.
        assertEquals(3, targeted.size());
        assertTrue(child.getParentList().contains(parent));
    }
}
