/*
 * A named, updateable creature that exposes its core subsystems and lets callers attach or detach
 * extra iUpdateable objects. Navigation is typed as iUpdateable here, and Creature's getter meets
 * it by returning NavigationSystem.
 */
package prg.research.creature;

import prg.innards.appcore.iUpdateable;
import prg.innards.iNamedObject;
import prg.research.autonomic.AutonomicVariableSystem;
import prg.research.creature.action.ActionSystem;
import prg.research.creature.belief.iBeliefSystem;
import prg.research.creature.perception.PerceptionSystem;
import prg.research.creature.sensory.SensorySystem;

public interface iCreature extends iNamedObject, iUpdateable{


    public PerceptionSystem getPerceptionSystem();
    public ActionSystem getActionSystem();
    public SensorySystem getSensorySystem();
    public AutonomicVariableSystem getAutonomicVariableSystem();
    public iUpdateable getNavigationSystem();
    public iUpdateable getMotorSystem();
    public iBeliefSystem getBeliefSystem();
    public void addUpdateable(iUpdateable u);
    public void removeUpdateable(iUpdateable u);

}
