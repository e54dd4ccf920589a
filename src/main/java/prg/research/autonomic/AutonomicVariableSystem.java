package prg.research.autonomic;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import prg.innards.NamedObject;
import prg.innards.appcore.iUpdateable;
import prg.research.creature.action.group.UnarbitratedActionGroup;
import prg.research.creature.action.iActionGroup;
import prg.research.creature.action.iActionTuple;
import prg.research.reset.ResetMonitor;
import prg.research.reset.iResettable;

public class AutonomicVariableSystem extends NamedObject implements iUpdateable, iResettable {

    private HashMap avHashMap = new HashMap();
    private Vector avVector = new Vector();
    private iActionGroup sideEffects = new UnarbitratedActionGroup("side effects");

    public AutonomicVariableSystem(String name) {
        super(name);
    }

    /**
     * Apply the side effects of the autonomic variable system, then update every AutonomicVariable in the order they were added.
     */

    public void update() {
        // Side effects are applied before the variables update, so any influences they queue are
        // consumed in this same tick.
        sideEffects.update();
        sideEffects.apply();
        for (int i = 0; i < avVector.size(); i++) {
            ((iUpdateable) avVector.elementAt(i)).update();
        }
    }

    /**
     * Add an AutonomicVariable to the AutonomicVariableSystem
     */
    public void addVariable(AutonomicVariable av) {
        String name = av.getName();
        avVector.add(av);
        // A duplicate name replaces the map entry but leaves both variables in the Vector, so both
        // are still updated and reset.
        avHashMap.put(name, av);
    }

    /**
     * Add some side effect to the autonomic variable system.
     */

    public void addSideEffect(iActionTuple at) {
        sideEffects.addActionTuple(at);
    }

    /**
     * Retrieve an AutonomicVariable based on a name provided when adding variable.
     */

    public AutonomicVariable getVariable(String name) {
        return (AutonomicVariable) avHashMap.get(name);
    }

    /**
     * Get a Set of all the names of every single AutonomicVariables.
     */

    public Set getVariableNames() {
        // The returned set is the live key view of the map, not a copy.
        return avHashMap.keySet();
    }

    /**
     * Obtain a reference to the internal Vector of variables.
     */

    public Vector getVariables() {
        // The caller receives the internal Vector itself, so any change it makes alters which
        // variables are updated.
        return avVector;
    }

    /**
     * Register this AutonomicVariableSystem with the global ResetMonitor
     */

    public void register() {
        ResetMonitor.add(this);

    }

    /**
     * Reset all of the AutonomicVariables in this AutonomicVariableSystem.
     */

    public void reset() {
        Vector variables = getVariables();
        for (int i = 0; i < variables.size(); ++i) {
            ((iResettable) variables.elementAt(i)).reset();
        }
    }

}
