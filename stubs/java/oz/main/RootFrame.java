// Stand-in for the report engine's RootFrame (plain stand-in: only the members the present code uses).
package oz.main;

public class RootFrame {
	public static String WORD_PASSWORD_MODIFY;
	public void removeDialog(String name) { }
	public RootFrame() { }
}
