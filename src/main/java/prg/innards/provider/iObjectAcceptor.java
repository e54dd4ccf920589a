package prg.innards.provider;

/**
 * some target for a bunch of objects
 */
public interface iObjectAcceptor<T> {
  /**
   * Takes a single T per call, not a collection.
   */
  public void set(T t);
}
