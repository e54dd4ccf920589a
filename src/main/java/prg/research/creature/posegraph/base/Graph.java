package prg.research.creature.posegraph.base;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.WeakHashMap;

import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;
import prg.innards.namespace.rhizome.BasicTopologicalView;
import prg.innards.namespace.rhizome.VirtualizedNamedGroup;
import prg.innards.namespace.rhizome.iTopologicalView;
import prg.innards.util.log.Log;
import prg.research.creature.posegraph.base.util.AStarSearch;

/**
 * This class implements a simple graph that exists as an iNamedGroup tree structure.
 * <p>
 * The class implements a well over-loaded singly-linked graph in a finite tree.
 * <p>
 * Note that it does not really do any pre-computations.
 * 
 */
public class Graph extends VirtualizedNamedGroup implements iGraph{
	public static final long serialVersionUID = -8121033779140331568L;
	protected iTopologicalView.Mutable defaultView;  //for adding to itself
	protected iTopologicalView.Mutable childrenView; //for adding to children


	/**
	 * Each graph makes two views, one used when the graph adds to itself and one shared by all of
	 * its nodes.
	 */
	public Graph(final String name){
	    super(name);
	    defaultView = new BasicTopologicalView("Default Graph View for itself"); 
	    childrenView = new BasicTopologicalView("Default View for children of Graph");	    
	}
	
	public Graph(){
	    this("a graph");
	}
	
	public iTopologicalView.Mutable getDefaultMutableView(){
	    return defaultView;
	}
	
	public iTopologicalView.Mutable getChildView(){
	    return childrenView;
	}		

	/**
	 * Shared by every node of every graph; added to the clock so nodes asking in the same
	 * millisecond still get different ids.
	 */
	private static long UIDSalt=0;
	/**
	 * A node of this graph; its children are the nodes it links to.
	 */
	public class BaseNode extends VirtualizedNamedGroup implements Graph.Node{
	    int modCount=0;
		protected Object payload;
		public BaseNode(final Object payload){
		    this("unnamed", payload);
		}
		public BaseNode(final String name, final Object payload){
		    super(name);
			this.payload = payload;
		}
		
		public iTopologicalView.Mutable getDefaultMutableView(){
		    return Graph.this.getChildView();
		}		
		
		public Object getPayload(){
			return payload;
		}		
		public int getModificationCount(){
		    return modCount;
		}
		public void addChild(iNamedObject ng){
		    super.addChild(ng);		
		    // Counted after the super call, so a child add that throws does not bump the count.
		    modCount++;
		}
		public iNamedObject removeChild(iNamedObject ng){
		    iNamedObject removed = super.removeChild(ng);
		    modCount++;
		    return removed;
		}
		public String toString(){
			return new StringBuilder().append("<n:").append(getName()).append(">").toString();
		}	
		// note that you cannot figure out if the payload has been modified.
		public void setPayload(Object o){
		    this.payload = o;
		}
		long id = 0;
		public long getUID(){
			// The id is made on first request and then kept; zero means not yet assigned.
			if(id==0){
				id = System.currentTimeMillis()+(UIDSalt++);
			}
			return id;
		}		
		/** this is a place for some kind of arbitrary text description about the node*/
		private String label;
		public void setLabel(String label){
		    this.label = label;
		}

		public String getLabel(){
		    return label;
		}
	}
	

	/**
	 * This assumes that the payload is immutable, so that it can turn the payload.equals()
	 * into the node.equals().
	 * This is the prefered way of implementing the node.
	 */
	public class BaseNodeEq extends BaseNode{
		
		public BaseNodeEq(final Object payload){
		    this("unnamed", payload);
		}		
		public BaseNodeEq(final String name, final Object payload){
		    super(name, payload);
		}
	
		public boolean equals(Object o){
			// Non-node arguments fall back to the inherited equality. Two nodes are equal only
			// when both payloads are non-null and equal.
			if(!(o instanceof Graph.Node)) return super.equals(o);
			if(getPayload()==null) return false;
			Graph.Node gn = (Graph.Node)o;
			if(gn.getPayload()==null) return false;
	
			return gn.getPayload().equals(getPayload());
		}	
		
	    public int hashCode(){
			// With a null payload this falls back to the inherited hash, matching equals, which
			// never treats such a node as equal to another node.
			if(getPayload()==null) return super.hashCode();			
	        return getPayload().hashCode();
	    }	
	}
	public interface Duplicate{
		Object duplicate();
		/**
		 * for people that just are auto-duplicated, but might have references
		 * @param oldPayload
		 * @param oldToNew
		 */
		void rewireDuplicate(Object oldPayload, Map oldToNew);
		
	}
	
	/**
	 * This is if they can't extend Duplicate.  Eg.   String in java.lang.
	 */
	public interface Duplicater{
		Object duplicate(Object source);
		/**
		 * for people that just are auto-duplicated, but might have references
		 * @param newPayload
		 * @param oldPayload
		 * @param oldToNew
		 */
		void rewireDuplicate(Object newPayload, Object oldPayload, Map oldToNew);
				
	}
	
	/**
	 * A function of a node, used by findMinimum.
	 *
	 */
	public interface Function{
		public double function(Graph.Node input);
	}
	/**
	 * A Node has an arbitrary Java object inside it.
	 * @see iNamedGroup
	 * 
	 */
	public interface Node extends iNamedGroup{ 
	    /** 
	     * returns the payload of the node, or null if none.
	     * @return
	     */
	    Object getPayload();
	    /**
	     * returns the number of times the node has been modified since construction.
	     * @return
	     */
	    int getModificationCount();
	    /**
	     * you should implement something that returns a semi-unique number for the Graph.Node.
	     */
	    long getUID();
	}

	/**
	 * Returns true if the target is reached, and false if not reached.
	 * The result object is cleared first, and filled with the route if one is found.
	 * @param shortestPath
	 * @return
	 */
	public boolean searchForRoute(final Graph.Node from, final Graph.Node to, final Metric with, final Vector shortestPath){
		// The search is handed only the target's payload, so it stops at any node the metric
		// matches to that payload, not just at this node.
		AStarSearch search = new AStarSearch();
		Object realTo = to.getPayload();
		Vector ret = search.search(from, with, realTo);
		// The result vector is emptied before the null check, so a failed search leaves it empty
		// rather than holding an old route.
		shortestPath.removeAllElements();	
		if(ret==null) return false;
		shortestPath.addAll(ret);
		return true;
	}
		
	/**
	 * returns closest node that is not equal to from.
	 * @param from
	 * @param with
	 * @return
	 */
	public Graph.Node searchForClosestNode(final Graph.Node from, final Metric with){
		return searchForClosestNode(from, with, Double.POSITIVE_INFINITY);
	}


	/**
	 * returns closest node with a minimum of metricBestYet that is less than upperbound
	 * @param from
	 * @param with
	 * @param upperbound  if there is no closer node than this, then returns null.
	 * @return
	 */
	public Graph.Node searchForClosestNode(final Graph.Node from, final Metric with, double upperBound){
		Object cand = null;
		double min = upperBound;			
		for(int i=0;i<getNumChildren();i++){
			Graph.Node to = (Graph.Node) getChild(i);
			// Skips every node equal to from, which for BaseNodeEq includes any other node with an
			// equal payload.
			if(to.equals(from)) continue;
			double z = with.distance(from, to.getPayload());
			// Strict less-than keeps the first of equal distances and drops a node whose distance
			// equals upperBound exactly.
			if(z<min){
				min = z;
				cand = to;
			}
		}		
		return (Graph.Node)cand;
	}
	/**
	 * returns closest node to the given payload.
	 * For each node, sends their node payload and the payload in.
	 * @param from
	 * @param with
	 * @return
	 */
	public Graph.Node searchForClosestToPayload(final Object from, final Metric with){
		return searchForClosestToPayload(from, with, Double.POSITIVE_INFINITY);
	}	
	/**
	 * returns closest node with a minimum of metricBestYet that is less than upperbound
	 * @param toPayload
	 * @param with
	 * @param upperbound  if there is no closer node than this, then returns null.
	 * @return
	 */
	public Graph.Node searchForClosestToPayload(final Object toPayload, final Metric with, double upperBound){
		Object cand = null;
		double min = upperBound;			
		for(int	i=0;i<getNumChildren();i++){
			Graph.Node to = (Graph.Node) getChild(i);
			double z = with.distance(to, toPayload);
			if(z<min){
				min = z;
				cand = to;
			}
		}		
		return (Graph.Node)cand;
	}
	/**
	 * This finds the N closest ones, then returns a list of nodes sorted by shortest distance first.
	 * @param toPayload
	 * @param with
	 * @param n
	 * @return
	 */
	public List searchForNClosestToPayload(final Object toPayload, final Metric with, final int n){
		// Keyed by distance, so two nodes at the same distance collide and only the later one
		// stays; the list can then hold fewer than n nodes.
		TreeMap map = new TreeMap();//not checking dupes
		
		for(int	i=0;i<getNumChildren();i++){
			Object o = getChild(i);
			Graph.Node to = (Graph.Node)o;
			Double z = new Double(with.distance(to, toPayload));
			map.put(z, to);
			// Trims the farthest entry after each insert, so the map never holds more than n. With
			// n of 0 or less it ends empty.
			while(map.size()>n){
				map.remove(map.lastKey());
			}
		}
		ArrayList ret = new ArrayList(n);
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()){
			ret.add(map.get(iter.next()));
		}
		return ret;
	}	
	/**
	 * finds next closest and excludes exclude.
	 * For each node, sends their node payload and the payload in.
	 * @param toPayload
	 * @param with
	 * @param upperBound
	 * @param exclude
	 * @return
	 */
	public Graph.Node searchForNextClosestToPayload(final Object toPayload, final Metric with, double upperBound, final Graph.Node exclude){
		Object cand = null;
		double min = upperBound;			
		for(int	i=0;i<getNumChildren();i++){
			Graph.Node to = (Graph.Node) getChild(i);
			// Exclusion is by reference, not equals, unlike searchForClosestNode.
			if(to==exclude) continue;
			double z = with.distance(to, toPayload);
			if(z<min){
				min = z;
				cand = to;
			}
		}		
		return (Graph.Node)cand;
	}	
	private int modCount = 0;
	WeakHashMap duplications;  //src,dest
	WeakHashMap duplicatedPayloadsOldToNew;
	WeakHashMap duplciatedPayloadsNewToOld;
	
	Class[] sig;
	HashMap cacheConstructors;
	/** the graph that duplicate() is copying into */
	Graph duplicationDestination;
	
	public int getModificationCount(){
		return modCount;
	}
	public void addChild(iNamedObject ng){
		super.addChild(ng);		
		modCount++;
	}
	
	/**
	 * This actually remove a child.  If you want, I suppose you could make this set them to edges.
	 * Then would need a method to removeNode(ng).  And iterators should iterate across.
	 */
	public iNamedObject removeChild(iNamedObject ng){
		modCount++;
		return super.removeChild(ng);
	}


	/**
	 * Finds the Vertex that has the lowest estimate.
	 * TODO:  This is an o(n) search.   Should do a BTree or r/b tree to implement a prirority queue.
	 * @param f The Function that tries to find the minimum
	 */
	public Graph.Node findMinimum(final Graph.Function f){
		return findMinimum(1, f);
	}
	/**
	 * Finds the Vertex that has the lowest estimate.
	 * TODO:  Bound and strobe might not be implemented properly, so you might be better off not calling this.
	 * @param strobe look at every xth element
	 * @param subset the subset to check, or all if null, counting by strobe.
	 * @param exclude anybody in this set is excluded from the search. can be null.
	 * @param f The Estimate that tries to find the minimum
	 */
	public Graph.Node findMinimum(final List subset, final Set exclude, final int strobe, final Graph.Function f){
		double min = Double.POSITIVE_INFINITY;
		Graph.Node ret = null;
		int n = subset==null?getNumChildren():subset.size();
		// With 10 children and strobe 3, indexes 0, 3, 6 and 9 are read.
		for(int i=0;i*strobe<n;i++){
			Graph.Node no = (subset==null)?(Graph.Node) getChild(i*strobe):(Graph.Node) subset.get(i*strobe);
			if(exclude!=null&&exclude.contains(no)) continue;
			double z = f.function(no);
			if(z<min){
				min = z;
				ret = no;
			}
		}

		return ret;
	}
	
	public Graph.Node findMinimum(final int strobe, final Graph.Function f){
		double min = Double.POSITIVE_INFINITY;
		Graph.Node ret = null;
		int n = getNumChildren();
		for(int i=0;i*strobe<n;i++){
			Graph.Node no = (Graph.Node) getChild(i*strobe);
			double z = f.function(no);
			if(z<min){
				min = z;
				ret = no;
			}
		}

		return ret;
	}


	/**
	 * returns a List of all the child nodes, and all the recursively children, it transitively finds.
	 * @param node
	 * @return
	 */
	public List getClosureFrom(Graph.Node node){
		HashSet in = new HashSet();
		addClosure(in, node);
		Vector v = new Vector();
		v.addAll(in);
		return v;
	}
	
	/**
	 * Breadth-first with a work queue, so cycles end because each object is queued only on its
	 * first sighting.
	 */
	protected void addNodeAndDescendantsToSet(HashSet set, iNamedGroup g){
		//make sure no loops.
		LinkedList ll = new LinkedList();
		ll.addLast(g);
		if(!set.contains(g))set.add(g);
		while(ll.size()>0){ //until there are no more to process
			iNamedGroup cur = (iNamedGroup) ll.getFirst();
			Iterator i = cur.getChildrenIterator();
			while(i.hasNext()){
				iNamedObject child = (iNamedObject)i.next(); 
				if(!set.contains(child)) {
					set.add(child);
					if(child instanceof iNamedGroup)ll.addLast(child);
				}
			}
			ll.removeFirst();
		}		
	}
	
	/**
	 * Returns a List of all the domains.  A domain is a disconnected graph.
	 * @return
	 */
	public List getSeperateDomainsList(){
		HashSet set = new HashSet();
		Iterator i = getChildrenIterator();
		Vector domains = new Vector();
		while(i.hasNext()){
			iNamedGroup c = (iNamedGroup) i.next();

			if(!set.contains(c)){
				HashSet set2 = new HashSet();
				set2.add(c);
				// Nodes reachable from c are collected, following links one way. A domain found
				// earlier that shares a node with them is merged into this one.
				addNodeAndDescendantsToSet(set2, c); //will return what's in the tree.
				for(Iterator d = domains.iterator(); d.hasNext();){
					List earlier = (List) d.next();
					if(!Collections.disjoint(earlier, set2)){ set2.addAll(earlier); d.remove(); }
				}
				//now do something with set2 to turn it into a vector.
				Vector v = new Vector();
				v.addAll(set2);
				domains.add(v);
				set.addAll(set2);
				
			}
		}
		return domains;
	}
	/**
	 * returns a List of all the child nodes, and all the recursively children, it transitively finds.
	 */
	public List getClosure(){
		HashSet set = new HashSet();
		Iterator i = getChildrenIterator();
		while(i.hasNext()){
			iNamedGroup c = (iNamedGroup) i.next();
			if(!set.contains(c)){
				set.add(c);
				addClosure(set, c);
			}
		}
		Vector v = new Vector();
		v.addAll(set);
		return v;
	}
	
	/**
	 * Recursive, so a very long chain of links can overflow the stack; the set check stops cycles.
	 */
	protected void addClosure(HashSet set, iNamedGroup g){
		Iterator i = g.getChildrenIterator();
		while(i.hasNext()){
			iNamedGroup c = (iNamedGroup) i.next();
			if(!set.contains(c)){
				set.add(c);
				addClosure(set, c);
			}
		}
		
	}

	/**
	 * attempts to merge node kill into base
	 * @param base
	 * @param kill
	 */
	public void merge(Graph.Node base, Graph.Node kill){

		//sever parents
		Iterator it = getChildrenIterator();
		while(it.hasNext()){
			iNamedGroup ng = (iNamedGroup) it.next();
			// Checks only the graph's direct children as parents of kill.
			if(ng.hasChild(kill)){
				ng.removeChild(kill);
				ng.addChild(base); //if base is already there, then fine.
			}
		}
		//copy children
		it = kill.getChildrenIterator();
		while(it.hasNext()){
			iNamedGroup ng = (iNamedGroup) it.next();
			// Children of kill are added to base without removing them from kill; kill itself is
			// removed from the graph after.
			base.addChild(ng);
		}

		//remove kill node from node list.
		removeChild(kill);
	}
	
	/**
	 * Also links every node to itself.
	 */
	public void completelyConnected(){
		for(int i=0;i<getNumChildren();i++){
			Graph.Node n = (Graph.Node) getChild(i);
			for(int j=0;j<getNumChildren();j++){
				Graph.Node m = (Graph.Node) getChild(j);
				n.addChild(m);
			}
		}
	}
	
	public static void printHeirarchy(final iNamedGroup root){
		String spaces = "";		
		_printHeirarchy(spaces, root);		
	}
	
	/**
	 * graph nodes must have a constructor of the same class with signature 
	 * (String, Object) , where the string is the name of node, and Object is payload
	 * (a node class inside a Graph, as BaseNode, takes the destination graph first).
	 * Do not call this up if the class is iterating though children.  It will
	 * cache the duplcations.
	 * @param destGraph
	 */
	public void duplicate(final Graph destGraph, HashMap classesToDuplicaters){
	    //TODO: recursion should be rewritten.
		duplicationDestination = destGraph;
		duplications = new WeakHashMap();
		duplicatedPayloadsOldToNew = new WeakHashMap();
		duplciatedPayloadsNewToOld = new WeakHashMap();
		int c = getNumChildren();
		for(int i=0;i<c;i++){
			Graph.Node source = (Graph.Node) getChild(i);
			Graph.Node dest = (Graph.Node) duplications.get(source);
			boolean newlyConstructed = false;
			if(dest==null){
				dest = _produceNode(source,  classesToDuplicaters);
				duplications.put(source, dest);
				newlyConstructed = true;
			}
			destGraph.addChild(dest);
			// Topology is copied only for a node built right here; one already made during an
			// earlier recursion had its links copied then.
			if(newlyConstructed)duplicateTopology(duplications, source, dest, classesToDuplicaters);
		}
		//rewire the objects
		Iterator i = duplicatedPayloadsOldToNew.entrySet().iterator();
		while(i.hasNext()){
			Map.Entry ent = (Map.Entry) i.next();
			Object o = ent.getValue();
			if(o instanceof Duplicate){
				((Duplicate)o).rewireDuplicate(ent.getKey(), duplicatedPayloadsOldToNew);
			} else{
				if(classesToDuplicaters!=null && o!=null){
					Duplicater dup = (Duplicater)classesToDuplicaters.get(o.getClass());
					if(dup!=null) dup.rewireDuplicate(o, ent.getKey(), duplicatedPayloadsOldToNew);
				}
			}
		}


	}
	/**
	 * graph nodes must have a constructor of the same class with signature 
	 * (String, Object) , where the string is the name of node, and Object is payload
	 * (a node class inside a Graph, as BaseNode, takes the destination graph first).
	 * Do not call this up if the class is iterating though children.  It will
	 * cache the duplcations.
	 * @param destGraph
	 */
	public void duplicate(final Graph destGraph){
	    duplicate(destGraph, null);
	}	
	public Graph.Node getDuplicationMap(Graph.Node from){
		return (Graph.Node) duplications.get(from);
	}
	
	/**
	 * This is the dupe recursion.  @see duplicate() to call it.
	 * @param node node you want turned into a duplicate
 	 * @return the duplicate (not a recursive part of a Graph)
	 */
	protected Graph.Node _produceNode(final Graph.Node node, HashMap classesToDuplicators){
		Class clazz = node.getClass();								
		// a node class inside a graph class, as BaseNode, is made inside the destination graph
		boolean inner = clazz.getEnclosingClass() != null && Graph.class.isAssignableFrom(clazz.getEnclosingClass()) && !Modifier.isStatic(clazz.getModifiers());
		Constructor con = null;
		// Constructors are cached per node class across calls; the (String, Object) signature is
		// built once.
		if(cacheConstructors==null){
		    cacheConstructors= new HashMap();			
		}else{
		    con = (Constructor) cacheConstructors.get(clazz);
		}
		if(con==null){
		    if(sig == null){
				try{
				    sig = new Class[]{
					    Class.forName("java.lang.String"),
					    Class.forName("java.lang.Object")
				    };
				}catch(Exception ex){ex.printStackTrace();}
		    }
		    try{
				con = inner ? clazz.getConstructor(clazz.getEnclosingClass(), String.class, Object.class) : clazz.getConstructor(sig);
		    }catch(Exception ex){
				throw new IllegalArgumentException(
					new StringBuilder().append(" problem in Graph.duplicate(). class <")
					.append(clazz.getName())
					.append("> has no (String, Object) constructor. ")
					.append("ex is <").append(ex).append(">").toString());
		    }
		    cacheConstructors.put(clazz, con);			
		}   				
		
		String name = new StringBuilder("c:").append(node.getName()).toString();
		
		Object payload = node.getPayload();
		// A payload that is neither a Duplicate nor has a matching Duplicater is shared between
		// the old and new node, not copied.
		Object newPayload = payload;
		if(payload instanceof Duplicate){
			Duplicate dup = (Duplicate) payload;
			newPayload = dup.duplicate();
		}else{
			if(classesToDuplicators!=null && payload!=null){
				Duplicater dup = (Duplicater)classesToDuplicators.get(payload.getClass());
				if(dup!=null) newPayload = dup.duplicate(payload);
			}
		}
		//insert old and new into the "to be rewired" duplication list.
		//TODO: need to insert children.
		duplicatedPayloadsOldToNew.put(payload, newPayload);
		duplciatedPayloadsNewToOld.put(newPayload, payload);
				
		Object[] arguments = inner ? new Object[] {duplicationDestination, name, newPayload} : new Object[] {name, newPayload};		
		try{
			Graph.Node res = (Graph.Node)con.newInstance(arguments);
			return res;
		}catch(Exception ex){
			throw new IllegalArgumentException(
					new StringBuilder().append(" problem in Graph.duplicate(). class <")
					.append(clazz.getName())
					.append("> invocation of constructor problem - ex <")
					.append(ex).append(">").toString());			
		}

	}
	
	/**
	 * This does the duplication recursively.    @see duplicate() to call it.
	 *
	 */
	protected void duplicateTopology(Map map, Graph.Node source, Graph.Node dest, HashMap classesToDuplicaters){
		int c = source.getNumChildren();
		for(int i=0;i<c;i++){
			Graph.Node sourceC = (Graph.Node) source.getChild(i);
			// The shared map makes a node reached by several paths be built once, so cycles and
			// shared children keep their shape.
			Graph.Node destC = (Graph.Node) map.get(sourceC);
			boolean newlyConstructed =false;
			if(destC==null){			    
				destC = _produceNode(sourceC, classesToDuplicaters);
				map.put(sourceC, destC);
				newlyConstructed = true;
			}
			dest.addChild(destC);
			if(newlyConstructed)duplicateTopology(map, sourceC, destC, classesToDuplicaters);
		}
	}	

	protected static void _printHeirarchy(String spaces, final iNamedObject root){
		Log.println(new StringBuilder().append(spaces).append(":").append(root).toString());
		if(root instanceof iNamedGroup){
			int n = ((iNamedGroup)root).getNumChildren();
			// Each nesting level adds one leading space.
			spaces= new StringBuilder().append(" ").append(spaces).toString();
			for(int i=0;i<n;i++){
				_printHeirarchy(spaces, ((iNamedGroup)root).getChild(i));
			}
		}
	}
}
