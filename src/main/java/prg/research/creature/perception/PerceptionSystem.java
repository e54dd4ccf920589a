/*
 * Runs a tree of percepts once per update over the records that working memory holds under the
 * read key. Each update begins the perception context, reads the input list and resets every
 * percept's active flag. It then sends each input through the root percept into a new output
 * record with the same key, propagates the outputs under the write key and ends the context.
 * Percepts can also be looked up by name or key, and each found percept is cached in a map.
 */
package prg.research.creature.perception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.iUpdateable;
import prg.innards.debug.Debug;
import prg.innards.iNamedObject;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.input.datarecord.iDataRecord;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.FindByKey;
import prg.innards.namespace.FindByName;
import prg.research.memory.WorkingMemory;

public class PerceptionSystem extends NamedObject implements iUpdateable,
		iPerceptionSystem_Keys.Context, iPerceptionSystem_Keys.Read,
		iPerceptionSystem_Keys.Write {
	
	private Percept perceptTreeRoot;

	public PerceptionSystem( String name ) {
		super( name );
		// installPerceptTree runs inside this constructor, before a subclass's field initializers,
		// so an override must not rely on its own fields.
		setPerceptTreeRoot( installPerceptTree() );
		clearPerceptTreeTraversal = new ClearPerceptTreeTraversal();
	}
	
	protected Percept installPerceptTree() {
		return null;
	}

	public void setPerceptTreeRoot( Percept root ) {
		perceptTreeRoot = root;
	}
	
	@Override
	public final void update() {
		// Every step of the update is bracketed by this begin and the end call below, in the order
		// read, reset, evaluate, write.
		WorkingMemory.begin( PERCEPTION_SYSTEM_CONTEXT_KEY );
		List inputDataRecords = read();
		List outputDataRecords = new ArrayList();
		
		// Clears isActive on the percepts before evaluation, so the flags show only this tick's
		// activations.
		clearPerceptTreeTraversal.applyAction( perceptTreeRoot );
		
		perceptTreeGo( inputDataRecords, outputDataRecords );
		
		write( outputDataRecords );
		
		Debug.doReport("systems to working memory", "size of list perception system is writing: " + outputDataRecords.size());
		WorkingMemory.end( PERCEPTION_SYSTEM_CONTEXT_KEY );
	}

	protected List read() {
		return (List) WorkingMemory.get( PERCEPTION_SYSTEM_READ_KEY );
	}

	protected void write( List outputDataRecords ) {
		WorkingMemory.propagate( PERCEPTION_SYSTEM_WRITE_KEY, outputDataRecords );
	}
	
	/**
	 * Makes one output per input, in input order and under the input's key; the root and any
	 * children it passes the input to all write into that output. A non-empty input list needs a
	 * non-null root.
	 */
	public void perceptTreeGo( List inputDataRecords, List outputDataRecords ) {
		ListIterator inputIter = inputDataRecords.listIterator();
		while ( inputIter.hasNext() ) {
			iDataRecord input = (iDataRecord) inputIter.next();
			WritableDataRecord output = new WritableDataRecord( input.getKey() );
			outputDataRecords.add( output );
			perceptTreeRoot.processDataRecord( input, output );
		}
	}
	
	private class ClearPerceptTreeTraversal extends BaseTraversalAction {

		@Override
		protected boolean actionImplementation(iNamedObject node) {
			( (Percept) node ).reset();
			return true;
		}
		
	}
	
	private ClearPerceptTreeTraversal clearPerceptTreeTraversal;
	
	protected HashMap perceptStringCache = null;
	
	/**
	 * Only found percepts are cached, so a name that misses now is searched again later. A cached
	 * entry stays until clearPerceptFromCache removes it.
	 */
	public Percept getPercept( String name ) {
		if ( perceptTreeRoot != null ) {
			if ( perceptStringCache == null ) 
				perceptStringCache = new HashMap();
			if ( perceptStringCache.containsKey(name) ) {
				return (Percept) perceptStringCache.get( name );
			} else {
				Percept p = (Percept) FindByName.findFirst( name, perceptTreeRoot );
				if ( p != null ) {
					perceptStringCache.put(name, p);
				}
				return p;
			}
		}
		return null;
	}
	
	protected HashMap perceptKeyCache = null;
	
	public Percept getPercept( Key key ) {
		if ( perceptTreeRoot != null ) {
			if ( perceptKeyCache == null ) 
				perceptKeyCache = new HashMap();
			if ( perceptKeyCache.containsKey(key) ) {
				return (Percept) perceptKeyCache.get( key );
			} else {
				Percept p = (Percept) (new FindByKey(key)).findFirst( perceptTreeRoot );
				if ( p != null ) {
					perceptKeyCache.put(key, p);
				}
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Entries are removed by the percept's current name and key, so these must match the ones used
	 * when it was cached.
	 */
	public void clearPerceptFromCache( Percept p ) {
		if ( perceptStringCache != null ) {
			perceptStringCache.remove( p.getName() );
		}
		if ( perceptKeyCache != null ) {
			perceptKeyCache.remove( p.getKey() );
		}
	}

	public Percept getRoot() {
		return perceptTreeRoot;
	}

}
