// Stand-in for the report engine's AEditableConst (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

public class AEditableConst {
	public AEditableConst() { }
	public static class Size {
		public static int EDITABLE_GAP_100;
		public static int EDITABLE_GAP_80;
		public static int EDITABLE_GAP_30;
		public static int EDITABLE_GAP_25;
		public static int EDITABLE_GAP_15;
		public static float EDITABLE_GAP_6;
		public static int EDITABLE_GAP_20;
		public static float EDITABLE_GAP_2_5;
		public static float EDITABLE_GAP_1;
		public static int EDITABLE_GAP_5;
		public static int EDITABLE_GAP_10;
		public Size() { }
	}
	public static class Array {
		public static int[] SELECT_COLORS;
		public Array() { }
	}
	public static class Image {
		public static String[][] POPUP_ICON_PATHS;
		public Image() { }
	}
}
