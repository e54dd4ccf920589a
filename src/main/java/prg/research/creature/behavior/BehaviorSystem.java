package prg.research.creature.behavior;

import java.util.ArrayList;
import java.util.Iterator;

import prg.innards.Key;
import prg.innards.NamedGroup;
import prg.innards.appcore.iUpdateable;
import prg.innards.debug.ANSIColorUtils;
import prg.innards.debug.Debug;
import prg.innards.iNamedObject;
import prg.innards.namespace.rhizome.BasicWeightedTopologicalView;
import prg.innards.namespace.rhizome.iWeightedTopologicalView;
import prg.research.memory.WorkingMemory;

public class BehaviorSystem
    extends NamedGroup
    implements iUpdateable, iBehaviorSystem_Keys.Context, iBehavioralElement_Keys.DebugChannels
{

/*****************************************
 *  Main Variables
 */
    protected BehavioralElementTypeManager  manager;
    protected BasicWeightedTopologicalView  view;
    protected iHypothesisTransducer         commonTransducer;
    protected BehavioralElement             focalElement;
    protected MotivationalSubsystem         activeSubsystem;
    protected Key lastCompletedMotorPrimitive;
    protected float lastCompletedMotorPrimitiveTime;
	protected Key motorPrimCompletedThisTick;
    protected Synchronizer currentSynchronizer = Synchronizer.TICK;

 

    public BehaviorSystem(String name,
                          iHypothesisTransducer transducer,
                          boolean useDefaults)
    {
      super(name);

      commonTransducer = transducer;

      /** the type manager can accept pre-defined types so that we can create newBElement s from those classes */
      if (useDefaults)
      {
          manager = new BehavioralElementTypeManager(getDefaultCommonNames(),
                                                     getDefaultClassNames());
      }
      else
      {
          manager = new BehavioralElementTypeManager(null, null);
      }

      focalElement = null;
      activeSubsystem = null;

      /**  add all the BE's explicitly at this point */
      initializeBehavioralElements();

      initializeSpecializedLearningTools();  
      
    }

    protected void   initializeBehavioralElements()
    {  
       /** this is an implementation-level overridable method */
    }

  
protected void   initializeSpecializedLearningTools()
{
  /** this is an implementation-level overridable method */
}


    /**
     *   This constructor accepts the common and class name lists
     *   for generating the TypeManager.
     */
    public BehaviorSystem(String name,
                  ArrayList behavioralElementCommonNames,
                  ArrayList behavioralElementClassNames)
    {
         super(name);



        /** the type manager can accept presets so that we can create new BElements from those */
         manager = new BehavioralElementTypeManager(behavioralElementCommonNames,
                                                    behavioralElementClassNames);


        // This constructor leaves the transducer and view unset and skips both initialize hooks.
        focalElement = null;
    }


    /**
     *   Behaviorsystem accessor for type manager
     */
    public BehavioralElementTypeManager getTypeManager()
    {
        return manager;
    }

	
    /**
     *   Looks up the view stored under viewKey in the behavior system context.
     */
    public void  setView(Key viewKey)
        throws IllegalArgumentException
    {
      WorkingMemory.begin(BEHAVIOR_SYSTEM_CONTEXT_KEY);
      Object stored = WorkingMemory.get(viewKey);
      WorkingMemory.end(BEHAVIOR_SYSTEM_CONTEXT_KEY);

      // Throws ClassCastException if the stored value is not a BasicWeightedTopologicalView.
      BasicWeightedTopologicalView v = (BasicWeightedTopologicalView)stored;
      if (v != null)
      {
          view = v;
      }
      else
      {
        throw new IllegalArgumentException("The key <" + viewKey + 
            "was not found or contained a null view.");
      }
    }




    public void  installView(Key viewKey, iWeightedTopologicalView.WeightedMutable view)
    {
         // Stores the view but does not select it; call setView with the same key to make it
         // current.
         WorkingMemory.setIn(BEHAVIOR_SYSTEM_CONTEXT_KEY, viewKey, view);
    }

 
    public iWeightedTopologicalView  getCurrentView()
    {
      return view;
    }
 
 
    public iWeightedTopologicalView.WeightedMutable getCurrentMutableView()
    {
      // The returned view is the live view, not a copy.
      return view;
    }
 
    public iHypothesisTransducer getCommonTransducer()
    {
      return commonTransducer;
    }
 


    /**
     * Override the standard NamedGroup 'addChild' implementation so that
     * only MotivationalSubsystems can be added to the BehaviorSystem.
     */
    public void addChild(iNamedObject child)
    {
      // Java assertion, checked only when assertions are enabled; otherwise any named object is
      // accepted and later casts to MotivationalSubsystem fail.
      assert child instanceof MotivationalSubsystem:
          "Only MotivationalSubsystems can be added as the immediate children of the behavior system";
      super.addChild(child);
    }


    public BehavioralElement getFocalElement()
    {
      return focalElement;
    }
 
    public void  setFocalElement(BehavioralElement b)
    {
      focalElement = b;
    }



    /**
    *  Returns the BehavioralElement descendant of the BehaviorSystem with Key k.
    */
    public BehavioralElement getElementForKey(Key k)
    {
        // The first subsystem with a match wins, so duplicate keys across subsystems resolve in
        // child order.
        for (Iterator iter = getChildrenIterator();
             iter.hasNext();)
        {
            BehavioralElement e =  ((MotivationalSubsystem)iter.next()).getDescendentForKey(k);
            if ( e != null)
                return e;
        }
        // Returns null when assertions are disabled, so callers must handle a null result.
        assert false : "Failed to find a Behavioral Element with Key <" + k + ">";
        return null;
    }

    public void setLastCompletedMotorPrimitive(Key k, float time)
    {
        lastCompletedMotorPrimitive = k;
        lastCompletedMotorPrimitiveTime = time;
			// Cleared at the start of each update, so it reports only a completion from the
			// current tick.
			motorPrimCompletedThisTick = k;
    }

    public Key getLastCompletedMotorPrimitive()
    {
        return lastCompletedMotorPrimitive;
    }

    public float getLastCompletedMotorPrimitiveTime()
    {
        return lastCompletedMotorPrimitiveTime;
    }

    public Key getMotorPrimCompletedThisTick()
    {
        return motorPrimCompletedThisTick;
    }






   /**
    *  Runs one update: prepares the subsystems, arbitrates,
    *  updates the subsystems and flips the synchronizer.
    */
   public final void update()
   { 
       WorkingMemory.begin(BEHAVIOR_SYSTEM_CONTEXT_KEY);

		 // Reset before the subsystems run, so a completion recorded during this update stays
		 // readable until the next one.
		 motorPrimCompletedThisTick = null;

        for (Iterator iter = getChildrenIterator();
             iter.hasNext();)
        {
            ((MotivationalSubsystem)iter.next()).prepareForArbitration();
        }

       // Every subsystem prepares before arbitration reads their values; arbitration then runs
       // before any subsystem updates.
       arbitrate();

        for (Iterator iter = getChildrenIterator();
              iter.hasNext();)
        {
            ((MotivationalSubsystem)iter.next()).update();
        }

	/** keep track of the 'computational synchronizer', this
	 *  object keeps the emulation/learning aspects of the update()
	 *  and value computation synchronized.
	 */
		flipSynch();

        WorkingMemory.end(BEHAVIOR_SYSTEM_CONTEXT_KEY);
   }
 

        /**
         * Fields rather than locals, so the previous winner survives between arbitrations.
         */
        MotivationalSubsystem  m;
        MotivationalSubsystem  winningSubsystem;

   /**
    * Arbitration is done by performing a 'max' comparison on all the
    * children elements.
    */
   protected void arbitrate()
   { 
        // Starts at the lowest float, so any finite value wins; strict greater-than keeps the
        // earliest child when values tie.
        float winningValue = -Float.MAX_VALUE;

        // collect the winner
        for (Iterator iter = getChildrenIterator();
             iter.hasNext();)
        {
            m = ((MotivationalSubsystem)iter.next());

            if (m.getValue() > winningValue)
            {
                winningSubsystem = m;
                winningValue = winningSubsystem.getValue();
            }

       }

       // determine if we need to get off our duff and take action
       if (winningSubsystem != activeSubsystem)
       {
          // a new BElement is becoming active
          Debug.doReport("element arbitration", ANSIColorUtils.yellow("element <" + winningSubsystem.getName() +
                                                         "> is BECOMING ACTIVE with value <" +
                                                         winningSubsystem.getValue() + ">"));

          if (activeSubsystem != null)
          {
            // The old winner is stopped before the new one is set active and made focal.
            activeSubsystem.stop();   
          }
         
          activeSubsystem = winningSubsystem;
             
          // report the new winner
          activeSubsystem.setActive(true);
          activeSubsystem.makeFocal();
       }
   }



    /**
     *   Global sync variable that alternates between TICK and TOCK
     *   on each update.
     */
    public Synchronizer getSynchronizer()
    {
	    return currentSynchronizer;
    }
    public void flipSynch()
    {
	    if (currentSynchronizer == Synchronizer.TICK)
		    currentSynchronizer = Synchronizer.TOCK;
	    else
		    currentSynchronizer = Synchronizer.TICK;
    }
    /**
     * Private constructor, so only TICK and TOCK exist, and comparison by identity is enough.
     */
    public static final class Synchronizer {
			private String  id;
			private Synchronizer(String id) { this.id = id; }

	    public static final Synchronizer TICK = new Synchronizer("tick");
	    public static final Synchronizer TOCK = new Synchronizer("tock");
    }

    protected ArrayList getDefaultCommonNames()
    {
      ArrayList commonNames = new ArrayList();
      commonNames.add("Motivational Subsystem");
      commonNames.add("Behavioral Mode");
      commonNames.add("Motor Primitive");

      return commonNames;
    }

    /** these must be in the same order as the corresponding tokens in the common names! */
    protected ArrayList getDefaultClassNames()
    {
       ArrayList classNames = new ArrayList();

       classNames.add("prg.research.creature.behavior.MotivationalSubsystem");
       classNames.add("prg.research.creature.behavior.BehavioralMode");
       classNames.add("prg.research.creature.behavior.MotorPrimitive");

       return classNames;
    }
 

   public String toString()
   {
       return "Behavior System Root: <" + getName() + ">";
   }
}
