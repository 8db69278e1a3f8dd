// Stand-in for the report engine's OZLocaleListener (plain stand-in: only the members the present code uses).
package oz.util.speech;

public interface OZLocaleListener {
	String getLocale();
}
