// Stand-in for the report engine's LicenseAttribute (plain stand-in: only the members the present code uses).
package oz.system2;

public class LicenseAttribute {
	public String name;
	public String value;
	public String getName() { return null; }
	public String getValue() { return null; }
	public LicenseAttribute(String a0, String a1) { }
}
