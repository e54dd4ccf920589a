/*
 * Declares one operation that maps a Hypothesis to a float value.
 */
package prg.research.creature.behavior;

public interface iHypothesisTransducer {
  public float transduce(Hypothesis hyp);
}
