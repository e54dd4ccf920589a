/*
 * Queues proprioceptive data records as they arrive, and on each update passes a copy of them to
 * working memory under its write key, inside its context key, then empties the queue.
 */
package prg.research.creature.proprioception;

import java.util.Vector;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.iUpdateable;
import prg.innards.input.datarecord.iDataRecord;
import prg.innards.input.datarecord.iDataRecord_Keys;
import prg.innards.input.iDataRecordHandler;
import prg.research.memory.WorkingMemory;

public class ProprioceptionSystem  extends NamedObject
	implements iUpdateable, iDataRecordHandler, iDataRecord_Keys,
			   iProprioceptionSystem_Keys.Context, iProprioceptionSystem_Keys.Write
{
// FIELDS

	protected Vector incomingDataRecords;

// CONSTRUCTOR
	
	public ProprioceptionSystem( String name ){
		super(name);
		incomingDataRecords = new Vector();
	}

	public ProprioceptionSystem( Key key ){
		super(key);
		incomingDataRecords = new Vector();
	}

// METHODS
	
	public final void update(){

		WorkingMemory.begin( PROPRIOCEPTION_SYSTEM_CONTEXT_KEY );
		write( incomingDataRecords );
		// The queue is cleared only after write, so each queued record is propagated once.
		incomingDataRecords.clear();
		WorkingMemory.end( PROPRIOCEPTION_SYSTEM_CONTEXT_KEY );

	}

	// from iDataRecordHandler
	public boolean handleDataRecord( iDataRecord dr ){
		
		// Keys are compared by reference, not with equals.
		if( dr.getKey() == iProprioceptiveDataRecord_Keys.DataNames.PROPRIOCEPTIVE_DATA_RECORD ){
			incomingDataRecords.add( dr );
		}
		else{
			// Other records fail only when assertions are enabled, and true is returned either
			// way.
			assert false : "The ProprioceptionSystem can only handle data records of type PROPRIOCEPTIVE_DATA_RECORD";
		}
		return true;
	}	

	protected void write( Vector o ){
		
        // A fresh Vector keeps what is propagated apart from the queue that update clears next.
        Vector copy = new Vector();
        copy.addAll( o );
        WorkingMemory.propagate( PROPRIOCEPTION_SYSTEM_WRITE_KEY, copy );
	}

}
