/*
 * Describes one of the six navigator buttons. Its logical index (14 to 17, 48, 49) chooses the
 * icon path and the padding, while the separate id is passed to the base class. toInternalIndex
 * maps each index to its slot in the icon path array. That array lists icons in the order
 * ANavigatorManager adds the buttons: first, prev, fit width, fit frame, next, end.
 */
package oz.viewer.ui.main.overlay;

import android.widget.ImageButton;

public class ANavigatorButtonInfo extends AButtonInfo{
	
	public static final int ID_LEFTMOST = 59152;
	public static final int ID_LEFT = 59151;
	public static final int ID_RIGHT = 59153;
	public static final int ID_RIGHTMOST = 59154;
	public static final int ID_FITTOWIDTH = 37;
	public static final int ID_FITTOFRAME = 36;
	
	public static final int LEFTMOST = 14;
	public static final int LEFT = 15;
	public static final int RIGHT = 16;
	public static final int RIGHTMOST = 17;
	public static final int FITTOWIDTH = 48;
	public static final int FITTOFRAME = 49;
	
	/**
	 * The slot order must match toInternalIndex: 0 LEFTMOST, 1 LEFT, 2 FITTOWIDTH, 3 FITTOFRAME, 4
	 * RIGHT, 5 RIGHTMOST.
	 */
	private final String[] NAVIGATOR_BUTTON_PATH = new String[]{
			"resource/navigator_first@2x.png", //first
			"resource/navigator_prev@2x.png", // prev
			"resource/navigator_fittowidth@2x.png", // ZValue_FitToWidth
			"resource/navigator_fittoframe@2x.png",  // ZValue_FitToFrame
			"resource/navigator_next@2x.png", //next
			"resource/navigator_end@2x.png" // end
	};
	
	public ANavigatorButtonInfo(OZOverlayView parent, int index, int id) {
		super(parent, index, id);
	}
	
	// maps a button index to its position in NAVIGATOR_BUTTON_PATH
	private static int toInternalIndex(int index){
		switch(index){
			case LEFT:
				return 1;
			case LEFTMOST:
				return 0;
			case FITTOFRAME:
				return 3;
			case FITTOWIDTH:
				return 2;
			case RIGHT:
				return 4;
			case RIGHTMOST:
				return 5;
		}
		// An unmapped index passes through unchanged and is used directly as the array position.
		return index;
	}
	
	protected String getImagesPath(){
		return NAVIGATOR_BUTTON_PATH[toInternalIndex(getIndex())];
	}
	
	/**
	 * Every side starts at 10dp. The end buttons set their outer side to 0 and their inner side to
	 * 5dp. LEFT and RIGHT narrow only the side facing their end button to 5dp, and the two fit
	 * buttons keep 10dp all round.
	 */
	protected void initButtonInternal(ImageButton button){
		int left = AOverlayUtil.getDP10();
		int top = AOverlayUtil.getDP10();
		int right = AOverlayUtil.getDP10();
		int bottom = AOverlayUtil.getDP10();
		switch(getIndex()){
		case LEFTMOST:
			right = AOverlayUtil.getDP5();
			left = 0; 
			break;
		case RIGHTMOST:
			left = AOverlayUtil.getDP5();
			right = 0;
			break;
		case LEFT:
			left = AOverlayUtil.getDP5();
			break;
		case RIGHT:
			right = AOverlayUtil.getDP5();
			break;
		}
		button.setPadding(left, top, right, bottom);
	}
}
