package jp.ralnovio.abook.abv.bl.common.log;

import android.util.Log;

/**
 * Backend that forwards to Android's Log. It is a singleton, so instances are obtained through
 * getLogger.
 */
public class UILogger extends AbstractLogger {
	private static UILogger logger = new UILogger();
	
	public static AbstractLogger getLogger() {
		return logger;
	}
	
	private UILogger() {
		
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#verbose(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	protected void verbose(String logName, String msg, Throwable tr) {
		Log.v(logName, nvl(msg), tr);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#verbose(java.lang.String, java.lang.String)
	 */
	@Override
	protected void verbose(String logName, String msg) {
		Log.v(logName, nvl(msg));
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#debug(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	protected void debug(String logName, String msg, Throwable tr) {
		Log.d(logName, nvl(msg), tr);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#debug(java.lang.String, java.lang.String)
	 */
	@Override
	protected void debug(String logName, String msg) {
		Log.d(logName, nvl(msg));
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#info(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	protected void info(String logName, String msg, Throwable tr) {
		Log.i(logName, nvl(msg), tr);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#info(java.lang.String, java.lang.String)
	 */
	@Override
	protected void info(String logName, String msg) {
		Log.i(logName, nvl(msg));
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#warn(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	protected void warn(String logName, String msg, Throwable tr) {
		Log.w(logName, nvl(msg), tr);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#warn(java.lang.String, java.lang.String)
	 */
	@Override
	protected void warn(String logName, String msg) {
		Log.w(logName, nvl(msg));
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#error(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	protected void error(String logName, String msg, Throwable tr) {
		Log.e(logName, nvl(msg), tr);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#error(java.lang.String, java.lang.String)
	 */
	@Override
	protected void error(String logName, String msg) {
		Log.e(logName, nvl(msg));
	}
	
	/**
	 * Android's Log methods are not given a null message; this passes the literal "null" instead.
	 */
	private String nvl(String msg) {
		return msg == null ? "null" : msg;
	}

}
