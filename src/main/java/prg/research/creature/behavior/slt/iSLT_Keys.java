package prg.research.creature.behavior.slt;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;

// The purpose of this class is to house Keys specific to the Learning system.

public interface iSLT_Keys  extends iKeyInterfaces
{
 
  /**
   * Epoch states. learn() compares them by reference and treats completed and aborted alike: both
   * end the epoch and trigger integration.
   */
  public interface Epochs { 

    /**
     * Keys describing the state of the learning epoch of a SpecializedLearningTool
     */

    public final static Key NO_EPOCH_KEY =  new Key ("no epoch key");

    public final static Key EPOCH_IN_PROGRESS_KEY =
        new Key ("epoch in progress key");

    public final static Key EPOCH_ABORTED_KEY =
        new Key ("epoch aborted key");
        
     public final static Key EPOCH_COMPLETED_KEY =
        new Key ("epoch completed key");

  }
  

  /**
   * Debug channel names. SLT_FEEDBACK also labels the report made on entering learn().
   */
  public interface DebugChannels {
    
     public final static String SLT_UPDATE = "slt update";
     public final static String SLT_INTERNAL_UPDATE = "slt internal update";
     public final static String SLT_FEEDBACK = "slt prep feedback";
     public final static String SLT_LEARN = "slt learn";
     public final static String SLT_HYPOTHESIZE = "slt hypothesize";
     public final static String SLT_EPOCH = "slt epoch";
     public final static String SLT_INTEGRATION = "slt integration";
  }
  
}
