// Stand-in for the report engine's LicenseRegistry (keeps the last parsed licence section; it checks nothing).
package oz.system2;

public class LicenseRegistry {
	private static LicenseSection sSection;

	public static synchronized void register(LicenseSection section) {
		sSection = section;
	}
}
