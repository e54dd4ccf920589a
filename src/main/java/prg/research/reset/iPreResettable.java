/*
 * ResetMonitor.reset calls preReset on registered objects implementing this, before any reset
 * call.
 */
package prg.research.reset;

public interface iPreResettable
{
    public void preReset();
}
