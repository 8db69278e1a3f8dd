// Stand-in for the report engine's OZBase64 (plain Base64 decoding).
package oz.util;

import android.util.Base64;

public class OZBase64 {
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
