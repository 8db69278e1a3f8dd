// Stand-in for the report engine's OZPadSignHelper (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

public class OZPadSignHelper {
	public void drawImageIfNeeded() { }
	public OZPadSignHelper() { }
}
