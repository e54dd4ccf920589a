package prg.innards;

import prg.innards.namespace.context.ContextTree;

/**
 * The simulation clock: each update advances the time by one step. The time and the step are
 * kept in the root context of working memory under TIME_KEY and TIMESTEP_KEY, where every context
 * sees them.
 */
public class Clock implements iClock_Keys.Write
{
    protected float time;
    protected float timestep;

    public Clock(float startTime, float timestep)
    {
        this.time = startTime;
        this.timestep = timestep;
        // Published at once, so the root holds the start time before the first update.
        publish();
    }

    public void update()
    {
        // With start 0 and step 0.5, the time becomes 0.5 and then 1.0.
        time += timestep;
        publish();
    }

    protected void publish()
    {
        ContextTree.getRoot().set(TIME_KEY, time);
        ContextTree.getRoot().set(TIMESTEP_KEY, timestep);
    }
}
