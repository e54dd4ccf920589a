/*
 * Tests World, where one update polls each physical object, runs the updateables and advances the
 * clock. Adds and removes made during an update take effect only after it. A second test runs
 * CreatureExample under the Launcher in a separate JVM and looks for two expected lines in its
 * output.
 */
package prg.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

import prg.JavaProcess;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.iClock_Keys;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.input.datarecord.iWritableDataRecord;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.context.ContextTree;
import prg.research.creature.Creature;
import prg.research.creature.PhysicalObject;
import prg.research.creature.example.CreatureExample;

public class WorldTest
{
    final List<String> log = new ArrayList<String>();

    /**
     * Logs each time the world polls its observable characteristics.
     */
    class Rock extends PhysicalObject
    {
        Rock(String name)
        {
            super(name, new WritableDataRecord(name), new BasicUtilities.Position(new Vec3()));
        }

        protected void modifyObservableCharacteristics(iWritableDataRecord wdr)
        {
            log.add("polled " + getName());
        }
    }

    @Test
    public void ticksClockInputAndUpdateablesAndDefersChanges()
    {
        final World world = new World();
        // Making a World makes it the one that getWorld returns.
        assertSame(world, World.getWorld());
        final Rock rock = new Rock("rock");
        world.add(rock);
        // During its one tick this updateable removes itself, adds another and removes the rock.
        // Within the same tick the rock can still be looked up.
        world.add(new iUpdateable()
        {
            public void update()
            {
                log.add("tick");
                world.remove(this);
                world.add((iUpdateable) () -> log.add("added"));
                assertSame("not yet removed", rock, world.getPhysicalObject("rock"));
                world.remove(rock);
            }
        });
        // The first update gives "polled rock" and then "tick", so objects are polled before
        // updateables run. The second update gives only "added", so all three changes took effect
        // between the two updates.
        world.update();
        world.update();
        assertEquals("[polled rock, tick, added]", log.toString());
        assertNull(world.getPhysicalObject("rock"));
        // Two updates of a new world leave the time at 2/30, that is, 1/30 per update.
        assertEquals(2 / 30f, ContextTree.getFloat(iClock_Keys.Write.TIME_KEY), 1e-6);

        Creature c = new Creature("cat", new WritableDataRecord("cat"), new BasicUtilities.Position(new Vec3()));
        world.add(c);
        assertSame(c, world.getCreature("cat"));
        // With the rock gone, the creature is the first physical object, so creatures are also
        // tracked as physical objects.
        assertSame(c, world.getPhysicalObjectsIterator().next());
        assertTrue(world.getCreaturesIterator().hasNext());
    }

    @Test
    public void theExampleRunsAndPrintsWhatTheCreatureDoes() throws Exception
    {
        Process p = JavaProcess.start(Launcher.class, CreatureExample.class.getName());
        List<String> lines = new ArrayList<String>();
        // The output is read to the end before waitFor, so the child cannot block on a full output
        // pipe.
        try (Scanner s = new Scanner(p.getInputStream()))
        {
            while (s.hasNextLine())
                lines.add(s.nextLine());
        }
        assertEquals(0, p.waitFor());
        // The message on failure is the whole output, which shows what was printed instead.
        assertTrue(lines.toString(), lines.contains("tick 1: senses the ball at (6.0, 0.0, 0.0), perceives [an object], chooses <rest>, does []"));
        assertTrue(lines.toString(), lines.contains("tick 6: senses the ball at (1.0, 0.0, 0.0), perceives [an object, something near], chooses <play>, does [bark]"));
    }
}
