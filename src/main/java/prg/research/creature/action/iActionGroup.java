package prg.research.creature.action;

import java.util.List;

import prg.innards.appcore.iUpdateable;
import prg.innards.iNamedObject;

/**
 *  An action group holds one (or more) iActionTuple(s), which are associated 
 *  with a given iActionGroup.  As such, it is a sort of a container that delineates
 *  and defines the ActionTuple's relationship to itself.
 *  
 *  Different formulations of the iActionGroup are possible -- the arbitrated
 *  group, the non-arbitrated group, etc.
 */

public interface iActionGroup
    extends iUpdateable, iNamedObject, iAction
{

    public void addActionTuple(iActionTuple at);
    public void removeActionTuple(iActionTuple at);
    /**
     * The returned list may be the group's own storage, so changes to it affect the group.
     */
    public List getActionTuples();
    
}
