/*
 * Event with no payload that Driver publishes after clearing a finished path.
 */
package prg.research.creature.navigation;

import prg.innards.input.datadispatcher.Data;

public class DriverGoalReachedEvent extends Data
{
	public DriverGoalReachedEvent()
	{
		super("DriverGoalReachedEvent");
	}
}
