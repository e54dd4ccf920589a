/*
 * Drives a creature along paths with a Driver and checks its status, its velocities and the
 * waypoint and goal events it publishes. It then checks the heading helpers that read a rotation
 * about Y and subtract angles wrapped to ±π.
 */
package prg.research.creature.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.input.datadispatcher.Data;
import prg.innards.input.datadispatcher.DataDispatcher;
import prg.innards.input.datadispatcher.DataHandler;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.research.creature.Creature;
import prg.research.creature.posegraph.graphics.RotationTools;

public class DriverTest
{
    @Test
    public void drivesAPathOfFramesAndReportsWaypointsAndTheGoal()
    {
        Creature robot = new Creature("robot", new WritableDataRecord("robot"), new BasicUtilities.Position(new Vec3()));
        Driver driver = new Driver(robot);
        final List<String> events = new ArrayList<String>();
        // Immediate publishing delivers events during driver.update, so the list can be checked
        // right after each call.
        DataDispatcher.getDataDispatcher().shouldPublishImmediately(true);
        // Records only each event's class name; the handler is subscribed to the two event types.
        DataHandler<Data> handler = (data, provider) -> events.add(data.getClass().getSimpleName());
        DataDispatcher.getDataDispatcher().subscribeDataHandler(handler, DriverWaypointReachedEvent.class);
        DataDispatcher.getDataDispatcher().subscribeDataHandler(handler, DriverGoalReachedEvent.class);

        driver.update();
        assertEquals(Driver.DriverStatus.STOPPED_NO_PATH, driver.getStatus());

        driver.setPathVec3(new ArrayList<Vec3>(Arrays.asList(new Vec3(30f, 0f, 0f))));
        driver.update();
        assertEquals(Driver.DriverStatus.DRIVING, driver.getStatus());
        // From the origin, (30,0,0) lies off to the side of the robot's heading, so it rotates at
        // 0.3 without moving.
        assertEquals("too far off its heading, it turns in place", 0, driver.getDriveVelocities().getTranslationalVelocity(), 0);
        assertEquals(0.3f, driver.getDriveVelocities().getRotationalVelocity(), 1e-6);

        // The new path replaces the old one; its first point is reported reached on this update
        // and dropped.
        driver.setPathVec3(new ArrayList<Vec3>(Arrays.asList(new Vec3(0f, 0f, 20f), new Vec3(1f, 0f, 100f))));
        driver.update();
        assertEquals("[DriverWaypointReachedEvent]", events.toString());
        assertEquals(1, driver.getPath().size());
        // The remaining point is about 100 away, so a speed proportional to distance is capped at
        // 15.
        assertEquals("speed is proportional to distance, and capped", 15f, driver.getDriveVelocities().getTranslationalVelocity(), 1e-6);

        robot.setPosition(new Vec3(1f, 0f, 95f));
        // This is a rotation of 1 radian about Y; the robot sits 5 short of the goal but turns at
        // −0.3 back toward the goal's heading.
        robot.setRotation(new Quaternion(0, (float) Math.sin(0.5), 0, (float) Math.cos(0.5)));
        driver.update();
        assertEquals("in the goal box but facing away, it turns to the goal's heading", Driver.DriverStatus.ORIENTING, driver.getStatus());
        assertEquals(-0.3f, driver.getDriveVelocities().getRotationalVelocity(), 1e-6);
        robot.setRotation(new Quaternion());
        driver.update();
        assertEquals(Driver.DriverStatus.GOAL_REACHED, driver.getStatus());
        assertEquals("[DriverWaypointReachedEvent, DriverGoalReachedEvent]", events.toString());
        assertTrue(driver.getPath().isEmpty());
        // With an empty path, a further update keeps GOAL_REACHED.
        driver.update();
        assertEquals(Driver.DriverStatus.GOAL_REACHED, driver.getStatus());
        driver.setPathVec3(new ArrayList<Vec3>(Arrays.asList(new Vec3(1f, 0f, 120f))));
        // (1,0,120) is 25 away, so the robot drives rather than counting the goal as reached.
        driver.update();
        assertEquals("a new goal close by is driven to", Driver.DriverStatus.DRIVING, driver.getStatus());
    }

    @Test
    public void headingsAreAnglesAboutYWrappedToPlusOrMinusPi()
    {
        assertEquals(Math.PI / 2, RotationTools.getSignedRotationAboutPositiveY(new Quaternion(0, (float) Math.sqrt(0.5), 0, (float) Math.sqrt(0.5))), 1e-6);
        // 3 − (−3) = 6 is more than π, so it wraps to 6 − 2π, about −0.28; the reverse case wraps
        // to about +0.28.
        assertEquals(6 - 2 * Math.PI, RotationTools.angleSubtract(3f, -3f), 1e-5);
        assertEquals(2 * Math.PI - 6, RotationTools.angleSubtract(-3f, 3f), 1e-5);
        assertEquals(0.5, RotationTools.angleSubtract(1f, 0.5f), 1e-6);
    }
}
