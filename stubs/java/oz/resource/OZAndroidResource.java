// Stand-in for the report engine's OZAndroidResource (plain stand-in: only the members the present code uses).
package oz.resource;

public class OZAndroidResource {
	public static String getResource(String a0) { return null; }
	public static int getEditActionEnterId() { return 0; }
	public static String getResource(int a0) { return null; }
	public OZAndroidResource() { }
}
