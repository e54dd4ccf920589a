package prg.innards.provider;

/**
 * indicates that anything implementing iFloatProvider can be used in a situation that requires a float evaluation.
 */
public interface iFloatProvider {
  /**
   * Called each time a float is needed, so results can differ between calls.
   */
  public abstract float evaluate();
}
