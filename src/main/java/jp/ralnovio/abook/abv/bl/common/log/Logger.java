package jp.ralnovio.abook.abv.bl.common.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;

/**
 * ABV用のアプリログを出力するクラス。
 */
public class Logger extends AbstractLogger {

	/** ABV組み込み環境. */
	private static ABVEnvironment env = ABVEnvironment.getInstance();
	/** ロガーのインスタンス。（static）. */
	private static AbstractLogger logger = new Logger();
	/** ロガーのインスタンス。（static）. */
	private static AbstractLogger logger2;
	/** ログのファイルパス書式. */  
	private String logPathFormat;
	/** ログ出力の出力ストリーム. */
	private PrintStream ps = System.out;
	/** 当日日付. */
	private String currentDay;
	/** ログの保存期間（日数. */
	private int retentionPeriod = 1;

	/**
	 * By default this returns a file/stream Logger; setLogger can replace it, for example with
	 * UILogger.
	 */
	public static AbstractLogger getLogger() {
		return logger;
	}

	public void setLogPathFormat(String logPathFormat) {
		this.logPathFormat = logPathFormat;
	}

	public static void setLogger(AbstractLogger logger) {
		Logger.logger = logger;
	}

	/**
	 * Optional second sink. Every enabled message goes to logger first and then, if set, to
	 * logger2.
	 */
	public static void setLogger2(AbstractLogger logger) {
		Logger.logger2 = logger;
	}

	/**
	 * The value is in days and controls which old log files isDeletable removes. The default is 1.
	 */
	public void setRetentionPeriod(int retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}
	
	/**
	 * VERBOSEログを出力する。 <br>
	 * デフォルトのタグが付与される。
	 * <pre>
	 * public void test() {
	 *     Logger.v("message1");
	 * }
	 * </pre>
	 * @param msg ログ本文
	 */
	public static void v(String msg) {
		v(env.defaultLogName, msg);
	}
	
	/**
	 * VERBOSEログを出力する。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param msg ログ本文
	 */
	public static void v(String logName, String msg) {
		if (isVerboseEnabled()) {
			logger.verbose(logName, msg);
			if (logger2 != null) {
				logger2.verbose(logName, msg);
			}
		}
	}
	
	/**
	 * VERBOSEログを出力する。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param format ログ本文の書式
	 * @param args 書式の引数
	 */
	public static void v(String logName, String format, Object ... args) {
		// The level check comes before String.format, so disabled levels pay no formatting cost.
		// The same pattern is used in d, i, w and e.
		if (isVerboseEnabled()) {
			String msg = String.format(format, args);
			v(logName, msg);
		}
	}

	/**
	 * VERBOSEログを出力する。<br>
	 * デフォルトのタグが付与される。<br>
	 * エラーの原因(スタックトレース)も出力される。
	 * <pre>
	 * public void test() {
	 *     Exception e = new Exception();
	 *     Logger.v("message1", e);
	 * }
	 * </pre>
	 * @param msg ログ本文
	 * @param er エラー情報
	 */
	public static void v(String msg, Throwable er) {
		v(env.defaultLogName, msg, er);
	}
	
	
	/**
	 * VERBOSEログを出力する。<br>
	 * エラーの原因(スタックトレース)も出力される。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param msg ログ本文
	 * @param er エラー情報
	 */
	public static void v(String logName, String msg, Throwable er) {
		if (isVerboseEnabled()) {
			logger.verbose(logName, msg, er);
			if (logger2 != null) {
				logger2.verbose(logName, msg, er);
			}
		}
	}

	/**
	 * デバッグログを出力する。<br>
	 * デフォルトのタグが付与される。
	 * <pre>
	 * public void test() {
	 *     Logger.d("message1");
	 * }
	 * </pre>
	 * @param msg ログ本文
	 */
	public static void d(String msg) {
		d(env.defaultLogName, msg);
	}

	/**
	 * デバッグログを出力する。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param msg ログ本文
	 */
	public static void d(String logName, String msg) {
		if (isDebugEnabled()) {
			logger.debug(logName, msg);
			if (logger2 != null) {
				logger2.debug(logName, msg);
			}
		}
	}

	/**
	 * DEBUGログを出力する。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param format ログ本文の書式
	 * @param args 書式の引数
	 */
	public static void d(String logName, String format, Object ... args) {
		if (isDebugEnabled()) {
			String msg = String.format(format, args);
			d(logName, msg);
		}
	}

	/**
	 * デバッグログを出力する。<br>
	 * デフォルトのタグが付与される。<br>
	 * エラーの原因(スタックトレース)も出力される。
	 * <pre>
	 * public void test() {
	 *     Exception e = new Exception();
	 *     Logger.d("message1", e);
	 * }
	 * </pre>
	 * @param msg ログ本文
	 * @param er エラー情報
	 */
	public static void d(String msg, Throwable er) {
		d(env.defaultLogName, msg, er);
	}
	
	/**
	 * デバッグログを出力する。<br>
	 * エラーの原因(スタックトレース)も出力される。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param msg ログ本文
	 * @param er エラー情報
	 */
	public static void d(String logName, String msg, Throwable er) {
		if (isDebugEnabled()) {
			logger.debug(logName, msg, er);
			if (logger2 != null) {
				logger2.debug(logName, msg, er);
			}
		}
	}

	/**
	 * INFOログを出力する。
	 * デフォルトのタグが付与される。
	 * <pre>
	 * public void test() {
	 *     Logger.i("message1");
	 * }
	 * </pre>
	 * @param msg ログ本文
	 */
	public static void i(String msg) {
		i(env.defaultLogName, msg);
	}
	
	/**
	 * INFOログを出力する。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param msg ログ本文
	 */
	public static void i(String logName, String msg) {
		if (isInfoEnabled()) {
			logger.info(logName, msg);
			if (logger2 != null) {
				logger2.info(logName, msg);
			}
		}
	}

	/**
	 * INFOログを出力する。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param format ログ本文の書式
	 * @param args 書式の引数
	 */
	public static void i(String logName, String format, Object ... args) {
		if (isInfoEnabled()) {
			String msg = String.format(format, args);
			i(logName, msg);
		}
	}
	
	/**
	 * INFOログを出力する。<br>
	 * デフォルトのタグが付与される。<br>
	 * エラーの原因(スタックトレース)も出力される。
	 * <pre>
	 * public void test() {
	 *     Exception e = new Exception();
	 *     Logger.i("message1", e);
	 * }
	 * </pre>
	 * @param msg ログ本文
	 * @param er エラー情報
	 */
	public static void i(String msg, Throwable er) {
		i(env.defaultLogName, msg, er);
	}
	
	/**
	 * INFOログを出力する。<br>
	 * エラーの原因(スタックトレース)も出力される。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param msg ログ本文
	 * @param er エラー情報
	 */
	public static void i(String logName, String msg, Throwable er) {
		if (isInfoEnabled()) {
			logger.info(logName, msg, er);
			if (logger2 != null) {
				logger2.info(logName, msg, er);
			}
		}
	}

	/**
	 * WARNログを出力する。<br>
	 * デフォルトのタグが付与される。
	 * <pre>
	 * public void test() {
	 *     Logger.w("message1");
	 * }
	 * </pre>
	 * @param msg ログ本文
	 */

	public static void w(String msg) {
		w(env.defaultLogName, msg);
	}
	
	/**
	 * WARNログを出力する。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param msg ログ本文
	 */
	public static void w(String logName, String msg) {
		if (isWarnEnabled()) {
			logger.warn(logName, msg);
			if (logger2 != null) {
				logger2.warn(logName, msg);
			}
		}
	}	


	/**
	 * WARNログを出力する。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param format ログ本文の書式
	 * @param args 書式の引数
	 */
	public static void w(String logName, String format, Object ... args) {
		if (isWarnEnabled()) {
			String msg = String.format(format, args);
			w(logName, msg);
		}
	}
	
	/**
	 * WARNログを出力する。<br>
	 * デフォルトのタグが付与される。<br>
	 * エラーの原因(スタックトレース)も出力される。
	 * <pre>
	 * public void test() {
	 *     Exception e = new Exception();
	 *     Logger.w("message1", e);
	 * }
	 * </pre>
	 * @param msg ログ本文
	 * @param er エラー情報
	 */
	public static void w(String msg, Throwable er) {
		w(env.defaultLogName, msg, er);
	}

	/**
	 * WARNログを出力する。<br>
	 * エラーの原因(スタックトレース)も出力される。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param msg ログ本文
	 * @param er エラー情報
	 */
	public static void w(String logName, String msg, Throwable er) {
		if (isWarnEnabled()) {
			logger.warn(logName, msg, er);
			if (logger2 != null) {
				logger2.warn(logName, msg, er);
			}
		}
	}

	/**
	 * ERRORログを出力する。<br>
	 * デフォルトのタグが付与される。
	 * <pre>
	 * public void test() {
	 *     Logger.e("message1");
	 * }
	 * </pre>
	 * @param msg ログ本文
	 */
	public static void e(String msg) {
		e(env.defaultLogName, msg);
	}	
	
	/**
	 * ERRORログを出力する。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param msg ログ本文
	 */
	public static void e(String logName, String msg) {
		if (isErrorEnabled()) {
			logger.error(logName, msg);
			if (logger2 != null) {
				logger2.error(logName, msg);
			}
		}
	}	

	/**
	 * ERRORログを出力する。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param format ログ本文の書式
	 * @param args 書式の引数
	 */
	public static void e(String logName, String format, Object ... args) {
		if (isErrorEnabled()) {
			String msg = String.format(format, args);
			e(logName, msg);
		}
	}
	
	/**
	 * ERRORログを出力する。<br>
	 * デフォルトのタグが付与される。<br>
	 * エラーの原因(スタックトレース)も出力される。
	 * <pre>
	 * public void test() {
	 *     Exception e = new Exception();
	 *     Logger.e("message1", e);
	 * }
	 * </pre>
	 * @param msg ログ本文
	 * @param er エラー情報
	 */
	public static void e(String msg, Throwable er) {
		e(env.defaultLogName, msg, er);
	}	
	
	/**
	 * ERRORログを出力する。<br>
	 * エラーの原因(スタックトレース)も出力される。
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param msg ログ本文
	 * @param er エラー情報
	 */
	public static void e(String logName, String msg, Throwable er) {
		if (isErrorEnabled()) {
			logger.error(logName, msg, er);
			if (logger2 != null) {
				logger2.error(logName, msg, er);
			}
		}
	}

	/**
	 * ログファイルを削除するかチェック
	 * @param file
	 * @return
	 */
	private boolean isDeletable(File file) {
		// Files are deleted in two cases. The first is files aged between retentionPeriod and
		// retentionPeriod plus 7 days. The second is older files larger than 5 MB. With
		// retentionPeriod 1, a 3-day-old file is deleted, while a 10-day-old file is deleted only
		// if it exceeds 5 MB.
		long retentionPeriod_ms = retentionPeriod * 24L * 60 * 60 * 1000;
		long margin_ms = 7L * 24 * 60 * 60 * 1000;
		// Files older than the 7-day margin and 5 MB or smaller are never deleted by this check.
		if (file.lastModified() > System.currentTimeMillis() - retentionPeriod_ms - margin_ms
				&& file.lastModified() < System.currentTimeMillis() - retentionPeriod_ms) {
			return true;
		}
		if (file.lastModified() < System.currentTimeMillis() - retentionPeriod_ms - margin_ms
				&& file.length() > 1024 * 1024 * 5) {
			return true;
		}
		return false;
	}

	/**
	 * ログを出力
	 * @param level 警告レベル
	 * @param logName タグ
	 * @param message 出力するメッセージ
	 */
	private void log(String level, String logName, String message) {
		Date now = new Date();
		String nowDay = DateTimeUtil.toString(now, "MMdd");

		// The directory is cleaned and the file reopened only on the first log and when the MMdd
		// day changes. When logPathFormat is null, output stays on System.out.
		if (logPathFormat != null && (currentDay == null || !currentDay.equals(nowDay))) {
			String dir = FileUtil.getParentPath(logPathFormat);
			File f = new File(dir);
			if (f.exists() == true) {
				// Every file in the log's parent directory is a candidate, not only files created
				// by this logger.
				File[] files = f.listFiles();
				if (files != null) {
					for (File file : files) {
						if (isDeletable(file) == true) {
							file.delete();
						}
					}
				}
			}

			// currentDay is updated before the open is attempted, so a failed open is not retried
			// until the next day. Output keeps going to the previous stream.
			currentDay = nowDay;
			try {
				// logPathFormat must contain one %s placeholder, which receives the MMdd day, for
				// example "0315". The file is opened in append mode, so restarts add to the same
				// day's file. The previous stream is not closed here.
				ps = new PrintStream(new FileOutputStream(String.format(
						logPathFormat, nowDay), true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		String date = DateTimeUtil.toString(now, "MM-dd HH:mm:ss.SSS");
		// The line format is "MM-dd HH:mm:ss.SSS: [LEVEL] tag(threadId): message".
		ps.println(date + ": [" + level + "] " + logName + "("
				+ Thread.currentThread().getId() + "): " + message);
	}
	
	/**
	 * エラーの原因(スタックトレース)も出力するログメソッド。
	 * @param level 警告レベル
	 * @param logName タグ(システムログ出力時や、ログファイル出力時にタグの後ろに出力される)
	 * @param message 出力するメッセージ
	 * @param e 例外インスタンス
	 */
	private void log(String level, String logName, String message, Throwable e) {
		// The header line is written first so that the day rollover happens before the stack trace
		// is printed to ps.
		log(level, logName, message);
		e.printStackTrace(ps);
	}


	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#verbose(java.lang.String, java.lang.String)
	 */
	@Override
	protected void verbose(String logName, String msg) {
		log("VERBOSE", logName, msg);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#verbose(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	protected void verbose(String logName, String msg, Throwable tr) {
		log("VERBOSE", logName, msg, tr);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#debug(java.lang.String, java.lang.String)
	 */
	@Override
	protected void debug(String logName, String msg) {
		log("DEBUG", logName, msg);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#debug(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	protected void debug(String logName, String msg, Throwable tr) {
		log("DEBUG", logName, msg, tr);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#info(java.lang.String, java.lang.String)
	 */
	@Override
	protected void info(String logName, String msg) {
		log("INFO", logName, msg);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#info(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	protected void info(String logName, String msg, Throwable tr) {
		log("INFO", logName, msg, tr);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#warn(java.lang.String, java.lang.String)
	 */
	@Override
	protected void warn(String logName, String msg) {
		log("WARN", logName, msg);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#warn(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	protected void warn(String logName, String msg, Throwable tr) {
		log("WARN", logName, msg, tr);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#error(java.lang.String, java.lang.String)
	 */
	@Override
	protected void error(String logName, String msg) {
		log("ERROR", logName, msg);
	}

	/* (非 Javadoc)
	 * @see jp.ralnovio.abook.abv.bl.common.log.AbstractLogger#error(java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	protected void error(String logName, String msg, Throwable tr) {
		log("ERROR", logName, msg, tr);
	}
	
	/**
	 * ログレベルが出力可能か否か判定する。
	 * 
	 * @param logLevel ログレベル
	 * @return 出力可能ならtrue、出力不能ならfalse
	 */
	private static boolean isLoggable(int logLevel) {
		// A level is enabled when it is at or above the configured level. This assumes level()
		// values increase with severity.
		return env.getLogLevel().level() <= logLevel;
	}
	
	/**
	 * VERBOSEログが出力可能か否かを返す.
	 *@return	trueのときVERBOSEログを出力可.
	 */
	public static boolean isVerboseEnabled(){
		return isLoggable(LogLevel.verbose.level());
	}
	
	/**
	 * DEBUGログが出力可能か否かを返す.
	 *@return	trueのときDEBUGログを出力可.
	 */
	public static boolean isDebugEnabled(){
		return isLoggable(LogLevel.debug.level());
	}
	
	/**
	 * INFOログが出力可能か否かを返す.
	 *@return	trueのときINFOログを出力可.
	 */
	public static boolean isInfoEnabled(){
		return isLoggable(LogLevel.info.level());
	}
	
	/**
	 * WARNログが出力可能か否かを返す.
	 *@return	trueのときWARNログを出力可.
	 */
	public static boolean isWarnEnabled(){
		return isLoggable(LogLevel.warn.level());
	}
	
	/**
	 * ERRORログが出力可能か否かを返す.
	 *@return	trueのときERRORログを出力可.
	 */
	public static boolean isErrorEnabled(){
		return isLoggable(LogLevel.error.level());
	}
	
}
