// Stand-in for the report engine's UIN_ImagePickerInfo (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

public class UIN_ImagePickerInfo {
	public static int UIN_IS_CROPIMAGE_DONE;
	public UIN_ImagePickerInfo() { }
}
