// Stand-in for the report engine's OZGlobalMessage (plain stand-in: only the members the present code uses).
package oz.global.st;

public class OZGlobalMessage {
	public static boolean SEC_SEMI_SECURITY;
	public OZGlobalMessage() { }
}
