/*
 * Holds a named, ordered list of name/value attributes with case-insensitive lookup. createDefault
 * builds a reference section describing the running system and today's date, which LicenseChecker
 * compares expiry against.
 */
package oz.system2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class LicenseSection {

	private static String[] DEFAULT_KEYS = { "OS-NAME", "IP", "EXPIRE-DATE" };

	private String name;

	private Vector attributes;

	/**
	 * constructor
	 */
	public LicenseSection(String section) {
		this.name = section;
		this.attributes = new Vector();
	}

	/**
	 * create default section describing the running system and today's date
	 */
	public static LicenseSection createDefault(String product, String version) {
		String province = Locale.getDefault().getCountry();
		// With a Thai country default, the formatter uses Locale.KOREA, whose calendar is
		// Gregorian, so the year does not come out in the Buddhist era a Thai locale can select.
		SimpleDateFormat dateFormat = province.equalsIgnoreCase("TH") ? new SimpleDateFormat(
				"yyyy-MM-dd", Locale.KOREA)
				: new SimpleDateFormat("yyyy-MM-dd");

		LicenseSection section = new LicenseSection(product);
		section.addAttribute("PRODUCT-VERSION", version);
		section.addAttribute(DEFAULT_KEYS[0], System.getProperty("os.name"));
		section.addAttribute(DEFAULT_KEYS[2],
				dateFormat.format(new Date()));

		return section;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the value of the first attribute whose name matches ignoring case, or an empty
	 * string when no name matches.
	 */
	public String getAttribute(String key) {
		Enumeration<LicenseAttribute> enumer = this.attributes.elements();
		while (enumer.hasMoreElements()) {
			LicenseAttribute attribute = enumer.nextElement();
			if (key.equalsIgnoreCase(attribute.getName()))
				return attribute.getValue();
		}

		return "";
	}

	public void addAttribute(String name, String value) {
		LicenseAttribute attribute = new LicenseAttribute(name, value);
		this.attributes.add(attribute);
	}

	/**
	 * Returns the live vector itself, which LicenseVerifier sorts in place.
	 */
	public Vector getAttributes() {
		return this.attributes;
	}
}
