/*
 * Declares the contract for an action tuple: an ordered list of actions, trigger and do-until
 * slots that each hold many contexts, an object slot that holds one, an active flag, and delegates
 * told of events by key. Each slot's contexts are combined into one float under a ContextPolicy of
 * add or multiply. UnarbitratedActionGroup drives a tuple once per tick with evaluateTrigger,
 * evaluateDoUntil, isActive, activate, apply, deactivate and update. Duplication and equivalence
 * checks let callers copy or compare tuples.
 */
package prg.research.creature.action;

import java.util.List;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.appcore.iUpdateable;
import prg.innards.debug.Debug;
import prg.innards.iNamedGroup;
import prg.research.creature.action.tuplecontext.iTupleContext;
import prg.research.creature.action.tuplecontext.iTupleObjectContext;
import prg.research.creature.behavior.iBehavioralElementDelegate;

public  interface  iActionTuple
    extends iUpdateable, iNamedGroup
{   
    public static final ContextPolicy POLICY_ADD = new ContextPolicy(ContextPolicy.POLICY_ADD);
    /**
     * POLICY_OR is the same object as POLICY_ADD, and POLICY_AND the same as POLICY_MULTIPLY, so
     * an equality test or matches cannot tell the aliases apart.
     */
    public static final ContextPolicy POLICY_OR  = POLICY_ADD;
    public static final ContextPolicy POLICY_MULTIPLY   = new ContextPolicy(ContextPolicy.POLICY_MULTIPLY);
    public static final ContextPolicy POLICY_AND = POLICY_MULTIPLY;


    public  void  addAction(iAction a);
    public  void  insertAction(iAction b, int index);
    public  void  removeAction(iAction a);
    public  Vector getActions();


    // multi-supports
    public  void  addTrigger(iTupleContext a);
    public  void  removeTrigger(iTupleContext b);
    public  List getTriggers();


    // single-support
    public  void  changeObject(iTupleObjectContext a);
    public  void  removeObject();
    public  iTupleObjectContext  getObject();


    // multi-supports
    public  void  addDoUntil(iTupleContext a);
    public  void  removeDoUntil(iTupleContext b);
    public  List getDoUntils();


    public  boolean  isActive();
    public  void activate();
    public  void deactivate();
    /**
     * Lets callers see when the tuple last became active, as a float time value.
     */
    public  float getLastActivationTime();

    /** trigger support functions */
    public  float   evaluateTrigger();

    public  float   evaluateObject();

    public  float   evaluateDoUntil();




    /**
     *   Policies used to combine the contexts of each slot.
     */
    public  void        setDoUntilPolicy(ContextPolicy cp);
    /**
     * Each slot takes its own policy, so triggers could be ANDed while do-untils are ORed.
     */
    public  void   setTriggerPolicy(ContextPolicy cp);
    public  void   setObjectPolicy(ContextPolicy cp);

    public  ContextPolicy  getDoUntilPolicy();

    public  ContextPolicy getTriggerPolicy();

    public  ContextPolicy getObjectPolicy();

	
    /**
      *  Apply the tuple.
      */
    public  void        apply();

    public abstract  void  update();

	
	
     public boolean isEquivalent(iActionTuple pot);
	 public iActionTuple duplicate(String name);


	   /**
	    *   Dispatch
	    */
	   public void  registerDelegate(iBehavioralElementDelegate d);
	   public void  deregisterDelegate(iBehavioralElementDelegate d);
	   public void  notifyDelegates(Key k);
	

     /**   
      * Context combination policy; an invalid flag fires a debug assertion.
      */
    public static class ContextPolicy
    {
        public  static final  int POLICY_ADD = 0;
        public  static final  int POLICY_MULTIPLY = 1;

		private  int   policy;

        /**
         * Valid flags are 0 for add and 1 for multiply; any other value fails the Debug assertion.
         */
        public ContextPolicy(int policyFlag)
        {
            Debug.doAssert(policyFlag == POLICY_ADD || policyFlag == POLICY_MULTIPLY,
                    "Invalid tuple context policy flag! -- what are you doing???");

            policy = policyFlag;
        }
		/**
		 * Compares the stored flags, not references, so two policies each built from POLICY_ADD
		 * match; a null argument throws NullPointerException.
		 */
		public boolean matches(ContextPolicy cp)
		{
			if (policy == cp.policy)
				return true;
			else
				return false;
		}
    }


	

}
