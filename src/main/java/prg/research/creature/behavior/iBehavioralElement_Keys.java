package prg.research.creature.behavior;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;

/**
 * The means by which Behavioral Elements interact amongst themselves consists
 * of <b>stereotyped notifications</b> sent by and received from each other,
 * <b>hypotheses</b> developed within each Element, and <b>feedback</b> sent to
 * other Elements. Hypotheses, feedback, notification messages and behavioral values used for action selection budgeting all adhere to these key schemes.
 */

public interface iBehavioralElement_Keys extends iKeyInterfaces {

  /**
   * Channel names under which element update, arbitration, feedforward and feedback activity is
   * reported through Debug.
   */
  interface DebugChannels {
    public static final String ELEMENT_UPDATE = "element update";
    public static final String ELEMENT_ACTIVE_UPDATE = "element active update";
    public static final String ELEMENT_PASSIVE_UPDATE = "element passive update";
    public static final String ELEMENT_ACTION_SELECT = "element arbitration";
    public static final String ELEMENT_FEEDFORWARD = "element feedforward";
    public static final String ELEMENT_FEEDBACK = "element feedback";
  }

  /**
   * Notifications sent to an Element's delegate. SpecializedLearningTool.notify compares these by
   * reference, so senders must pass these exact constants; a new Key with the same text is a
   * different object and is treated as an ordinary queued message.
   */
  interface Delegate {
    public final static Key WILL_UPDATE_KEY = new Key("will update key");
    public final static Key WILL_ARBITRATE_KEY = new Key("will arbitrate key");
    public final static Key WILL_BECOME_ACTIVE_KEY = new Key("will become active key");
    public final static Key WILL_BECOME_PASSIVE_KEY = new Key("will become passive key");
    public final static Key WILL_BECOME_FOCAL_KEY = new Key("will become focal");
    public final static Key WILL_FEEDBACK_KEY = new Key("will feedback key");
    public final static Key WILL_FEEDFORWARD_KEY = new Key("will feedforward key");
    public final static Key WILL_ACTIVE_UPDATE_KEY = new Key("will active update key");
    public final static Key WILL_PASSIVE_UPDATE_KEY = new Key("will passive update key");
    public final static Key WILL_UPDATE_VALUE_KEY = new Key("will update value key");
    public final static Key WILL_DEACTIVATE_KEY = new Key("will deactivate key");
  }

  interface Sequence {
    // Keys for stereotyped messages between Elements
    // The following Keys are meant to be used by Elements
    // to express an internal process.

    public final static Key DISREGARD_SEQUENCE_KEY = new Key("disregard sequence key");
    public final static Key RESET_SEQUENCE_KEY = new Key("reset sequence key");

  }

  /**
   * Action selection control values. Each is a single shared instance, so a Key built elsewhere
   * from the same text will not match it by reference.
   */
  interface ActionSelectionControl {
   public static final Key STEADY = new Key("steady");
   public static final Key RETURN = new Key("return");
   public static final Key ADVANCE = new Key("advance");
  }



}
