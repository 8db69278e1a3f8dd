// Stand-in for the report engine's ApplicationContext (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

public class ApplicationContext {
	public static int LEFT_SLIDE;
	public static int RIGHT_SLIDE;
	public ApplicationContext() { }
}
