// Stand-in for the report engine's LicenseRegistry (plain stand-in: only the members the present code uses).
package oz.system2;

public class LicenseRegistry {
	public static void register(LicenseSection a0) { }
	public LicenseRegistry() { }
}
