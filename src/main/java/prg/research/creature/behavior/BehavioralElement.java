package prg.research.creature.behavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.appcore.iUpdateable;
import prg.innards.debug.ANSIColorUtils;
import prg.innards.debug.Debug;
import prg.innards.namespace.rhizome.WeightedVirtualizedNamedGroup;
import prg.innards.namespace.rhizome.iWeightedTopologicalView;
import prg.innards.provider.iFloatProvider;
import prg.research.creature.behavior.slt.iSLTTarget;

/**
 * Base node of the behavior tree: each update cycle it updates its own state, sends feedback to
 * parents, caches incoming data, then updates its children.
 */
public abstract class BehavioralElement
		extends WeightedVirtualizedNamedGroup
		implements iSLTTarget, iUpdateable, iFloatProvider, iBehavioralElement_Keys.ActionSelectionControl, iBehavioralElement_Keys.Delegate,
				iBehavioralElement_Keys.Sequence, iBehavioralElement_Keys.DebugChannels, iBehavioralParameter_Keys.DataFields {

	// Reference to the engine
	protected BehaviorSystem behaviorSystem;
	// The synchronizer of the last update cycle; ensures the element is updated only once per cycle.
	protected BehaviorSystem.Synchronizer currentSynchronizer;

	// The value the element produces to allow other elements to use it to determine themselves.
	protected float value;
	// The value the element has without inputs from other elements.
	protected float intrinsicValue;

	// Whether or not this element is active.
	protected boolean isActive;
	// Whether or not this element has just become the focal element
	protected boolean newlyFocal;
	// The first update cycle in which the element is active.
	protected boolean newlyActive;

	// Stores the feedback parameters received during this update cycle.
	protected Vector incomingFeedbackParameters;
	// Caches the feedback received during the past update cycle so is can be used to calculate value.
	protected HashMap cachedFeedback;

	// Stores the feedforward parameters received during this update cycle.
	protected Vector incomingFeedforwardParameters;
	// Caches the feedforward received during the past update cycle so is can be used to calculate value.
	protected HashMap cachedFeedforward;

	// Stores the data the element wishes to send to its parents at the end of update cycles.
	protected Vector outgoingFeedbackParameters;

	// Stores the data the element wishes to send to its children at the end of update cycles.
	protected Vector outgoingFeedforwardParameters;
	// Stores the data the element wishes to address to each of its children at the end of update cycles.
	// The keys in this map correspond to the address of the data.
	protected HashMap outgoingAddressedFeedforwardParameters;

	// Maps the delegates that have registered with this element to their desired notifications.
	protected HashMap delegates;

	// List that contains the hypotheses that are submitted as at the end of delegation.
	protected Vector delegateHypotheses;
	// Stores the hypothesis that caused the max transduction of delegate hypotheses to value.
	protected Hypothesis currentValueGeneratingHypothesis;
	// The transducer elements use to convert hypotheses intro value requests
	protected iHypothesisTransducer commonTransducer;

	// Holds hypothesis transducers that can be used to implement different sequence modes.
	protected HashMap sequenceModifiers;

  /* fields for iterative calculations */
	private Iterator parentIter;
	private List parents;
	private Iterator childIter;
	private Iterator addressIter;
	private Iterator delegateIter;
	private iBehavioralElementDelegate currentDelegate;

  // Constructors
	public BehavioralElement(String name, float intrinsicValue, BehaviorSystem b) {
		super(name);
		this.intrinsicValue = intrinsicValue;
		this.behaviorSystem = b;
		this.initialize();
	}
	public BehavioralElement(Key key, float intrinsicValue, BehaviorSystem b) {
		super(key);
		this.intrinsicValue = intrinsicValue;
		this.behaviorSystem = b;
		this.initialize();
	}

	/** Provides common initialization for constructing objects. */
	protected void initialize() {
		this.value = 0f;
		this.incomingFeedbackParameters = new Vector();
		this.cachedFeedback = new HashMap();
		this.incomingFeedforwardParameters = new Vector();
		this.cachedFeedforward = new HashMap();
		this.outgoingFeedbackParameters = new Vector();
		this.outgoingAddressedFeedforwardParameters = new HashMap();
		this.outgoingFeedforwardParameters = new Vector();
		this.delegateHypotheses = new Vector();
		this.currentValueGeneratingHypothesis = null;
		this.sequenceModifiers = new HashMap();
		this.delegates = new HashMap();
		this.isActive = false;
		this.newlyFocal = false;
		this.newlyActive = true;
		// behaviorSystem must already be assigned before initialize() runs, which is why both
		// constructors set it first.
		this.commonTransducer = this.behaviorSystem.getCommonTransducer();
	}
	
	protected BehaviorSystem getBehaviorSystem() { return this.behaviorSystem; }

	public float getValue() { return this.value; }
	protected float getIntrinsicValue() { return this.intrinsicValue; }

	public boolean isActive() { return this.isActive; }
	public boolean isNewlyActive() { return newlyActive; }
	/**
	 * Any call marks the element newly active, even when deactivating; turning it off also runs
	 * the becomeInactive() hook.
	 */
	public void setActive( boolean b ) {
		this.isActive = b;
		this.newlyActive = true;
		if ( !b ) { becomeInactive(); }
	}

	public boolean isFocal() {
		if ( this == this.behaviorSystem.getFocalElement() ) { return true; }
		return false;
	}
	public boolean isNewlyFocal() { return this.newlyFocal; }
	/** Sets the element to be the focal element for the action selection system. */
	public void makeFocal() {
		Debug.doReport( "element arbitration", ANSIColorUtils.yellow( "element <" + getName() + "> is now FOCAL." ) );
		this.newlyFocal = true;
		this.behaviorSystem.setFocalElement( this );
		this.setActive( true );
	}

	/**
	 * Post-order: every child's subtree comes before this element, which is always the last entry.
	 */
	protected ArrayList getDescendents() {
		ArrayList result = new ArrayList();
		Iterator iter = getChildrenIterator();
		while( iter.hasNext() ) {
			BehavioralElement e = (BehavioralElement)iter.next();
			result.addAll( e.getDescendents() );
		}
		result.add( this );
		return result;
	}
	protected ArrayList getActiveDescendents() {
		ArrayList activeDescendents = new ArrayList();
		ArrayList descendents = this.getDescendents();
		Iterator iter = descendents.iterator();
		while( iter.hasNext() ) {
			BehavioralElement e = (BehavioralElement)iter.next();
			if ( e.isActive() ) { activeDescendents.add( e ); }
		}
		return activeDescendents;
	}
	protected BehavioralElement getDescendentForKey( Key k ) {
		ArrayList descendents = getDescendents();
		// Keys are compared by identity, not equals(), so a caller must pass the same Key instance
		// the element holds.
		if ( getKey() == k ) { return this; }
		Iterator iter = descendents.iterator();
		while( iter.hasNext() ) {
			BehavioralElement e = (BehavioralElement)iter.next();
			if ( e.getKey() == k ) { return e; }
		}
		return null;
	}
	protected ArrayList getActiveChildren() {
		ArrayList activeChildren = new ArrayList();
		Iterator iter = getChildrenIterator();
		while( iter.hasNext() ) {
			BehavioralElement e = (BehavioralElement)iter.next();
			if ( e.isActive() ) { activeChildren.add( e ); }
		}
		return activeChildren;
	}
	/**
	 * Returns null when no parent is active; more than one active parent trips the assertion only
	 * when assertions are enabled, and otherwise the first one found wins.
	 */
	protected BehavioralElement getActiveParent() {
		BehavioralElement activeParent = null;
		Iterator iter = getParentList().iterator();
		while( iter.hasNext() ) {
			BehavioralElement e = (BehavioralElement)iter.next();
			if ( e.isActive() ) {
				if ( null == activeParent ) { activeParent = e; }
				else { assert false : "Element <" + getName() + "> found more than one active parent.  This shouldn't occur."; }
			}
		}
		return activeParent;
	}
	/**
	 * The main update loop for behavioral elements.
	 * The state of the element is only updated once per synchronization cycle.
	 */
	@Override
	public final void update() {
		Debug.doReport( "element update", ANSIColorUtils.red( "element <" + getName() + "> entering update ..." ) );
		this.notifyDelegates( WILL_UPDATE_KEY );

		// A new synchronizer object marks a new cycle; an element reached twice in one cycle, for
		// example through two parents, runs its body only once.
		BehaviorSystem.Synchronizer newSynchronizer = behaviorSystem.getSynchronizer();
		if ( newSynchronizer != currentSynchronizer ) {
			this.currentSynchronizer = newSynchronizer;

			// update element state
			if ( isActive() ) { activeUpdate(); }
			else { passiveUpdate(); }
			// finish updating and beginning providing feedback
			this.notifyDelegates( WILL_FEEDBACK_KEY );
			// Feedback goes out before the channels are reset, because resetting clears
			// outgoingFeedbackParameters.
			this.dispatchFeedback();

			// This moves the inputs received this cycle into the caches that updateValue() reads
			// on the next arbitration.
			this.resetCommunicationChannels();

			// Children update after this element, so within one cycle they see feedforward this
			// element has just dispatched.
			Iterator childIter = getChildrenIterator();
			while( childIter.hasNext() ) {
				((BehavioralElement)childIter.next()).update();
			}
		}
	}
	protected void activeUpdate() {
		Debug.doReport( "element active update", ANSIColorUtils.red( "element <" + getName() + "> entering ACTIVE update ..." ) );
		this.notifyDelegates( WILL_ACTIVE_UPDATE_KEY );

		this.activeUpdateInternalState();

		// update child segments (the focal branch) if this class serves as an action-selection node
		if ( this.isFocal() ) {
			if ( this.isNewlyFocal() ) { this.newlyFocal = false; }
			Key k = this.getActionSelectionControlSignal();
			// ADVANCE first refreshes every child's value and then picks a winner, so arbitration
			// compares values from this cycle.
			if ( k == ADVANCE ) {
				Debug.doReport( "element arbitration", ANSIColorUtils.green( "element <" + getName() + "> preparing to ADVANCE and arbitrate children ..." ) );
				Iterator childIter = getChildrenIterator();
				assert childIter.hasNext() : "Cannot advance action selection -- element <" + getName() + "> has no children!";
				while( childIter.hasNext() ) { ((BehavioralElement)childIter.next()).prepareForArbitration(); }
				this.arbitrate();
			} else if ( k == RETURN ) {
				Debug.doReport( "element arbitration", ANSIColorUtils.green( "element <" + getName() + "> preparing to RETURN control to active parent ..." ) );
				this.setActive( false );
				// Throws NullPointerException if no parent is active, as with the root element.
				this.getActiveParent().makeFocal();
			}
			this.notifyDelegates( WILL_FEEDFORWARD_KEY );
			this.dispatchFeedforward();
		}

		// newlyActive stays true during the whole first active update so that subclass code can
		// check it.
		if ( newlyActive ) { newlyActive = false; }
	}
	/**
	 * The main inactive update loop for behavioral elements.  It is marked final; subclasses customize the
	 * inactive state through passiveUpdateInternalState().
	 */
	protected final void passiveUpdate() {
		Debug.doReport( "element passive update", ANSIColorUtils.red( "element <" + getName() + "> entering PASSIVE update ..." ) );
		this.notifyDelegates( WILL_PASSIVE_UPDATE_KEY );

		this.passiveUpdateInternalState();
	}
	/**
	 * Updates state of unit that corresponds to this element.
	 */
	protected void activeUpdateInternalState() {} // intended to be overwritten by subclasses that modify state
	/**
	 * Gets the signal that indicates the action selection mechanism should continue advancing or retract to focalize 
	 * the action selection locus on the element's parent.
	 */
	protected Key getActionSelectionControlSignal() { return ADVANCE; } // intended to be overwritten by subclasses that alter state and thus advance
	/**
	 * Updates state of unit that corresponds to this element.
	 */
	protected void passiveUpdateInternalState() {} // intended to be overwritten by subclasses that modify state
	public final void prepareForArbitration() {
		Debug.doReport( "element arbitration", ANSIColorUtils.green( "element <" + getName() + "> preparing for arbitration ..." ) );
		this.notifyDelegates( WILL_UPDATE_VALUE_KEY );
		updateValue();
	}
	protected void updateValue() {
		this.value = this.intrinsicValue; // value is initially set to the intrinsic value
		if ( null != this.commonTransducer ) { this.value += updateValue_HypothesisTransduction(); }
		this.value += updateValue_Feedforward();
		this.value += updateValue_Feedback();
	}
	protected float updateValue_HypothesisTransduction() {
		// Any transduction wins over no hypothesis, a negative one too. With no hypotheses this
		// returns 0 and the stored hypothesis becomes null.
		float maxTransducal = Float.NEGATIVE_INFINITY;
		Hypothesis maxTransducalHypothesis = null;
		Iterator iter = this.delegateHypotheses.iterator();
		while( iter.hasNext() ) {
			Hypothesis h = (Hypothesis)iter.next();	// transduce all incoming hypotheses to value
			float transducal = this.commonTransducer.transduce( h );
			if ( transducal > maxTransducal ) { maxTransducal = transducal; maxTransducalHypothesis = h; } // stores the most successful transductal for future delegation
		}
		this.currentValueGeneratingHypothesis = maxTransducalHypothesis; // stores the most successful transductal
		// Hypotheses count for one arbitration only; a later one sees an empty list unless new
		// ones arrive.
		this.delegateHypotheses.clear();
		// Feedforward and feedback contributions are added to this, so with entries of 0.2 and 0.3
		// and an intrinsic value of 1 the total is 1.5 plus the transduction.
		return maxTransducalHypothesis == null ? 0f : maxTransducal;
	}
	protected float updateValue_Feedforward() {
		float propogatedValue = 0f;
		Iterator iter = this.cachedFeedforward.keySet().iterator();
		while( iter.hasNext() ) {
			BehavioralParameter bp = (BehavioralParameter)this.cachedFeedforward.get(iter.next()); // check for each behavioral parameter that propogates a feedforward value
			// Only parameters that carry PROPOGATED_VALUE count; others in the cache are skipped.
			if ( null != bp && bp.hasKey( iBehavioralParameter_Keys.DataFields.PROPOGATED_VALUE ) ) { propogatedValue += bp.getFloat( iBehavioralParameter_Keys.DataFields.PROPOGATED_VALUE ); }
		}
		return propogatedValue;
	}
	protected float updateValue_Feedback() {
		float propogatedValue = 0f;
		Iterator iter = this.cachedFeedback.keySet().iterator();
		while( iter.hasNext() ) {
			BehavioralParameter bp = (BehavioralParameter)this.cachedFeedback.get(iter.next()); // check for each behavioral parameter that propogates a feedback value
			if ( null != bp && bp.hasKey( iBehavioralParameter_Keys.DataFields.PROPOGATED_VALUE ) ) { propogatedValue += bp.getFloat( iBehavioralParameter_Keys.DataFields.PROPOGATED_VALUE ); }
		}
		// Feedback not yet cached is also counted, so a parameter cached last cycle and received
		// again can be added twice.
		Iterator feedbackIter = incomingFeedbackParameters.iterator(); // update value for the current cycle while allowing behavior element subsystems to influence their parents
		while( feedbackIter.hasNext() ) {
			BehavioralParameter bp = (BehavioralParameter)feedbackIter.next(); // check for each behavioral parameter that propogates a feedback value
			if ( null != bp && bp.hasKey( iBehavioralParameter_Keys.DataFields.PROPOGATED_VALUE ) ) { propogatedValue += bp.getFloat( iBehavioralParameter_Keys.DataFields.PROPOGATED_VALUE ); }
		}
		return propogatedValue;
	}
	public void arbitrate() {
		Debug.doReport( "element arbitration", ANSIColorUtils.green( "element <" + getName() + "> arbitrating children ..." ) );
		BehavioralElement winningChild = null;
		// Starting at -Float.MAX_VALUE lets any finite child value win, so a winner exists
		// whenever there is at least one child.
		float winningValue = -Float.MAX_VALUE;
		if ( this.getName().equals( "experiment" ) || this.getName().equals( "appetitive" ) ) {
			Integer x = new Integer(2);
		}
		Iterator childIter = this.getChildrenIterator();
		while( childIter.hasNext() ) {
			BehavioralElement child = (BehavioralElement)childIter.next();
			float v = child.getValue();
			if ( v > winningValue ) { winningValue = v; winningChild = child; }
		}

		assert winningChild != null : "Arbitration has failed to identify the best child to make focal.";
		// A child becomes focal only with a strictly positive value; on a tie the first child
		// iterated keeps the win.
		if ( winningValue > 0.0f ) { winningChild.makeFocal(); }
	}
	/**
	 * Stops the element.  It recursively shuts down all active elements that are descended from it inclusive.
	 */
	public final void stop() {
		ArrayList activeChildren = getActiveChildren();
		Iterator iter = activeChildren.iterator();
		while( iter.hasNext() ) {
			((BehavioralElement)iter.next()).stop();
		}
		setActive( false );
	}
	protected void becomeInactive() {}
	/**
	 * Dispatches all of the elements feedback data to all of its parents. All of its parents
	 * will receive all of the 'outgoingFeedbackParameters'.
	 */
	protected void dispatchFeedback() {
		Debug.doReport( "element feedback", ANSIColorUtils.yellow( "element <" + getName() + "> dispatching <" + this.outgoingFeedbackParameters.size() + "> feedback parameters to parents." ) );
		if ( outgoingFeedbackParameters.isEmpty() ) { } // do nothing if there is no data
		else {
			// TODO:  Handle outgoing feedback addressed to specific parents
			parentIter = this.getParentList().iterator();
			// Every parent gets the same Vector object, and it is cleared later in this cycle, so
			// receivers must copy its contents rather than keep the reference.
			while( parentIter.hasNext() ) { ((BehavioralElement)parentIter.next()).receiveFeedback( this.outgoingFeedbackParameters ); }
		}
	}
	@Override
	public void receiveFeedback( Vector feedback) {
		// Feedback is passed up to the top of the tree; only elements with no parents store it.
		parents = this.getParentList();
		if ( !parents.isEmpty() ) {
			Debug.doReport( "element feedback", ANSIColorUtils.yellow( "element <" + getName() + "> PROPAGATING <" + feedback.size() + "> feedback parameters from children." ) );
			Iterator parentIter = parents.iterator();
			while( parentIter.hasNext() ) { ((BehavioralElement)parentIter.next()).receiveFeedback( feedback ); }
		} else {
			Debug.doReport( "element feedback", ANSIColorUtils.yellow( "element <" + getName() + "> RECEIVING <" + feedback.size() + "> feedback parameters from children." ) );
			this.incomingFeedbackParameters.addAll( feedback );
		}
	}
	/**
	 * Dispatches the element's feedforward data to its children. Dispatches the contents of the 'outgoingFeedforwardParameters' list
	 * to all children, and dispatches the contents of the 'outgoingAddressedFeedforwardParameters' to the specified addressee.
	 */
	protected void dispatchFeedforward() {
		Debug.doReport( "element feedforward", ANSIColorUtils.yellow( "element <" + getName() + "> dispatching <" + this.outgoingFeedforwardParameters.size() + "> feedforward parameters to children." ) );
		childIter = getChildrenIterator();
		while( childIter.hasNext() ) { ((BehavioralElement)childIter.next()).receiveFeedforward( this.outgoingFeedforwardParameters ); }
		
		Debug.doReport( "element feedforward", ANSIColorUtils.yellow( "element <" + getName() + "> dispatching <" + this.outgoingAddressedFeedforwardParameters.size() + "> feedforward parameters to specified children." ) );
		addressIter = outgoingAddressedFeedforwardParameters.keySet().iterator();
		while( addressIter.hasNext() ) {
			Key address = (Key)addressIter.next();
			assert hasChild( address.toString() ) : "Unrecognized addressee <" + address + ">";
			Vector v = new Vector();
			// Each addressed entry is delivered wrapped in a one-element Vector, and the address
			// key's string form must match the child's name.
			v.add( outgoingAddressedFeedforwardParameters.get( address ) );
			((BehavioralElement)getChild( address.toString() )).receiveFeedforward( v );				
		}
	}
	@Override
	public void receiveFeedforward(Vector feedforward) {
		Debug.doReport( "element feedforward", ANSIColorUtils.yellow( "element <" + getName() + "> receiving <" + feedforward.size() + "> feedforward parameters from parents." ) );		
		this.incomingFeedforwardParameters.addAll( feedforward );
	}
	/**
	 * Caches the incoming parameters and resets all communication lists 
	 */
	protected void resetCommunicationChannels() {
		Iterator iter = this.incomingFeedbackParameters.iterator();
		while( iter.hasNext() ) {
			BehavioralParameter param = (BehavioralParameter)iter.next();
			// Parameters are cached by key, so a later parameter with the same key replaces an
			// earlier one and the last one received wins.
			cachedFeedback.put( param.getKey(), param );
		}
		Iterator feedforwardIter = this.incomingFeedforwardParameters.iterator();
		while( feedforwardIter.hasNext() ) {
			BehavioralParameter param = (BehavioralParameter)feedforwardIter.next();
			cachedFeedforward.put( param.getKey(), param );
		}
		
		this.incomingFeedforwardParameters.clear();
		this.incomingFeedbackParameters.clear();
		this.outgoingAddressedFeedforwardParameters.clear();
		this.outgoingFeedforwardParameters.clear();
		this.outgoingFeedbackParameters.clear();
	}
	public void registerDelegate( iBehavioralElementDelegate delegate, ArrayList desiredNotifications ) {
		// Registering again replaces the notification list; the explicit remove does not change
		// that result.
		if ( this.delegates.containsKey( delegate ) ) { this.delegates.remove( delegate ); }
		this.delegates.put( delegate, desiredNotifications );
	}
	protected void notifyDelegates( Key message ) {
		delegateIter = delegates.keySet().iterator();
		while( delegateIter.hasNext() ) {
			currentDelegate = (iBehavioralElementDelegate)delegateIter.next();
			// The delegate's list must not be null, or this throws; a message is delivered only if
			// that list contains it.
			if ( ((ArrayList)delegates.get( currentDelegate )).contains( message ) ) { currentDelegate.notify( this.getKey(), message ); }
		}
	}
	public void receiveDelegateHypotheses( Vector hypotheses ) {
		this.delegateHypotheses.addAll( hypotheses );
	}

	@Override
	public float evaluate() { return this.value; }

	@Override
	public iWeightedTopologicalView getWeightedView() { return this.behaviorSystem.getCurrentView(); }
	@Override
	public iWeightedTopologicalView.WeightedMutable getWeightedMutableView() { return this.behaviorSystem.getCurrentMutableView(); }

	@Override
	public String toString() {
		return "Behavioral Element:  <" + getName() + ">   Value <" + getValue() + ">";
	}
}
