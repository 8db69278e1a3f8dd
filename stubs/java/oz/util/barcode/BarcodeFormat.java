// Stand-in for the report engine's BarcodeFormat (plain stand-in: only the members the present code uses).
package oz.util.barcode;

public enum BarcodeFormat {
	NONE;
}
