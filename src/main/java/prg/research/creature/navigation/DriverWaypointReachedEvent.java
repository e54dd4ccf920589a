package prg.research.creature.navigation;

import prg.innards.input.datadispatcher.Data;

/**
 * fired by driver when it reaches a waypoint and begins driving to the next.
 */
public class DriverWaypointReachedEvent extends Data
{
	/**
	 * Carries no payload; the type alone signals that a waypoint was dropped from the path.
	 */
	public DriverWaypointReachedEvent()
	{
		super("DriverWaypointReachedEvent");
	}
}
