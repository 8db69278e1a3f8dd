/*
 * Defines the output contract for log back ends: five severity levels, each with a plain variant
 * and a throwable-carrying variant. Logger's static methods filter by level and then call these
 * protected methods on up to two installed back ends.
 */
package jp.ralnovio.abook.abv.bl.common.log;

public abstract class AbstractLogger {
	protected abstract void verbose(String logName, String msg);
	protected abstract void verbose(String logName, String msg, Throwable tr);
	
	protected abstract void debug(String logName, String msg);
	protected abstract void debug(String logName, String msg, Throwable tr);
	
	protected abstract void info(String logName, String msg);
	protected abstract void info(String logName, String msg, Throwable tr);
	
	protected abstract void warn(String logName, String msg);
	protected abstract void warn(String logName, String msg, Throwable tr);
	
	protected abstract void error(String logName, String msg);
	protected abstract void error(String logName, String msg, Throwable tr);

}
