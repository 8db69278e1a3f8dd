// Stand-in for the report engine's OZEditableConst.ImagePickerItem (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

public class OZEditableConst$ImagePickerItem {
	public static int LEFT_IMAGE_CROP_MODE;
	public static int MIDDLE_BOTTOM;
	public OZEditableConst$ImagePickerItem() { }
}
