// Stand-in for the report engine's Result (plain stand-in: only the members the present code uses).
package oz.util.barcode;

public class Result {
	public String getText() { return null; }
	public BarcodeFormat getBarcodeFormat() { return null; }
	public int getTimestamp() { return 0; }
	public Result() { }
}
