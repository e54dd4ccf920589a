package prg.research.creature.posegraph.base.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import prg.innards.util.log.Log;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Metric;

/**
 * A* search over a Graph, keyed by node payloads; state lives in fields, so one instance must not
 * run two searches at once.
 */
public class AStarSearch
{
	Set visited;
	TreeMap open;
	HashMap openBackwards;
	TreeElement treeRoot;
	HashMap treeElements;
	Object goalNode;	

	public class TreeElement
	{
		public TreeElement( Object pointer, TreeElement parent ){
			this.pointer = pointer;
			this.parent = parent;		
		}

		public Object pointer;
		public TreeElement parent;
	
		public String toString(){
			return "" + pointer + " ";
		}
	}

	public Vector search( Graph.Node from, Metric metric, Object to ){

		// When the start already carries the goal but has no self-loop, search from each child
		// instead so a non-trivial route back is found.
		if( from.getPayload().equals( to ) && !from.hasChild( from ) ) return searchNotIncluding(from,metric,to);

		goalNode = to;
		
		visited = new HashSet();	 // set of Nodes
		open = new TreeMap();  // map of MyDouble to Nodes
		openBackwards = new HashMap();  // map of Nodes to MyDouble

		treeRoot = new TreeElement( from, null );
		treeElements = new HashMap();		// map of payloads to TreeElements
		treeElements.put( from.getPayload(),treeRoot );
	
		double f = calcF( from,metric );
		MyDouble F = new MyDouble(f);

		// open and openBackwards are kept in step so a node's entry in open can be found and
		// removed when its cost improves.
		open.put( F, from );
		openBackwards.put( from, F );
	
		visited.add( from );
		
		// main loop
		
		Graph.Node N = null;

		while( open.size()!= 0 ){

			N = ((Graph.Node)open.get( open.firstKey() )); // N = make a pointer to the first in open
			// Removing the first key of open takes the node with the lowest f, and the same
			// MyDouble key is dropped from openBackwards.
			openBackwards.remove( open.remove( open.firstKey() ) ); // remove the first in open

			if( N.getPayload().equals( to ) ) break;

			for( int i = 0 ; i < N.getNumChildren(); i++ ){
		
				Graph.Node Nprime = (Graph.Node)N.getChild(i);

				if( !visited.contains( Nprime ) ){

					// place a treeElement for Nprime with N's treeElement as its parent,
					// which calcF relies on to compute the path cost

					treeElements.put( Nprime.getPayload(),new TreeElement( Nprime, (TreeElement)treeElements.get( N.getPayload() ) ) );

					f = calcF( Nprime,metric );
					MyDouble FNprime = new MyDouble(f);				

					Object previous;

					previous = open.put( FNprime,Nprime );

					if( previous != null ) Log.println( " bumped something !" );

					openBackwards.put( Nprime, FNprime );
					visited.add( Nprime );

				}
				else{ // it is in visited

					double gOfNprime = calcG( Nprime,metric );
					double gOfN = calcG( N,metric );
					double kOfNNprime = calcK( N,Nprime,metric );

					// A shorter route to an already-seen node re-parents its tree element and
					// requeues it with the new f.
					if( gOfNprime > gOfN + kOfNNprime ){

						((TreeElement)treeElements.get( Nprime.getPayload() ) ).parent =
								(TreeElement)treeElements.get( N.getPayload() );

						if( openBackwards.containsKey( Nprime ) ){
							 Object value = openBackwards.remove( Nprime );
							 open.remove( value );
						}

						double fNprime = calcF( Nprime,metric );
						MyDouble FNprime = new MyDouble(fNprime);				
					
						open.put( FNprime,Nprime );
						openBackwards.put( Nprime, FNprime );

					}		
				}		
			}				
		}

		// If open emptied without reaching the goal, N holds the last node expanded and the search
		// reports failure.
		if( N.getPayload().equals( to ) ){
			
			Vector path = new Vector();
			path.add( N );
						
			TreeElement at = (TreeElement)treeElements.get( to );

			// Walks parent links from the goal back to the start, so the path runs goal first,
			// start last.
			while( at.pointer != from ){
				at = at.parent;
				path.add( at.pointer );					
			}
		
			return path;

		}
		
		Log.println( " warning. a* search failed " );					
		return null;	
	}

	/**
	 * Results are compared by metric.distance over the whole route; the start node is appended
	 * last to keep the goal-to-start order.
	 */
	private Vector searchNotIncluding( Graph.Node from, Metric metric, Object to ){
		// this just does searches for each child, wrapping in the parent node
		List children = from.getChildrenList();
		Vector best = null;
		float bestDistance = Float.POSITIVE_INFINITY;
		for( int i = 0 ; i < children.size() ; i++ ){
			Vector route = search( (Graph.Node)children.get( i ), metric, to );
			if( route != null ){
				float d = metric.distance( route );
				if( d < bestDistance ){
					bestDistance = d;
					best = route;
				}
			}
		}
		if( best != null ) best.add( from );
		return best;
	}

	public double calcF( Graph.Node N, Metric metric ){
		double F = calcG(N,metric) + calcH(N,metric);
		return F;
	}
	
	/**
	 * Sums edge distances along the parent chain, so the node must already have a tree element
	 * with its parent set.
	 */
	public double calcG( Graph.Node N, Metric metric ){
		
		double dist = 0;
		
		TreeElement te = (TreeElement)treeElements.get( N.getPayload() );

		while( true ){
			
			if( te.parent == null ) return dist;
			
			// treeElements, hash map of TreeElements indexed by payloads
			// TreeElement, contains (Graph.Node pointer, parent TreeElement)
			// 'N' is a Graph.Node.

			dist += metric.distance( (Graph.Node)(te.parent.pointer), ((Graph.Node)te.pointer).getPayload() );
							
			te = te.parent;

		}
	}
	
	public double calcH( Graph.Node N, Metric metric ){
		
		double H = metric.distance( N, goalNode );
		
		return H;
		
	}
	
	public double calcK( Graph.Node N, Graph.Node Nprime, Metric metric ){
		
		return metric.distance( N,Nprime.getPayload() );	
	}

	static int MyDoubleHashCount = 0;	

	public class MyDouble implements Comparable{

		double d;
		int myHash;
	
		public MyDouble( double d ){
			this.d = d;
			long v = Double.doubleToLongBits(d);
			// Adding a running counter makes equal values usually hash differently; hash codes
			// stay consistent because equals is identity.
			this.myHash = ((int)(v ^ (v >>> 32))) + MyDoubleHashCount++;
		}
			
		public boolean equals( Object o ){
			if( o == this ) return true;
			else return false;
		}

		// distinct instances never compare as equal, so equal values do not replace each other in the TreeMap
		public int compareTo( Object o ){
			if(o == this) return 0;

			// Ties return -1, so a new key never matches an existing one and open never overwrites
			// a node with equal f.
			return (( ((MyDouble)o).d )< d ? 1:(( ((MyDouble)o).d )> d ? -1:-1));
		}		

		public int hashCode(){
			return myHash;
		}
	}

}
