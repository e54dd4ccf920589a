/*
 * Checks a physical object's pose and the record it reports, then a creature whose update runs
 * senses, attention filtering, a percept tree and proprioception inside its own context and
 * publishes the results to working memory. The first test sets a position, a rotation and a
 * location transform, then converts points, directions and origins between two named transforms.
 * The second test reads what the systems published through an updateable that the creature runs.
 * The last test checks that a learning tool reachable both directly and through a parent updates
 * once a tick.
 */
package prg.research.creature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import prg.innards.Clock;
import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.Launcher;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.input.datarecord.iDataRecord;
import prg.innards.input.datarecord.iWritableDataRecord;
import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.context.ContextTree;
import prg.research.creature.behavior.slt.SpecializedLearningTool;
import prg.research.creature.perception.Percept;
import prg.research.creature.perception.PerceptEvaluationDataRecord;
import prg.research.creature.perception.PerceptionSystem;
import prg.research.creature.perception.iPerceptionSystem_Keys;
import prg.research.creature.proprioception.ProprioceptionSystem;
import prg.research.creature.proprioception.iProprioceptionSystem_Keys;
import prg.research.creature.proprioception.iProprioceptiveDataRecord_Keys;
import prg.research.creature.sensory.SensorySystem;
import prg.research.creature.sensory.iAttentionFilter;
import prg.research.creature.sensory.iSensor;
import prg.research.memory.WorkingMemory;

public class CreatureTest implements iPhysicalObject_Keys.DataFields
{
    static final Key SIZE = new Key("size");
    /**
     * The square root of 0.5 is both the sine and cosine of 45°, so a quaternion with it in y and
     * w is a quarter turn about Y.
     */
    static final float HALF_TURN = (float) Math.sqrt(0.5);

    @Test
    public void physicalObjectsPoseThroughTheirTransforms()
    {
        BasicUtilities.Position root = new BasicUtilities.Position(new Vec3(1f, 0f, 0f)), hand = new BasicUtilities.Position(new Vec3(0f, 2f, 0f));
        WritableDataRecord own = new WritableDataRecord("box");
        own.putData(SIZE, 3);
        // Position and location come apart here: position is set directly, while location comes
        // from the hand transform given here.
        PhysicalObject box = new PhysicalObject("box", own, root).setLocationTransform(hand);
        Quaternion quarterTurnAboutY = new Quaternion(0, HALF_TURN, 0, HALF_TURN);
        box.setRotation(quarterTurnAboutY);
        box.setPosition(new Vec3(5f, 0f, 0f));
        Vec3 v = new Vec3();
        box.getPosition(v);
        assertEquals(new Vec3(5f, 0f, 0f), v);
        box.getLocation(v);
        assertEquals(new Vec3(0f, 2f, 0f), v);

        box.setImportantTransform(Creature.EYE_TRANSFORM, root);
        box.setImportantTransform(Creature.FRONT_TRANSFORM, hand);
        assertSame("eye and front are two transforms", root, box.getImportantTransform(Creature.EYE_TRANSFORM));
        // The expected 6 and −2 match turning (0,0,1) a quarter about Y to (1,0,0), adding the
        // position (5,0,0), then taking away the hand's (0,2,0).
        box.convertPtFromTo(new Vec3(0f, 0f, 1f), v, Creature.EYE_TRANSFORM, Creature.FRONT_TRANSFORM);
        assertEquals(6f, v.x(), 1e-5);
        assertEquals(-2f, v.y(), 1e-5);
        // A direction takes the rotation only, so (0,0,1) becomes x = 1 with no offset.
        box.convertDirFromTo(new Vec3(0f, 0f, 1f), v, Creature.EYE_TRANSFORM, Creature.FRONT_TRANSFORM);
        assertEquals(1f, v.x(), 1e-5);
        box.getOrigin(Creature.EYE_TRANSFORM, v);
        assertEquals(new Vec3(5f, 0f, 0f), v);

        CoordinateFrame frame = box.getCoordinateFrame(null);
        assertEquals(new Vec3(5f, 0f, 0f), frame.getOrigin(null));
        assertEquals(HALF_TURN, frame.getOrientation(null).y(), 1e-6);

        iDataRecord input = box.getInput();
        assertEquals(new Vec3(0f, 2f, 0f), LOCATION_KEY.getData(input));
        assertEquals(3, input.getInt(SIZE));
        // The location and the object's own size come back together in one record that cannot be
        // written to.
        assertFalse("the reported record is read-only", input instanceof iWritableDataRecord);
        assertFalse("the object's own record is untouched", own.hasKey(LOCATION_KEY));
    }

    /** Reports the records given to it. */
    static class Fixed extends NamedObject implements iSensor
    {
        final List records;

        Fixed(iDataRecord... records)
        {
            super("fixed");
            this.records = Arrays.asList(records);
        }

        public List getData() { return records; }
    }

    /** Matches a record by its size field, against a threshold. */
    static class Big extends Percept
    {
        final int over;

        Big(String name, int over)
        {
            super(new Key(name));
            this.over = over;
        }

        protected PerceptEvaluationDataRecord computeMatchAndConfidence(iDataRecord input, iDataRecord snapshot)
        {
            // A size above over gives a match of 0.9, any other size 0.1; confidence is 0.8 either
            // way.
            return new PerceptEvaluationDataRecord(getKey(), input.getInt(SIZE) > over ? 0.9f : 0.1f, 0.8f);
        }
    }

    static WritableDataRecord sized(String name, int size)
    {
        WritableDataRecord r = new WritableDataRecord(name);
        r.putData(SIZE, size);
        return r;
    }

    @Test
    public void theCreatureRunsItsSystemsInItsOwnContext()
    {
        Clock clock = new Clock(0, 1);
        final Creature c = new Creature("dog", new WritableDataRecord("dog"), new BasicUtilities.Position(new Vec3()));
        SensorySystem senses = new SensorySystem("senses");
        // Sizes 1, 9 and 99 fall below, between and above the two percept thresholds of 5 and 50.
        senses.addSensor(new Fixed(sized("pebble", 1), sized("boulder", 9), sized("hill", 99)));
        senses.addFilter(new iAttentionFilter()
        {
            public String getName() { return "no hills"; }
            public Key getKey() { return null; }
            public List filterDataRecords(List records)
            {
                // The copy detaches the result from the sensor's list, since subList returns a
                // view; fewer than two records would make subList throw.
                return new ArrayList(records.subList(0, 2));
            }
        });
        c.setSensorySystem(senses);
        final Big big = new Big("big", 5), huge = new Big("huge", 50);
        // huge sits under big, so it is evaluated only on records where big matches.
        big.addChild(huge);
        PerceptionSystem perception = new PerceptionSystem("perception")
        {
            protected Percept installPerceptTree() { return big; }
        };
        c.setPerceptionSystem(perception);
        ProprioceptionSystem body = new ProprioceptionSystem("body");
        c.setProprioceptionSystem(body);
        final List<Object> seen = new ArrayList<Object>();
        // Runs inside the creature's update, so it sees the context and working memory the
        // creature has set up; each call appends three values, so the second tick's entries start
        // at index 3.
        c.addUpdateable(() -> {
            seen.add(ContextTree.get(iCreature_Keys.LocalFields.SELF_KEY));
            seen.add(WorkingMemory.get(iPerceptionSystem_Keys.Write.PERCEPTION_SYSTEM_WRITE_KEY));
            seen.add(WorkingMemory.get(iProprioceptionSystem_Keys.Write.PROPRIOCEPTION_SYSTEM_WRITE_KEY));
        });

        // Advances time to 1, the start time stamp expected on big's evaluation.
        clock.update();
        // The proprioceptive record arrives before the update, so it is published on this tick.
        body.handleDataRecord(new WritableDataRecord(iProprioceptiveDataRecord_Keys.DataNames.PROPRIOCEPTIVE_DATA_RECORD));
        c.update();
        assertSame("the creature's own context holds it", c, seen.get(0));
        List perceived = (List) seen.get(1);
        assertEquals("the attention filter dropped the hill", 2, perceived.size());
        iDataRecord pebble = (iDataRecord) perceived.get(0), boulder = (iDataRecord) perceived.get(1);
        assertEquals("pebble", pebble.getName());
        assertEquals(0.1f, ((PerceptEvaluationDataRecord) pebble.getData(big.getKey())).getMatch(), 1e-6);
        // Pebble's size of 1 is not above 5, so big matches at only 0.1 and huge is never
        // evaluated on it.
        assertFalse("a percept that does not match keeps its children out", pebble.hasKey(huge.getKey()));
        PerceptEvaluationDataRecord bigBoulder = (PerceptEvaluationDataRecord) boulder.getData(big.getKey());
        assertEquals(0.9f, bigBoulder.getMatch(), 1e-6);
        assertEquals(0.8f, bigBoulder.getConfidence(), 1e-6);
        assertEquals(1f, bigBoulder.getStartTimeStamp(), 0);
        // Boulder's size of 9 is above big's 5, so huge is evaluated on it as well.
        assertTrue(boulder.hasKey(huge.getKey()));
        assertTrue(big.isActiveThisTick());
        assertFalse(huge.isActiveThisTick());
        // At times 1 and 2 the expected novelty is 1 − 1/30 and 1 − 2/30, a fall of 1/30 per tick.
        assertEquals(1 - 1 / 30f, big.getNovelty(1), 1e-6);
        assertSame(huge, perception.getPercept("huge"));
        assertSame(huge, perception.getPercept(huge.getKey()));
        assertNull(perception.getPercept("tiny"));
        assertEquals("proprioception publishes what came in", 1, ((List) seen.get(2)).size());

        clock.update();
        c.update();
        // Index 5 is the third value of the second call: the proprioception list, now empty.
        assertEquals("and publishes it once", 0, ((List) seen.get(5)).size());
        assertEquals(1 - 2 / 30f, big.getNovelty(2), 1e-6);
        assertNull("nothing leaks out of the creature's context", WorkingMemory.get(iPerceptionSystem_Keys.Write.PERCEPTION_SYSTEM_WRITE_KEY));
    }

    /** A learning tool that counts its updates. */
    static class Counting extends SpecializedLearningTool
    {
        int updates;

        Counting(String name) { super(name, LearningStyle.LEARN_NEVER, FeedbackStyle.FEEDBACK_CONTINUOUSLY); }
        protected void internalUpdate() { updates++; }
        public void receiveFeedforward(Vector feedforward) { }
    }

    @Test
    public void learningToolsUpdateOnceATick()
    {
        Creature c = new Creature("owl", new WritableDataRecord("owl"), new BasicUtilities.Position(new Vec3()));
        Counting tool = new Counting("tool"), child = new Counting("child");
        tool.addChild(child);
        // child is added on its own and also as tool's child, so it can be reached twice a tick;
        // the expected 5 after 5 ticks shows it updates once.
        c.addSpecializedLearningTool(tool);
        c.addSpecializedLearningTool(child);
        // The launcher drives the creature, so each launcher update is one tick for its learning
        // tools.
        Launcher.getLauncher().registerUpdateable(c);
        for (int i = 0; i < 5; i++)
            Launcher.getLauncher().update();
        assertEquals(5, tool.updates);
        assertEquals("also reached through its parent, it updates once", 5, child.updates);
    }
}
