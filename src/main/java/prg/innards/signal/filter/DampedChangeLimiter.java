package prg.innards.signal.filter;

/**
 * Follows its input smoothly: each call moves the output toward the input by at most the velocity
 * limit, the change of that step from the last is at most the acceleration limit, and the steps
 * slow down so as to stop at the input. The first input is taken as it is.
 */
public class DampedChangeLimiter
{
    protected float velocityLimit, accelerationLimit;
    protected float value, velocity;
    protected boolean started;

    public DampedChangeLimiter(float velocityLimit, float accelerationLimit)
    {
        this.velocityLimit = velocityLimit;
        this.accelerationLimit = accelerationLimit;
    }

    public float filter(float input)
    {
        if (!started)
        {
            started = true;
            // The first input is passed through as it is, with velocity still 0.
            return value = input;
        }
        float distance = input - value;
        // sqrt(2·a·d) is the fastest speed that still stops within d when slowing by a per step.
        // With a = 0.5 and d = 4 it is 2, so with a velocity limit of 3 the wanted step is 2.
        float wanted = Math.signum(distance) * Math.min(velocityLimit, Math.min(Math.abs(distance), (float) Math.sqrt(2 * accelerationLimit * Math.abs(distance))));
        // The step may change by at most accelerationLimit per call.
        velocity += Math.max(-accelerationLimit, Math.min(accelerationLimit, wanted - velocity));
        value += velocity;
        return value;
    }

    public float getVelocityLimit() { return velocityLimit; }
    public float getAccelerationLimit() { return accelerationLimit; }
    public void setVelocityLimit(float velocityLimit) { this.velocityLimit = velocityLimit; }
    public void setAccelerationLimit(float accelerationLimit) { this.accelerationLimit = accelerationLimit; }
}
