package prg.innards.util.log.impl;

import prg.innards.util.log.Logger;

/**
 * The default Logger: writes to System.out.
 */
public class SystemOutLogger implements Logger {
	public void print(String logMsg) {
		// Adds no line break; println adds the platform's line separator.
		System.out.print(logMsg);
	}

	public void println(String logMsg) {
		System.out.println(logMsg);
	}
}
