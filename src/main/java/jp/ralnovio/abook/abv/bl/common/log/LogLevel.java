/*
 * Log levels with numeric priorities, which can be mapped back from a number.
 */
package jp.ralnovio.abook.abv.bl.common.log;

/**
 * ログレベル。値はandroid.util.Logの優先度と同じ（重大なほど大きい）。
 */
public enum LogLevel {
	verbose(2), debug(3), info(4), warn(5), error(6);

	private final int level;

	private LogLevel(int level) {
		this.level = level;
	}

	public int level() {
		return level;
	}

	/**
	 * 数値からログレベルを返す。該当しない場合はinfo。
	 */
	public static LogLevel level(int level) {
		// Searches the five constants in turn. For example, 6 gives error, while 7 or 0 gives
		// info.
		for (LogLevel logLevel : values()) {
			if (logLevel.level == level) {
				return logLevel;
			}
		}
		return info;
	}
}
