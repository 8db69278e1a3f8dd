// Stand-in for the report engine's OZResource (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

public class OZResource {
	public static int getResource(String type, String name) { return 0; }
	public OZResource() { }
}
