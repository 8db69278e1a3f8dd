/*
 * Builds and runs the memo editing dialogs of an overlay: a label dialog holding the memo text
 * and, from its menu row, paragraph, font, fill, miscellaneous and RGB color-picker dialogs, all
 * assembled in code with OZScrollableDialogBuilder. Public setters load the memo's values into
 * shared m_ fields, each dialog is rebuilt from those fields every time it opens, and taps on
 * buttons, check boxes and seek bars write back into them. Selection is drawn with LayerDrawable
 * backgrounds and recorded as the BTN_CHECKED action on each OZButton, which later code reads
 * back. Every dismissal passes through checkForceClose, so closeShowingDialog can skip the normal
 * follow-up and call memoOnDialogOkCancel(false) instead.
 */
package oz.viewer.ui.main.overlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;
import oz.util.OZButton;
import oz.util.OZDialogBuilder;
import oz.util.OZScrollableDialogBuilder;
import oz.viewer.ui.main.HorizontalPicker;

/**
 * While the dialogs are open, the alignment, font style and font color fields hold button IDs, so
 * a button is drawn selected when its own ID matches. setMemoParagraph and setFontSytles turn the
 * alignment and style IDs into the small numeric codes that setParagraphAlign and setFont accept.
 */
public class AMemoController extends OZOverlayController {
	
	// Button State
	private static final int BTN_CHECKED = 0;
	/**
	 * Together with BTN_CHECKED (0), these are the two values stored on each OZButton through
	 * setAction. setBtnDrawable, setMemoFontStyle and setMemoFontStyleEx read them back with
	 * getAction to decide which toggles are on.
	 */
	private static final int BTN_UNCHECKED = -1;
	// dialog check button index
	private static final int CHECKFILL = 0;
	/**
	 * Values for the type argument of getCheckLayout. The same type picks both the CheckBox field
	 * that is created and the m_ field that its listener writes.
	 */
	private static final int CHECKBORDER = 1;
	private static final int CHECKCLIPING = 2;
	private static final int CHECKLINE = 3;
	private static final int CHECKPRINT = 4;
	// dailog seekbar
	private static final int SEEKBAR_RED 			= 0;
	/**
	 * Values for the id argument of getSeekBar and getSeekbarLayout. They select which byte of the
	 * working color a seek bar replaces.
	 */
	private static final int SEEKBAR_GREEN 			= 1;
	private static final int SEEKBAR_BLUE 			= 2;
	/**
	 * The transparency bar runs inverted: its progress is 255 - m_alpha, so moving it right lowers
	 * the stored alpha.
	 */
	private static final int SEEKBAR_TRASPARENT	= 3;
	// default icons name 
	private static final String BG_DEF_MEMO_HORIZONTAL_LEFT 	= "resource/memo_horizontal_left@2x.png"; 
	/**
	 * Asset paths are resolved through OZStorage.getImagePath and opened with the AssetManager.
	 * getPath maps the paragraph and font-style button IDs back to these paths whenever a button's
	 * icon has to be redrawn.
	 */
	private static final String BG_DEF_MEMO_HORIZONTAL_CENTER 	= "resource/memo_horizontal_center@2x.png";
	private static final String BG_DEF_MEMO_HORIZONTAL_RIGHT 	= "resource/memo_horizontal_right@2x.png";
	private static final String BG_DEF_MEMO_HORIZONTAL_DIST 	= "resource/memo_horizontal_dist@2x.png";
	private static final String BG_DEF_MEMO_HORIZONTAL_JUSTIFY 	= "resource/memo_horizontal_justify@2x.png";
	private static final String BG_DEF_MEMO_VERTICAL_TOP 		= "resource/memo_vertical_top@2x.png"; 
	private static final String BG_DEF_MEMO_VERTICAL_CENTER 	= "resource/memo_vertical_center@2x.png";
	private static final String BG_DEF_MEMO_VERTICAL_BOTTOM 	= "resource/memo_vertical_bottom@2x.png";
	private static final String BG_DEF_MEMO_VERTICAL_DIST 		= "resource/memo_vertical_dist@2x.png";
	private static final String BG_DEF_MEMO_VERTICAL_JUSTIFY 	= "resource/memo_vertical_justify@2x.png";
	private static final String BG_DEF_MEMO_BOLD 				= "resource/memo_bold@2x.png"; 
	private static final String BG_DEF_MEMO_ITALIC 				= "resource/memo_italic@2x.png";
	private static final String BG_DEF_MEMO_UNDERLINE 			= "resource/memo_underline@2x.png";
	private static final String BG_DEF_MEMO_STRIKEOUT1 			= "resource/memo_strikeout1@2x.png";
	private static final String BG_DEF_MEMO_STRIKEOUT2 			= "resource/memo_strikeout2@2x.png";
	private static final String BG_DEF_MEMO_COLORPICKER 		= "resource/memo_colorpicker@2x.png";
	private static final String BG_DEF_MEMO_PARAGRAPH 			= "resource/memo_paragraph@2x.png";
	private static final String BG_DEF_MEMO_FONT 				= "resource/memo_font@2x.png";
	private static final String BG_DEF_MEMO_FILL 				= "resource/memo_fill@2x.png";
	private static final String BG_DEF_MEMO_ETC 				= "resource/memo_etc@2x.png";
	private static final String BG_DEF_MEMO_ICON_DELETE 		= "resource/memo_icon_delete@2x.png";
	private static final String BG_DEF_MEMO_ICON_SETTING 		= "resource/memo_icon_setting@2x.png";
	private static final String BG_DEF_MEMO_ICON_SIZE 			= "resource/memo_icon_size@2x.png";
	// Button ID
	// common
	private static final int ICON_ID_MEMO_BACKCONFIRM 				= 1003; 
	/**
	 * Button IDs for the label dialog header. These are also the keys handed to dialogCreate by
	 * getMenuButton's click listener.
	 */
	private static final int ICON_ID_MEMO_LABEL 					= 1000; 
	private static final int ICON_ID_MEMO_CANCEL 					= 1001; 
	private static final int ICON_ID_MEMO_COMPLETE 					= 1002;
	// main
	private static final int ICON_ID_MEMO_PARAGRAPH 				= 1100;
	/**
	 * Main menu buttons in the label dialog. dialogCreate saves the label text and closes the
	 * label dialog before it opens the matching sub-dialog.
	 */
	private static final int ICON_ID_MEMO_FONT 						= 1200;
	private static final int ICON_ID_MEMO_FILL 						= 1300;
	private static final int ICON_ID_MEMO_ETC 						= 1400;
	// parargraph
	private static final int ICON_ID_MEMO_HORIZONTAL_LEFT 			= 1111;
	/**
	 * Paragraph IDs: 111x is horizontal and 112x is vertical alignment. setParagraphAlign maps
	 * codes 0..4 onto them, and setMemoParagraph maps them back.
	 */
	private static final int ICON_ID_MEMO_HORIZONTAL_CENTER 		= 1112;
	private static final int ICON_ID_MEMO_HORIZONTAL_RIGHT 			= 1113;
	private static final int ICON_ID_MEMO_HORIZONTAL_DIST 			= 1114;
	private static final int ICON_ID_MEMO_HORIZONTAL_JUSTIFY 		= 1115;
	private static final int ICON_ID_MEMO_VERTICAL_TOP 				= 1121;
	private static final int ICON_ID_MEMO_VERTICAL_CENTER 			= 1122;
	private static final int ICON_ID_MEMO_VERTICAL_BOTTOM 			= 1123;
	private static final int ICON_ID_MEMO_VERTICAL_DIST 			= 1124;
	private static final int ICON_ID_MEMO_VERTICAL_JUSTIFY 			= 1125;
	// font
	private static final int ICON_ID_MEMO_BOLD 						= 1211;
    /**
     * All five font-style IDs fall in 1211..1222. setBtnDrawable treats that whole range as toggle
     * buttons rather than as one-of-many buttons.
     */
    private static final int ICON_ID_MEMO_ITALIC 					= 1212;
    private static final int ICON_ID_MEMO_UNDERLINE 				= 1213;
    private static final int ICON_ID_MEMO_STRIKEOUT1 				= 1221;
    private static final int ICON_ID_MEMO_STRIKEOUT2 				= 1222;
    private static final int ICON_ID_MEMO_SIZESCROLL				= 1247;
    /**
     * 1278 is also the upper bound of the padded range in addMenuLayout. The fill dialog's picker
     * button carries this same ID, because setColorBtnsLayout always builds the picker button with
     * it.
     */
    private static final int ICON_ID_MEMO_COLORPICKER_FONTCOLOR 	= 1278;
	// 	font size
	private static final int ICON_ID_MEMO_SIZE8 					= 2008;
	/**
	 * Each size ID is 2000 plus its point size. selectFontSizeButton relies on this and compares
	 * getId() - 2000 with the size; for example, 2024 matches 24.
	 */
	private static final int ICON_ID_MEMO_SIZE9 					= 2009;
	private static final int ICON_ID_MEMO_SIZE10 					= 2010;
	private static final int ICON_ID_MEMO_SIZE11 					= 2011;
	private static final int ICON_ID_MEMO_SIZE12 					= 2012;
	private static final int ICON_ID_MEMO_SIZE14 					= 2014;
	private static final int ICON_ID_MEMO_SIZE16 					= 2016;
	private static final int ICON_ID_MEMO_SIZE20 					= 2020;
	private static final int ICON_ID_MEMO_SIZE24 					= 2024;
	private static final int ICON_ID_MEMO_SIZE32 					= 2032;
	private static final int ICON_ID_MEMO_SIZE44 					= 2044;
	private static final int ICON_ID_MEMO_SIZE60 					= 2060;
	// color
	private static final int ICON_ID_MEMO_COLOR1_1 						= 1261;
	/**
	 * The 17 palette IDs run 1261..1277 without gaps, so id - ICON_ID_MEMO_COLOR1_1 gives the
	 * palette index 0..16 into m_colors and m_realColors; for example, 1270 gives index 9.
	 */
	private static final int ICON_ID_MEMO_COLOR1_2 						= 1262;
	private static final int ICON_ID_MEMO_COLOR1_3 						= 1263;
	private static final int ICON_ID_MEMO_COLOR1_4 						= 1264;
	private static final int ICON_ID_MEMO_COLOR1_5 						= 1265;
	private static final int ICON_ID_MEMO_COLOR1_6 						= 1266;
	
	private static final int ICON_ID_MEMO_COLOR2_1 						= 1267;
	private static final int ICON_ID_MEMO_COLOR2_2 						= 1268;
	private static final int ICON_ID_MEMO_COLOR2_3 						= 1269;
	private static final int ICON_ID_MEMO_COLOR2_4 						= 1270;
	private static final int ICON_ID_MEMO_COLOR2_5 						= 1271;
	private static final int ICON_ID_MEMO_COLOR2_6 						= 1272;
	
	private static final int ICON_ID_MEMO_COLOR3_1 						= 1273;
	private static final int ICON_ID_MEMO_COLOR3_2 						= 1274;
	private static final int ICON_ID_MEMO_COLOR3_3 						= 1275;
	private static final int ICON_ID_MEMO_COLOR3_4 						= 1276;
	private static final int ICON_ID_MEMO_COLOR3_5 						= 1277;
	/**
	 * ID of the custom-color entry for fill. m_fillColor takes this value when the fill color is
	 * not in the palette or was set with the RGB picker.
	 */
	private static final int ICON_ID_MEMO_COLORPICKER_FILLCOLOR			= 1311;
	// resourec icons
	private static final int ICON_ID_MEMO_ICON_DELETE 				= 1501;
	private static final int ICON_ID_MEMO_ICON_SETTING 				= 1502;
	private static final int ICON_ID_MEMO_ICON_SIZE 				= 1503;
	// etc
	private static final int ICON_ID_MEMO_NONEOPTION 				= -200;
	/**
	 * Negative values are font states with no single button. setFont stores them in m_fontStyle
	 * and m_fontStyleEx, checkFontStyle and checkFontStyleEx expand the combined ones into their
	 * two buttons, and setFontSytles turns them into codes.
	 */
	private static final int ICON_ID_MEMO_PLAIN 					= -100;
	private static final int ICON_ID_MEMO_BOLD_ITALIC 				= -101;
	private static final int ICON_ID_MEMO_UNDERLINE_STRIKEOUT1 		= -201;
	private static final int ICON_ID_MEMO_UNDERLINE_STRIKEOUT2 		= -202;
	
	
	/**
	 * Set by closeShowingDialog just before it dismisses a dialog. checkForceClose consumes and
	 * clears it in the dismiss listener, which then skips that dialog's normal follow-up.
	 */
	private boolean m_isForceCloseDialog;
	private String m_caption = ""; 
	/**
	 * Chosen by setProperties: m_isChangeable decides whether the label dialog shows the
	 * paragraph/font/fill/etc menu row, and m_isEditable decides whether its text box accepts
	 * input.
	 */
	private boolean m_isChangeable;
	private boolean m_isEditable;
	@SuppressWarnings("unused")
	private boolean m_isMovealbe;
	
	/**
	 * Bound to the fill check box in the fill dialog; setFill loads it and the check listener
	 * writes it.
	 */
	boolean m_transparent;
	/**
	 * Button ID of the current fill color: a palette ID from 1261..1277, or
	 * ICON_ID_MEMO_COLORPICKER_FILLCOLOR for a custom color. getSubMenuColorButton compares
	 * against it to draw the selection ring.
	 */
	private int m_fillColor;
	private int m_fontColor;
	/**
	 * Kept as 0x00RRGGBB after the byte swap in setFill. Drawing code ORs in 0xff000000 so the
	 * preview is always opaque.
	 */
	private int m_fillRealColor; // 실제 저장될 컬러
	String m_fillColorStringValue; // 텍스트 컬러에 채움 색상이 표시될 컬러
    /**
     * Fill opacity 0..255. The fill dialog shows it as a transparency percentage, 100 - m_alpha *
     * 100/255, truncated; for example, 128 is shown as 49%.
     */
    int m_alpha;
	boolean m_isShowBorder;
	boolean m_isCliping;
	boolean m_wordWrap;
	/**
	 * Bit flags for the word-wrap sub-options: 2 is set by the first sub-check box and 4 by the
	 * second. isIgnoreSpace reads the whole value back when the check boxes are built.
	 */
	int m_wordWrapType;
	boolean m_isPrintable;
	/**
	 * Holds a paragraph button ID after setParagraphAlign. Once getSubMenuButton has drawn the
	 * matching button selected, setMemoParagraph overwrites it with the code 0..4.
	 */
	int m_hAlign;
	int m_vAlign;
	/**
	 * Holds ICON_ID_MEMO_PLAIN, BOLD, ITALIC or BOLD_ITALIC after setFont, and the codes 0..3
	 * after setFontSytles or setMemoFontStyle.
	 */
	int m_fontStyle;
	int m_fontStyleEx;
	/**
	 * Point size. It is set by setFont, the picker, the size buttons through selectFontSizeButton,
	 * or typed text through textWatcherInput, and a size button is drawn selected when its label
	 * equals this value.
	 */
	int m_fontSize;
	private int m_fontRealColor; // 실제 저장될 컬러
	/**
	 * Side output of getBtnLayout: the width of the last button layout it built. dialogFontCreate
	 * reads it to size the picker row, so the size buttons must be built before that row.
	 */
	private int buttonWidth = 0;
	String m_fontColorStringValue; // 텍스트 컬러에 채움 색상이 표시될 컬러
	/**
	 * Preview label of the color-picker dialog. For font color its text color shows the working
	 * color, and for fill color its background does.
	 */
	TextView tv_Color; 
	TextView tv_transparent;
	private CheckBox m_checkFill;
	private CheckBox m_checkBorder;
	private CheckBox m_checkCliping;
	private CheckBox m_checkLine;
	/**
	 * Both word-wrap sub-check boxes are created inside getCheckLayout(CHECKLINE). The word-wrap
	 * listener enables and disables them, so they must exist before the user can toggle word wrap.
	 */
	CheckBox m_checkIgnoreBlank;
	CheckBox m_checkPreventWordCut;
	private CheckBox m_checkPrint;
	EditText m_labelEditText;
	Dialog m_dialog;
	Dialog mDialogLabel = null;
	Dialog mDialogParagraph = null;
	Dialog mDialogFont = null;
	Dialog mDialogFill;
	Dialog mDialogEtc;
	Dialog mDialogColorPicker;
	/**
	 * Font-size picker, created only on API 14 and above. Otherwise m_et is used as a read-only
	 * number field.
	 */
	HorizontalPicker _horizontalPicker = null;
	EditText m_et;
	int m_count;
	boolean isClickedColorPicker;
	
	EditText m_editRed;
	EditText m_editGreen;
	EditText m_editBlue;
	private SeekBar m_seekbarRed;
	private SeekBar m_seekbarGreen;
	private SeekBar m_seekbarBlue;
	private SeekBar m_seekbarTransparent;
	/**
	 * Every size button made by getSubMenuButton is appended here, and selectFontSizeButton walks
	 * the list to move the highlight.
	 */
	ArrayList _btnSizeArray = new ArrayList();
	
	// 글꼴 크기 직접 입력
	private TextWatcher textWatcherInput = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-numeric text, including an empty field, throws NumberFormatException and leaves
			// m_fontSize unchanged; for example, "1a" keeps the previous size.
			try {
				m_fontSize = Integer.parseInt(s.toString());
			} catch(NumberFormatException e) {
			}
		}
	};
	
    public AMemoController(OverlayLayout parent) {
        super(parent, 10003);
    }
    
    /**
     * Wraps each view in its own LinearLayout before adding it to the row. Because of this, other
     * methods reach a button's row with getParent().getParent() and reach each button with
     * getChildAt(i).getChildAt(0).
     */
    private void addMenuLayout(LinearLayout addLayout, View view, LinearLayout.LayoutParams lp, int gravity) {
		
    	LinearLayout layout = new LinearLayout(getContext());
    	addLayout.addView(layout, lp);
    	// 글자색상 레이아웃 여백처리
    	if(ICON_ID_MEMO_COLOR1_1 <= view.getId() && ICON_ID_MEMO_COLORPICKER_FONTCOLOR >= view.getId()) {
    		// IDs 1261..1278 cover every palette button and the picker button in both color grids,
    		// so each gets a small left inset.
    		layout.setPadding(OZStorage.padding_5, 0, 0, 0);
    	}
		layout.addView(view);
		layout.setGravity(gravity); 

    }
    
    /**
     * Redraws the button group around a clicked sub-menu button. isCancel is true for bold, italic
     * and underline, which then toggle alone; for all other buttons the unclicked buttons in the
     * group are reset to unselected.
     */
    final void changeDrawable(View v, boolean isCancel) {

    	ViewGroup g;
    	
    	/*
    	 * 크기 버튼 핸들링을 위해 예외처리.
    	 */
    	if(ICON_ID_MEMO_SIZE8 <= v.getId() && ICON_ID_MEMO_SIZE60 >= v.getId()) {
    		// A size button sits in wrapper, then row, then scrollSizeLayout. Children 0 and 2 of
    		// scrollSizeLayout are the two button rows, with a spacer at index 1, so both rows are
    		// redrawn and only one size stays highlighted.
    		g = (ViewGroup) ((ViewGroup) v.getParent().getParent().getParent()).getChildAt(0);
    		setBtnDrawable(v, g, isCancel);
    		g = (ViewGroup) ((ViewGroup) v.getParent().getParent().getParent()).getChildAt(2);
    	} else {
    		// For every other sub-menu button the group is its own row, reached past the wrapper
    		// that addMenuLayout adds.
    		g = (ViewGroup) v.getParent().getParent();
    	}
    	
    	setBtnDrawable(v, g, isCancel);
    }
    
    /**
     * Decides whether a font-style button starts selected. BOLD_ITALIC (-101) selects both the
     * bold (1211) and italic (1212) buttons, and any other value selects only the button whose ID
     * equals it; for example, m_fontStyle 1212 selects italic only.
     */
    private boolean checkFontStyle(int id, int m_fontStyle) {

		boolean valResultCheckBtn = false;
		
		switch(m_fontStyle) {
		case ICON_ID_MEMO_BOLD_ITALIC:
			if(id == ICON_ID_MEMO_BOLD || id == ICON_ID_MEMO_ITALIC) {
				valResultCheckBtn = true;
			}
			break;
		default:
			if(id == m_fontStyle) {
				valResultCheckBtn = true;
			}
			break;
		}
		
		return valResultCheckBtn;
	}
    
    /**
     * Same as checkFontStyle for the underline and strike-out row. UNDERLINE_STRIKEOUT1 (-201)
     * selects underline plus strike-out 1, UNDERLINE_STRIKEOUT2 (-202) selects underline plus
     * strike-out 2, and NONEOPTION (-200) matches no button.
     */
    private boolean checkFontStyleEx(int id, int m_fontStyleEx) {

		boolean valResultCheckBtn = false;
		
		switch(m_fontStyleEx) {
		case ICON_ID_MEMO_UNDERLINE_STRIKEOUT1:
			if(id == ICON_ID_MEMO_UNDERLINE || id == ICON_ID_MEMO_STRIKEOUT1) {
				valResultCheckBtn = true;
			}
			break;
		case ICON_ID_MEMO_UNDERLINE_STRIKEOUT2:
			if(id == ICON_ID_MEMO_UNDERLINE || id == ICON_ID_MEMO_STRIKEOUT2) {
				valResultCheckBtn = true;
			}
			break;
		default:
			if(id == m_fontStyleEx) {
				valResultCheckBtn = true;
			}
			break;
		}
		
		return valResultCheckBtn;
	}
    
    /**
     * Called from every dismiss listener. If closeShowingDialog started this dismissal, it
     * notifies the native controller with memoOnDialogOkCancel(false), clears the flag so the next
     * ordinary dismissal behaves normally, and returns true so the caller skips its follow-up.
     */
    final boolean checkForceClose() {
    
    	boolean val_checkForceClose = false;
    	
    	if(m_isForceCloseDialog) {
			
			getNativeController().memoOnDialogOkCancel(false);
			
			val_checkForceClose = true;
			m_isForceCloseDialog = false;
		}
    	
    	return val_checkForceClose;
    }
    
    /**
     * Creates the common dialog frame: a custom view, a title, a minimum width of 550 passed
     * through OZStorage.DpToPx, and header buttons in the custom bottom title area. A right button
     * is added only when both the button and its listener are given.
     */
    private OZScrollableDialogBuilder createBuilder(OZButton headerBtnLeft, String title, OZButton	headerBtnRight, 
    		View.OnClickListener headerBtnLeftListener, View.OnClickListener headerBtnRightListener) {
    	
    	OZScrollableDialogBuilder builder	= new OZScrollableDialogBuilder(getContext());     	

    	builder.setUseCustomView(true);
		builder.setTitle(title);
		builder.setMinWidth(OZStorage.DpToPx(getContext(), 550, true, true, true));
		
		// left
		builder.addButton(headerBtnLeft, OZDialogBuilder.OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_LEFT, headerBtnLeftListener);
		builder.setUseCustomTitle(OZDialogBuilder.CUSTOM_TITLE_BOTTOM);
		
		if(headerBtnRight != null && headerBtnRightListener != null) {
			// right
			builder.addButton(headerBtnRight, OZDialogBuilder.OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_RIGHT, headerBtnRightListener);
		} else {
			// Without a right button, an empty TextView as wide as the left button's background
			// fills the right slot, so both sides of the title have the same width.
			Drawable drawable = OZStorage.getResourceDrawable(headerBtnLeft.getBackground());
			TextView tv = new TextView(getContext());
			tv.setWidth(drawable.getIntrinsicWidth());
			builder.addView(tv, OZDialogBuilder.OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_RIGHT, 0);
		}
    	
    	return builder;
    }
    
    /**
     * Shows the RGB picker for the font color (isFontColor true) or the fill color. The three seek
     * bars edit m_fontRealColor or m_fillRealColor directly, and closing the picker returns to the
     * dialog it came from.
     */
    private void dialogColorPickerCreate(final boolean isFontColor) {
    	
    	View.OnClickListener backBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogColorPicker.dismiss();
			}
		};
		
		LinearLayout l = new LinearLayout(getContext());
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER_HORIZONTAL);
		l.setBackgroundColor(Color.WHITE);
		l.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
		
		String title;
		String titleMessage = OZAndroidResource.getResource("chart.format.change.fontColor.label");
		
		// Titles differ for the two targets; the font title is the same text used for the font
		// color section of the font dialog.
		title = isFontColor ? titleMessage : OZAndroidResource.getResource("color.text.message");
    	// builder 생성
		OZScrollableDialogBuilder builder = createBuilder(
    			getMenuButton("resource/default_btn_prev_icon_d@2x.png", ICON_ID_MEMO_BACKCONFIRM, false),
    			title, 
    			null, 
    			backBtnListener, 
    			null);
    	
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OZStorage.getPaddingInt(220), LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		tv_Color = new TextView(getContext());
		tv_Color.setText("ABCDEF");
		tv_Color.setTextSize(30);
		tv_Color.setGravity(Gravity.CENTER);
		
		int valR, valG, valB;
		// 기존에 설정된 폰트 색상으로 보여주기
		if(isFontColor) {
			// The three seek bars start from the stored channels; for example, m_fontRealColor
			// 0x00112233 gives R=0x11, G=0x22, B=0x33.
			tv_Color.setTextColor(0xff000000 | m_fontRealColor);
			valR = (m_fontRealColor & 0x00ff0000) >> 16;
			valG = (m_fontRealColor & 0x0000ff00) >> 8;
			valB = (m_fontRealColor & 0x000000ff);
		} else {
			// For fill, the sample text is hidden and only its background shows the color, so a
			// dark fill cannot be confused with dark text.
			tv_Color.setTextColor(Color.TRANSPARENT);
			tv_Color.setBackgroundColor(0xff000000 | m_fillRealColor); // Fill 적용 컬러
			valR = (m_fillRealColor & 0x00ff0000) >> 16;
			valG = (m_fillRealColor & 0x0000ff00) >> 8;
			valB = (m_fillRealColor & 0x000000ff);
		}
		
		l.addView(tv_Color, lp);
		
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new FrameLayout.LayoutParams(5, OZStorage.padding_20));
		l.addView(tv);
		
		l.addView(getSeekbarLayout(valR, "R", SEEKBAR_RED, isFontColor));
		l.addView(getSeekbarLayout(valG, "G", SEEKBAR_GREEN, isFontColor));
		l.addView(getSeekbarLayout(valB, "B", SEEKBAR_BLUE, isFontColor));
		
		builder.addView(l, 12100);
		
		mDialogColorPicker = builder.create();
		// Unless force-closed, closing the picker marks the custom-color button as selected and
		// rebuilds the font or fill dialog. The rebuilt dialog reads the color the seek bars left
		// in the m_ fields.
		mDialogColorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				if(!checkForceClose()) {
					
					// 색상 선택 후 이전 다이얼로그로 복귀
					if(isFontColor) {
						m_fontColor = ICON_ID_MEMO_COLORPICKER_FONTCOLOR;
						dialogFontCreate();
					} else {
						m_fillColor = ICON_ID_MEMO_COLORPICKER_FILLCOLOR;
						dialogFillCreate();
					}
				}
				
			}
		});
		mDialogColorPicker.show();
    }
    
    /**
     * Single dispatcher for every menu and picker button. Sub-dialogs first save and close the
     * label dialog, and the picker entries first close the dialog that launched them.
     */
    final void dialogCreate(int id) {
    	
    	switch(id) {
    	case ICON_ID_MEMO_LABEL:
    		dialogLabelCreate();
    		break;
		case ICON_ID_MEMO_PARAGRAPH:
			// Requires the label dialog to have been built, which always holds here because these
			// four buttons exist only inside it.
			dialogCreate_labelDismiss();
			dialogParagraphCreate();
			break;
		case ICON_ID_MEMO_FONT:
			dialogCreate_labelDismiss();
			dialogFontCreate();
			break;
		case ICON_ID_MEMO_FILL:
			dialogCreate_labelDismiss();
			dialogFillCreate();
			break;
		case ICON_ID_MEMO_ETC:
			dialogCreate_labelDismiss();
			dialogEtcCreate();
			break;
		case ICON_ID_MEMO_COLORPICKER_FILLCOLOR:
			// The fill dialog's dismiss listener only calls checkForceClose, so closing it here
			// has no side effect before the picker opens.
			mDialogFill.dismiss();

			dialogColorPickerCreate(false);
			break;
		case ICON_ID_MEMO_COLORPICKER_FONTCOLOR:
			mDialogFont.dismiss();
			dialogColorPickerCreate(true);
			break;
    	}
    }
    
    /**
     * Pushes the label text to the native controller before dismissing the dialog. The label
     * dialog's own dismiss listener then also copies the text into m_caption unless a force close
     * is pending.
     */
    final void dialogCreate_labelDismiss() {
    	
    	EditText editText = m_labelEditText;
    	String sText = editText.getText().toString();
    	getNativeController().memoSetLabelText(sText);
    	
    	Dialog labelDialog = mDialogLabel;
    	labelDialog.dismiss();
    }
    
    /**
     * Builds the "etc." dialog of four titled check-box sections: border, clipping, word wrap with
     * its two sub-options, and printing. Each box writes its m_ field as soon as it is toggled.
     */
    private void dialogEtcCreate() {
		
		View.OnClickListener backBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogEtc.dismiss();
			}
		};
		
		OZScrollableDialogBuilder builder = createBuilder(
    			getMenuButton("resource/default_btn_prev_icon_d@2x.png", ICON_ID_MEMO_BACKCONFIRM, false),
    			OZAndroidResource.getResource("chart.format.change.etc"), 
    			null, 
    			backBtnListener, 
    			null);
			    	
		// 선
		builder.addView(getTextView(OZAndroidResource.getResource("chart.format.change.line")), 12100);
		// 선 체크
		builder.addView(getCheckLayout(CHECKBORDER), 12100);
		
		// 클리핑 안함
		builder.addView(getTextView(OZAndroidResource.getResource(OZAndroidResource.getResource("IDC_CHARTWIZ_CHECK_FORMAT_ETC_CLIPPING"))), 12100);
		// 클리핑 안함 체크
		builder.addView(getCheckLayout(CHECKCLIPING), 12100);
		
		// 워드 랩
		builder.addView(getTextView(OZAndroidResource.getResource("IDC_CHARTWIZ_CHECK_FORMAT_ETC_WORDWRAP")), 12100);
		// 워드 랩 체크
		builder.addView(getCheckLayout(CHECKLINE), 12100);
		
		// 인쇄 안함
		builder.addView(getTextView(OZAndroidResource.getResource("print.label")), 12100);
		// 인쇄 안함 체크
		builder.addView(getCheckLayout(CHECKPRINT), 12100);
		
		// This dialog has no follow-up action; its dismiss listener exists only to consume a
		// pending force close.
		mDialogEtc = builder.create();
		mDialogEtc.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				checkForceClose();
			}
		});
		mDialogEtc.show();
    }
    
    /**
     * Builds the fill dialog: a fill check box, the 17-color palette with a custom-color button,
     * and a transparency seek bar. The header back button only dismisses the dialog.
     */
    final void dialogFillCreate() {
    	
		View.OnClickListener backBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogFill.dismiss();
			}
		};
		
		OZScrollableDialogBuilder builder = createBuilder(
    			getMenuButton("resource/default_btn_prev_icon_d@2x.png", ICON_ID_MEMO_BACKCONFIRM, false),
    			OZAndroidResource.getResource("chart.format.change.fill"), 
    			null, 
    			backBtnListener, 
    			null);
		   	
		// 채움색 체크
		builder.addView(getTextView(OZAndroidResource.getResource("chart.format.change.fill")), 12100);
		
		LinearLayout.LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		
		// The fill check box mirrors m_transparent.
		builder.addView(getCheckLayout(CHECKFILL), 12100);
		builder.addView(getTextView(OZAndroidResource.getResource("color.text.message")), 12100);
		// 색상 1
		LinearLayout fillLayout = new LinearLayout(getContext());
    	fillLayout.setOrientation(LinearLayout.VERTICAL);
    	fillLayout.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
    	
    	// 각 버튼들 추가
    	int fillColorId = ICON_ID_MEMO_COLORPICKER_FILLCOLOR;
    	// fillColorId makes the grid compare each button against m_fillColor and makes its picker
    	// button open the fill picker.
    	OZScrollableDialogBuilder fillBuilder = setColorBtnsLayout(builder, mLinearLayoutParams, fillLayout, fillColorId);
		
		fillBuilder.addView(getTextView(OZAndroidResource.getResource("chart.format.change.trans.label")), 12100);
			
		LinearLayout alphaLayout = new LinearLayout(getContext());
		alphaLayout.setPadding(0, OZStorage.padding_20, OZStorage.padding_20, OZStorage.padding_20);
		alphaLayout.setGravity(Gravity.CENTER);
		alphaLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout alphaTextLayout = new LinearLayout(getContext());
		alphaTextLayout.setPadding(0, 0, OZStorage.padding_5, 0);
		tv_transparent = new TextView(getContext());
		tv_transparent.setLayoutParams(new FrameLayout.LayoutParams(OZStorage.getPaddingInt(120), FrameLayout.LayoutParams.MATCH_PARENT));
		tv_transparent.setGravity(Gravity.RIGHT);
		tv_transparent.setPadding(0, OZStorage.padding_10, OZStorage.padding_10, OZStorage.padding_10);
		// 0.39215687 is 100/255, so alpha 255 shows 0% and alpha 0 shows 100%.
		tv_transparent.setText((int) (100.0F - m_alpha * 0.39215687F) + "%");
		tv_transparent.setTextColor(Color.BLACK);
		tv_transparent.setTextSize(25);
		alphaTextLayout.addView(tv_transparent);
		alphaLayout.addView(alphaTextLayout);
		
		LinearLayout alphaSeekbarLayout = new LinearLayout(getContext());
		alphaSeekbarLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
		alphaSeekbarLayout.setPadding(OZStorage.padding_5, 0, OZStorage.padding_10, 0);
		alphaSeekbarLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The seek bar field is replaced by the newly built bar, which starts at 255 - m_alpha.
		m_seekbarTransparent = getSeekBar(m_seekbarTransparent, SEEKBAR_TRASPARENT, m_alpha, false);
		alphaSeekbarLayout.addView(m_seekbarTransparent);
		alphaLayout.addView(alphaSeekbarLayout);
		
		alphaLayout.setBackgroundColor(0xffefefef);
		
		fillBuilder.addView(alphaLayout, 12100);
		
		mDialogFill = fillBuilder.create();
		mDialogFill.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				checkForceClose();
			}

		});
		mDialogFill.show();
    }
    
    /**
     * Builds the font dialog: style toggles in two rows, twelve fixed size buttons plus a picker
     * (or a number field below API 14), and the font color grid. Every control starts from the
     * current m_ fields.
     */
    final void dialogFontCreate() {
    	
		View.OnClickListener backBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogFont.dismiss();
			}
		};
		
		LinearLayout tempLayout = new LinearLayout(getContext());
    	tempLayout.setOrientation(LinearLayout.VERTICAL);
    	tempLayout.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);

		OZScrollableDialogBuilder builder = createBuilder(
    			getMenuButton("resource/default_btn_prev_icon_d@2x.png", ICON_ID_MEMO_BACKCONFIRM, false),
    			OZAndroidResource.getResource("chart.format.change.font"), 
    			null, 
    			backBtnListener, 
    			null);
		
    	/*
    	 *  글꼴
    	 */
    	builder.addView(getTextView(OZAndroidResource.getResource("chart.format.change.fontStyle.label")), 12100);
    	
		// 폰트 버튼 변수
		LinearLayout.LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		
		int paddingValue = OZStorage.padding_5;
		
		LinearLayout btnLayoutFontStyle = new LinearLayout(getContext());
		// Bold, italic and underline are built with the "font style" flag, so getSubMenuButton
		// gives them a listener that toggles each one alone.
		addMenuLayout(btnLayoutFontStyle, getSubMenuButton(BG_DEF_MEMO_BOLD, ICON_ID_MEMO_BOLD), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutFontStyle, getSubMenuButton(BG_DEF_MEMO_ITALIC, ICON_ID_MEMO_ITALIC), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutFontStyle, getSubMenuButton(BG_DEF_MEMO_UNDERLINE, ICON_ID_MEMO_UNDERLINE), mLinearLayoutParams, Gravity.CENTER);
		// Buttons with no path and ID 0 are transparent placeholders without an ID. They come last
		// in each row, and setBtnDrawable stops at the first button without an ID.
		addMenuLayout(btnLayoutFontStyle, getSubMenuButton("", 0), mLinearLayoutParams, Gravity.CENTER);
		tempLayout.addView(btnLayoutFontStyle);
		
	    tempLayout.addView(new TextView(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, paddingValue));
		
		LinearLayout btnLayoutFontStyleBottom = new LinearLayout(getContext());
		addMenuLayout(btnLayoutFontStyleBottom, getSubMenuButton(BG_DEF_MEMO_STRIKEOUT1, ICON_ID_MEMO_STRIKEOUT1), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutFontStyleBottom, getSubMenuButton(BG_DEF_MEMO_STRIKEOUT2, ICON_ID_MEMO_STRIKEOUT2), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutFontStyleBottom, getSubMenuButton("", 0), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutFontStyleBottom, getSubMenuButton("", 0), mLinearLayoutParams, Gravity.CENTER);
		tempLayout.addView(btnLayoutFontStyleBottom);
		
		LinearLayout tempLayout1 = new LinearLayout(getContext());
		tempLayout1.addView(tempLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tempLayout1.setGravity(Gravity.CENTER);
		tempLayout1.setBackgroundColor(0xffefefef);
		
		builder.addView(tempLayout1, 12100);
		
		/*
		 *  글꼴 크기
		 */
		builder.addView(getTextView(OZAndroidResource.getResource("chart.format.change.fontSize.label")), 12100);

		LinearLayout scrollSizeLayout = new LinearLayout(getContext());
		scrollSizeLayout.setOrientation(LinearLayout.VERTICAL);
		scrollSizeLayout.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
		
		// < 버튼 레이아웃 > ---------------------------------------------------------
		LinearLayout btnLayoutSizeScroll = new LinearLayout(getContext());
		// Size buttons have no icon, so getSubMenuButton sizes them with getBtnLayout(1), which
		// also sets buttonWidth to two thirds of the bold icon width before the picker row below
		// reads it.
		addMenuLayout(btnLayoutSizeScroll, getSubMenuButton("", ICON_ID_MEMO_SIZE8), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutSizeScroll, getSubMenuButton("", ICON_ID_MEMO_SIZE9), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutSizeScroll, getSubMenuButton("", ICON_ID_MEMO_SIZE10), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutSizeScroll, getSubMenuButton("", ICON_ID_MEMO_SIZE11), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutSizeScroll, getSubMenuButton("", ICON_ID_MEMO_SIZE12), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutSizeScroll, getSubMenuButton("", ICON_ID_MEMO_SIZE14), mLinearLayoutParams, Gravity.CENTER);
    	scrollSizeLayout.addView(btnLayoutSizeScroll);
		
		scrollSizeLayout.addView(new TextView(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, paddingValue));
		
		// < 버튼 레이아웃 > ---------------------------------------------------------
		LinearLayout btnLayoutSizeScroll1 = new LinearLayout(getContext());
		addMenuLayout(btnLayoutSizeScroll1, getSubMenuButton("", ICON_ID_MEMO_SIZE16), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutSizeScroll1, getSubMenuButton("", ICON_ID_MEMO_SIZE20), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutSizeScroll1, getSubMenuButton("", ICON_ID_MEMO_SIZE24), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutSizeScroll1, getSubMenuButton("", ICON_ID_MEMO_SIZE32), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutSizeScroll1, getSubMenuButton("", ICON_ID_MEMO_SIZE44), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutSizeScroll1, getSubMenuButton("", ICON_ID_MEMO_SIZE60), mLinearLayoutParams, Gravity.CENTER);
		scrollSizeLayout.addView(btnLayoutSizeScroll1);
		
		scrollSizeLayout.addView(new TextView(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, paddingValue));
		
		// Scrolling the picker and tapping its current item both go through selectFontSizeButton,
		// which stores the size and moves the highlight among the size buttons.
		HorizontalPicker.OnItemSelectedListener onItemSelectedListener = new HorizontalPicker.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index) {
				selectFontSizeButton(index);
			}
		};
		
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectFontSizeButton(_horizontalPicker.getCurrentValue());
			}
		};
		
        // The picker range is 120 by default and grows to the current size when that is larger;
        // for example, m_fontSize 150 gives a range of 150.
        int maxOfNumbers = 120;
        
        if(m_fontSize > maxOfNumbers) {
        	maxOfNumbers = m_fontSize;
        }
		
		// 슬라이드 버튼은 API Level 14 이상에서만 사용
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    	   
    	   // The picker is created with its range and then set to the current size.
    	   _horizontalPicker = new HorizontalPicker(getContext(), maxOfNumbers);
    	   _horizontalPicker.setOnItemClickedListener(onClickListener);
           _horizontalPicker.setOnItemSelectedListener(onItemSelectedListener);
		   _horizontalPicker.setBackgroundColor(Color.WHITE);
		   _horizontalPicker.setValue(m_fontSize);

		   // Each arrow button is drawn as a gray layer, a white layer inset 1 px and the arrow
		   // icon inset 1 px, which leaves a 1 px gray border.
		   Drawable[] layers = new Drawable[3];
			
			OZButton btnNext = new OZButton(getContext());

			ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
			layers[0] = colorDrawable;
			
			layers[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1);
			try {
				layers[2] = new InsetDrawable(OZStorage.getDrawable(getContext().getResources().getAssets().open(
							     OZStorage.getImagePath("resource/default_btn_next_icon@2x.png"))), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			btnNext.setBackgroundDrawable(layerDrawable);
			
			OZButton btnPrev = new OZButton(getContext());

			colorDrawable = new ColorDrawable(Color.GRAY);
			layers[0] = colorDrawable;
			
			layers[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1);
			try {
				layers[2] = new InsetDrawable(OZStorage.getDrawable(getContext().getResources().getAssets().open(
							     OZStorage.getImagePath("resource/default_btn_prev_icon@2x.png"))), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			layerDrawable = new LayerDrawable(layers);
			btnPrev.setBackgroundDrawable(layerDrawable);

			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The arrows step the picker by one; the new value reaches m_fontSize only
					// through the picker's own callbacks.
					_horizontalPicker.setValue(_horizontalPicker.getCurrentValue() + 1);
				}
			});
			
			btnPrev.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_horizontalPicker.setValue(_horizontalPicker.getCurrentValue() - 1);
				}
			});
			 
			// The row is prev (1 × buttonWidth), picker (4 ×) and next (1 ×), and it is added with
			// a width of 6 × buttonWidth; for example, a 64 px button width gives 384 px.
			LinearLayout layoutRuller = new LinearLayout(getContext());
			layoutRuller.setBackgroundColor(Color.GRAY);
	        layoutRuller.setOrientation(LinearLayout.HORIZONTAL);
	        
			LinearLayout layout0 = new LinearLayout(getContext());
			layout0.setGravity(Gravity.LEFT);
			layout0.addView(btnPrev, new LinearLayout.LayoutParams(buttonWidth, buttonWidth));

			LinearLayout layout2 = new LinearLayout(getContext());
			layout2.setGravity(Gravity.RIGHT);
			layout2.addView(btnNext, new LinearLayout.LayoutParams(buttonWidth, buttonWidth));

			LinearLayout layout1 = new LinearLayout(getContext());
			layout1.setBackgroundColor(Color.GRAY);
			layout1.setPadding(1, 1, 1, 1);
			layout1.setGravity(Gravity.CENTER);
			layout1.addView(_horizontalPicker, new LinearLayout.LayoutParams(
					(buttonWidth * 4), buttonWidth));
	        
			layoutRuller.addView(layout0, new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			layoutRuller.addView(layout1, new LinearLayout.LayoutParams(buttonWidth * 4, LinearLayout.LayoutParams.MATCH_PARENT));
			layoutRuller.addView(layout2, new LinearLayout.LayoutParams(buttonWidth, buttonWidth));
	        
			scrollSizeLayout.addView(layoutRuller, new LinearLayout.LayoutParams(buttonWidth * 6, LinearLayout.LayoutParams.MATCH_PARENT));
			
       } else {
			// Below API 14 the current size is shown in a number EditText, whose text changes pass
			// through textWatcherInput into m_fontSize.
			LinearLayout layoutSize = new LinearLayout(getContext());
	       
	       	LinearLayout layout0 = new LinearLayout(getContext());
	       	layout0.setBackgroundColor(Color.BLACK);
	       	layout0.setPadding(1, 1, 1, 1);
	       		     
	       	m_et = new EditText(getContext());
	       	m_et.setFocusableInTouchMode(false);
	       	m_et.setFocusable(false);
	       	m_et.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
	       	// The field starts with the current size as decimal text.
	       	m_et.setText(Integer.toString(m_fontSize));
	       	m_et.setGravity(Gravity.RIGHT);
	       	m_et.setTextColor(Color.BLACK);
	       	m_et.setInputType(InputType.TYPE_CLASS_NUMBER);
	       	m_et.setBackgroundColor(Color.WHITE);
	       	m_et.addTextChangedListener(textWatcherInput);
	       	m_et.setLayoutParams(new FrameLayout.LayoutParams(buttonWidth * 2, buttonWidth));
	       	m_et.setPadding(0, 0, 0, OZStorage.padding_5);
	       	
	       	m_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        return false;
			    }
			});
	       	
	       	m_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
				}
			});
	       	
	       	layout0.addView(m_et, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

	       	layoutSize.addView(layout0, new LinearLayout.LayoutParams(OZStorage.getPaddingInt(80), OZStorage.getPaddingInt(40)));
	       	layoutSize.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	       	
	       	scrollSizeLayout.addView(layoutSize);
       }
		
		LinearLayout l = new LinearLayout(getContext());
		l.addView(scrollSizeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		l.setGravity(Gravity.CENTER);
		l.setBackgroundColor(0xffefefef);
		
		builder.addView(l, 12100);
		
		/*
		 * 글자 색상
		 */
		builder.addView(getTextView(OZAndroidResource.getResource("chart.format.change.fontColor.label")), 12100);

		// 색상 1
		LinearLayout colorLayout = new LinearLayout(getContext());
    	colorLayout.setOrientation(LinearLayout.VERTICAL);
    	colorLayout.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
    	
    	// 각 버튼들 추가
    	int colorId = ICON_ID_MEMO_COLORPICKER_FONTCOLOR;
    	// colorId makes the grid compare against m_fontColor and makes its picker button open the
    	// font picker.
    	OZScrollableDialogBuilder mBuilder = setColorBtnsLayout(builder, mLinearLayoutParams, colorLayout, colorId);
		
		mDialogFont = mBuilder.create();
		mDialogFont.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				checkForceClose();
			}
		});
		mDialogFont.show();
    }
    
    /**
     * Builds the top-level label dialog: the memo text box colored with the current font and fill
     * colors, and, when m_isChangeable, a row of four menu buttons opening the other dialogs. Both
     * header buttons only dismiss, so the caption is saved through the dismiss listener.
     */
    final void dialogLabelCreate() {
    	
    	// 취소 버튼
		View.OnClickListener cancelBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogLabel.dismiss();
			}
		};
		
		// 확인 버튼
		View.OnClickListener okBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogLabel.dismiss();
			}
		};
		
		LinearLayout l = new LinearLayout(getContext());
		l.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);
		
		// The title resource ID depends on whether the native controller reports a memo-type
		// object.
		int id = getNativeController().memoIsMemoType() ? 62039 : 61059;
		String title = OZAndroidResource.getResource(id);
		
    	// builder 생성
		OZScrollableDialogBuilder builder = createBuilder(
    			// left
    			getMenuButton("resource/default_btn_init_icon@2x.png", ICON_ID_MEMO_CANCEL, false),
    			// Title
    			title, 
    			// right
    			getMenuButton("resource/default_btn_confirm_icon@2x.png", ICON_ID_MEMO_COMPLETE, false),
    			cancelBtnListener, 
    			okBtnListener);
    	
    	// EditText 생성
		m_labelEditText = new EditText(getContext());
		// EditText 가로 크기 설정
		m_labelEditText.setWidth(400);
		// EditText 세로 크기 설정
		m_labelEditText.setHeight(200);
		m_labelEditText.setGravity(Gravity.TOP);
		m_labelEditText.setText(m_caption);
		// Both colors are stored without alpha, so 0xff000000 is ORed in to draw them opaque.
		m_labelEditText.setTextColor(0xff000000 | m_fontRealColor);
		m_labelEditText.setBackgroundColor(0xff000000 | m_fillRealColor);
		builder.addView(m_labelEditText, 12100);
		
		// 수정 가능한 상태일 경우 
		if(m_isChangeable) {
			
			// isInvisible true makes getMenuButton draw these icons at two thirds size with a
			// color filter instead of the common button sizing.
			LinearLayout.LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			
	    	LinearLayout llButtonLayout	= l;
	    	
			addMenuLayout(llButtonLayout, getMenuButton(BG_DEF_MEMO_PARAGRAPH, ICON_ID_MEMO_PARAGRAPH, true),
					mLinearLayoutParams, Gravity.CENTER);
			addMenuLayout(llButtonLayout, getMenuButton(BG_DEF_MEMO_FONT, ICON_ID_MEMO_FONT, true),
					mLinearLayoutParams, Gravity.CENTER);
			addMenuLayout(llButtonLayout, getMenuButton(BG_DEF_MEMO_FILL, ICON_ID_MEMO_FILL, true),
					mLinearLayoutParams, Gravity.CENTER);
			addMenuLayout(llButtonLayout, getMenuButton(BG_DEF_MEMO_ETC, ICON_ID_MEMO_ETC, true),
					mLinearLayoutParams, Gravity.CENTER);
			// top 부분에 추가
			llButtonLayout.setBackgroundColor(0xffdbeef4);
			builder.addView(llButtonLayout, 12100);
		}
		
		// Unless force-closed, every dismissal, by either header button or by
		// dialogCreate_labelDismiss, copies the edited text into m_caption so it is shown again
		// when the dialog is rebuilt.
		mDialogLabel = builder.create();
		mDialogLabel.setOnDismissListener(new DialogInterface.OnDismissListener() {

			// 다이얼로그 닫기 함수
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				if(!checkForceClose()) {
					
					m_caption = m_labelEditText.getText().toString();
				}
			}
		});
		
		mDialogLabel.show();
		// Read-only memos get a disabled text box; otherwise the box takes focus and the soft
		// keyboard is requested.
		if(!m_isEditable) {
    		
			m_labelEditText.setClickable(false);
			m_labelEditText.setFocusableInTouchMode(false);
			m_labelEditText.setEnabled(false);
		} else {
			// View에게 기본 포커스 설정
			m_labelEditText.requestFocus();
    		// The keyboard request runs 100 ms after show() has been called, through the overlay's
    		// own postDelayed.
    		postDelayed(new Runnable() {
				
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(m_labelEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 100);
		}
    }
    
    /**
     * Builds the paragraph dialog with a row of five horizontal and a row of five vertical
     * alignment buttons. The buttons that match m_hAlign and m_vAlign start selected.
     */
    private void dialogParagraphCreate() {
    	
		View.OnClickListener backBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogParagraph.dismiss();
			}
		};

    	LinearLayout tempLayout = new LinearLayout(getContext());
    	tempLayout.setOrientation(LinearLayout.VERTICAL);
    	tempLayout.setPadding(0, OZStorage.padding_10, 0, OZStorage.padding_10);

		OZScrollableDialogBuilder builder = createBuilder(
				// left
				getMenuButton("resource/default_btn_prev_icon_d@2x.png", ICON_ID_MEMO_BACKCONFIRM, false),
				// Title
				OZAndroidResource.getResource("chart.format.change.para"),
				// right
				null,
				backBtnListener,
				null);
    	
		builder.addView(getTextView(OZAndroidResource.getResource("para.attr.dlg.label1")), 12100);
		
		int paddingValue = OZStorage.padding_5;
		
		// 버튼 변수
		LinearLayout.LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		
		LinearLayout btnLayoutHorizontalTop = new LinearLayout(getContext());
		// The two rows are siblings at indexes 0 and 2 of tempLayout, with a spacer between them.
		// Each row is its own group in setBtnDrawable, so horizontal and vertical choices stay
		// independent.
		addMenuLayout(btnLayoutHorizontalTop, getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_LEFT, ICON_ID_MEMO_HORIZONTAL_LEFT), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutHorizontalTop, getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_CENTER, ICON_ID_MEMO_HORIZONTAL_CENTER), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutHorizontalTop, getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_RIGHT, ICON_ID_MEMO_HORIZONTAL_RIGHT), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutHorizontalTop, getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_DIST, ICON_ID_MEMO_HORIZONTAL_DIST), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutHorizontalTop, getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_JUSTIFY, ICON_ID_MEMO_HORIZONTAL_JUSTIFY), mLinearLayoutParams, Gravity.CENTER);
    	tempLayout.addView(btnLayoutHorizontalTop);
    	
	    tempLayout.addView(new TextView(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, paddingValue));
		
		LinearLayout btnLayoutHorizontalCenter = new LinearLayout(getContext());
		addMenuLayout(btnLayoutHorizontalCenter, getSubMenuButton(BG_DEF_MEMO_VERTICAL_TOP, ICON_ID_MEMO_VERTICAL_TOP), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutHorizontalCenter, getSubMenuButton(BG_DEF_MEMO_VERTICAL_CENTER, ICON_ID_MEMO_VERTICAL_CENTER), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutHorizontalCenter, getSubMenuButton(BG_DEF_MEMO_VERTICAL_BOTTOM, ICON_ID_MEMO_VERTICAL_BOTTOM), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutHorizontalCenter, getSubMenuButton(BG_DEF_MEMO_VERTICAL_DIST, ICON_ID_MEMO_VERTICAL_DIST), mLinearLayoutParams, Gravity.CENTER);
		addMenuLayout(btnLayoutHorizontalCenter, getSubMenuButton(BG_DEF_MEMO_VERTICAL_JUSTIFY, ICON_ID_MEMO_VERTICAL_JUSTIFY), mLinearLayoutParams, Gravity.CENTER);
    	tempLayout.addView(btnLayoutHorizontalCenter);
		
		LinearLayout tempLayout1 = new LinearLayout(getContext());
		tempLayout1.addView(tempLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tempLayout1.setGravity(Gravity.CENTER);
		tempLayout1.setBackgroundColor(0xffefefef);
		
		builder.addView(tempLayout1, 12100);
		
		mDialogParagraph = builder.create();
		mDialogParagraph.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				checkForceClose();
			}
		});
		mDialogParagraph.show();
    }
    
    /**
     * Returns weighted layout params sized from the bold icon: two thirds for types 1 and 2 (size
     * and color buttons) and full size otherwise; for example, a 96×96 icon gives 64×64 for type
     * 1. As a side effect it sets the buttonWidth field.
     */
    private LinearLayout.LayoutParams getBtnLayout(int type) {
    	
    	Drawable drawable = null;
    	try {
    		AssetManager am = getContext().getResources().getAssets();
	    	InputStream is = am.open(OZStorage.getImagePath(getPath(ICON_ID_MEMO_BOLD)));
			drawable = OZStorage.getDrawable(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	// buttonWidth is reset on every call, so it always reflects the last layout built.
    	buttonWidth = 0;
    	int valButtonHeight = 0;
    	
    	switch(type) {
    	case 1:
    	case 2:
    		buttonWidth = drawable.getIntrinsicWidth() * 2 / 3;
    		valButtonHeight = drawable.getIntrinsicHeight() * 2 / 3;
    		break;
    	default:
    		buttonWidth = drawable.getIntrinsicWidth();
    		valButtonHeight = drawable.getIntrinsicHeight();
    		break;
    	}
		return new LinearLayout.LayoutParams(buttonWidth, valButtonHeight, 1);
    }
    
    /**
     * Builds one titled check-box row with a 1 px black frame, bound to the m_ field named by
     * type. type must be one of the CHECK* constants. For CHECKLINE two dependent rows are added
     * below, for the word-wrap sub-options stored as bits of m_wordWrapType.
     */
    private LinearLayout getCheckLayout(final int type) {
    	
    	LinearLayout parentLayout = new LinearLayout(getContext());
    	
    	// The word-wrap block stacks its three rows vertically.
    	if(type == CHECKLINE) {
    		parentLayout.setOrientation(LinearLayout.VERTICAL);
    	}
    	
		parentLayout.setPadding(OZStorage.padding_20, OZStorage.padding_20, OZStorage.padding_20, OZStorage.padding_20);
		parentLayout.setBackgroundColor(0xffefefef);
    	parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		parentLayout.setGravity(Gravity.CENTER);
		
		LinearLayout l = new LinearLayout(getContext());
		l.setPadding(OZStorage.padding_20, 0, OZStorage.padding_20, 0);
		l.setBackgroundColor(Color.WHITE);
		l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout layoutLeft = new LinearLayout(getContext());
		layoutLeft.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OZStorage.getPaddingInt(60), 0.2f));
		layoutLeft.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView tv = new TextView(getContext());
		tv.setBackgroundColor(Color.WHITE);
		tv.setTextSize(22);
		tv.setTextColor(Color.BLACK);
		layoutLeft.addView(tv);
		
		l.addView(layoutLeft);
		
		LinearLayout layoutRight = new LinearLayout(getContext());
		layoutRight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OZStorage.getPaddingInt(60), 0.8f));
		layoutRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), android.R.style.Theme_Light);
		CheckBox checkBox = null;
    	// Each case creates its CheckBox field and sets its initial state before the listener is
    	// attached, so loading the state does not fire the listener.
    	switch(type) {
    	case CHECKBORDER:
    		m_checkBorder = new CheckBox(contextThemeWrapper);
    		checkBox = m_checkBorder;
    		checkBox.setChecked(m_isShowBorder);
    		tv.setText(OZAndroidResource.getResource("IDC_BORDER_EMPTY"));
    		break;
    	case CHECKCLIPING:
    		m_checkCliping = new CheckBox(contextThemeWrapper);
    		checkBox = m_checkCliping;
    		checkBox.setChecked(m_isCliping);
    		tv.setText(OZAndroidResource.getResource("IDC_CHARTWIZ_CHECK_FORMAT_ETC_CLIPPING"));
    		break;
    	case CHECKLINE:
    		m_checkLine = new CheckBox(contextThemeWrapper);
    		checkBox = m_checkLine;
    		checkBox.setChecked(m_wordWrap);
    		tv.setText(OZAndroidResource.getResource("IDC_CHARTWIZ_CHECK_FORMAT_ETC_WORDWRAP"));
    		break;
    	case CHECKPRINT:
    		m_checkPrint = new CheckBox(contextThemeWrapper);
    		checkBox = m_checkPrint;
    		checkBox.setChecked(m_isPrintable);
    		tv.setText(OZAndroidResource.getResource("context.menu.not.print.label"));
    		break;
    	case CHECKFILL:
    		m_checkFill = new CheckBox(contextThemeWrapper);
    		checkBox = m_checkFill;
    		checkBox.setChecked(m_transparent);
    		tv.setText(OZAndroidResource.getResource("IDC_CHARTWIZARD_FORMAT_FILL_FILLCOLOR_CHK"));
    		break;
    	default:
    		checkBox = null;
    		break;
    	}
		checkBox.setTextColor(Color.BLACK);
		// The listener writes straight into the m_ fields, so closing the dialog needs no extra
		// save step.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				switch(type) {
				case CHECKBORDER:
					m_isShowBorder = isChecked;
					break;
				case CHECKCLIPING:
					m_isCliping = isChecked;
					break;
				case CHECKLINE:
					// Turning word wrap off disables both sub-options but leaves their bits in
					// m_wordWrapType untouched.
					m_wordWrap = isChecked;
					
					// "개행" 체크 상태에 따라 하위 옵션 활성화
					m_checkIgnoreBlank.setEnabled(m_wordWrap);
					// m_checkPreventWordCut exists by now because it is created further down in
					// this same getCheckLayout(CHECKLINE) call.
					m_checkPreventWordCut.setEnabled(m_wordWrap);
					break;
				case CHECKPRINT:
				    m_isPrintable = isChecked;
				    break;
				case CHECKFILL:
					m_transparent = isChecked;
					break;
				}
			}
		});
		layoutRight.addView(checkBox);
		
		l.addView(layoutRight);

		// The black outer layout with 1 px padding draws the frame around the white row.
		LinearLayout ll = new LinearLayout(getContext());
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setBackgroundColor(Color.BLACK);
		ll.addView(l);
    	ll.setPadding(1, 1, 1, 1);
    	
		parentLayout.addView(ll);
		
		// Only the word-wrap block gets the two sub-option rows.
		if(type == CHECKLINE) {
			
			int padding = OZStorage.padding_5;
			
			TextView tv1 = new TextView(getContext());
		    tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding));
		    parentLayout.addView(tv1);
		    
	        LinearLayout l1 = new LinearLayout(getContext());
			l1.setPadding(OZStorage.padding_20, 0, OZStorage.padding_20, 0);
			l1.setBackgroundColor(Color.WHITE);
			l1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			LinearLayout llLeftChild = new LinearLayout(getContext());
			llLeftChild.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OZStorage.getPaddingInt(60), 0.2f));
			llLeftChild.setGravity(Gravity.CENTER_VERTICAL);

			TextView tv2 = new TextView(getContext());
			tv2.setBackgroundColor(Color.WHITE);
			tv2.setTextColor(Color.BLACK);
			tv2.setTextSize(22);
			llLeftChild.addView(tv2);
			l1.addView(llLeftChild);
			
			LinearLayout llRightChild = new LinearLayout(getContext());
			llRightChild.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OZStorage.getPaddingInt(60), 0.8f));
			llRightChild.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			m_checkIgnoreBlank = new CheckBox(contextThemeWrapper);
			// m_checkIgnoreBlank is assigned first because isIgnoreSpace identifies the box by
			// comparing it with that field.
			m_checkIgnoreBlank.setChecked(isIgnoreSpace(m_wordWrapType, m_checkIgnoreBlank));
			
			tv2.setText(OZAndroidResource.getResource(OZAndroidResource.getResource(7)));
			
			m_checkIgnoreBlank.setTextColor(Color.BLACK);
			m_checkIgnoreBlank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Bit 2 is set or cleared without touching the other bits; for example, 4
					// becomes 6 when checked, and 6 becomes 4 when unchecked.
					if(isChecked) {
						
						m_wordWrapType = m_wordWrapType | 2;
					} else {
						
						m_wordWrapType = m_wordWrapType & ~2;
					}
				}
			});

			 /*
			  * "개행"의 체크박스와 상태 연동
			  */
			m_checkIgnoreBlank.setEnabled(m_checkLine.isChecked());
			
			// The sub-option starts enabled only when word wrap is checked, which matches what the
			// word-wrap listener does later.
			llRightChild.addView(m_checkIgnoreBlank);
			
			l1.addView(llRightChild);

			LinearLayout ll1 = new LinearLayout(getContext());
			ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			ll1.setBackgroundColor(Color.BLACK);
			ll1.addView(l1);
	    	ll1.setPadding(1, 1, 1, 0);

	    	parentLayout.addView(ll1);
	    	
	    	/*
			  * 새 줄/자르기
			  */
	    	LinearLayout l3 = new LinearLayout(getContext());
	    	l3.setPadding(OZStorage.padding_20, 0, OZStorage.padding_20, 0);
	    	l3.setBackgroundColor(Color.WHITE);
	    	l3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			LinearLayout llLeftChild1 = new LinearLayout(getContext());
			llLeftChild1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OZStorage.getPaddingInt(60), 0.2f));
			llLeftChild1.setGravity(Gravity.CENTER_VERTICAL);

			TextView tv3 = new TextView(getContext());
			tv3.setBackgroundColor(Color.WHITE);
			tv3.setTextColor(Color.BLACK);
			tv3.setTextSize(22);
			llLeftChild1.addView(tv3);
			l3.addView(llLeftChild1);
			
			LinearLayout llRightChild1 = new LinearLayout(getContext());
			llRightChild1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OZStorage.getPaddingInt(60), 0.8f));
			llRightChild1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			m_checkPreventWordCut = new CheckBox(contextThemeWrapper);
			// Same identity check as above, this time against m_checkPreventWordCut.
			m_checkPreventWordCut.setChecked(isIgnoreSpace(m_wordWrapType, m_checkPreventWordCut));
			
			tv3.setText(OZAndroidResource.getResource("IDC_CHECK_NONASCIIWORD"));
			
			m_checkPreventWordCut.setTextColor(Color.BLACK);
			m_checkPreventWordCut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Bit 4 toggles in the same way as bit 2; for example, 2 becomes 6 when
					// checked.
					if(isChecked) {
						
						m_wordWrapType = m_wordWrapType | 4;
					} else {
						
						m_wordWrapType = m_wordWrapType & ~4;
					}
				}
			});

			/*
			  * "개행"의 체크박스와 상태 연동
			  */
			m_checkPreventWordCut.setEnabled(m_checkLine.isChecked());
			
			llRightChild1.addView(m_checkPreventWordCut);
			
			l3.addView(llRightChild1);

			LinearLayout ll3 = new LinearLayout(getContext());
			ll3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    	ll3.setBackgroundColor(Color.BLACK);
			ll3.addView(l3);
			ll3.setPadding(1, 1, 1,1);

	    	parentLayout.addView(ll3);
		}
    	
    	return parentLayout;
    }
    
    /**
     * Joins three channel values into a six-digit lowercase hex string, padding single digits with
     * a leading zero; for example, (5, 171, 255) gives "05abff". Callers mask each channel to
     * 0..255 first, so each part is always two digits.
     */
    final String getConvert10to16(int r, int g, int b) {
    	
    	String valTemp = "";
    	String valRed = Integer.toString(r, 16);
    	if(valRed.length() == 1) {
    		valRed = "0" + Integer.toString(r, 16);
    	}
    	
    	String valGreen = Integer.toString(g, 16);
    	if(valGreen.length() == 1) {
    		valGreen = "0" + Integer.toString(g, 16);
    	}
    	
    	String valBlue = Integer.toString(b, 16);
    	if(valBlue.length() == 1) {
    		valBlue = "0" + Integer.toString(b, 16);
    	}
		
		valTemp += valRed; // 빨강
		valTemp += valGreen; // 초록
		valTemp += valBlue; // 파랑
		
		return valTemp;
    }
    
    /**
     * Returns a new right-aligned number field showing value. The reference passed in is replaced,
     * and callers store the returned field.
     */
    private EditText getEditText(EditText editText, int value) {
    	
    	editText = new EditText(getContext());
    	editText.setFocusableInTouchMode(false);
    	editText.setGravity(Gravity.RIGHT);
    	editText.setText(Integer.toString(value));
    	editText.setLayoutParams(new FrameLayout.LayoutParams(OZStorage.getPaddingInt(70), OZStorage.getPaddingInt(40)));
    	editText.setTextColor(0xff808080);
    	editText.setBackgroundColor(Color.WHITE);
    	
    	return editText;
    }
    
    
    /**
     * Creates a header or menu button from an asset path (passed as id) and makes a click open
     * dialogCreate(key). isInvisible false applies the common sizing; true shrinks the icon to two
     * thirds and tints it.
     */
    private OZButton getMenuButton(String id, final int key, boolean isInvisible) {
		
		OZButton ozButtonFromResouce = getOZButtonFromResouce(new String[] {"OZInputComponentConfirmButton.Resource"}, id, null, true);
		if(!isInvisible) {
			
			setOZButtonCommonInit(ozButtonFromResouce);
		} else {
			
			// The intrinsic size of the background image sets the button size; for example, 90×90
			// becomes 60×60.
			float buttonHeight = ozButtonFromResouce.getBackground().getIntrinsicHeight();
			float buttonWidth = ozButtonFromResouce.getBackground().getIntrinsicWidth();
			
    		ozButtonFromResouce.setLayoutParams(new LinearLayout.LayoutParams((int)buttonWidth * 2 / 3, (int)buttonHeight * 2 / 3));
    		ozButtonFromResouce.getBackground().setColorFilter(new PorterDuffColorFilter(-12949861, PorterDuff.Mode.SRC_ATOP));
        }
		
		ozButtonFromResouce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialogCreate(key);
			}
		});
		
		return ozButtonFromResouce;
	}
    
    /**
     * Creates the button when none is given, then optionally sets its text and its background
     * image. Image loading failures are logged and leave the button without that image.
     */
    private OZButton getOZButtonFromResouce(OZButton ozButton, String[] idcButtonResources, String	path, 
	        String	resourceName, boolean 	isIcon) {
		
		if(ozButton == null) {
			ozButton = new OZButton(getContext());
		}
		ozButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Text is set only for buttons that do not use a resource border image.
		if(	resourceName	!= null && 
				// border 이미지가 아닐 경우에만 텍스트를 붙이도록 한다.
				!ozButton.isResource()) {
			
			ozButton.setText(OZAndroidResource.getResource(resourceName));
		}
		// An image loaded from a path marks the button as not resource-backed.
		if(path != null) {
			
			try {
				changeDrawable(ozButton, path, isIcon);
				ozButton.setResource(false);
			} catch(Exception valE) {

				valE.printStackTrace();
				Log.e(toString(), "Failed get image : " + path);
			}
		}
		
		return ozButton;
	}
	
	/**
	 * Convenience form that always creates a new button.
	 */
	private OZButton getOZButtonFromResouce(String[] idcButtonResources, String	path, String	resourceName, boolean	isIcon) {
		
		return getOZButtonFromResouce(null, idcButtonResources, path, resourceName, isIcon);
	}

    /**
     * Maps a paragraph or font-style button ID to its icon asset and returns "" for any other ID.
     * setBtnDrawable and getBtnLayout use it to reload icons.
     */
    private String getPath(int id) {
    	
    	String path = "";
    	
    	switch(id) {
    	case ICON_ID_MEMO_HORIZONTAL_LEFT:
    		path = BG_DEF_MEMO_HORIZONTAL_LEFT;
    		break;
    	case ICON_ID_MEMO_HORIZONTAL_CENTER: 
    		path = BG_DEF_MEMO_HORIZONTAL_CENTER;
    		break;
    	case ICON_ID_MEMO_HORIZONTAL_RIGHT: 
    		path = BG_DEF_MEMO_HORIZONTAL_RIGHT;
    		break;
    	case ICON_ID_MEMO_HORIZONTAL_DIST: 
    		path = BG_DEF_MEMO_HORIZONTAL_DIST;
    		break;
    	case ICON_ID_MEMO_HORIZONTAL_JUSTIFY: 
    		path = BG_DEF_MEMO_HORIZONTAL_JUSTIFY;
    		break;
    	case ICON_ID_MEMO_VERTICAL_TOP: 
    		path = BG_DEF_MEMO_VERTICAL_TOP;
    		break;
    	case ICON_ID_MEMO_VERTICAL_CENTER: 
    		path = BG_DEF_MEMO_VERTICAL_CENTER;
    		break;
    	case ICON_ID_MEMO_VERTICAL_BOTTOM: 
    		path = BG_DEF_MEMO_VERTICAL_BOTTOM;
    		break;
    	case ICON_ID_MEMO_VERTICAL_DIST: 
    		path = BG_DEF_MEMO_VERTICAL_DIST;
    		break;
    	case ICON_ID_MEMO_VERTICAL_JUSTIFY: 
    		path = BG_DEF_MEMO_VERTICAL_JUSTIFY;
    		break;

    	case ICON_ID_MEMO_BOLD: 
    		path = BG_DEF_MEMO_BOLD;
    		break;
    	case ICON_ID_MEMO_ITALIC: 
    		path = BG_DEF_MEMO_ITALIC;
    		break;
    	case ICON_ID_MEMO_UNDERLINE: 
    		path = BG_DEF_MEMO_UNDERLINE;
    		break;
    	case ICON_ID_MEMO_STRIKEOUT1: 
    		path = BG_DEF_MEMO_STRIKEOUT1;
    		break;
    	case ICON_ID_MEMO_STRIKEOUT2: 
    		path = BG_DEF_MEMO_STRIKEOUT2;
    		break;
    	}
    	
    	return path;
    }
    
    /**
     * Builds a 0..255 seek bar whose listener updates one channel of the font or fill color, or
     * the fill alpha. The starting progress is applied before the listener is attached, so
     * construction does not write to the m_edit* fields, which do not exist yet at that point.
     */
    private SeekBar getSeekBar(SeekBar seekBar, final int id, final int progress, final boolean isFontDialog) {

    	ShapeDrawable mBall = new ShapeDrawable(new OvalShape());
    	mBall.setIntrinsicHeight(OZStorage.getPaddingInt(35));
    	mBall.setIntrinsicWidth(OZStorage.getPaddingInt(35));
    	
    	seekBar = new SeekBar(getContext());
    	seekBar.setMax(255);
    	// Color channels show their value directly; transparency shows 255 - alpha, so 200 appears
    	// as 55.
    	if(id != SEEKBAR_TRASPARENT) {
    		
    		seekBar.setProgress(progress);
    	} else {
    		
    		seekBar.setProgress(255 - progress);
    	}

    	seekBar.setLayoutParams(new FrameLayout.LayoutParams(OZStorage.getPaddingInt(160), OZStorage.getPaddingInt(40)));
    	
    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Alpha is stored back inverted and the percentage label is refreshed; the color
				// fields are left untouched.
				if(id == SEEKBAR_TRASPARENT) {
					// 채움 투명도 변경 부분
					m_alpha = 255 - progress;
					tv_transparent.setText((int) (100.0F - m_alpha * 0.39215687F) + "%");
					return;
				}
				
				// Each change starts from the currently stored color, so the other two channels
				// are preserved.
				int color = isFontDialog ? m_fontRealColor : m_fillRealColor;
				
				switch(id) {
				case SEEKBAR_RED:
					// Only the red byte is replaced; for example, 0x00112233 with progress 170
					// (0xAA) becomes 0x00AA2233.
					color = (color & 0xff00ffff) | (progress << 16);
					m_editRed.setText(Integer.toString(progress));
					break;
				case SEEKBAR_GREEN:
					color = (color & 0xffff00ff) | (progress << 8);
					m_editGreen.setText(Integer.toString(progress));
					break;
				case SEEKBAR_BLUE:
					color = (color & 0xffffff00) | progress;
					m_editBlue.setText(Integer.toString(progress));
					break;
				}
				
				// The new color is also kept as hex text; for example, 0x00AA2233 gives "aa2233".
				String valTemp = getConvert10to16((color & 0x00ff0000) >> 16, (color & 0x0000ff00) >> 8, color & 0x000000ff);
				
				// The stored color and the preview change together, so the preview always shows
				// what will be kept.
				if(isFontDialog) {
					// 글자 색상 변경 부분
					m_fontRealColor = color;
					m_fontColorStringValue = valTemp;
					tv_Color.setTextColor(0xff000000 | color);
				} else {
					// 채움 색상 변경 부분
					m_fillRealColor = color;
					m_fillColorStringValue = valTemp;
					tv_Color.setBackgroundColor(0xff000000 | color);
				}
			}
		});
    	
    	return seekBar;
    }
    
    /**
     * Lays out one channel row: the letter, the seek bar and the value field. It stores the bar
     * and the field in the matching m_seekbar* and m_edit* fields that the listener updates.
     */
    private LinearLayout getSeekbarLayout(int progress, String value, int id, boolean isFontColor) {
    	
		LinearLayout l1 = new LinearLayout(getContext());
		l1.setGravity(Gravity.CENTER);
		l1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout l2 = new LinearLayout(getContext());
		TextView valR = new TextView(getContext());
		valR.setPadding(OZStorage.padding_10, OZStorage.padding_10, OZStorage.padding_10, OZStorage.padding_10);
		valR.setText(value);
		valR.setTextColor(Color.BLACK);
		valR.setTextSize(30);
		l2.addView(valR);
		l1.addView(l2);

		LinearLayout l3 = new LinearLayout(getContext());
		l3.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		l3.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout l4 = new LinearLayout(getContext());
		l4.setOrientation(LinearLayout.VERTICAL);
		
		// The seek bar is created before its value field; this is why getSeekBar must not fire its
		// listener during setup.
		if(id == SEEKBAR_RED) {
			
			m_seekbarRed = getSeekBar(m_seekbarRed, id, progress, isFontColor);
			l4.addView(m_seekbarRed);
		} else if(id == SEEKBAR_GREEN) {
			
			m_seekbarGreen = getSeekBar(m_seekbarGreen, id, progress, isFontColor);
			l4.addView(m_seekbarGreen);
		} else if(id == SEEKBAR_BLUE) {
			
			m_seekbarBlue = getSeekBar(m_seekbarBlue, id, progress, isFontColor);
			l4.addView(m_seekbarBlue);
		}
		
		l3.addView(l4);
		l1.addView(l3);

		LinearLayout l5 = new LinearLayout(getContext());
		l5.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		l5.setGravity(Gravity.CENTER_VERTICAL);
		
		// 값 텍스트
		if(id == SEEKBAR_RED) {
			
			m_editRed = getEditText(m_editRed, progress);
			l5.addView(m_editRed);
		} else if(id == SEEKBAR_GREEN) {
			
			m_editGreen = getEditText(m_editGreen, progress);
			l5.addView(m_editGreen);
		} else if(id == SEEKBAR_BLUE) {
			
			m_editBlue = getEditText(m_editBlue, progress);
			l5.addView(m_editBlue);
		}
		
		l1.addView(l5);
		
		return l1;
    }
    
    /**
     * isFontStyleButton becomes changeDrawable's isCancel, so only bold, italic and underline
     * toggle without resetting their neighbours.
     */
    private View.OnClickListener getSubMenuBtnListener(final boolean isFontStyleButton) {
    	
    	return new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			
    			changeDrawable(v, isFontStyleButton);
    		}
    	};
    }
    
    /**
     * Creates one paragraph, style, size or placeholder button. A non-empty path gives an icon
     * sized like the bold icon; a non-zero ID without a path gives a white size button labelled
     * with its point size; otherwise the button is a transparent placeholder. Buttons matching the
     * current state are drawn selected and marked BTN_CHECKED.
     */
    private OZButton getSubMenuButton(String path, int id) {
    	
    	String[] idcButtonResources = {"OZInputComponentConfirmButton.Resource"};
    	boolean isFontStyleButton = true;
    	OZButton ozButtonFromResouce = getOZButtonFromResouce(idcButtonResources, "", null, true);
		
    	Drawable d = null;
    	
		try {
			
			// Every icon button gets the bold icon's size, so the rows line up even when other
			// icons differ in size.
			if(!path.equals("")) {
				/*
				 * 버튼 경로URL, AssetManager
				 */
				AssetManager am = getContext().getResources().getAssets();
				d = OZStorage.getDrawable(am.open(OZStorage.getImagePath(path)));
				// 버튼 크기는 굵게 아이콘 크기 기준
				Drawable boldDrawable = OZStorage.getDrawable(am.open(OZStorage.getImagePath(BG_DEF_MEMO_BOLD)));
				ozButtonFromResouce.setLayoutParams(new LinearLayout.LayoutParams(
						boldDrawable.getIntrinsicWidth(), boldDrawable.getIntrinsicHeight(), 1));
			} else if(id != 0) {
				
				// Size buttons draw their label on a plain white fill instead of an image.
				d = new ColorDrawable(Color.WHITE);
				ozButtonFromResouce.setGravity(Gravity.CENTER);
				
				String sizeValue = null;
				
				switch(id) {
				case ICON_ID_MEMO_SIZE8:
					sizeValue = "8";
					break;
				case ICON_ID_MEMO_SIZE9:
					sizeValue = "9";
					break;
				case ICON_ID_MEMO_SIZE10:
					sizeValue = "10";
					break;
				case ICON_ID_MEMO_SIZE11:
					sizeValue = "11";
					break;
				case ICON_ID_MEMO_SIZE12:
					sizeValue = "12";
					break;
				case ICON_ID_MEMO_SIZE14:
					sizeValue = "14";
					break;
				case ICON_ID_MEMO_SIZE16:
					sizeValue = "16";
					break;
				case ICON_ID_MEMO_SIZE20:
					sizeValue = "20";
					break;
				case ICON_ID_MEMO_SIZE24:
					sizeValue = "24";
					break;
				case ICON_ID_MEMO_SIZE32:
					sizeValue = "32";
					break;
				case ICON_ID_MEMO_SIZE44:
					sizeValue = "44";
					break;
				case ICON_ID_MEMO_SIZE60:
					sizeValue = "60";
					break;
				}
				
				if(sizeValue != null) {
					ozButtonFromResouce.setText(sizeValue);
				}
				ozButtonFromResouce.setTextColor(Color.BLACK);
				
				// Size buttons are recorded so that selectFontSizeButton can restyle them later.
				_btnSizeArray.add(ozButtonFromResouce);
			} else {
				
				// A placeholder is transparent and gets no ID.
				d = new ColorDrawable(Color.TRANSPARENT);
			}
		} catch (IOException e) {

			e.printStackTrace();
		}
    	
    	// Only buttons with an ID get a border, a selection state and a click listener.
    	if(id != 0) {
    		Drawable[] layers = new Drawable[3];
    		ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
    		layers[0] = colorDrawable;
    		
    		// A button is unselected only when it matches none of alignment, font style, font
    		// style extension or size; for example, with m_fontSize 24 the "24" button falls
    		// through to the selected branch.
    		if(id != m_hAlign && id != m_vAlign 
    				&& !checkFontStyle(id, m_fontStyle)
    				&& !checkFontStyleEx(id, m_fontStyleEx) && !ozButtonFromResouce.getText().equals(Integer.toString(m_fontSize))) {
    			
    			layers[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1);
    			layers[2] = new InsetDrawable(d, 1);
    			ozButtonFromResouce.setBackgroundDrawable(new LayerDrawable(layers));
    		} else {
    			// A selected alignment button turns m_hAlign or m_vAlign into its code 0..4 here.
    			// After that, later buttons no longer match by ID.
    			setMemoParagraph(id);
    			
    			if(id >= ICON_ID_MEMO_SIZE8 && id <= ICON_ID_MEMO_SIZE60) {
    				
    				ozButtonFromResouce.setTextColor(Color.WHITE);
    				d = new ColorDrawable(0xff0562ed);
    			}
    			d.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
    			layers[1] = new InsetDrawable(new ColorDrawable(0xff0562ed), 1);
    			layers[2] = new InsetDrawable(d, 1);
    			// The selected look is a gray base with the highlight color inset 1 px, plus the
    			// state BTN_CHECKED that setBtnDrawable toggles later.
    			ozButtonFromResouce.setBackgroundDrawable(new LayerDrawable(layers), true);
    			ozButtonFromResouce.setAction(BTN_CHECKED);
    		}
    		
    		ozButtonFromResouce.setId(id);
    		
    		if(path.equals("")) {
    			
    			// Size buttons, which have no image, take two thirds of the bold icon size through
    			// getBtnLayout(1).
    			ozButtonFromResouce.setLayoutParams(getBtnLayout(1));
    		}
    		
    		// Only bold, italic and underline get the toggle-alone listener; for example,
    		// strike-out 1 gets isCancel false, so clicking it clears strike-out 2.
    		ozButtonFromResouce.setOnClickListener(getSubMenuBtnListener(
    				(id == ICON_ID_MEMO_BOLD || id == ICON_ID_MEMO_ITALIC 
    				|| id == ICON_ID_MEMO_UNDERLINE) ? isFontStyleButton : false));
    		
    		return ozButtonFromResouce;
    	}
    	
    	// 빈 자리 버튼
    	if(path.equals("")) {
    		
    		// A placeholder takes the full bold-icon size so empty slots keep the grid aligned.
    		ozButtonFromResouce.setLayoutParams(getBtnLayout(3));
    		ozButtonFromResouce.setBackgroundDrawable(d);
    	}
		 
    	return ozButtonFromResouce;
    }
    
    /**
     * Handles a palette tap. It redraws the tapped button's row, then stores the ID and the color
     * for the font if the font dialog is showing, and for the fill otherwise; for example, ID 1270
     * calls setMemo*Color(9).
     */
    private View.OnClickListener getSubMenuColorBtnListener() {
    	
    	return new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			
    			int id = v.getId();
    			// Only the row containing the tapped button is redrawn.
    			setColorBtnDrawable(v, (ViewGroup) v.getParent().getParent());
    			
    			// The target is chosen by which dialog is showing, not by which grid built the
    			// button.
    			if(mDialogFont != null && mDialogFont.isShowing()) {
    				m_fontColor = id;
    				setMemoFontColor(id - ICON_ID_MEMO_COLOR1_1);
    			} else {
    				m_fillColor = id;
    				setMemoFillColor(id - ICON_ID_MEMO_COLOR1_1);
    			}
    		}
    	};
    }
    
    /**
     * Creates one color-grid button. colorIndex 0..16 fills it with m_colors[colorIndex], and 17
     * loads the picker icon from path. layerId names the target (font or fill) whose stored ID
     * decides the selection ring.
     */
    private OZButton getSubMenuColorButton(String path, int id, int colorIndex, int layerId) {
    	
    	String[] idcButtonResources = {"OZInputComponentConfirmButton.Resource"};
    	Drawable d = null;
    	OZButton ozButtonFromResouce = getOZButtonFromResouce(idcButtonResources, "", null, true);
		
    	ozButtonFromResouce.setGravity(Gravity.CENTER);
    	try {
    		// 17 is one past the last palette index and marks the picker button.
    		if(colorIndex == 17) {
    			
    			AssetManager am = getContext().getResources().getAssets();
             	InputStream is = am.open(OZStorage.getImagePath(path));
             	d = OZStorage.getDrawable(is);
    		} else {
    			
    			d = new ColorDrawable(m_colors[colorIndex]);
    		}
		} catch (IOException e) {

			e.printStackTrace();
		}
    	
    	LayerDrawable layerDrawable;
    	if(colorIndex != 17) {
    		
    		// A palette button is selected when its ID equals m_fontColor for the font grid, or
    		// m_fillColor for the fill grid.
    		Drawable[] layers;
    		// 현재 선택된 색상 버튼인지 구분
    		boolean val_isSelected = layerId == ICON_ID_MEMO_COLORPICKER_FONTCOLOR ? id == m_fontColor : id == m_fillColor;

    		// While the selected button is drawn, the matching hex string is refreshed from the
    		// stored real color.
    		if(val_isSelected) {
        		
        		if(id == m_fontColor) {
        			m_fontColorStringValue = getConvert10to16((m_fontRealColor & 0x00ff0000) >> 16, (m_fontRealColor & 0x0000ff00) >> 8,
        					m_fontRealColor & 0x000000ff);
        		} else {
        			m_fillColorStringValue = getConvert10to16((m_fillRealColor & 0x00ff0000) >> 16, (m_fillRealColor & 0x0000ff00) >> 8,
        					m_fillRealColor & 0x000000ff);
        		}
        		
            	// The selected ring is gray, white and gray, each inset 2 px, around the color
            	// swatch.
            	layers = new Drawable[] {new ColorDrawable(Color.GRAY), new InsetDrawable(new ColorDrawable(Color.WHITE), 2),
            			new InsetDrawable(new ColorDrawable(Color.GRAY), 2), new InsetDrawable(d, 2)};
        	} else {
        		
        		// An unselected swatch gets a single 1 px gray border.
        		layers = new Drawable[] {new ColorDrawable(Color.GRAY), new InsetDrawable(d, 1)};
        	}
    		layerDrawable = new LayerDrawable(layers);
    	} else if(layerId == ICON_ID_MEMO_COLORPICKER_FONTCOLOR ? m_fontColor == ICON_ID_MEMO_COLORPICKER_FONTCOLOR
    			: m_fillColor == ICON_ID_MEMO_COLORPICKER_FILLCOLOR) {
    		
    		// The picker button is drawn selected when the target's color is custom, and the hex
    		// string is refreshed from the real color at that point.
    		if(m_fontColor == ICON_ID_MEMO_COLORPICKER_FONTCOLOR) {
    			m_fontColorStringValue = getConvert10to16((m_fontRealColor & 0x00ff0000) >> 16, (m_fontRealColor & 0x0000ff00) >> 8,
    					m_fontRealColor & 0x000000ff);
    		} else {
    			m_fillColorStringValue = getConvert10to16((m_fillRealColor & 0x00ff0000) >> 16, (m_fillRealColor & 0x0000ff00) >> 8,
    					m_fillRealColor & 0x000000ff);
    		}
			
    		// The selected picker button gets an extra white 2 px ring compared with a selected
    		// swatch.
    		Drawable[] layers = {new ColorDrawable(Color.GRAY), new InsetDrawable(new ColorDrawable(Color.WHITE), 2),
    				new InsetDrawable(new ColorDrawable(Color.GRAY), 2), new InsetDrawable(new ColorDrawable(Color.WHITE), 2),
    				new InsetDrawable(d, 2)};
        	layerDrawable = new LayerDrawable(layers);
    	} else {
    		
    		Drawable[] layers = {new ColorDrawable(Color.GRAY), new InsetDrawable(new ColorDrawable(Color.WHITE), 1),
    				new InsetDrawable(d, 1)};
        	layerDrawable = new LayerDrawable(layers);
    	}
	  	
    	ozButtonFromResouce.setBackgroundDrawable(layerDrawable);
    	ozButtonFromResouce.setId(id);

    	// Color buttons use two thirds of the bold icon size, through getBtnLayout(2).
    	ozButtonFromResouce.setLayoutParams(getBtnLayout(2));
    	
    	ozButtonFromResouce.setOnClickListener(getSubMenuColorBtnListener());
		
		return ozButtonFromResouce;
    }
    
    /**
     * Builds a horizontally scrolling strip of alignment buttons through getSubMenuButton; the
     * buttons get the usual selection and click handling.
     */
    private HorizontalScrollView getSubMenuScrollView() {
    	
    	HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
    	scrollView.arrowScroll(View.FOCUS_RIGHT);
    	
    	LinearLayout l = new LinearLayout(getContext());
    	scrollView.addView(l);

    	l.addView(getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_RIGHT, ICON_ID_MEMO_HORIZONTAL_RIGHT));
    	l.addView(getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_RIGHT, ICON_ID_MEMO_HORIZONTAL_RIGHT));
    	l.addView(getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_DIST, ICON_ID_MEMO_HORIZONTAL_DIST));
    	l.addView(getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_JUSTIFY, ICON_ID_MEMO_HORIZONTAL_JUSTIFY));
    	l.addView(getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_RIGHT, ICON_ID_MEMO_HORIZONTAL_RIGHT));
    	l.addView(getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_RIGHT, ICON_ID_MEMO_HORIZONTAL_RIGHT));
    	l.addView(getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_DIST, ICON_ID_MEMO_HORIZONTAL_DIST));
    	l.addView(getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_JUSTIFY, ICON_ID_MEMO_HORIZONTAL_JUSTIFY));
    	
    	return scrollView;
    }
    
    /**
     * Section header: black text on a light gray bar.
     */
    private TextView getTextView(String caption) {
    	
    	TextView tv = new TextView(getContext());
    	tv.setBackgroundColor(0xffd9d9d9);
    	tv.setPadding(OZStorage.padding_10, OZStorage.padding_5, OZStorage.padding_10, OZStorage.padding_5);
    	tv.setText(caption);
    	tv.setTextColor(Color.BLACK);
    	
    	return tv;
    }
    
    /**
     * Decides the initial state of a word-wrap sub-check box from the whole m_wordWrapType value,
     * not from separate bits: 2 checks only the first box, 4 only the second, 6 both, and any
     * other value, such as 0 or 3, neither.
     */
    private boolean isIgnoreSpace(int value, View checkBox) {
    	
		switch(value) {
		case 2:
			return checkBox == m_checkIgnoreBlank;
		case 4:
			return checkBox == m_checkPreventWordCut;
		case 6:
			return true;
		default:
			return false;
		}
	}
    
    /**
     * Stores size in m_fontSize and repaints every recorded size button, highlighting the one
     * whose label equals size; a size with no button, such as 25, leaves every button
     * unhighlighted.
     */
    final void selectFontSizeButton(int size) {
    	
		m_fontSize = size;
		Drawable[] layers = new Drawable[2];
		
		ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
		layers[0] = colorDrawable;
		
		for(int i= 0; i < _btnSizeArray.size(); i++) {
			
			OZButton btn = (OZButton) _btnSizeArray.get(i);
			
			// Recovers the point size from the ID; for example, 2060 gives 60.
			if(btn.getId() - 2000 == size) {
				
				btn.setTextColor(Color.WHITE);
				layers[1] = new InsetDrawable(new ColorDrawable(0xff0562ed), 1);
			} else {
				
				btn.setTextColor(Color.BLACK);
				layers[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1);
			}
			
			LayerDrawable layerDrawableColor = new LayerDrawable(layers);
			btn.setBackgroundDrawable(layerDrawableColor);
		}
    }
    
    /**
     * Redraws one button group after a click. The clicked button is selected, or toggled in the
     * font-style range 1211..1222; when isCancel is false the other buttons are reset to
     * unselected. The loop stops at the first placeholder without an ID.
     */
    private void setBtnDrawable(View v, ViewGroup vg, boolean isCancel) {
    	
    	for(int i = 0; i < vg.getChildCount(); i++) {
    		
    		// Each row child is an addMenuLayout wrapper whose first child is the button.
    		OZButton b = (OZButton) ((ViewGroup)vg.getChildAt(i)).getChildAt(0);
    		
    		// id 없는 빈 버튼부터는 처리하지 않음
    		if(b.getId() == View.NO_ID) {
    			// Placeholders come after all real buttons in their row, so stopping here skips
    			// only the empty slots.
    			return;
    		}
    		
    		Drawable d = null;
    		Drawable[] layers = new Drawable[3];
    		ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
    		layers[0] = colorDrawable;
    		
    		// 클릭된 버튼과 btn ID가 같을 시 처리(이미지에 흰색 입혀주는 처리)
    		if(b.getId() == v.getId()) {
    			
    			// Icons are reloaded from assets instead of reused, because a selected icon has a
    			// white color filter on it.
    			try {
    				AssetManager am = getContext().getResources().getAssets();
    				
    				// Size buttons show selection as white text on the highlight color rather than
    				// as a tinted icon.
    				if(b.getId() >= ICON_ID_MEMO_SIZE8 && b.getId() <= ICON_ID_MEMO_SIZE60) {
    					
    					b.setTextColor(Color.WHITE);
    					d = new ColorDrawable(0xff0562ed);
    				} else {
    					
    					InputStream is = am.open(OZStorage.getImagePath(getPath(b.getId())));
    					d = OZStorage.getDrawable(is);
    				}
    				
    				// Buttons in the font-style ID range toggle: an unselected one becomes
    				// selected, and a selected one is reset.
    				if(b.getId() >= ICON_ID_MEMO_BOLD && b.getId() <= ICON_ID_MEMO_STRIKEOUT2) {
    					
			    		// BTN_UNCHECKED here means the click turns the button on.
			    		if(b.getAction() == BTN_UNCHECKED) {

			    			d.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
			    			layers[1] = new InsetDrawable(new ColorDrawable(0xff0562ed), 1);
	    					layers[2] = new InsetDrawable(d, 1);
	    					LayerDrawable layerDrawable = new LayerDrawable(layers);
	    					b.setBackgroundDrawable(layerDrawable, true);
	    					b.setAction(BTN_CHECKED);
    						
    						// The two strike-out styles exclude each other, so turning one on
    						// redraws the other, its sibling in the same row, as unselected; b is
    						// rebound to that sibling, and the setAction after this block clears
    						// it.
    						if(b.getId() == ICON_ID_MEMO_STRIKEOUT1) {
    							// 취소선2 버튼 해제
    							b = (OZButton) ((ViewGroup) ((ViewGroup) b.getParent().getParent())
    									.getChildAt(1)).getChildAt(0);
				    			InputStream is = am.open(OZStorage.getImagePath(BG_DEF_MEMO_STRIKEOUT2));
		    					Drawable otherDrawable = OZStorage.getDrawable(is);
    							layers[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1);
    	    					layers[2] = new InsetDrawable(otherDrawable, 1);
    							layerDrawable = new LayerDrawable(layers);
    							b.setBackgroundDrawable(layerDrawable);
    						} else if(b.getId() == ICON_ID_MEMO_STRIKEOUT2) {
    							// 취소선1 버튼 해제
    							b = (OZButton) ((ViewGroup) ((ViewGroup) b.getParent().getParent())
    									.getChildAt(0)).getChildAt(0);
				    			InputStream is = am.open(OZStorage.getImagePath(BG_DEF_MEMO_STRIKEOUT1));
		    					Drawable otherDrawable = OZStorage.getDrawable(is);
    							layers[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1);
    	    					layers[2] = new InsetDrawable(otherDrawable, 1);
    							layerDrawable = new LayerDrawable(layers);
    							b.setBackgroundDrawable(layerDrawable);
    						} else {
    							// Bold, italic and underline skip the setAction(BTN_UNCHECKED)
    							// below, which would otherwise undo the BTN_CHECKED just set.
    							continue;
    						}
				    	} else {
				    		
	    					// Turning a toggle off restores the plain white look; its state is
	    					// cleared right after.
	    					layers[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1);
	    					layers[2] = new InsetDrawable(d, 1);
	    					LayerDrawable layerDrawable = new LayerDrawable(layers);
	    					b.setBackgroundDrawable(layerDrawable);
				    	}
			    		
			    		// Reached with b bound either to the toggled-off button or to the cleared
			    		// strike-out sibling.
			    		b.setAction(BTN_UNCHECKED);
    				} else {
    					
						// Buttons outside the toggle range, such as alignment and size buttons,
						// always become selected when clicked, like radio buttons.
						d.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
		    			layers[1] = new InsetDrawable(new ColorDrawable(0xff0562ed), 1);
    					layers[2] = new InsetDrawable(d, 1);
    					LayerDrawable layerDrawable = new LayerDrawable(layers);
		    			b.setBackgroundDrawable(layerDrawable, true);
		    			b.setAction(BTN_CHECKED);
    				}
			    	
				} catch (IOException e) {

					e.printStackTrace();
				}
    		} else if(!isCancel) {
	    			
    	    	try {
    	    		
    	    		// The other buttons in the group return to their unselected look and state,
    	    		// white for size buttons and the plain icon otherwise.
    	    		if(b.getId() >= ICON_ID_MEMO_SIZE8 && b.getId() <= ICON_ID_MEMO_SIZE60) {
    	    			
						b.setTextColor(Color.BLACK);
						d = new ColorDrawable(Color.WHITE);
    		     	} else {
    		     		
    		     		AssetManager am = getContext().getResources().getAssets();
    		     		InputStream is = am.open(OZStorage.getImagePath(getPath(b.getId())));
    	    			d = OZStorage.getDrawable(is);
    		     	}
    	    	} catch (IOException e) {

    				e.printStackTrace();
    			}
    			layers[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1);
    			layers[2] = new InsetDrawable(d, 1);
    			LayerDrawable layerDrawable = new LayerDrawable(layers);
    			b.setBackgroundDrawable(layerDrawable);
    			b.setAction(BTN_UNCHECKED);
    		}
    	}
    }
    
    /**
     * Redraws one row of the color grid after a tap: the tapped swatch gets the selection ring,
     * the picker button gets its plain icon again, and every other swatch gets a 1 px border.
     * Palette colors come from m_colors[id - 1261].
     */
    final void setColorBtnDrawable(View v, ViewGroup vg) {
    	
    	for(int i = 0; i < vg.getChildCount(); i++) {
    		
    		OZButton b = (OZButton) ((ViewGroup)vg.getChildAt(i)).getChildAt(0);
    		
    		ColorDrawable colorDrawable = null;

    		// The picker button has no palette index, so no swatch is built for it.
    		if(b.getId() != ICON_ID_MEMO_COLORPICKER_FONTCOLOR && b.getId() != ICON_ID_MEMO_COLORPICKER_FILLCOLOR) {
    			
    			colorDrawable = new ColorDrawable(m_colors[b.getId() - ICON_ID_MEMO_COLOR1_1]);
    		}
    		
    		LayerDrawable layerDrawable;
    		
    		// 클릭된 버튼과 btn ID가 같을 시 처리
    		if(b.getId() == v.getId()) {
    			
    			Drawable[] layers = {new ColorDrawable(Color.GRAY), new InsetDrawable(new ColorDrawable(Color.WHITE), 2),
    					new InsetDrawable(new ColorDrawable(Color.GRAY), 2), new InsetDrawable(colorDrawable, 2)};
            	layerDrawable = new LayerDrawable(layers);
    		} else {
    			
    			// The picker icon is reloaded and the rest of the iteration is skipped, because
    			// this button takes no swatch background.
    			if(b.getId() == ICON_ID_MEMO_COLORPICKER_FONTCOLOR || b.getId() == ICON_ID_MEMO_COLORPICKER_FILLCOLOR) {
	    	    	try {
	    	    		AssetManager am = getContext().getResources().getAssets();
	             		InputStream is = am.open(OZStorage.getImagePath(BG_DEF_MEMO_COLORPICKER));
	             		Drawable pickerDrawable = OZStorage.getDrawable(is);
	    	    		Drawable[] layers = {new ColorDrawable(Color.GRAY),
	    	    				new InsetDrawable(new ColorDrawable(Color.WHITE), 1), new InsetDrawable(pickerDrawable, 1)};
	    	    		b.setBackgroundDrawable(new LayerDrawable(layers));
	    	    		continue;
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
    			}
    			
				Drawable[] layers = {new ColorDrawable(Color.GRAY), new InsetDrawable(colorDrawable, 1)};
	    		layerDrawable = new LayerDrawable(layers);
    		}
    		
	  	    b.setBackgroundDrawable(layerDrawable);
    	}
    }
    
    /**
     * Adds the three-row color grid to builder: palette indexes 0..5, 6..11 and 12..16, plus the
     * picker button. colorTargetId decides which stored color marks the selection and which picker
     * the last button opens.
     */
    private OZScrollableDialogBuilder setColorBtnsLayout(OZScrollableDialogBuilder builder, LinearLayout.LayoutParams lp, LinearLayout colorLayout, final int colorTargetId) {
    	
    	// 첫째줄
    	LinearLayout l = new LinearLayout(getContext());
    	addMenuLayout(l, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_1, 0, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_2, 1, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_3, 2, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_4, 3, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_5, 4, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_6, 5, colorTargetId), lp, Gravity.CENTER);
    	colorLayout.addView(l);
    	
    	colorLayout.addView(new TextView(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OZStorage.padding_5));
    	
    	// 둘째
    	LinearLayout l2= new LinearLayout(getContext());
    	addMenuLayout(l2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_1, 6, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_2, 7, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_3, 8, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_4, 9, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_5, 10, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_6, 11, colorTargetId), lp, Gravity.CENTER);
    	colorLayout.addView(l2);
    	
    	colorLayout.addView(new TextView(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OZStorage.padding_5));
    	
    	// 셋째
    	// View 객체의 경우 나누어서 사용하여야만 함.
    	OZButton btnfontColor = getSubMenuColorButton(BG_DEF_MEMO_COLORPICKER, ICON_ID_MEMO_COLORPICKER_FONTCOLOR, 17, colorTargetId);
    	// The picker button is built with the font-picker ID even in the fill grid; this listener
    	// replaces the one getSubMenuColorButton set, so a tap opens the picker for colorTargetId.
    	btnfontColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialogCreate(colorTargetId);
			}
		});
    	
    	LinearLayout l3= new LinearLayout(getContext());
    	addMenuLayout(l3, getSubMenuColorButton("", ICON_ID_MEMO_COLOR3_1, 12, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l3, getSubMenuColorButton("", ICON_ID_MEMO_COLOR3_2, 13, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l3, getSubMenuColorButton("", ICON_ID_MEMO_COLOR3_3, 14, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l3, getSubMenuColorButton("", ICON_ID_MEMO_COLOR3_4, 15, colorTargetId), lp, Gravity.CENTER);
    	addMenuLayout(l3, getSubMenuColorButton("", ICON_ID_MEMO_COLOR3_5, 16, colorTargetId), lp, Gravity.CENTER);
		addMenuLayout(l3, btnfontColor, lp, Gravity.CENTER);
    	colorLayout.addView(l3);
    	
    	LinearLayout temp = new LinearLayout(getContext());
    	temp.addView(colorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	temp.setGravity(Gravity.CENTER);
    	temp.setBackgroundColor(0xffefefef);
		
		builder.addView(temp, 12100);
		
    	return builder;
    }
    
    /**
     * Turns the ID-valued font fields into codes: style 0 plain, 1 bold, 2 italic, 3 both;
     * extension 0 none, 1 underline, 2 strike 1, 3 strike 2, 4 underline and strike 1, 5 underline
     * and strike 2. Values already in code form match no case and stay unchanged.
     */
    final void setFontSytles() {
    	
    	switch(m_fontStyle) {
    	case ICON_ID_MEMO_PLAIN:
    		m_fontStyle = 0;
    		break;
    	case ICON_ID_MEMO_BOLD:
    		m_fontStyle = 1;
    		break;
    	case ICON_ID_MEMO_ITALIC:
    		m_fontStyle = 2;
    		break;
    	case ICON_ID_MEMO_BOLD_ITALIC:
    		m_fontStyle = 3;
    		break;
    	}
    	
    	switch(m_fontStyleEx) {
    	case ICON_ID_MEMO_NONEOPTION:
    		m_fontStyleEx = 0;
    		break;
    	case ICON_ID_MEMO_UNDERLINE:
    		m_fontStyleEx = 1;
    		break;
    	case ICON_ID_MEMO_STRIKEOUT1:
    		m_fontStyleEx = 2;
    		break;
    	case ICON_ID_MEMO_STRIKEOUT2:
    		m_fontStyleEx = 3;
    		break;
    	case ICON_ID_MEMO_UNDERLINE_STRIKEOUT1:
    		m_fontStyleEx = 4;
    		break;
    	case ICON_ID_MEMO_UNDERLINE_STRIKEOUT2:
    		m_fontStyleEx = 5;
    		break;
    	}
    }
    
    /**
     * Sets the fill from palette entry id (0..16) of m_realColors by swapping its first and third
     * bytes; for example, raw 0x00112233 gives m_fillRealColor 0x00332211 and the hex string
     * "332211".
     */
    final void setMemoFillColor(int id) {
    	
		int r = (m_realColors[id] & 0x000000ff);
		int g = (m_realColors[id] & 0x0000ff00) >> 8;
		int b = (m_realColors[id] & 0x00ff0000) >> 16;
		
		// The result equals m_colors[id] without its alpha, so the preview and the palette swatch
		// show the same color.
		m_fillRealColor = ((m_realColors[id] & 0x000000ff) << 16) | (m_realColors[id] & 0x0000ff00)
				| ((m_realColors[id] & 0x00ff0000) >> 16);
		
		m_fillColorStringValue = getConvert10to16(r, g, b);
    }
    
    /**
     * Same swap as setMemoFillColor, applied to the font color fields.
     */
    final void setMemoFontColor(int id) {
    	
		int r = (m_realColors[id] & 0x000000ff);
		int g = (m_realColors[id] & 0x0000ff00) >> 8;
		int b = (m_realColors[id] & 0x00ff0000) >> 16;
		
		m_fontRealColor = ((m_realColors[id] & 0x000000ff) << 16) | (m_realColors[id] & 0x0000ff00)
				| ((m_realColors[id] & 0x00ff0000) >> 16);
		
		m_fontColorStringValue = getConvert10to16(r, g, b);
    }
    
    /**
     * Converts a size-button ID into points and stores it; for example, 2032 stores 32. Any other
     * value, including a plain point size, returns early and leaves m_fontSize unchanged.
     */
    final void setMemoFontSize(int size) {
    	
    	switch(size) {
		case ICON_ID_MEMO_SIZE8:
			size = 8;
			break;
		case ICON_ID_MEMO_SIZE9:
			size = 9;
			break;
		case ICON_ID_MEMO_SIZE10:
			size = 10;
			break;
		case ICON_ID_MEMO_SIZE11:
			size = 11;
			break;
		case ICON_ID_MEMO_SIZE12:
			size = 12;
			break;
		case ICON_ID_MEMO_SIZE14:
			size = 14;
			break;
		case ICON_ID_MEMO_SIZE16:
			size = 16;
			break;
		case ICON_ID_MEMO_SIZE20:
			size = 20;
			break;
		case ICON_ID_MEMO_SIZE24:
			size = 24;
			break;
		case ICON_ID_MEMO_SIZE32:
			size = 32;
			break;
		case ICON_ID_MEMO_SIZE44:
			size = 44;
			break;
		case ICON_ID_MEMO_SIZE60:
			size = 60;
			break;
		default:
			return;
		}
    	
    	m_fontSize = size;
    }
    
    /**
     * Computes m_fontStyle as a code from the bold and italic button states in v's row; for
     * example, both checked gives 3. It reads the states setBtnDrawable left on the buttons, so it
     * must run after that method.
     */
    final void setMemoFontStyle(View v) {
    	
    	/*
    	 * 폰트 퍼포먼스(FontStyle) 설정을 위한 멤버변수 초기화
    	 */
    	ViewGroup vg = (ViewGroup) v.getParent().getParent();

    	boolean isBold = false;
    	boolean isItalic = false;
    	
    	ViewGroup vg0 = (ViewGroup) vg.getChildAt(0);
    	OZButton b = (OZButton) vg0.getChildAt(0);
		if(b.getAction() == BTN_CHECKED) {

			isBold = true;
		}
		
		vg0 = (ViewGroup) vg.getChildAt(1);
        b = (OZButton) vg0.getChildAt(0);
		if(b.getAction() == BTN_CHECKED) {

			isItalic = true;
		}
		
		// Bold adds 1 and italic adds 2, the same code scale that setFont accepts.
		m_fontStyle = (isBold ? 1 : 0) + (isItalic ? 2 : 0);
    }
    
    /**
     * Derives the extension code 0..5 from underline, strike 1 and strike 2 using the code scale
     * of setFont. For the underline button, action gives its new state; for a strike-out button,
     * all three states are read from the buttons. Combinations outside the six codes leave
     * m_fontStyleEx unchanged.
     */
    final void setMemoFontStyleEx(View v, int id, int action) {
    	
    	if(id == ICON_ID_MEMO_UNDERLINE) { /* id == underline */
    		
    		// From the underline button, three levels up is the style block; child 2 is the
    		// strike-out row, because child 1 is a spacer.
    		ViewGroup vg = (ViewGroup) v.getParent().getParent().getParent();
    		ViewGroup vg1 = (ViewGroup) vg.getChildAt(2);

    		OZButton b1 = (OZButton) ((ViewGroup)vg1.getChildAt(0)).getChildAt(0);
    		OZButton b2 = (OZButton) ((ViewGroup)vg1.getChildAt(1)).getChildAt(0);
	    	if(action == BTN_CHECKED) {/* action == checked */
	    		
	    		if(b1.getAction() == BTN_UNCHECKED && b2.getAction() == BTN_UNCHECKED) {
	    			
	    			m_fontStyleEx = 1;
	    		} else if(b1.getAction() == BTN_CHECKED && b2.getAction() == BTN_UNCHECKED) {
	    			
	    			m_fontStyleEx = 4;
	    		} else if(b1.getAction() == BTN_UNCHECKED && b2.getAction() == BTN_CHECKED) {
	    			
	    			m_fontStyleEx = 5;
	    		}
	    	} else { /* action == unchecked */
	    		
	    		if(b1.getAction() == BTN_UNCHECKED && b2.getAction() == BTN_UNCHECKED) {
	    			
	    			m_fontStyleEx = 0;
	    		} else if(b1.getAction() == BTN_CHECKED && b2.getAction() == BTN_UNCHECKED) {
	    			
	    			m_fontStyleEx = 2;
	    		} else if(b1.getAction() == BTN_UNCHECKED && b2.getAction() == BTN_CHECKED) {
	    			
	    			m_fontStyleEx = 3;
	    		}
	    	}
	    	
    	} else {/* id == middle lines */

    		// From a strike-out button, the same block gives underline as child 2 of row 0, and
    		// the two strike-outs as children 0 and 1 of row 2.
    		ViewGroup vg = (ViewGroup) v.getParent().getParent().getParent();
    		
    		OZButton b = (OZButton) ((ViewGroup) ((ViewGroup) vg.getChildAt(0)).getChildAt(2)).getChildAt(0);
    		OZButton b1 = (OZButton) ((ViewGroup) ((ViewGroup) vg.getChildAt(2)).getChildAt(0)).getChildAt(0);
    		OZButton b2 = (OZButton) ((ViewGroup) ((ViewGroup) vg.getChildAt(2)).getChildAt(1)).getChildAt(0);
    		
	    	if(b.getAction() == BTN_UNCHECKED && b1.getAction() == BTN_UNCHECKED && b2.getAction() == BTN_UNCHECKED) {
	    		
	    		m_fontStyleEx = 0;
	    	}
	    	
	    	if(b.getAction() == BTN_CHECKED && b1.getAction() == BTN_UNCHECKED && b2.getAction() == BTN_UNCHECKED) {
	    		
	    		m_fontStyleEx = 1;
	    	}
	    	
	    	if(b.getAction() == BTN_CHECKED && b1.getAction() == BTN_CHECKED && b2.getAction() == BTN_UNCHECKED) {
	    		
	    		m_fontStyleEx = 4;
	    	}
	    	
	    	if(b.getAction() == BTN_CHECKED && b1.getAction() == BTN_UNCHECKED && b2.getAction() == BTN_CHECKED) {
	    		
	    		m_fontStyleEx = 5;
	    	}
	    	
	    	if(b.getAction() == BTN_UNCHECKED && b1.getAction() == BTN_CHECKED && b2.getAction() == BTN_UNCHECKED) {
	    		
	    		m_fontStyleEx = 2;
	    	}
	    	
	    	if(b.getAction() == BTN_UNCHECKED && b1.getAction() == BTN_UNCHECKED && b2.getAction() == BTN_CHECKED) {
	    		
	    		m_fontStyleEx = 3;
	    	}
    	}
    }
    
    /**
     * Inverse of setParagraphAlign: it turns a paragraph button ID into its code 0..4 and ignores
     * any other ID, so getSubMenuButton can call it for size and style buttons too.
     */
    final void setMemoParagraph(int id) {
    	
    	switch(id) {
    	case ICON_ID_MEMO_HORIZONTAL_CENTER:
    		m_hAlign = 0;
    		break;
    	case ICON_ID_MEMO_HORIZONTAL_LEFT:
    		m_hAlign = 1;
    		break;
    	case ICON_ID_MEMO_HORIZONTAL_RIGHT:
    		m_hAlign = 2;
    		break;
    	case ICON_ID_MEMO_HORIZONTAL_DIST:
    		m_hAlign = 3;
    		break;
    	case ICON_ID_MEMO_HORIZONTAL_JUSTIFY:
    		m_hAlign = 4;
    		break;
    	case ICON_ID_MEMO_VERTICAL_CENTER:
    		m_vAlign = 0;
    		break;
    	case ICON_ID_MEMO_VERTICAL_TOP:
    		m_vAlign = 1;
    		break;
    	case ICON_ID_MEMO_VERTICAL_BOTTOM:
    		m_vAlign = 2;
    		break;
    	case ICON_ID_MEMO_VERTICAL_DIST:
    		m_vAlign = 3;
    		break;
    	case ICON_ID_MEMO_VERTICAL_JUSTIFY:
    		m_vAlign = 4;
    		break;
    	}
    }
    
    /**
     * Null is ignored. Resource-backed buttons take their background's intrinsic size, and others
     * lose their padding and are sized by setOZButtonLayout.
     */
    private void setOZButtonCommonInit(OZButton ozButton) {
		
		if(ozButton != null) {
			
			if(!ozButton.isResource()) {
				
				ozButton.setPadding(0, 0, 0, 0);
				setOZButtonLayout(ozButton);
			} else {
				
				ozButton.setLayoutParams(new LinearLayout.LayoutParams(
						ozButton.getBackground().getIntrinsicWidth(),
        				ozButton.getBackground().getIntrinsicHeight()));
			}
		}
	}
    
    /**
     * Sizes the button to its background, scaling by the display density only when that density is
     * 1.5 or less; for example, 40×40 at 1.5 becomes 60×60, and at 2.0 it stays 40×40.
     */
    private void setOZButtonLayout(OZButton ozButton) {
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ozButton.setAllCaps(false);
		}
		
		float buttonHeight = ozButton.getBackground().getIntrinsicHeight();
		float buttonWidth = ozButton.getBackground().getIntrinsicWidth();
		
		// Also turns off all-caps from API 21 up, so captions keep their case.
		if(OZStorage.getDensityDPI() <= 1.5F) {
			
			buttonHeight *= OZStorage.getDensityDPI();
			buttonWidth *= OZStorage.getDensityDPI();
		}
		
		ozButton.setLayoutParams(new LinearLayout.LayoutParams((int)buttonWidth, (int)buttonHeight));
	}
    
    /**
     * Both add-memo actions are forwarded to the comment manager's base view with false.
     */
    public void addCameraMemo() {
    	
    	getOZParent().getCommentManager().getBaseView().onCameraButton(false);
    }

    public void addGalleryMemo() {
    	
    	getOZParent().getCommentManager().getBaseView().onGalleryButton(false);
    }
    
    /**
     * Confirms a delete: the positive button calls memoOnDelete, and the negative one closes the
     * alert without further action.
     */
    public void callAlertDlg() {
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    	builder.setMessage(OZAndroidResource.getResource("memo.delete.confirm.message"));
    	builder.setPositiveButton(OZAndroidResource.getResource(60019),
    		new DialogInterface.OnClickListener()
		    {
		        public void onClick(
		            DialogInterface dialog, int whichButton)
		        {
		    		getNativeController().memoOnDelete();
		        }
		    }
    	);
    	
    	builder.setNegativeButton(OZAndroidResource.getResource(60020),
    		new DialogInterface.OnClickListener()
		    {
		        public void onClick(
		            DialogInterface dialog, int whichButton)
		        {
		        }
		    }
    	);
    	
    	// Keeping the shown alert in m_dialog lets isShowingDialog and closeShowingDialog see it.
    	m_dialog = builder.show();
    }
	
    /**
     * Loads an asset as the button background. When isIcon is true, the image is tinted with the
     * default text color of a plain TextView; if the asset cannot be opened, the background stays
     * as it was.
     */
    protected void changeDrawable(OZButton ozButton, String	path, boolean   isIcon) {

        try {
        	
        	AssetManager am = getContext().getResources().getAssets();
        	InputStream is = am.open(OZStorage.getImagePath(path));
			Drawable d = OZStorage.getDrawable(is);
			
			if(isIcon) {
				
				// A throwaway TextView supplies the theme's default text color.
				int valColor = new TextView(getContext()).getTextColors().getDefaultColor();
				d.setColorFilter(new PorterDuffColorFilter(valColor, PorterDuff.Mode.SRC_ATOP));
			}
			
			ozButton.setBackgroundDrawable(d, isIcon);

        } catch (IOException e) {
        }
    }
	
    /**
     * Closes only the first showing dialog in the order label, paragraph, font, fill, etc.,
     * picker, alert, and drops its reference. The flag makes that dialog's dismiss listener skip
     * its follow-up through checkForceClose.
     */
    public void closeShowingDialog() {
    
    	if(mDialogLabel != null && mDialogLabel.isShowing()) {
    		
    		m_isForceCloseDialog = true;
			mDialogLabel.dismiss();
    		mDialogLabel = null;
    	} else if(mDialogParagraph != null && mDialogParagraph.isShowing()) {

    		m_isForceCloseDialog = true;
    		mDialogParagraph.dismiss();
		    mDialogParagraph = null;
    	} else if(mDialogFont != null && mDialogFont.isShowing()) {

    		m_isForceCloseDialog = true;
    		mDialogFont.dismiss();
		    mDialogFont = null;
    	} else if(mDialogFill != null && mDialogFill.isShowing()) {

    		m_isForceCloseDialog = true;
    		mDialogFill.dismiss();
    		mDialogFill = null;
    	} else if(mDialogEtc != null && mDialogEtc.isShowing()) {
    		
    		m_isForceCloseDialog = true;
    		mDialogEtc.dismiss();
    		mDialogEtc = null;
    	}  else if(mDialogColorPicker != null && mDialogColorPicker.isShowing()) {
    		
    		m_isForceCloseDialog = true;
    		mDialogColorPicker.dismiss();
    		mDialogColorPicker = null;
    	} else if(m_dialog != null && m_dialog.isShowing()) {

    		// The delete alert has no dismiss listener that would call checkForceClose, so the
    		// flag is cleared instead of set.
    		m_isForceCloseDialog = false;
    		m_dialog.dismiss();
    		m_dialog = null;
		}
    }
    
    public boolean isDocSizeZero() {
    	return getNativeController().isDocSizeZero();
    }
    
    /**
     * True when any tracked dialog, including the delete alert, is showing.
     */
    public boolean isShowingDialog() {
    	
    	if(mDialogLabel != null && mDialogLabel.isShowing()) {
    		return true;
    	} else if(mDialogParagraph != null && mDialogParagraph.isShowing()) {
    		return true;
    	} else if(mDialogFont != null && mDialogFont.isShowing()) {
    		return true;
    	} else if(mDialogFill != null && mDialogFill.isShowing()) {
    		return true;
    	} else if(mDialogEtc != null && mDialogEtc.isShowing()) {
    		return true;
    	} else if(mDialogColorPicker != null && mDialogColorPicker.isShowing()) {
    		return true;
    	} else if(m_dialog != null && m_dialog.isShowing()) {
    		return true;
    	} else {
    		return false;
    	}
    }
	
	/**
	 * On any configuration change, such as a rotation, the open dialog is closed instead of kept.
	 */
	protected void onConfigurationChanged(Configuration newConfig) {
		closeShowingDialog();
	}

	public void onCreateDialog() {
		getNativeController().memoOnCreateDialog();
	}

    /**
     * Opens the label dialog, then resets both palette counters so the next round of
     * setColorPicker calls fills the palette from index 0.
     */
    public void openMenuDialog() {

    	dialogCreate(ICON_ID_MEMO_LABEL);
    	
    	// The reset comes after the dialog is built, so the palette used while it was being built
    	// is left as it was.
    	colorCount = 0;
    	realColorCount = 0;
    }
    
    private int colorCount;
    private int realColorCount;
    /**
     * Palette of 17 colors: m_colors holds opaque RGB values for drawing, and m_realColors holds
     * the values exactly as received. The swatch at palette index i has ID 1261 + i.
     */
    private int[] m_colors = new int[17];
    private int[] m_realColors = new int[17];
    
    /**
     * Appends one palette entry, raw to m_realColors and converted to m_colors. At most 17 calls
     * may be made between resets in openMenuDialog, because both arrays hold 17 entries.
     */
    public void setColorPicker(int color) {
    	
		m_realColors[realColorCount++] = color;
		
		// BGR -> RGB
		if(color != 0) {
			
			// Swaps the first and third bytes; for example, 0x00112233 becomes 0x00332211. Zero is
			// left as zero, which the swap would produce anyway.
			color = (color & 0x00ff0000) >> 16 | ((color & 0x000000ff) << 16 | color & 0x0000ff00);
		}
		// Forcing alpha to 0xff means an empty slot, which holds 0, never matches the opaque
		// colors that setFont and setFill look up.
		color = 0xff000000 | color;
    	
    	m_colors[colorCount++] = color;
    }
    
    /**
     * Loads the etc. dialog state. wordWrapType keeps its bits 2 and 4 for the sub-option check
     * boxes.
     */
    public void setEtc(boolean isShowBorder, boolean isCliping, boolean wordWrap, int wordWrapType, boolean isPrintable) {
    	
    	this.m_isShowBorder = isShowBorder;
    	this.m_isCliping = isCliping;
    	this.m_wordWrap = wordWrap;
    	this.m_wordWrapType = wordWrapType;
    	this.m_isPrintable = isPrintable;
    	
    }

    /**
     * Loads the fill state. The color is byte-swapped, stored as m_fillRealColor, and looked up in
     * the palette to pick the selected button ID; a color not in the palette selects the custom
     * picker button. The palette must already be loaded through setColorPicker for a match to be
     * found.
     */
    public void setFill(boolean transparent, int color, int alpha) {

    	this.m_transparent = transparent;
    	
		// BGR -> RGB
		if(color != 0) {
			
			// Same byte swap as setColorPicker, so a stored color compares equal to the palette
			// entry built from the same raw value.
			color = (color & 0x00ff0000) >> 16 | ((color & 0x000000ff) << 16 | color & 0x0000ff00);
		}
		this.m_fillRealColor = color;
		
		color = 0xff000000 | color;
		
		// The opaque value is compared with m_colors, and on a match color is replaced by the
		// palette index.
		boolean findColor = false;
		
		for(int i= 0; i < m_colors.length; i++) {
			
			if(m_colors[i] == color) {
		    	
				findColor = true;
				color = i;
			}
		}
		
		if(findColor) {
			
			switch(color) {
			case 0:
				this.m_fillColor = ICON_ID_MEMO_COLOR1_1;
				break;
			case 1:
				this.m_fillColor = ICON_ID_MEMO_COLOR1_2;
				break;
			case 2:
				this.m_fillColor = ICON_ID_MEMO_COLOR1_3;
				break;
			case 3:
				this.m_fillColor = ICON_ID_MEMO_COLOR1_4;
				break;
			case 4:
				this.m_fillColor = ICON_ID_MEMO_COLOR1_5;
				break;
			case 5:
				this.m_fillColor = ICON_ID_MEMO_COLOR1_6;
				break;
			case 6:
				this.m_fillColor = ICON_ID_MEMO_COLOR2_1;
				break;
			case 7:
				this.m_fillColor = ICON_ID_MEMO_COLOR2_2;
				break;
			case 8:
				this.m_fillColor = ICON_ID_MEMO_COLOR2_3;
				break;
			case 9:
				this.m_fillColor = ICON_ID_MEMO_COLOR2_4;
				break;
			case 10:
				this.m_fillColor = ICON_ID_MEMO_COLOR2_5;
				break;
			case 11:
				this.m_fillColor = ICON_ID_MEMO_COLOR2_6;
				break;
			case 12:
				this.m_fillColor = ICON_ID_MEMO_COLOR3_1;
				break;
			case 13:
				this.m_fillColor = ICON_ID_MEMO_COLOR3_2;
				break;
			case 14:
				this.m_fillColor = ICON_ID_MEMO_COLOR3_3;
				break;
			case 15:
				this.m_fillColor = ICON_ID_MEMO_COLOR3_4;
				break;
			case 16:
				this.m_fillColor = ICON_ID_MEMO_COLOR3_5;
				break;
			}
		} else {
			// No palette match means the fill is a custom color, so the picker button is drawn
			// selected.
			this.m_fillColor = ICON_ID_MEMO_COLORPICKER_FILLCOLOR;
		}
		
		this.m_alpha = alpha;
    }

    /**
     * Loads the font state: style codes 0..3 and extension codes 0..5 become the button IDs that
     * the dialogs compare against, the size is stored as given, and the color is handled as in
     * setFill. Codes outside those ranges leave the style fields unchanged.
     */
    public void setFont(int fontStyle, int fontStyleEx, int fontSize, int fontColor) {
    	
    	switch(fontStyle) {
    	case 0:
    		this.m_fontStyle = ICON_ID_MEMO_PLAIN;
    		break;
    	case 1:
    		this.m_fontStyle = ICON_ID_MEMO_BOLD;
    		break;
    	case 2:
    		this.m_fontStyle = ICON_ID_MEMO_ITALIC;
    		break;
    	case 3:
    		this.m_fontStyle = ICON_ID_MEMO_BOLD_ITALIC;
    		break;
    	}
    	
    	switch(fontStyleEx) {
    	case 0:
    		this.m_fontStyleEx = ICON_ID_MEMO_NONEOPTION;
    		break;
    	case 1:
    		this.m_fontStyleEx = ICON_ID_MEMO_UNDERLINE;
    		break;
    	case 2:
    		this.m_fontStyleEx = ICON_ID_MEMO_STRIKEOUT1;
    		break;
    	case 3:
    		this.m_fontStyleEx = ICON_ID_MEMO_STRIKEOUT2;
    		break;
    	case 4:
    		this.m_fontStyleEx = ICON_ID_MEMO_UNDERLINE_STRIKEOUT1;
    		break;
    	case 5:
    		this.m_fontStyleEx = ICON_ID_MEMO_UNDERLINE_STRIKEOUT2;
    		break;
    	}
    	
    	this.m_fontSize = fontSize;
    	
		// BGR -> RGB
		if(fontColor != 0) {
			
			// Same first and third byte swap as setFill, written in another order; for example,
			// 0x00FF8000 becomes 0x000080FF.
			fontColor = (fontColor & 0x000000ff) << 16 | fontColor & 0x0000ff00 | (fontColor & 0x00ff0000) >> 16;
		}
    	this.m_fontRealColor = fontColor;
    	fontColor = 0xff000000 | fontColor;
    	
		boolean findColor = false;
		
		// Palette lookup as in setFill. A match selects the swatch ID, and no match selects the
		// custom picker ID.
		for(int i= 0; i < m_colors.length; i++) {
			
			if(m_colors[i] == fontColor) {
		    	
				findColor = true;
				fontColor = i;
			}
		}
		
		if(findColor) {
			
			switch(fontColor) {
			case 0:
				fontColor = ICON_ID_MEMO_COLOR1_1;
				break;
			case 1:
				fontColor = ICON_ID_MEMO_COLOR1_2;
				break;
			case 2:
				fontColor = ICON_ID_MEMO_COLOR1_3;
				break;
			case 3:
				fontColor = ICON_ID_MEMO_COLOR1_4;
				break;
			case 4:
				fontColor = ICON_ID_MEMO_COLOR1_5;
				break;
			case 5:
				fontColor = ICON_ID_MEMO_COLOR1_6;
				break;
			case 6:
				fontColor = ICON_ID_MEMO_COLOR2_1;
				break;
			case 7:
				fontColor = ICON_ID_MEMO_COLOR2_2;
				break;
			case 8:
				fontColor = ICON_ID_MEMO_COLOR2_3;
				break;
			case 9:
				fontColor = ICON_ID_MEMO_COLOR2_4;
				break;
			case 10:
				fontColor = ICON_ID_MEMO_COLOR2_5;
				break;
			case 11:
				fontColor = ICON_ID_MEMO_COLOR2_6;
				break;
			case 12:
				fontColor = ICON_ID_MEMO_COLOR3_1;
				break;
			case 13:
				fontColor = ICON_ID_MEMO_COLOR3_2;
				break;
			case 14:
				fontColor = ICON_ID_MEMO_COLOR3_3;
				break;
			case 15:
				fontColor = ICON_ID_MEMO_COLOR3_4;
				break;
			case 16:
				fontColor = ICON_ID_MEMO_COLOR3_5;
				break;
			default:
				return;
			}
		} else {
			fontColor = ICON_ID_MEMO_COLORPICKER_FONTCOLOR;
		}
		
		this.m_fontColor = fontColor;

    }
	
    /**
     * The caption is shown in the label dialog's text box when the dialog is next built.
     */
    public void setLabelCaption(String caption) {

    	this.m_caption = caption;
    }
    
    /**
     * Converts codes to alignment button IDs: horizontal 0 center, 1 left, 2 right, 3 distribute,
     * 4 justify, and vertical 0 center, 1 top, 2 bottom, 3 distribute, 4 justify. Other codes
     * leave the field unchanged.
     */
    public void setParagraphAlign(int horizontal, int vertical) {

    	switch(horizontal) {
    	case 0:
    		this.m_hAlign = ICON_ID_MEMO_HORIZONTAL_CENTER;
    		break;
    	case 1:
    		this.m_hAlign = ICON_ID_MEMO_HORIZONTAL_LEFT;
    		break;
    	case 2:
    		this.m_hAlign = ICON_ID_MEMO_HORIZONTAL_RIGHT;
    		break;
    	case 3:
    		this.m_hAlign = ICON_ID_MEMO_HORIZONTAL_DIST;
    		break;
    	case 4:
    		this.m_hAlign = ICON_ID_MEMO_HORIZONTAL_JUSTIFY;
    		break;
    	}
    	
    	switch(vertical) {
    	case 0:
    		this.m_vAlign = ICON_ID_MEMO_VERTICAL_CENTER;
    		break;
    	case 1:
    		this.m_vAlign = ICON_ID_MEMO_VERTICAL_TOP;
    		break;
    	case 2:
    		this.m_vAlign = ICON_ID_MEMO_VERTICAL_BOTTOM;
    		break;
    	case 3:
    		this.m_vAlign = ICON_ID_MEMO_VERTICAL_DIST;
    		break;
    	case 4:
    		this.m_vAlign = ICON_ID_MEMO_VERTICAL_JUSTIFY;
    		break;
    	}
    }
    
    /**
     * Stores the two flags read by dialogLabelCreate; the third argument is accepted and not
     * stored.
     */
    public void setProperties(boolean isChangeable, boolean isEditable, boolean isMovealbe) {
    	
    	this.m_isChangeable = isChangeable;
    	this.m_isEditable = isEditable;
    }
}
