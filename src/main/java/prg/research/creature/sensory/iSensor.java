/*
 * Supplies a list whose items the sensory system adds on each update.
 */
package prg.research.creature.sensory;

import java.util.List;

import prg.innards.iNamedObject;

public interface iSensor extends iNamedObject
{
	public List getData();
}
