package prg.research.creature.behavior.slt;

import java.util.Iterator;
import java.util.Vector;

import prg.innards.Clock;
import prg.innards.Key;
import prg.innards.appcore.iUpdateable;
import prg.innards.debug.ANSIColorUtils;
import prg.innards.debug.Debug;
import prg.innards.iNamedObject;
import prg.innards.namespace.rhizome.VirtualizedNamedGroup;
import prg.innards.namespace.rhizome.iTopologicalView;
import prg.innards.util.log.Log;
import prg.research.creature.behavior.iBehavioralElementDelegate;
import prg.research.creature.behavior.iBehavioralElement_Keys;
import prg.research.memory.WorkingMemory;

/**
 * The SpecializedLearningTool (SLT) is the unit by which learning takes
 * place. SLTs are arranged in a hierarchy: on each update the children are
 * updated first, then feedback is dispatched to the parent SLTs and targets,
 * and hypotheses are generated, dispatched upwards and integrated over epochs.
 */



public abstract class SpecializedLearningTool extends VirtualizedNamedGroup
    implements iUpdateable, iBehavioralElementDelegate, iSLTTarget, iBehavioralElement_Keys, iSLT_Keys.Epochs, iSLT_Keys.DebugChannels {

  // -------------------- InstanceVariables --------------

  /** An Enumeration SLTs contain which reflects when the Learner learns. */

  protected LearningStyle learningStyle;
  /** An Enumeration SLTs contain which reflects when they dispatch feedback. */
  protected FeedbackStyle feedbackStyle;

  // Structure

  /** A flag for whether the Element associated with the SLT is currently active.*/
  protected boolean isActive;

  /** A flag for whether or not SLT should retrieve their activity status from the Handler's toolbox.*/
  protected boolean getActivityFromToolbox;


  // Allocate memory for iterators
  //
  protected Iterator childIter;
  protected Iterator parentIter;
  protected Iterator targetIter;
  /**
   * Starts out null, not NO_EPOCH_KEY, so the first learn() call goes to checkEpoch instead of
   * opening an epoch.
   */
  protected Key currentEpoch;

  /**
   * Read from WorkingMemory at Clock.TIME_KEY when an epoch opens and when it closes.
   */
  protected float epochStartTime;
  protected float epochEndTime;

  protected Iterator incomingHypothesisIter;

  // Structure continued.

  protected Vector currentHypotheses;
  protected Vector incomingHypotheses;

  protected Vector incomingFeedback;
  protected Vector outgoingFeedback;

  protected Iterator notificationIter;
  protected Iterator notificationOriginatorIter;
  /**
   * Parallel lists: index i of notifications and of notificationOriginators come from the same
   * notify() call.
   */
  protected Vector notifications;
  protected Vector notificationOriginators;
  protected Vector targets;
  /**
   * update() runs only when currentSynch differs from lastUpdateSynch. Both start null, so nothing
   * updates until updateSynch has set a Synchronizer.
   */
  protected Synchronizer currentSynch;
  protected Synchronizer lastUpdateSynch = null;
  protected iTopologicalView.Mutable view;

  // -------------------- Constructors -------------------


  public SpecializedLearningTool(String id, LearningStyle learningStyle,
                                 FeedbackStyle feedback) {
    super (id);

    this.learningStyle = learningStyle;
    this.feedbackStyle = feedback;
    this.view = null;
    // Allocates every channel; no feedback, hypothesis or notification can be stored before this
    // runs.
    initialize(null);

  }

  public SpecializedLearningTool(Key id, LearningStyle learningStyle ,
                                 FeedbackStyle feedbackStyle) {
    super (id);

    this.learningStyle = learningStyle;
    this.feedbackStyle = feedbackStyle;

    this.view = null;
    initialize(null);

  }

  public SpecializedLearningTool(String id, LearningStyle learningStyle,
                                 FeedbackStyle feedbackStyle, iSLTTarget target){
    super (id);

    this.learningStyle = learningStyle;
    this.feedbackStyle = feedbackStyle;
    this.view = null;
    initialize(target);

  }

  public SpecializedLearningTool(Key id, LearningStyle learningStyle,
                                 FeedbackStyle feedbackStyle, iSLTTarget target){
    super (id);

    this.learningStyle = learningStyle;
    this.feedbackStyle = feedbackStyle;

    this.view = null;
    initialize(target);


  }


    public SpecializedLearningTool( String name, LearningStyle learningStyle, FeedbackStyle feedbackStyle,
                                    iTopologicalView. Mutable view) {
      super (name);
      this.learningStyle = learningStyle;
      this.feedbackStyle = feedbackStyle;
      this.view = view;
      initialize(null);
    }

    public SpecializedLearningTool( Key id, LearningStyle learningStyle, FeedbackStyle feedbackStyle,
                                    iTopologicalView. Mutable view)

    {
      super (id);
      this.learningStyle = learningStyle;
      this.feedbackStyle = feedbackStyle;
      this.view = view;
      initialize(null);
    }

  public SpecializedLearningTool( String name,
                                  LearningStyle learningStyle,
                                  FeedbackStyle feedbackStyle,
                                  iTopologicalView.Mutable view,
                                  iSLTTarget target)
  {
    super (name);
    this.learningStyle = learningStyle;
    this.feedbackStyle = feedbackStyle;
    this.view = view;
    initialize(target);
  }

  public SpecializedLearningTool( Key id,
                                  LearningStyle learningStyle,
                                  FeedbackStyle feedbackStyle,
                                  iTopologicalView.Mutable view,
                                  iSLTTarget target)
  {
    super (id);
    this.learningStyle = learningStyle;
    this.feedbackStyle = feedbackStyle;
    this.view = view;
    initialize(target);
  }


  // -------------------- Initialization ------------

  protected void initialize(iSLTTarget target) {

    // Structure
    this.isActive = false;

    // Note that the Focal Element SLT reads in activity from the toolbox
    // by default. Others, i.e. goal specific SLTs, take notifications from a Delegate
    this.getActivityFromToolbox = false;

    // Allocate channels
    this.currentHypotheses = new Vector();
    this.incomingHypotheses = new Vector();
    this.incomingFeedback = new Vector();
    this.outgoingFeedback = new Vector();
    this.notifications = new Vector();
    this.notificationOriginators = new Vector ();

    // The list of targets SPECIFICALLY defined is typically small, and at the user/programmer defined level of the SLT.
    this.targets = new Vector();

    // A null target is skipped, which is how the constructors without a target leave the list
    // empty.
    if (target != null)
      this.targets.add(target);

  }

  // -------------------- View of Elements's Activity ----

  /**
   * This method is used to designate which dynamic tree structural view the
   * SLT takes to walk the network.
   */
  public void setView (iTopologicalView.Mutable view) {
    this.view = view;
  }

  /**
   * This method is called (or not called) to demarcate the potential for an
   * SLT to have its activity based on the activity of the linked Handler.
   * Specifically, any SLT which takes its activity from the toolbox should call this method
   * with <b>true</b>.
   */
  public void setGetActivityFromToolbox(boolean b) {
    this.getActivityFromToolbox = b;
  }

  /**
   * This method is called to set the activity state of the OWNING ELEMENT to the learning system.
   * Note that this mode will only work if the "getActivityFromToolbox" flag is false.
   * This method is called on becoming active and becoming passive notifications.
   */
  public void setActive(boolean b) {
    // Ignored while activity comes from the toolbox, so delegate notifications cannot override a
    // toolbox-driven SLT.
    if (this.getActivityFromToolbox == false) {
      this.isActive = b;
      Log.println(ANSIColorUtils.green("---> SpecializedLearningTool <" +
                                       this.getName() + "> set to activity state <" + b + ">"));
    }
    // if flag is on, then we probably have at least one ancestor who is reading from the Element's toolbox already.
  }

  /**
   * This method is called to set the activity state of the OWNING ELEMENT to the learning system.
   * Note that this mode will only work if the "getActivityFromToolbox" flag is true. The setting of activity is implicit
   * via the Handler which this SLT (or an ancestor - like the FocalSpecializedLearningTool) is linked to.
   */
  protected void toolboxSetActive (boolean b) {
    if (this.getActivityFromToolbox) {
      isActive = b;
      Log.println(ANSIColorUtils.yellow("---> SpecializedLearningTool <" +
                                        this.getName() + "> set from toolbox to activity state <" + b + ">"));

      // Pass this activity state onto all child SLTs.
      this.childIter = getChildrenIterator();
      // A child whose toolbox flag is off ignores this and does not pass it on to its own
      // children.
      while (this.childIter.hasNext()) {
        ( (SpecializedLearningTool) this.childIter.next()).toolboxSetActive(b);
      }
    } // end if true
  }

  public boolean isActive () {
    return this.isActive;
  }

  // -------------------- External Connectivity -----------

  /**
   * This method is called in order to direct the learner to provide its feedback to another target.
   */
  public void addTarget(iSLTTarget target) {
    this.targets.add(target);
  }

  /**
   * This method is called in order to stop a target from receiving feedback.
   */
  public void removeTarget(iSLTTarget target) {
    // removeElement drops only the first occurrence; a target added twice still receives feedback
    // once.
    this.targets.removeElement(target);
  }

  /** Handles notifications sent by the linked Element.*/
  public void notify(Key originator, Key message) {
    // Compared by reference. An update notification runs a full update() of this SLT and its
    // children, still subject to the Synchronizer guard.
    if ((message == WILL_PASSIVE_UPDATE_KEY) || (message == WILL_ACTIVE_UPDATE_KEY)) { // automatically learn when the passive/active update occurs.
      this.update();
    }
    else if (message == WILL_BECOME_ACTIVE_KEY){
      this.setActive(true);
    }
    else if (message == WILL_BECOME_PASSIVE_KEY) {
      this.setActive(false);
    }
    else {
      // Any other message is queued with its originator; the queues are cleared only when an epoch
      // ends in learn().
      this.notificationOriginators.add(originator);
      this.notifications.add(message);
    }
  }

  // -------------------- Update Processing ---------------

  public void updateSynch(Synchronizer s) {
    // Sets the same Synchronizer throughout the subtree; a child shared by several parents just
    // receives it more than once.
    this.currentSynch = s;

    // Traverse all children if necessary

    this.childIter = this.getChildrenIterator();
    while (this.childIter.hasNext()) {
      ( (SpecializedLearningTool) this.childIter.next()).updateSynch(s);
    }

  }

  public void update() {
    // Avoid multiple updates. If a SLT is linked to several parents, we want to traverse and update the tree of the tool only once,
    // not for every Parent.

    if (this.lastUpdateSynch == this.currentSynch)
      return;
    // Recorded before the children are updated, so reaching this SLT again through another path in
    // the same cycle returns at once.
    this.lastUpdateSynch = this.currentSynch;

    // We must update children first! This way our internal updates can be meaningful with respect to the act of learning.

    this.childIter = this.getChildrenIterator();
    while (childIter.hasNext()) {
      ( (SpecializedLearningTool) this.childIter.next()).update();
    }
    Debug.doReport(SLT_UPDATE, ANSIColorUtils.green("SLT <" + this.getName() + "> starting to update ..."));

    // By now the children have already sent their feedback and hypotheses into this SLT's incoming
    // channels.
    this.internalUpdate();

    // Channels are cleared only when feedback is due; otherwise incoming and outgoing feedback
    // keep accumulating across updates.
    if (this.shouldFeedback()) {
      this.prepareToFeedback();
      this.dispatchFeedback();
      // Also clears the outgoingFeedback Vector instance that the targets were just given.
      this.resetFeedbackChannels();
    }
    if (this.shouldLearn()) {
      this.learn();
    }
  }

  /**
   * All Purpose method for learners to perform a little work before feedback and learning take place.
   * Good for interpreting lower level structures, organizing collected data and the like.
   */
  protected void internalUpdate(){
    Debug.doReport(SLT_INTERNAL_UPDATE, ANSIColorUtils.red("SLT <" + this.getName() + "> performing internal update ..."));
  }

  protected void prepareToFeedback() {
    Debug.doReport(SLT_FEEDBACK, ANSIColorUtils.red("SLT <" + this.getName() + "> preparing to feedback ..."));
  }

  // -------------------- Hypothesize Cycle ----------------

  /**
   * This method commences the hypothesize cycle.
   * If no epoch is in progress, a new one is started and hypotheses are generated and dispatched.
   * Otherwise the epoch is checked, and once it is completed or aborted it is integrated.
   */
  public final void learn() {
    Debug.doReport(SLT_FEEDBACK, ANSIColorUtils.green("SLT <" + this.getName() + "> entering learn ..."));

    // Identity test: a null epoch, or any key other than NO_EPOCH_KEY, goes to checkEpoch.
    if (this.currentEpoch == NO_EPOCH_KEY) {
      this.currentEpoch = EPOCH_IN_PROGRESS_KEY;
      this.epochStartTime = WorkingMemory.getFloat(Clock.TIME_KEY);
      this.generateHypotheses();
      this.dispatchHypotheses();
    }
    else { // Now we process the continuation of the epoch.

      // Any returned state other than completed or aborted stays current, and the next learn()
      // checks again.
      this.currentEpoch = this.checkEpoch();
      if ( (this.currentEpoch == EPOCH_COMPLETED_KEY) ||
          (this.currentEpoch == EPOCH_ABORTED_KEY)) {

        this.currentEpoch = NO_EPOCH_KEY;
        this.epochEndTime = WorkingMemory.getFloat(Clock.TIME_KEY);

        // Reset the notifications gathered during the epoch before integrating.

        this.resetNotificationChannels();
        // integrate() therefore sees empty notification lists, while epochStartTime and
        // epochEndTime are already set.
        this.integrate();
      }
    }

    // Hypotheses received from children are dropped here whether or not they were used; while
    // shouldLearn() is false they keep accumulating.
    this.resetHypothesisChannels();

  }


  /**
   * Generates the hypotheses to dispatch at the start of an epoch.
   */
  protected void generateHypotheses() {
    Debug.doReport(SLT_HYPOTHESIZE, ANSIColorUtils.red("SLT <" + this.getName() + "> is NOT generating hypotheses."));
    // blank - should be overridden.
  }

  /** Reports the state of the current epoch; by default no epoch is in progress. */
  protected Key checkEpoch() {
    Debug.doReport(SLT_EPOCH, ANSIColorUtils.red("SLT <" + this.getName() + "> checking epoch ...."));
    // With this default and LEARN_CONTINUOUSLY, call 1 moves null to NO_EPOCH_KEY, call 2 opens an
    // epoch, call 3 closes and integrates it, and call 4 opens the next one.
    return NO_EPOCH_KEY;
  }

  /** Integrates the results of a completed or aborted epoch. */
  protected void integrate() {
    Debug.doReport(SLT_INTEGRATION, ANSIColorUtils.red("SLT <" + this.getName() + "> integrating ...."));
  }

  // -------------------- Feedback Processing ----------------------

  protected boolean shouldFeedback() {
    // A null feedbackStyle matches none of the cases and yields false.
    if ( (this.feedbackStyle == FeedbackStyle.FEEDBACK_CONTINUOUSLY) ||
        ( (this.feedbackStyle == FeedbackStyle.FEEDBACK_WHEN_ACTIVE) &&
         this.isActive) ||
        ( (this.feedbackStyle == FeedbackStyle.FEEDBACK_WHEN_PASSIVE) &&
         (this.isActive == false))) {
      return true;
    }
    else
      return false;
  }

  protected boolean shouldLearn() {
    // LEARN_NEVER and a null style both fall through to false; there is no learn-when-passive
    // style.
    if ( (this.learningStyle == LearningStyle.LEARN_CONTINUOUSLY) ||
        ( (this.learningStyle == LearningStyle.LEARN_WHEN_ACTIVE) &&
         this.isActive)) {
      return true;
    }
    else
      return false;
  }

  /**
   * Dispatch outgoing feedback to the parent SLTs and to any targets.  This method can be overridden,
   * example follows
   * <pre>
   *   public void dispatchFeedback() {
   *     // Perform hard work
   *     super.dispatchFeedback();
   *   }
   * </pre>
   */
  protected void dispatchFeedback() {
    Debug.doReport(SLT_FEEDBACK, ANSIColorUtils.yellow("SLT <" + this.getName() + "> dispatching <" +
                                                       this.outgoingFeedback.size() + "> feedbacks."));
    // An empty outgoing list is never sent, so parents and targets get no empty Vector from here.
    if (this.outgoingFeedback.size() == 0)
      return;

    // Now we have something to feedback with

    this.parentIter = this.getParentList().iterator();

    // Every parent and target receives the same Vector instance, which update() clears right after
    // dispatch.
    while (this.parentIter.hasNext()) {
      ( (SpecializedLearningTool) this.parentIter.next()).receiveFeedback(this.
          outgoingFeedback);
    }
    this.targetIter = this.targets.iterator();
    while (targetIter.hasNext()) {
      ( (iSLTTarget) this.targetIter.next()).receiveFeedback(this.
          outgoingFeedback);
    }

  }

  /** Receive feedback from a learner and queue it as incoming feedback. */
  public void receiveFeedback(Vector feedback) { // shouldn't need to overload.
    Debug.doReport(SLT_FEEDBACK, ANSIColorUtils.green("SLT <" + this.getName() + "> receiving <" +
                                                      feedback.size() + "> feedbacks."));
    // addAll copies the elements, so clearing the sender's Vector afterwards leaves these intact.
    this.incomingFeedback.addAll(feedback);
  }

  // -------------------- Channel Resetting ---------------------

  protected void resetFeedbackChannels() {
    this.incomingFeedback.clear();
    this.outgoingFeedback.clear();
  }

  public void resetHypothesisChannels() {
    this.incomingHypotheses.clear();
    this.currentHypotheses.clear();
  }

  protected void resetNotificationChannels() {
    this.notifications.clear();
    this.notificationOriginators.clear();
  }

  // -------------------- Hypothesize Processing ----------

  /**
   * Dispatches the current hypotheses upwards to the parent SLTs.
   */
  protected void dispatchHypotheses() {
    Debug.doReport(SLT_HYPOTHESIZE, ANSIColorUtils.yellow("SLT <" + this.getName() + "> dispatching <" +
                                                          this.currentHypotheses.size() + "> hypotheses."));
    // Nothing is sent when there are no current hypotheses.
    if (this.currentHypotheses.size() == 0)
      return;

    // Now we have something to hypothesize with.
    this.parentIter = this.getParentList().iterator();
    // Parents get the same Vector that resetHypothesisChannels clears at the end of learn();
    // receiveHypotheses copies its elements first.
    while (parentIter.hasNext())
      ( (SpecializedLearningTool) parentIter.next()).receiveHypotheses(this.currentHypotheses);
  }

  /**
   * Process Hypotheses
   * @param hypotheses A vector of Hypotheses which have been dispatched upward by subordinate SLTs.
   *
   * The received hypotheses are queued as incoming hypotheses.
   */

  public void receiveHypotheses(Vector hypotheses) {
    Debug.doReport(SLT_HYPOTHESIZE,ANSIColorUtils.green("SLT <" + this.getName() + "> receiving <" +
                                                        hypotheses.size() + "> hypotheses."));
    this.incomingHypotheses.addAll(hypotheses);
  }

  // -------------------- Notifier Propogation ------------

  /**
   * This method asks the parent SLTs to perform the integration of the given epoch on behalf of the originator.
   * Returns true if any parent handled the delegation.
   */
  public boolean requestDelegatedIntegration(Key originator, float epochStart, float epochEnd) {

    this.parentIter = this.getParentList().iterator();
    // A root SLT has no parents and reports false.
    if (this.parentIter.hasNext() == false)
      return false;
    boolean delegationHandled = false;
    // Every parent is asked even after one has handled it; the result is true if any of them did.
    while (this.parentIter.hasNext()) {
      // if one parent handles the delegation properly, great
      boolean b = ( (SpecializedLearningTool) this.parentIter.next()).
          requestDelegatedIntegration(originator,epochStart,epochEnd);
      if (b)
        delegationHandled = true;
    }
    return delegationHandled;
  }

  // -------------------- Form Constraints ----------------

  public void addChild(iNamedObject child) {
    // Checked only when assertions are enabled; otherwise a non-SLT child later fails with a
    // ClassCastException in the child traversals.
    assert child
        instanceof SpecializedLearningTool :
        "The children of an SLT must themselves be SLTs." ;
    super.addChild(child);
  }

  /**
   * Returns the view set for this SLT.
   */
  public iTopologicalView.Mutable getDefaultMutableView() {
     return this.view;
   }

  // -------------------- Inner Classes -----------------

  public static final class LearningStyle {
  /**
   * The private constructor limits instances to the three below, so comparing styles with == is
   * sufficient.
   */
  private LearningStyle(String id) {
    this.id = id;
  }
  private String id;

  public final static LearningStyle LEARN_NEVER = new LearningStyle(
      "learn never");
  public final static LearningStyle LEARN_WHEN_ACTIVE = new LearningStyle(
      "learn when active");
  public final static LearningStyle LEARN_CONTINUOUSLY = new LearningStyle(
      "learn continuously");
}

  public static final class FeedbackStyle {
    /**
     * Only the three instances below can exist, so == comparison in shouldFeedback is sufficient.
     */
    private FeedbackStyle (String id) { this.id = id;}
    private String id;

    public final static FeedbackStyle FEEDBACK_WHEN_ACTIVE = new FeedbackStyle("feedback when active");
    public final static FeedbackStyle FEEDBACK_WHEN_PASSIVE = new FeedbackStyle("feedback when passive");
    public final static FeedbackStyle FEEDBACK_CONTINUOUSLY = new FeedbackStyle("feedback continuously");

  }

  /**
   * Local Parameter Keys for the actions an SLT can suggest.
   * */

  public interface iLocalParameterKeys {
    public static interface Action {
      /**
       * Interface fields are implicitly public, static and final.
       */
      public Key NO_SUGGESTED_ACTION = new Key("no suggested action");
      public Key WAIT = new Key ("wait");
    }

    public static interface DataFields {
    }
  }



public interface iLocalHypothesisKeys {
  public static interface Values  {}
  public static interface DataFields {}
}

  public static final class Synchronizer {
    /**
     * Only TICK and TOCK exist; alternating them gives each cycle a value that differs from the
     * one update() last recorded.
     */
    private Synchronizer (String id) { this.id = id;}
    private String id;

    public final static Synchronizer TICK = new Synchronizer("tick");
    public final static Synchronizer TOCK  = new Synchronizer("tock");
  }
}
