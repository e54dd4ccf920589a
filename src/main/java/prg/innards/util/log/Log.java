/*
 * Static logging front end: each message passes a reporting-level and tag filter, gets an optional
 * timestamp prefix and is handed to the current Logger, a SystemOutLogger until replaced. Level,
 * logger, timestamp switch and tag table are shared static state. They are set once from
 * properties when the class loads and can be changed later by the setters.
 */
package prg.innards.util.log;

import java.util.Date;
import java.util.HashMap;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.util.log.impl.SystemOutLogger;

public class Log {
	
	public static String VERBOSE = "verbose";
	public static String BASIC = "basic";
	
	// command line argument constants:
	public static String CMD_LINE_ARG_LOGGER = "Log.loggerClass";
	public static String CMD_LINE_ARG_SILENCE = "Log.silent";
	public static String CMD_LINE_ARG_VERBOSE = "Log.verbose";
	public static String CMD_LINE_ARG_REPORT_LEVEL = "Log.reportLevel";
	
	public enum ReportLevel { EVERYTHING, ONLY_UNTAGGED, SILENT, DEFAULT };
	
	private static ReportLevel detail = ReportLevel.DEFAULT;
	private static Logger logger = new SystemOutLogger();
	private static boolean add_timestamps = false;
	
	// Maps from string tags to whether they should be reported or not:
	private static HashMap<String,Boolean> tags = new HashMap<String, Boolean>();
	
	// The command line settings are read once, as the settings are (a -D property of the name wins):
	static {
		String logger_class = InnardsDefaults.getProperty(CMD_LINE_ARG_LOGGER, null);
		if(logger_class != null) {
			try {
				// The named class needs an accessible no-argument constructor; a reflection
				// failure is printed and the default logger kept, while a class not implementing
				// Logger fails the cast.
				Log.setLogger((Logger) Class.forName(logger_class).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
		// Settings are applied in order, so Log.verbose overrides Log.silent and an explicit
		// Log.reportLevel overrides both. An unknown level name makes valueOf throw, which fails
		// class initialisation.
		if(InnardsDefaults.getBooleanProperty(CMD_LINE_ARG_SILENCE, false))
			Log.setReportDetail(ReportLevel.SILENT);
		if(InnardsDefaults.getBooleanProperty(CMD_LINE_ARG_VERBOSE, false))
			Log.setReportDetail(ReportLevel.EVERYTHING);
		String report_level = InnardsDefaults.getProperty(CMD_LINE_ARG_REPORT_LEVEL, null);
		if(report_level != null)
			Log.setReportDetail(ReportLevel.valueOf(report_level));
	}
	
	public static void setTagReportingPreference(String log_tag, boolean should_report) {
		Boolean should = new Boolean(should_report);
		// Tags are stored lower-cased, so "Net" and "net" share one entry.
		Log.tags.put(log_tag.toLowerCase(), should);
	}
	
	public static void shouldAddTimestamps(boolean should_add_timestamps) {
		Log.add_timestamps = should_add_timestamps;
	}
	
	public static void setLogger(Logger new_logger) {
		Log.logger = new_logger;
		// Announces the change through the new logger directly, bypassing level and tag filters.
		Log.logger.println("Logger implementation changed to: " + new_logger.getClass());
	}
	
	public static void setReportDetail(ReportLevel new_detail) {
		Log.detail = new_detail;
		// Passes always_report so the change is printed even when the new level is SILENT.
		Log.println("Logger reporting level set to: " + new_detail, "", true);
	}
	
	public static void print(Object obj) {
		Log.print(obj.toString(), "");
	}
	
	public static void print(String logMsg) {
		Log.print(logMsg, "");
	}
	
	public static void print(String logMsg, String log_tag) {
		Log.print(logMsg, log_tag, false);
	}
	
	public static void print(String logMsg, String log_tag, boolean override) {
		if(override || Log.shouldPrint(log_tag)) {
			String ts = null;
			if(Log.add_timestamps) {
				Date d = new Date();
				ts = d.toGMTString();
			}
		
			Log.logger.print((ts == null ? "" : ts + ": ") + logMsg);
		}
	}
	
	public static void println() {
		Log.println("", "");
	}
	
	public static void println(Object object) {
		Log.println(object.toString(), "");
	}
	public static void println(String logMsg) {
		Log.println(logMsg, "");
	}
	
	public static void println(String logMsg, String log_tag) {
		Log.println(logMsg, log_tag, false);
	}
	
	public static void println(String logMsg, boolean override) {
		Log.println(logMsg, "", override);
	}

	public static void println(String logMsg, String log_tag, boolean always_report) {
		if(always_report || Log.shouldPrint(log_tag)) {
			String ts = null;
			if(Log.add_timestamps) {
				Date d = new Date();
				ts = d.toGMTString();
			}
			Log.logger.println((ts == null ? "" : ts + ": ") + logMsg);
		}
	}
	
	/**
	 * EVERYTHING and SILENT decide without looking at the tag, and ONLY_UNTAGGED passes just the
	 * empty tag. DEFAULT consults the tag table, treating an unknown tag as reported and recording
	 * it. Example: at DEFAULT after setTagReportingPreference("Net", false), println("x", "net")
	 * is dropped while println("x", "gps") prints.
	 */
	private static boolean shouldPrint(String log_tag) {
		if(Log.detail == ReportLevel.EVERYTHING) {
			return true;
		}
		if(Log.detail == ReportLevel.SILENT) {
			return false;
		}
		if(Log.detail == ReportLevel.ONLY_UNTAGGED) {
			return log_tag.length() == 0;
		}

		Boolean should_print = Log.tags.get(log_tag.toLowerCase());
		if(should_print == null) {
			should_print = new Boolean(true);
			Log.tags.put(log_tag, should_print);
		}

		return should_print.booleanValue();
	}
}
