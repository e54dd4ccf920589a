/*
 * Output sink that receives each message Log lets through.
 */
package prg.innards.util.log;

public interface Logger {
	public void print(String logMsg);
	public void println(String logMsg);
}
