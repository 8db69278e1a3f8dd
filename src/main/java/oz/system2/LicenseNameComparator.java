/*
 * Orders LicenseAttribute objects by name with the case-sensitive String.compareTo; any pair where
 * either object is not a LicenseAttribute compares equal.
 */
package oz.system2;

import java.util.Comparator;

public class LicenseNameComparator implements Comparator {

	/**
	 * compares given two objects for order.
	 */
	public int compare(Object o1, Object o2) {
		if (o1 instanceof LicenseAttribute && o2 instanceof LicenseAttribute) {
			LicenseAttribute la1 = (LicenseAttribute) o1;
			LicenseAttribute la2 = (LicenseAttribute) o2;
			return la1.getName().compareTo(la2.getName());
		} else {
			return 0;
		}
	}
}
