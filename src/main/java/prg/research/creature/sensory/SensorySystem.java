package prg.research.creature.sensory;

import java.util.ArrayList;
import java.util.List;

import prg.innards.NamedObject;
import prg.innards.appcore.iUpdateable;
import prg.innards.debug.Debug;
import prg.research.memory.WorkingMemory;

/**
 * Each update gathers data from every sensor, runs it through the attention filters in order, and
 * publishes the result to working memory.
 */
public class SensorySystem extends NamedObject
	implements iUpdateable, iSensorySystem_Keys.Context, iSensorySystem_Keys.Write
{
//FIELDS
	protected ArrayList sensorList;
	protected ArrayList attentionFilterList;
	
//CONSTRUCTOR
	
	public SensorySystem( String name ){
		super(name);
		sensorList = new ArrayList();
		attentionFilterList = new ArrayList();
	}
	
//METHODS
	
	public void addSensor( iSensor sensor ){
		sensorList.add( sensor );
	}
	public boolean removeSensor( iSensor sensor ){
		return sensorList.remove( sensor );
	}

	// for adding specific, additional attentional filters
	public void addFilter( iAttentionFilter filter ){
		attentionFilterList.add( filter );
	}
	public boolean removeFilter( iAttentionFilter filter ){
		return attentionFilterList.remove( filter );
	}
	
	//from iUpdateable

	public final void update(){
		WorkingMemory.begin( SENSORY_SYSTEM_CONTEXT_KEY );
		// Sensors are queried in the order they were added, and their data is concatenated into
		// one list.
		List inputDataRecords = getDataRecords();
		// Filters run in insertion order, each receiving the previous one's output, so their order
		// changes the result.
		List outputDataRecords = filterDataRecords( inputDataRecords );
		write( outputDataRecords );
	    // The reported size is of the filtered list, not of the raw sensor data.
	    Debug.doReport( "systems to working memory", "size of list sensory system is writing: " + outputDataRecords.size() );
		
		WorkingMemory.end( SENSORY_SYSTEM_CONTEXT_KEY );
	}

	/**
	 * The name is somewhat misleading, but this does not add data records to the data record handler, but rather
	 * fill up a list to hand to the component.
	 */
	protected List getDataRecords(){
		List inputDataRecords = new ArrayList();
		for( int i = 0; i < sensorList.size(); i ++ ){
			iSensor sensor = ( iSensor ) sensorList.get( i );
			inputDataRecords.addAll( sensor.getData() );
		}
		return inputDataRecords;
	}	
	
	/**
	 * Passes the list through each attention filter in turn.
	 *
	 * @param inputDataRecords the records gathered from the sensors
	 * @return the list returned by the last filter, or the input if there are no filters
	 */
	protected List filterDataRecords( List inputDataRecords ){
		for( int i = 0; i < attentionFilterList.size(); i ++ ){
			iAttentionFilter filter = ( iAttentionFilter ) attentionFilterList.get( i );
			inputDataRecords = filter.filterDataRecords( inputDataRecords );
		}
		return inputDataRecords;
	}
		
	protected void write( List o ){
        // The list is passed on as is, with no copy, unlike the proprioception system.
        WorkingMemory.propagate( SENSORY_SYSTEM_WRITE_KEY, o );
	}
	
}
