package prg.research.creature.action;

import java.util.ArrayList;
import java.util.List;

import prg.innards.NamedGroup;
import prg.innards.appcore.iUpdateable;
import prg.innards.debug.Debug;
import prg.research.autonomic.AutonomicVariable;
import prg.research.memory.WorkingMemory;

public class ActionSystem
    extends NamedGroup
    implements iUpdateable, iActionSystem_Keys.Context
{
     protected iActionGroup mainActionGroup; // should be added as a child also
     protected ArrayList    autonomic;         // list of autonomic variables this system should update
     public    List         actions;


	 public ActionSystem(String name) 
	 {  
        super(name);
        actions = getChildrenList();
     }


     public void addAction(iAction a)
     {
         addChild(a);
     }

     public void removeAction(iAction a)
     {
         removeChild(a);
     }

     /** note that this is not great as it returns the internal datastructure list  */
     public List getActions()
     {
        return getChildrenList();
     }

     public void addAutonomicVariable(AutonomicVariable av)
     {
           if (autonomic == null)
               autonomic = new ArrayList();
            autonomic.add(av);
     }
 

     public void setMainActionGroup(iActionGroup a)
     {
        mainActionGroup = a;
        // The main group is also a child, so it is updated, activated and applied along with the
        // other actions.
        addAction(a); // add it as a child as well
     }

     public iActionGroup getMainActionGroup()
     {
        return mainActionGroup;
     }

     protected boolean firstTick = true;

     /**
      *   Runs one update of the action system inside its
      *   working memory context.
      */
     public final void update()
     {
       // Begin and end bracket the update in the action system context; an exception from
       // internalUpdate skips end and leaves the context open.
       WorkingMemory.begin(ACTION_SYSTEM_CONTEXT_KEY);
       Debug.doReport("actionsystem", "Updating ActionSystem");
    
       internalUpdate();
 
       WorkingMemory.end(ACTION_SYSTEM_CONTEXT_KEY);
     }
 

     public void internalUpdate()
     {
      /**
       *  first call update on all the children
       */
       List children = getChildrenList();
       // The bound is re-read each pass, so children added during an update are visited in the
       // same tick.
       for (int c = 0; c < getNumChildren(); c++)
       {
           if (children.get(c) instanceof iUpdateable)
               ((iUpdateable)children.get(c)).update();
       }
       
       // Activation runs once, after the first round of updates and before the first apply;
       // children added later are never activated here.
       if (firstTick)
       {
           // Every child is cast to iAction, so any non-action child fails here and in the apply
           // loop.
           for (int c = 0; c < getNumChildren(); c++)
           {
               ((iAction)children.get(c)).activate();
           }
           firstTick = false;
       }

      /**
       *  then call apply
       */
       for (int c = 0; c < getNumChildren(); c++)
       {
           ((iAction)children.get(c)).apply();
       }
        

      /**
       *   update the autonomic Nervous System variables
       */
       if (autonomic != null)
           updateAutonomic();
    }
   
     public void updateAutonomic()
     {
          // Only called when autonomic is non-null; the list is created lazily by the first
          // addAutonomicVariable.
          for (int i = 0; i < autonomic.size(); i++)
          {
              ((AutonomicVariable)(autonomic.get(i))).update();
          }
     }
}
