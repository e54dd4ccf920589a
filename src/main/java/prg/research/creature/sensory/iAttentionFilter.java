/*
 * Maps a list of data records to the list passed onward.
 */
package prg.research.creature.sensory;

import java.util.List;

import prg.innards.iNamedObject;

public interface iAttentionFilter extends iNamedObject
{
	public List filterDataRecords( List dataRecords );
}
