// Stand-in for the report engine's OZBase64 (plain stand-in: only the members the present code uses).
package oz.util;

public class OZBase64 {
	public static byte[] decode(String a0) { return null; }
	public OZBase64() { }
}
