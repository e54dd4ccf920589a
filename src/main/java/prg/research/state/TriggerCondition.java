package prg.research.state;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;

/**
 * Represents a boolean condition that is true when triggered.
 * Conditions can be
 * triggered for one whole update (in which case they evaluate to true
 * for their duration) or triggered for only a single query.
 */
public class TriggerCondition extends Condition implements iUpdateable
{
    /**
     * Pending flags are set by the trigger methods; update() turns them into the triggered_ flags
     * that evaluate() reads.
     */
    private boolean should_trigger_next_once_within_update;
    private boolean should_trigger_next_once;
    private boolean should_trigger_next_whole;

    private boolean triggered_for_whole_update;
    private boolean triggered_once_in_update;

    /**
     * Dirty trick to keep track of resetting within_update settings.
     */
    private boolean should_undo_triggered_once_in_update;

    /**
     * Creates the trigger condition and subscribes to update events.
     */
    public TriggerCondition()
    {
        // Registering in the constructor means every instance gets update() calls from the
        // launcher.
        Launcher.getLauncher().registerUpdateable(this);
    }

    /**
     * Triggers condition for the next update; every call to evaluate()
     * during that update returns true.
     */
    public synchronized void triggerForOneUpdate()
    {
        // Takes effect only at the next update(), where it becomes triggered_for_whole_update.
        should_trigger_next_whole = true;
    }

    /**
     * Equivalent to triggerForOneUpdate()
     */
    public synchronized void trigger()
    {
        triggerForOneUpdate();
    }

    /**
     * Triggers condition for the next call to evaluate(), whether or
     * not it happens in the same or next update of the state machine.
     */
    public synchronized void triggerForOneCheck()
    {
        should_trigger_next_once = true;
    }

    /**
     * Triggers condition for just one call to evaluate() within one
     * update of the state machine.
     */
    public synchronized void triggerForOneCheckWithinOneUpdate()
    {
        should_trigger_next_once_within_update = true;
    }

    /**
     * Undoes pending one-check and whole-update triggers and clears an
     * active whole-update or within-update trigger.
     */
    public synchronized void undoAllTriggers()
    {
        should_trigger_next_once = false;
        should_trigger_next_whole = false;

        triggered_for_whole_update = false;
        // A pending should_trigger_next_once_within_update is left as it is.
        triggered_once_in_update = false;
        should_undo_triggered_once_in_update = false;
    }

   /**
     * Evaluates the condition given the current state. Triggers
     * correspond to true conditions for certain durations in time, so
     * as time passes, the conditions might evaluate to false.
     *
     * @return True if the condition should be considered satisfied at
     *         this point in time, false otherwise.
     */
    public synchronized boolean evaluate()
    {
        // A one-check trigger fires on the first evaluate(), with no update() needed.
        if (should_trigger_next_once)
        {
            should_trigger_next_once = false;
            return true;
        }

        // A within-update trigger is used up by one evaluate(); update() clears it if it was never
        // read.
        if (triggered_once_in_update)
        {
            triggered_once_in_update = false;
            return true;
        }

        return triggered_for_whole_update;
    }

    /**
     * Clears triggers that have expired and activates pending
     * per-update triggers for the coming update.
     */
    public synchronized void update()
    {
        // A whole-update trigger lasts until the next update() unless a new one was asked for.
        if (triggered_for_whole_update == true)
        {
            triggered_for_whole_update = false;
        }

        if (should_trigger_next_whole == true)
        {
            should_trigger_next_whole = false;
            triggered_for_whole_update = true;
        }

        // The clear comes before the activation below, so a trigger asked for in the last update
        // survives only this update.
        if (should_undo_triggered_once_in_update == true)
        {
            should_undo_triggered_once_in_update = false;
            triggered_once_in_update = false;
        }

        if (should_trigger_next_once_within_update == true)
        {
            should_trigger_next_once_within_update = false;
            should_undo_triggered_once_in_update = true;
            triggered_once_in_update = true;
        }
    }
}
