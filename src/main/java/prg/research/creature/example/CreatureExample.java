package prg.research.creature.example;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.iClock_Keys;
import prg.innards.NamedGroup;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.input.datarecord.iDataRecord;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.context.ContextTree;
import prg.research.World;
import prg.research.creature.Creature;
import prg.research.creature.PhysicalObject;
import prg.research.creature.action.ActionSystem;
import prg.research.creature.action.iAction;
import prg.research.creature.action.iActionTuple;
import prg.research.creature.action.group.UnarbitratedActionGroup;
import prg.research.creature.action.tuplecontext.iTupleContext;
import prg.research.creature.action.tuplecontext.iTupleObjectContext;
import prg.research.creature.behavior.BehaviorSystem;
import prg.research.creature.behavior.BehavioralElement;
import prg.research.creature.behavior.BehavioralParameter;
import prg.research.creature.behavior.MotivationalSubsystem;
import prg.research.creature.behavior.iBehavioralElementDelegate;
import prg.research.creature.iCreature_Keys;
import prg.research.creature.iPhysicalObject_Keys;
import prg.research.creature.perception.Percept;
import prg.research.creature.perception.PerceptEvaluationDataRecord;
import prg.research.creature.perception.PerceptionSystem;
import prg.research.creature.sensory.SensorySystem;
import prg.research.creature.sensory.iSensor;

/**
 * How a caller builds a creature with the creature framework: a dog and a ball in a World that
 * the launcher ticks. The dog's eyes see every other physical object; its percepts tell an object
 * from a near one; its behavior system weighs resting against playing; its action system has one
 * tuple, a bark at anything near. Each tick it prints what the dog senses, perceives, chooses and
 * does, while the ball rolls toward it; after six ticks it quits.
 *
 * Start it with: mvn -q compile exec:java -Dexec.args=prg.research.creature.example.CreatureExample
 */
public class CreatureExample implements iLaunchable, iUpdateable, iPhysicalObject_Keys.DataFields
{
    World world = new World();
    /**
     * The ball starts 6 units along x from the dog, which is at the origin.
     */
    PhysicalObject ball = new PhysicalObject("ball", new WritableDataRecord("ball"), new BasicUtilities.Position(new Vec3(6f, 0f, 0f)));
    Creature dog = new Creature("dog", new WritableDataRecord("dog"), new BasicUtilities.Position(new Vec3()));
    PerceptionSystem perception = new PerceptionSystem("dog perception")
    {
        protected Percept installPerceptTree()
        {
            // A range of Float.MAX_VALUE matches any object at a finite distance; the nested child
            // matches only closer than 3.
            Percept object = new Distance("an object", Float.MAX_VALUE);
            object.addChild(new Distance("something near", 3));
            return object;
        }
    };
    /**
     * Bark.apply adds to this during the world's tick; update() prints it and clears it.
     */
    List<String> done = new ArrayList<String>();
    int tick;

    public void launch()
    {
        SensorySystem senses = new SensorySystem("dog senses");
        senses.addSensor(new Eyes());
        dog.setSensorySystem(senses);
        dog.setPerceptionSystem(perception);

        BehaviorSystem behavior = new BehaviorSystem("dog behavior", null, false);
        // Two drives, each with one Urge named after it; Urge tells "play urge" from "rest urge"
        // by its prefix.
        for (MotivationalSubsystem drive : new MotivationalSubsystem[] { new MotivationalSubsystem("rest", 0, behavior), new MotivationalSubsystem("play", 0, behavior) })
        {
            behavior.addChild(drive);
            drive.addChild(new Urge(drive.getName() + " urge", behavior));
        }
        dog.setBehaviorSystem(behavior);

        UnarbitratedActionGroup reflexes = new UnarbitratedActionGroup("reflexes");
        reflexes.addActionTuple(new Bark());
        ActionSystem actions = new ActionSystem("dog actions");
        actions.setMainActionGroup(reflexes);
        dog.setActionSystem(actions);

        world.add(ball);
        world.add(dog);
        // The world is registered first, then this example.
        Launcher.getLauncher().registerUpdateable(world);
        Launcher.getLauncher().registerUpdateable(this);
    }

    /**
     * After each world tick: reports, then rolls the ball one step toward the dog.
     */
    public void update()
    {
        Vec3 at = new Vec3();
        ball.getPosition(at);
        List<String> perceived = new ArrayList<String>();
        for (String name : new String[] { "an object", "something near" })
            if (perception.getPercept(name).isActiveThisTick())
                perceived.add(name);
        // The count goes up before printing, so the first line says tick 1.
        System.out.println("tick " + ++tick + ": senses the ball at " + at + ", perceives " + perceived + ", chooses <"
                + dog.getBehaviorSystem().getFocalElement().getName() + ">, does " + done);
        done.clear();
        // The ball moves one unit toward the dog each tick, so ticks 1 to 6 see it at x = 6 down
        // to 1.
        ball.setPosition(at.setX(at.x() - 1));
        // Stops after the sixth report.
        if (tick == 6)
            Launcher.getLauncher().shutdown();
    }

    /** The dog's sensor: the records of the other physical objects in the world. */
    class Eyes extends NamedGroup implements iSensor
    {
        Eyes() { super("eyes"); }

        public List getData()
        {
            List records = new ArrayList();
            for (Iterator i = World.getWorld().getPhysicalObjectsIterator(); i.hasNext();)
            {
                PhysicalObject o = (PhysicalObject) i.next();
                // Leaves the dog itself out, by identity.
                if (o != dog)
                    records.add(o.getInput());
            }
            return records;
        }
    }

    /** A percept that matches a record whose location is within range of the creature. */
    static class Distance extends Percept
    {
        final float range;

        Distance(String name, float range)
        {
            super(new Key(name));
            this.range = range;
        }

        protected PerceptEvaluationDataRecord computeMatchAndConfidence(iDataRecord input, iDataRecord snapshot)
        {
            // LOCATION_KEY comes from iPhysicalObject_Keys.DataFields, which the outer class
            // implements.
            Vec3 self = new Vec3(), there = LOCATION_KEY.getData(input);
            ((Creature) ContextTree.get(iCreature_Keys.LocalFields.SELF_KEY)).getLocation(self);
            // Match is 1 or 0, confidence always 1. The comparison is strict, so the ball at 3 is
            // not near; it first is at 2, on tick 5.
            return new PerceptEvaluationDataRecord(getKey(), there.distanceFrom(self) < range ? 1f : 0f, 1f);
        }
    }

    /**
     * A behavior whose urge it feeds back to its drive each tick: resting stays mild, playing grows
     * strong when something is near.
     */
    class Urge extends BehavioralElement
    {
        Urge(String name, BehaviorSystem b) { super(name, 0, b); }

        protected void passiveUpdateInternalState()
        {
            // A new parameter each tick, carrying this behavior's key.
            BehavioralParameter urge = new BehavioralParameter(getKey());
            boolean near = perception.getPercept("something near").isActiveThisTick();
            // Rest's 0.3 is above play's 0.1 until something is near, then play's 1 is above it.
            urge.putData(PROPOGATED_VALUE, getName().startsWith("play") ? (near ? 1f : 0.1f) : 0.3f);
            outgoingFeedbackParameters.add(urge);
        }

        protected void activeUpdateInternalState()
        {
            // Active updates feed back the same urge as passive ones.
            passiveUpdateInternalState();
        }
    }

    /** The action tuple: while something is near, bark. */
    class Bark extends NamedGroup implements iActionTuple
    {
        boolean active;
        float activated;
        /**
         * The policies are only stored and returned.
         */
        ContextPolicy trigger = POLICY_ADD, object = POLICY_ADD, doUntil = POLICY_ADD;

        Bark() { super("bark"); }

        /**
         * 1 exactly when something is near, else 0.
         */
        public float evaluateTrigger() { return perception.getPercept("something near").isActiveThisTick() ? 1 : 0; }
        public void apply() { done.add("bark"); }
        public void update() { }
        public boolean isActive() { return active; }
        /**
         * Records the clock time of activation for getLastActivationTime.
         */
        public void activate() { active = true; activated = ContextTree.getFloat(iClock_Keys.Write.TIME_KEY); }
        public void deactivate() { active = false; }
        public float getLastActivationTime() { return activated; }
        /**
         * No object or do-until conditions, so both always evaluate to 0.
         */
        public float evaluateObject() { return 0; }
        public float evaluateDoUntil() { return 0; }

        /**
         * Actions, triggers, object and do-untils are ignored; the getters return new empty lists,
         * or null.
         */
        public void addAction(iAction a) { }
        public void insertAction(iAction b, int index) { }
        public void removeAction(iAction a) { }
        public Vector getActions() { return new Vector(); }
        public void addTrigger(iTupleContext a) { }
        public void removeTrigger(iTupleContext b) { }
        public List getTriggers() { return new ArrayList(); }
        public void changeObject(iTupleObjectContext a) { }
        public void removeObject() { }
        public iTupleObjectContext getObject() { return null; }
        public void addDoUntil(iTupleContext a) { }
        public void removeDoUntil(iTupleContext b) { }
        public List getDoUntils() { return new ArrayList(); }
        public void setDoUntilPolicy(ContextPolicy cp) { doUntil = cp; }
        public void setTriggerPolicy(ContextPolicy cp) { trigger = cp; }
        public void setObjectPolicy(ContextPolicy cp) { object = cp; }
        public ContextPolicy getDoUntilPolicy() { return doUntil; }
        public ContextPolicy getTriggerPolicy() { return trigger; }
        public ContextPolicy getObjectPolicy() { return object; }
        /**
         * Equivalent only to itself.
         */
        public boolean isEquivalent(iActionTuple pot) { return pot == this; }
        /**
         * The name is ignored; the copy starts inactive, with every policy POLICY_ADD.
         */
        public iActionTuple duplicate(String name) { return new Bark(); }
        /**
         * Delegates are neither kept nor told anything.
         */
        public void registerDelegate(iBehavioralElementDelegate d) { }
        public void deregisterDelegate(iBehavioralElementDelegate d) { }
        public void notifyDelegates(Key k) { }
    }
}
