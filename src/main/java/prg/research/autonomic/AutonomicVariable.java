package prg.research.autonomic;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.iUpdateable;
import prg.innards.provider.iFloatProvider;
import prg.innards.ui.Inflator;
import prg.research.reset.iResettable;

public class AutonomicVariable extends NamedObject implements iUpdateable, iFloatProvider, iResettable {
    //default values
    protected float upperLimit = 1.0f, lowerLimit = 0.0f, setPoint = 1.0f, currentDelta = 0.0f;
    protected float driftMagnitude = 0.001f;
    protected boolean isResettable = false;
    protected int driftDirection = DRIFT_ALWAYS_TOWARD_SET_POINT;
    protected Key[] valueInfluences;
    protected Key[] setPointInfluences;

    // Named constants
    public static final int DRIFT_ONLY_UP = 0,
            DRIFT_ONLY_DOWN = 1,
            DRIFT_ALWAYS_TOWARD_SET_POINT = 2;
    //current value
    protected float currentValue = 0.0f;
    // the value reset() goes back to
    protected float initialValue = 0.0f;


    public AutonomicVariable(String name) {
        super(name);
        Inflator.makeFloatMonitor(name,
                0.0f,
                1.0f,
                this,
                "currentValue");
    }

    public AutonomicVariable(String name, String windowName) {
        super(name);
        Inflator.makeFloatMonitor(name,
                0.0f,
                1.0f,
                this,
                "currentValue",
                windowName);
    }

    /**
     * Set initial value of the variable
     *
     * @param f Value to set
     * @return this  (for method call concatenation)
     */

    public AutonomicVariable setInitialVal(float f) {
        currentValue = f;
        initialValue = f;
        return this;
    }

    /**
     * Puts the value back to its initial value.
     */
    public void reset() {
        currentValue = initialValue;
    }

    /**
     * Set the upper limit on the variable value
     *
     * @param f Limit
     * @return this  (for method call concatenation)
     */

    public AutonomicVariable setUpperLimit(float f) {
        upperLimit = f;
        return this;
    }

    /**
     * Set the lower limit on the variable value
     *
     * @param f Limit
     * @return this  (for method call concatenation)
     */

    public AutonomicVariable setLowerLimit(float f) {
        lowerLimit = f;
        return this;
    }

    /**
     * Sets the magnitude of drift
     *
     * @param f Drift magnitude
     * @return this  (for method call concatenation)
     */
    public AutonomicVariable setDriftMag(float f) {
        driftMagnitude = f;
        return this;
    }

    /**
     * Sets initial value for the set point
     *
     * @param f Initial value.
     * @return this  (for method call concatenation)
     */

    public AutonomicVariable setInitialSetPoint(float f) {
        setPoint = f;
        return this;
    }


    /**
     * Adds x to value and clamps value within limits.
     */

    protected void addAndClamp(float x) {
        float newValue = this.currentValue;
        newValue += x;
        // clamp the value between the limits
        newValue = Math.min(this.upperLimit, newValue);
        newValue = Math.max(this.lowerLimit, newValue);
        // currentDelta records the change that actually happened after clamping, which can be
        // smaller than x.
        currentDelta = newValue - this.currentValue;
        this.currentValue = newValue;
    }

    /**
     * The side effect vector is parallel to the relevance vector.  I.e. each side effect corresponds to the "n"th relevance in the
     * relevanceVector.
     */

    List setPointSideEffects = new Vector();
    List setPointRelevances = new Vector();

    /**
     * Influence the set point with a target value "effect" and a priority of "relevance".  The targets are combined as a
     * relevance-weighted average on the next update.
     */

    public void influenceSetPoint(float effect, float relevance) {
        setPointSideEffects.add(new Float(effect));
        setPointRelevances.add(new Float(relevance));
    }

    protected List valueRelevances = new ArrayList();

    protected List valueSideEffects = new ArrayList();

    /**
     * The side effect vector is parallel to the relevance vector.  I.e. each side effect corresponds to the "n"th relevance in the
     * relevanceVector.  This lets us tally up all the influences and divide up the actual change between all of them.
     * influence value with a side effect of amount =  value and relevance priority =  relevance.  The corresponding side effect is
     * an amount that the value should change, not an absolute instruction for the variable.
     */

    public void influenceValue(float effect, float relevance) {
        valueSideEffects.add(new Float(effect));
        valueRelevances.add(new Float(relevance));
    }

    /**
     * Influence the value toward target, limiting the change to twice the drift magnitude in either direction.
     */
    public void influenceValueLimited(float target, float relevance) {
        // Example: with a drift magnitude of 0.001, a value of 0.5 and a target of 0.9, the error
        // 0.4 is capped to 0.002.
        float inflMag = 2.0f * driftMagnitude;
        float e = target - currentValue;
        if (Math.abs(e) > inflMag)
            if (e > 0)
                e = inflMag;
            else
                e = -inflMag;
        valueSideEffects.add(new Float(e));
        valueRelevances.add(new Float(relevance));

    }

    /**
     * Updates the set point, then the drift, then the value.
     */

    public void update() {
        // The order matters: drift moves toward the set point only after this tick's set point
        // influences are applied, and value influences act on top of the drifted value.
        updateSetPoint();
        updateDrift();
        updateValue();
    }


    /**
     * Adjust set point based on influences we've received.
     */

    protected void updateSetPoint() {
        float relevanceTotal = 0.0f;
        float newSetPoint = 0.0f;
        // Add up the relevances.
        for (int i = 0; i < setPointRelevances.size(); i++) {
            relevanceTotal += ((Float) setPointRelevances.get(i)).floatValue();
        }
        // Example: relevances of 1.5 and 0.5 with targets 0.8 and 0.4 give a set point of 0.75*0.8
        // + 0.25*0.4 = 0.7.
        if (relevanceTotal >= 1) {
            // We have more than enough relevance to completely dominate the options.  There's no inertia or margin for setting the set point.  The
            // next setpoint is a weighted average wrt relevance
            for (int i = 0; i < setPointRelevances.size(); i++) {
                float weight = ((Float) setPointRelevances.get(i)).floatValue() / relevanceTotal;
                newSetPoint += weight * ((Float) setPointSideEffects.get(i)).floatValue();
            }
            setPoint = newSetPoint;
        }
        // if our relevance isn't sufficient to dominate, we'll not have a particularly radical adjustment to the set point, but instead we
        // give a portion of the set point change against its current set point.
        else if (relevanceTotal > 0) {
            for (int i = 0; i < setPointRelevances.size(); i++) {
                float weight = ((Float) setPointRelevances.get(i)).floatValue() / relevanceTotal;
                newSetPoint += weight * ((Float) setPointSideEffects.get(i)).floatValue();
            }
            // Below a total relevance of 1 the result blends toward the old set point. Example: a
            // total of 0.5, an average target of 0.8 and an old set point of 1.0 give 0.9.
            setPoint = newSetPoint * relevanceTotal + setPoint * (1.0f - relevanceTotal);
        }
        // regardless of what we've done:  clear the vectors!
        setPointSideEffects.clear();
        setPointRelevances.clear();


    }

    /**
     * Adjust value by drift, if necessary..
     */

    protected void updateDrift() {
        // The step is capped by the distance to the set point so the value does not overshoot.
        float driftThisTick = Math.min(driftMagnitude, Math.abs(currentValue - setPoint));
        //Adjust drift based upon what we're allowed to drift
        if (driftDirection == DRIFT_ONLY_UP) {
            if (currentValue >= setPoint)
                // Oops -- drift is wrong direction
                driftThisTick = 0.0f;
        } else if (driftDirection == DRIFT_ONLY_DOWN) {
            if (currentValue <= setPoint)
                // Oops -- drift is wrong direction
                driftThisTick = 0.0f;
            else
                driftThisTick = -driftThisTick;
        } else if (driftDirection == DRIFT_ALWAYS_TOWARD_SET_POINT) {
            // Moving down uses the same capped step, so the value stops at the set point.
            if (currentValue > setPoint)
                driftThisTick = -driftThisTick;
        }
        // any other drift direction: driftThisTick unchanged.
        addAndClamp(driftThisTick);
    }

    /**
     * Adjust value by weighted average of change suggestions we've received.
     */

    protected void updateValue() {
        float relevanceTotal = 0.0f;
        float newValue = 0.0f;
        // Add up the relevances.
        for (int i = 0; i < valueRelevances.size(); i++) {
            relevanceTotal += ((Float) valueRelevances.get(i)).floatValue();
        }
        // In any case: compute the relevance-weighted average side effect.
        for (int i = 0; i < valueRelevances.size(); i++) {
            // If there are no influences this loop does not run, so a zero total never divides. A
            // nonzero total made of mixed signs can still produce very large weights.
            float weight = ((Float) valueRelevances.get(i)).floatValue() / relevanceTotal;
            newValue += weight * ((Float) valueSideEffects.get(i)).floatValue();
        }
        // A total of exactly 1 takes the scaled branch, which multiplies by 1 and gives the same
        // result.
        if (relevanceTotal > 1)
            // We have more than enough relevance to completely dominate the options, so we can make the entire change to the value
            // returned by the above calculation
            addAndClamp(newValue);
        else if (relevanceTotal > 0) {
            //scale back by the total relevance to determine how much we'll adjust the value
            newValue = newValue * relevanceTotal;
            addAndClamp(newValue);
        }
        //No big deal if total relevance is zero -- no need for value update.  Just clear the vectors.
        valueSideEffects.clear();
        valueRelevances.clear();
    }

    /**
     * current value.  Should this be an atomic operation?
     */

    public float getValue() {
        return currentValue;
    }

    /**
     * Implement iFloatProvider.evaluate().
     */

    public float evaluate() {
        return getValue();
    }

    /**
     * Returns the amount that the variable value changed in the last adjustment.
     */

    public float getDelta() {
        return currentDelta;
    }

    /**
     * Returns the magnitude of the drift.
     */

    public float getDriftMagnitude() {
        return driftMagnitude;
    }

    /**
     * Returns the upper limit for the variable value
     */

    public float getUpperLimit() {
        return upperLimit;
    }

    /**
     * Returns the lower limit for the variable value
     */

    public float getLowerLimit() {
        return lowerLimit;
    }

    /**
     * Returns the set point of the  variable.
     */

    public float getSetPoint() {
        return setPoint;
    }

    /**
     * Print variable name and its value
     *
     * @return Modified toString()
     */

    public String toString() {
        return "Autonomic Variable <" + getName() + ">: " + evaluate();
    }

}
