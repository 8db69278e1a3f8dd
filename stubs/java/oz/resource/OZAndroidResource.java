// Stand-in for the report engine's OZAndroidResource (plain stand-in: only the members the present code uses).
package oz.resource;

public class OZAndroidResource {
	public static String getResource(String key) { return null; }
	public static int getEditActionEnterId() { return 0; }
	public static String getResource(int id) { return null; }
	public OZAndroidResource() { }
}
