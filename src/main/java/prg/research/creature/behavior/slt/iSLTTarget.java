package prg.research.creature.behavior.slt;

import java.util.Vector;

/**
 * SpecializedLearningTool passes its own outgoing Vector and clears it straight after dispatch, so
 * copy anything needed later.
 */
public interface iSLTTarget {
  /*
   * This method receives vectors of feedback from learners. It is up to the
   * implementor to act on the values accordingly.
   */
  abstract public void receiveFeedback(Vector feedback);
  
  /*
   * This method receives vectors of fed-forward values. It is up to the
   * implementor to act on the values accordingly.
   */    

  abstract public void receiveFeedforward(Vector feedforward);

}
