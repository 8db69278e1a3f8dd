// Stand-in for the report engine's HistoryNavigationUtil (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history;

public class HistoryNavigationUtil {
	public static int COLOR_LT_LT_GRAY;
	public static int COLOR_DK_DK_GRAY;
	public static int COLOR_SKY_BLUE;
	public static String getMD5(String value) { return null; }
	public HistoryNavigationUtil() { }
}
