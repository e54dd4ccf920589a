/*
 * Steers a robot along a path of coordinate frames by turning its pose each tick into clamped
 * translational and rotational speeds, read through getDriveVelocities. The constructor registers
 * update() with the launcher, and update() compares the agent's pose, flattened to the x-z plane
 * and a rotation about +Y, with the head of the path. Intermediate waypoints are dropped and
 * announced once the robot is close enough. At the last point the robot enters a goal box, turns
 * in place to the goal heading if required, then clears the path and publishes a goal event. The
 * path list is shared state: the setters replace its contents and update() consumes it.
 */
package prg.research.creature.navigation;

import java.util.ArrayList;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.input.datadispatcher.DataDispatcher;
import prg.innards.input.datadispatcher.DataProvider;
import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;
import prg.innards.math.util.LinearFunction;
import prg.innards.ui.Inflator;
import prg.research.creature.posegraph.graphics.RotationTools;
import prg.research.providers.CoordinateFrameProvider;

/**
 *   A real world driving system.
 *   Give it a path in a sequence of CoordinateFrames. Driver generates proportional translational
 *   and rotational speeds to get to each.
 */
public class Driver implements iUpdateable
{
	
	/**
	 * Set by update() on every tick. GOAL_REACHED survives later empty-path ticks instead of
	 * becoming STOPPED_NO_PATH.
	 */
	public enum DriverStatus
	{
		
		STOPPED_NO_PATH,
		STOPPED_MANUAL,
		GOAL_REACHED,
		DRIVING,
		ORIENTING
		
	};
	
	private DriverStatus status = DriverStatus.STOPPED_NO_PATH;

	
	/**
	 * Cap on rotational speed for both turning in place and orienting. MAX_TRANS_VEL_NEAR applies
	 * within GOAL_VEL_THRESH of the final point, and MAX_TRANS_VEL_FAR applies beyond it.
	 */
	private float MAX_ROT_VEL = 0.3f;
	
	private float MAX_TRANS_VEL_NEAR = 9.0f;
	
	private float MAX_TRANS_VEL_FAR = 15.0f;
	
	private static final float GOAL_VEL_THRESH = 40.0f;		//distance from goal below which MAX_TRANS_VEL_NEAR is used

	/**
	 * Translational cap picked again on each update() from the distance to the final point, so
	 * setMaxSpeeds takes effect on the next tick.
	 */
	private float max_trans_vel = MAX_TRANS_VEL_NEAR;
	/**
	 * Proportional gains. The translational gain multiplies distance. scaleRotVel multiplies
	 * heading error when turning in place or orienting, and scaleRotVelInTranslation multiplies it
	 * while moving forward.
	 */
	private float scaleTransVel = 0.6f;
	private float scaleRotVel = 0.8f;
	private float scaleRotVelInTranslation = 1.25f;
	
	/**
	 * A waypoint other than the last is removed once the robot is within this distance of it.
	 */
	protected float mag_thresh_general = 50.0f;
	/**
	 * The robot enters the goal box when it is within this distance of the last point. It leaves
	 * only beyond three times this, so 10 enters below 10 and exits above 30.
	 */
	protected float mag_thresh_goal = 10.0f;
	protected float goal_reached_angular_thresh = (float) Math.toRadians(20);
	
	/**
	 * When false, entering the goal box finishes at once without turning to the goal heading.
	 */
	protected boolean use_goal_orientation;
	protected boolean in_goal_box = false;

	/**
	 * With a heading error beyond 30 degrees the robot turns in place with zero forward speed.
	 */
	private float ANGLE_THRESH = (float) Math.toRadians(30);
	
	LinearFunction translational_speed_from_angular_deviation;
	
	private CoordinateFrameProvider agent;

	private Velocities velocities_output;
	
	private ArrayList<CoordinateFrame> path;
	
	

	
	/**
	 * Each provider publishes one event type through the global DataDispatcher.
	 */
	private DataProvider<DriverWaypointReachedEvent> waypointreached_provider;
	private DataProvider<DriverGoalReachedEvent> goalreached_provider;
	
	
	
	/** 
	 * ctor
	 * @param agent source of the robot's coordinate frame
	 **/
	public Driver(CoordinateFrameProvider agent)
	{
		this.agent = agent;
		
		// Built from ANGLE_THRESH paired with 0.0 and 0.3·ANGLE_THRESH (9 degrees) paired with
		// 1.0. The result scales forward speed down as heading error grows toward 30 degrees.
		translational_speed_from_angular_deviation = new LinearFunction(ANGLE_THRESH, 0.0, 0.3  * ANGLE_THRESH, 1.0);
		use_goal_orientation = true;
		
		path = new ArrayList<CoordinateFrame>();
		
		velocities_output = new Velocities(0,0);
		
		
		waypointreached_provider = new DataProvider<DriverWaypointReachedEvent>("Driver WaypointReachedEvent provider")
		{};
		DataDispatcher.getDataDispatcher().registerDataProvider(waypointreached_provider, DriverWaypointReachedEvent.class);	
		
		goalreached_provider = new DataProvider<DriverGoalReachedEvent>("Driver GoalReachedEvent provider")
		{};
		DataDispatcher.getDataDispatcher().registerDataProvider(goalreached_provider, DriverGoalReachedEvent.class);	

		
		// There is no separate start call. Once registered, update() runs and the robot drives as
		// soon as a path is set.
		Launcher.getLauncher().registerUpdateable(this);

	}
	
	
	public DriverStatus getStatus()
	{
		return status;
	}
	
	public float getDistanceThresholdGeneral()
	{
		return mag_thresh_general;
	}
	
	
	public void setDistanceThresholdGeneral(float dist_thresh_general)
	{
		this.mag_thresh_general = dist_thresh_general;
	}
	
	
	public float getDistanceThresholdGoal()
	{
		return mag_thresh_goal;
	}
	
	
	public void setDistanceThresholdGoal(float dist_thresh_goal)
	{
		this.mag_thresh_goal = dist_thresh_goal;
	}
	
	public float getAngularThresholdGoal()
	{
		return goal_reached_angular_thresh;
	}
	
	
	public void setAngularThresholdGoal(float ang_thresh_goal)
	{
		this.goal_reached_angular_thresh = ang_thresh_goal;
	}
	
	
	
	/**
	 * The argument order is rotational, far, near. This differs from the order in which the fields
	 * are declared.
	 */
	public void setMaxSpeeds(float maxRotVel, float maxTransVelFar, float maxTransVelNear)
	{

		MAX_ROT_VEL = maxRotVel;
		MAX_TRANS_VEL_FAR = maxTransVelFar;
		MAX_TRANS_VEL_NEAR = maxTransVelNear;
	}
	
	
	public float getMaxRotVel()
	{
		return MAX_ROT_VEL;
	}
	
	
	public float getMaxTransVelNear()
	{
		return MAX_TRANS_VEL_NEAR;
	}
	
	
	public float getMaxTransVelFar()
	{
		return MAX_TRANS_VEL_FAR;
	}
	
	
	public void setScalars(float scaleTransVel, float scaleRotVel, float scaleRotVelInTranslation)
	{
		this.scaleTransVel = scaleTransVel;
		this.scaleRotVel = scaleRotVel;
		this.scaleRotVelInTranslation = scaleRotVelInTranslation;
	}
	
	
	/**
	 * this is in terms of x, z coords.  set y = 0
	 * @param newPath
	 */
	public void setPathVec3(ArrayList<Vec3> newPath)
	{
		// Clearing the goal box means the last point of the new path must be reached afresh before
		// finishing.
		in_goal_box = false;
		if (path != null)
		
			path.clear();
		
		for (int i = 0; i < newPath.size(); i++)
		{
			// Each point gets an identity quaternion, so orienting at the goal aims for the
			// heading that rotation gives about +Y.
			path.add(new QuatVecCoordinateFrame(new Quaternion(), newPath.get(i)));
		}
	}

	
	/**
	 * Copies the frame references into the internal list. A null path leaves the list empty, so
	 * the next update stops the robot.
	 */
	public void setPathCoordFrame(ArrayList<CoordinateFrame> newPath)
	{
		in_goal_box = false;
		if (path == null)
		{
			path = new ArrayList<CoordinateFrame>();
		}
		else
		{
			path.clear();
		}
		
		if (newPath != null)
		{
			path.addAll(newPath);
		}
	}
	
	/**
	 * Returns the live list that update() trims, so changes made by a caller affect driving
	 * directly.
	 */
	public ArrayList<CoordinateFrame> getPath()
	{
		return path;
	}
	
	
	public void setUsePlanGoalOrientation(boolean use_goal_orientation)
	{
		this.use_goal_orientation = use_goal_orientation;
	}
	
	
	public boolean getUsePlanGoalOrientation()
	{
		return use_goal_orientation;
	}
	
	
	/**
	 * The same Velocities object is overwritten on every update, so holders of it always see the
	 * latest values.
	 */
	public Velocities getDriveVelocities()
	{
		return velocities_output;
	}
	
	
	
	@Override
	public void update()
	{
		// With no path both speeds are zeroed. A finished goal keeps its GOAL_REACHED status.
		if (path == null || path.size() <= 0)
		{
			velocities_output.rotational = 0;
			velocities_output.translational = 0;
			
			if (status != DriverStatus.GOAL_REACHED)
			{
				status = DriverStatus.STOPPED_NO_PATH;
			}
			
		}
		else
		{
			Vec3 robot_loc = new Vec3();
			agent.getCoordinateFrame().getOrigin(robot_loc);
			Quaternion rot = new Quaternion();
			agent.getCoordinateFrame().getOrientation(rot);
			float robot_angle = RotationTools.getSignedRotationAboutPositiveY(rot); 
			
			Inflator.displayText("Driver robot loc", robot_loc + "");
			
			Vec3 target_loc = new Vec3();
			path.get(path.size() - 1).getOrigin(target_loc);
			// get orientation of destination
			path.get(path.size() - 1).getOrientation(rot);
			
			// Y is zeroed so that every distance is measured in the x-z ground plane.
			target_loc.setY(0);
			robot_loc.setY(0);
			float dist_from_goal = robot_loc.distanceFrom(target_loc);
			
			// Hysteresis stops jitter at the edge of the goal box from repeatedly entering and
			// leaving it.
			if (in_goal_box)
			{
				if (dist_from_goal > 3 * mag_thresh_goal)
				{
					in_goal_box = false;  // if we get far enough out of box, and then go back in, require 0 rotation
				}
			}
			
			
			
			// set speed based on distance from goal
			if (dist_from_goal < GOAL_VEL_THRESH)
			{
				// With the default speeds, a point 30 units away uses a cap of 9 and one 50 units
				// away uses 15.
				max_trans_vel = MAX_TRANS_VEL_NEAR;
			}
			else
			{
				max_trans_vel = MAX_TRANS_VEL_FAR;
			}

			
			// see if we're there yet
			Vec3 first_point_loc = new Vec3();
			// The head of the path is the current target. Its orientation is used only for the
			// goal-heading check.
			path.get(0).getOrigin(first_point_loc);
			// get orientation for first point
			path.get(0).getOrientation(rot); 
			first_point_loc.setY(0);
			float first_point_angle = RotationTools.getSignedRotationAboutPositiveY(rot); 
			
			boolean should_drive_to_next_point = false;
			
			float dist = robot_loc.distanceFrom(first_point_loc);
			// Absolute heading error relative to the target frame's orientation, compared against
			// goal_reached_angular_thresh.
			float angle_diff = Math.abs(RotationTools.angleSubtract(first_point_angle, robot_angle));
			
			// The goal box can be entered only when the target is the final point.
			if (!in_goal_box && path.size() == 1 && dist < mag_thresh_goal)
			{
				in_goal_box = true;
			}
			
			// Removing the head makes path.get(0) below the next point, so this tick already
			// steers toward it. At most one waypoint is dropped per update.
			if (path.size() > 1 && dist < mag_thresh_general)
			{
				// either go for goal (if only point), or next point that is far enough away
				path.remove(0);
					
				should_drive_to_next_point = true;
			
				
				waypointreached_provider.publishData(new DriverWaypointReachedEvent());
			}
			
			if (in_goal_box)
			{
				// Finishing clears the path, so later ticks take the empty-path branch and keep
				// GOAL_REACHED.
				if (!use_goal_orientation ||  angle_diff < goal_reached_angular_thresh)
				{
					// only matters if last point
					
					// clear plan
					path.clear();
					
					velocities_output.rotational = 0;
					velocities_output.translational = 0;
					
					status = DriverStatus.GOAL_REACHED;
					
					goalreached_provider.publishData(new DriverGoalReachedEvent());
				
				}
				else
				{
				
					// path.get(0) is the last point here, because the goal box requires a
					// single-point path.
					generateVelocitiesToGetToOrientation(path.get(0), velocities_output);
					
					status = DriverStatus.ORIENTING;
				}
			}
			else
			{
				Inflator.displayText("Driver driving towards", path.get(0).getOrigin(null) + "");
				
				// Steers toward the head of the path, whether that is an intermediate waypoint or
				// the final point.
				generateVelocitiesToGetToLocation(path.get(0), dist_from_goal, velocities_output);
				
				Inflator.displayText("Driver velocities", velocities_output + "");
				
				status = DriverStatus.DRIVING;
			}
			
		}
		
	}
	
	
	public void generateVelocitiesToGetToOrientation(CoordinateFrame desired_frame, Velocities velocities_output)
	{
		// 0 forward velocity
		velocities_output.translational = 0;
		
		Quaternion rot = new Quaternion();
		agent.getCoordinateFrame().getOrientation(rot);
		float robot_angle = RotationTools.getSignedRotationAboutPositiveY(rot);
		
		desired_frame.getOrientation(rot);
		float desired_angle = RotationTools.getSignedRotationAboutPositiveY(rot);
		
		// The difference is wrapped into [-π, π] so the robot turns the short way. For example,
		// 1.5π becomes -0.5π.
		float angle_diff = RotationTools.angleSubtract(desired_angle, robot_angle);
		
		// get it the closest way
		if (angle_diff > Math.PI)
		{
			angle_diff -= 2 * Math.PI;
		}
		if (angle_diff < -Math.PI)
		{
			angle_diff += 2 * Math.PI;
		}
		
		// Proportional turn. A 1 rad error times 0.8 gives 0.8, which the default cap clamps to
		// 0.3.
		velocities_output.rotational = limit(angle_diff * scaleRotVel, -MAX_ROT_VEL, MAX_ROT_VEL);
	}
	
	
	
	
	/**
	 * Sets velocities that turn towards and drive to the origin of desired_frame.
	 */
	public void generateVelocitiesToGetToLocation(CoordinateFrame desired_frame, float dist_from_goal, Velocities velocities_output)
	{
		// get robot angle
		Quaternion robot_rot = new Quaternion();
		agent.getCoordinateFrame().getOrientation(robot_rot);
		float robot_angle = RotationTools.getSignedRotationAboutPositiveY(robot_rot);
		
		Vec3 desired_location = new Vec3();
		desired_frame.getOrigin(desired_location);
		
		Vec3 robot_location = new Vec3();
		agent.getCoordinateFrame().getOrigin(robot_location);
		
		
		// Built as (dz, dx), so atan2(y, x) below computes atan2(dx, dz), a bearing measured from
		// +Z toward +X.
		Vec2 towards_desired = new Vec2(desired_location.getZ() - robot_location.getZ(), desired_location.getX() - robot_location.getX());
		
		float angle_of_toward_vec = (float) Math.atan2(towards_desired.getY(), towards_desired.getX());
		
		float angle_diff_toward = RotationTools.angleSubtract(angle_of_toward_vec, robot_angle);
		
		
		// mag is capped at never going more than max_trans_vel
		
		
		if (Math.abs(angle_diff_toward) > ANGLE_THRESH)
		{
			// if angle is bigger than thresh, turn in place towards it
			velocities_output.translational = 0.0f;
			velocities_output.rotational = angle_diff_toward * scaleRotVel;
		}
		else
		{
			// if less, have some translation
			float diminishing_factor = (float) translational_speed_from_angular_deviation.evaluateCapped(Math.abs(angle_diff_toward));
			// Speed grows with distance. At 100 units with a gain of 0.6 and a factor of 1 it is
			// 60, which the far cap then clamps to 15.
			velocities_output.translational = towards_desired.mag() * scaleTransVel * diminishing_factor;
			velocities_output.rotational = angle_diff_toward * scaleRotVelInTranslation;
		}
		
		// Clamping comes last, so every branch respects the per-tick translational cap and
		// MAX_ROT_VEL.
		velocities_output.translational = limit(velocities_output.translational, -max_trans_vel, max_trans_vel);
		velocities_output.rotational = limit(velocities_output.rotational, -MAX_ROT_VEL, MAX_ROT_VEL);
		
	}
	
	
	
	/**
	 * Inner class whose fields Driver writes directly. Outside callers read them through the
	 * getters.
	 */
	public class Velocities
	{
		protected float rotational;
		protected float translational;
		
		public Velocities(float rotational, float translational)
		{
			this.rotational = rotational;
			this.translational = translational;
		}
		
		public float getTranslationalVelocity()
		{
			return translational;
		}
		
		public float getRotationalVelocity()
		{
			return rotational;
		}
		
		@Override
		public String toString()
		{
			return "Trans: " + translational + ", rot: " + rotational;
		}
	}
	
	
	
	
	/**
	 * Clamps in into [low, high]. For example, limit(0.8, -0.3, 0.3) gives 0.3, and if low exceeds
	 * high the result is low.
	 */
	private float limit(float in, float low, float high)
	{
		in = Math.min(in, high);
		in = Math.max(in, low);

		return in;
	}
	
}
