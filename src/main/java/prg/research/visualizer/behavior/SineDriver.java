package prg.research.visualizer.behavior;

import prg.innards.provider.iFloatProvider;

public class SineDriver implements iFloatProvider
{
    protected float min, max;
    protected float period;

    protected float counter = 0;

    public SineDriver(float min, float max, float period)
    {
        this.min = min;
        this.max = max;
        this.period = period;
    }

    public float evaluate()
    {
        // The counter runs from 0 up to below period, so a whole-number period gives period steps
        // per cycle.
        if (counter >= period)
            counter = 0;

        // the phase uses the counter value before it is advanced
        float current = counter;
        counter += 1;
        double arg = current / period * 2f * Math.PI;
        double val = Math.sin(arg);

        // Maps sin from [-1, 1] onto [min, max]; with min 0 and max 10 the output runs 0..10
        // around 5.
        double scaledVal = (0.5 * (max - min) * val + 0.5 * (max + min));

        return (float) scaledVal;
    }
}
