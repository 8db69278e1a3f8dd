// Stand-in for the report engine's OZOnCheckedChangeListener (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

public class OZOnCheckedChangeListener {
	public static int WORD_CHECK2;
	public static int WORD_CHECK3;
	public static int PPT_CHECK2;
	public static int HTML_CHECK1;
	public static int HTML_CHECK2;
	public static int OZD_CHECK2;
	public static int OZD_CHECK3;
	public OZOnCheckedChangeListener() { }
}
