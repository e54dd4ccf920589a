/*
 * ResetMonitor.reset calls reset on every object registered through ResetMonitor.add, after all
 * preReset calls.
 */
package prg.research.reset;

public interface iResettable
{
    public void reset();
}
