package prg.innards.provider;

/**
 * indicates that anything implementing iObjectProvider can be used in a situation that requires a T evaluation.
 */
public interface iObjectProvider <T> {
  /**
   * returns an invocation of the thing
   */
  public abstract T evaluate();
}
