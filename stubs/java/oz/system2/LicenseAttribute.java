// Stand-in for the report engine's LicenseAttribute (one NAME=VALUE attribute of a licence section).
package oz.system2;

public class LicenseAttribute {
	public String name;
	public String value;

	public LicenseAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() { return name; }
	public String getValue() { return value; }
}
