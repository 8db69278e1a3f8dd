/*
 * Keeps the settings of a comment memo in fields and edits them through a chain of dialogs:
 * caption, font style, size and color, fill color, transparency and paragraph alignment.
 * dialogLabelCreate opens the caption dialog. Its menu buttons go through dialogCreate, which
 * saves the caption, dismisses the caption dialog and opens the paragraph, font or fill dialog.
 * The paragraph, font and fill dialogs reopen the caption dialog when they close.
 * closeShowingDialog sets m_isForceCloseDialog before it dismisses, so those dismiss listeners
 * hand control back to the base view through commentBubbleComplete instead. Each color is held
 * twice: as the selected button id in m_fontColor or m_fillColor, and as a 24-bit value in
 * m_fontRealColor or m_fillRealColor. Both are matched against a 17-entry palette that each
 * constructor fills through setColorPicker before any setter runs.
 */
package oz.viewer.ui.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;
import oz.util.OZButton;
import oz.util.OZDialogBuilder;
import oz.util.OZScrollableDialogBuilder;
import oz.viewer.ui.main.HorizontalPicker;

/**
 * A ScrollView that also serves as an AEditableChildView for the base view. Apart from building
 * the dialogs, the view itself only runs the fade-out in animationStart and passes touches on to
 * ScrollView.
 */
public class AEditableMemoView extends ScrollView implements View.OnClickListener, AEditableChildView
{
	boolean m_pwShowing = false;
	boolean m_isAll = false;
	
	AEditableBaseView m_baseView;
	AMemoInfo m_memoInfo;

	/**
	 * Seekbar type codes for getSeekBar and getSeekbarLayout. The three color types map progress
	 * straight to a channel value, while SEEKBAR_TRASPARENT inverts progress against m_alpha.
	 */
	protected static final int SEEKBAR_RED = 0;
	protected static final int SEEKBAR_GREEN = 1;
	protected static final int SEEKBAR_BLUE = 2;
	protected static final int SEEKBAR_TRASPARENT = 3;
	/**
	 * Option codes for getCheckLayout. Each code picks which CheckBox field is created, which
	 * resource label it shows and which memo flag its listener writes.
	 */
	protected static final int CHECKFILL = 0;
	protected static final int CHECKBORDER = 1;
	protected static final int CHECKCLIPING = 2;
	protected static final int CHECKLINE = 3;
	protected static final int CHECKPRINT = 4;

	CheckBox m_checkFill;
	CheckBox m_checkBorder;
	CheckBox m_checkCliping;
	CheckBox m_checkLine;
	CheckBox m_checkIgnoreBlank;
	CheckBox m_checkPrint;
	CheckBox m_checkPreventWordCut;

	SeekBar m_seekbarRed;
	SeekBar m_seekbarGreen;
	SeekBar m_seekbarBlue;
	SeekBar m_seekbarTransparent;
	/**
	 * Fill opacity from 0 to 255. The fill dialog shows it as a transparency percentage and sets
	 * the transparency bar to 255 minus this value.
	 */
	int m_alpha;
	/**
	 * These hold values in two forms. setParagraphAlign stores an alignment button id, while
	 * setMemoParagraph stores the numeric code 0, 1 or 2 in the same field.
	 */
	int m_hAlign;
	int m_vAlign;
	/**
	 * Selected fill swatch, stored as a button id. It is a palette id from ICON_ID_MEMO_COLOR1_1
	 * to ICON_ID_MEMO_COLOR3_5 when the color matches a swatch, and the fill picker id when the
	 * color came from the RGB dialog or matches no swatch.
	 */
	int m_fillColor;
	/**
	 * The six lowercase hex digits of m_fillRealColor, high byte first, as produced by
	 * getConvert10to16.
	 */
	String m_fillColorStringValue;
	/**
	 * The 24-bit fill color with no alpha. setFill and setMemoFillColor store it with the red and
	 * blue bytes of their input swapped. The RGB dialog writes it as (red << 16) | (green << 8) |
	 * blue from its bars.
	 */
	int m_fillRealColor;
	/**
	 * Font-color counterparts of m_fillColor, m_fillColorStringValue and m_fillRealColor, kept by
	 * the same rules.
	 */
	int m_fontColor;
	String m_fontColorStringValue;
	int m_fontRealColor;
	int m_fontSize;
	/**
	 * Holds an icon id (ICON_ID_MEMO_PLAIN, BOLD, ITALIC or BOLD_ITALIC) after setFont or
	 * setFontStyle. setMemoFontStyle and setFontSytles write the numeric form 0..3 into the same
	 * field.
	 */
	int m_fontStyle;
	int m_fontStyleEx;
	/**
	 * Word-wrap option code 1, 2, 4 or 6. The CHECKLINE sub-option checkboxes write it, and
	 * isIgnoreSpace reads it back.
	 */
	int m_wordWrapType;
	int m_count;
	boolean m_transparent;
	boolean m_isShowBorder;
	boolean m_isCliping;
	boolean m_isPrintable;
	boolean m_wordWrap;
	boolean m_isChangeable;
	boolean m_isEditable;
	boolean m_isMovealbe;
	
	/**
	 * Each field is reassigned whenever its dialog is rebuilt. closeShowingDialog sets to null the
	 * one it closes, and isShowingDialog checks them in the same order.
	 */
	Dialog mDialogLabel;
	Dialog mDialogParagraph;
	Dialog mDialogFont;
	Dialog mDialogFill;
	Dialog mDialogColorPicker;
	
	/**
	 * Next write positions in m_colors and m_realColors, advanced by setColorPicker and reset to 0
	 * by openMenuDialog. Both arrays hold 17 entries, so no more than 17 calls may happen between
	 * resets.
	 */
	int colorCount;
	int realColorCount;
	/**
	 * Read-only number fields beside the RGB bars. Each bar's listener writes its progress into
	 * the matching field.
	 */
	EditText m_editRed;
	EditText m_editGreen;
	EditText m_editBlue;
	EditText m_et;
	EditText m_labelEditText;
	/**
	 * Preview in the RGB dialog. It shows a font color as text color and a fill color as
	 * background.
	 */
	TextView tv_Color;
	/**
	 * Percentage label in the fill dialog, updated by the transparency bar.
	 */
	TextView tv_transparent;
	
	/**
	 * Set by the constructor that takes an AMemoInfo, and cleared when the cancel alert is
	 * confirmed. While it is set, the picker button opens the RGB dialog directly instead of going
	 * through dialogCreate.
	 */
	boolean m_isCreatedFromSetting;
	/**
	 * The AMemoInfo passed to the second constructor. That constructor rewrites its color strings
	 * in place.
	 */
	AMemoInfo m_memoInfo_backup;
	int bg_alpha = 0;
	int bg_color = 0;
	boolean isClickedEditBtn;
	boolean isClickedColorPicker;
	boolean bCommentMode = false;

	TextView blankView1 = null;
	TextView blankView2 = null;
	Context m_Context = null;
	LinearLayout llayout = null;
	AlphaAnimation fadeOut = null;
	AlphaAnimation paramFadeOut = null;
	/**
	 * Set by closeShowingDialog just before a dismiss. The dismiss listeners read it to end
	 * editing through commentBubbleComplete instead of reopening the caption dialog. The
	 * paragraph, font and fill listeners clear it, and the caption confirm button clears it before
	 * dismissing.
	 */
	boolean m_isForceCloseDialog = false;
	
	// resource path
	private final String BG_DEF_MEMO_PARAGRAPH = "resource/memo_paragraph@2x.png";
	private final String BG_DEF_MEMO_FONT = "resource/memo_font@2x.png";
	private final String BG_DEF_MEMO_FILL = "resource/memo_fill@2x.png";
	private final String BG_DEF_MEMO_ETC = "resource/memo_etc@2x.png";

	private final String BG_DEF_MEMO_HORIZONTAL_LEFT = "resource/memo_horizontal_left@2x.png";
	private final String BG_DEF_MEMO_HORIZONTAL_CENTER = "resource/memo_horizontal_center@2x.png";
	private final String BG_DEF_MEMO_HORIZONTAL_RIGHT = "resource/memo_horizontal_right@2x.png";

	private final String BG_DEF_MEMO_VERTICAL_TOP = "resource/memo_vertical_top@2x.png";
	private final String BG_DEF_MEMO_VERTICAL_CENTER = "resource/memo_vertical_center@2x.png";
	private final String BG_DEF_MEMO_VERTICAL_BOTTOM = "resource/memo_vertical_bottom@2x.png";

	private final String BG_DEF_MEMO_BOLD = "resource/memo_bold@2x.png";
	private final String BG_DEF_MEMO_ITALIC = "resource/memo_italic@2x.png";

	private final String BG_DEF_MEMO_COLORPICKER = "resource/memo_colorpicker@2x.png";
	
	/**
	 * View ids and dispatch keys for getMenuButton, dialogCreate and the sub-menu buttons. The
	 * style, alignment and color fields also store them to mark which button is selected.
	 */
	private final int ICON_ID_MEMO_LABEL = 1000;
	private final int ICON_ID_MEMO_CANCEL = 1001;
	private final int ICON_ID_MEMO_COMPLETE = 1002;
	private final int ICON_ID_MEMO_BACKCONFIRM = 1003;
	private final int ICON_ID_MEMO_PARAGRAPH = 1100;
	private final int ICON_ID_MEMO_FONT = 1200;
	private final int ICON_ID_MEMO_FILL = 1300;
	private final int ICON_ID_MEMO_ETC = 1400;
	private final int ICON_ID_MEMO_COLORPICKER_FILLCOLOR = 1311;
	private final int ICON_ID_MEMO_HORIZONTAL_LEFT = 1111;
	private final int ICON_ID_MEMO_HORIZONTAL_CENTER = 1112;
	private final int ICON_ID_MEMO_HORIZONTAL_RIGHT = 1113;
	private final int ICON_ID_MEMO_VERTICAL_TOP = 1121;
	private final int ICON_ID_MEMO_VERTICAL_CENTER = 1122;
	private final int ICON_ID_MEMO_VERTICAL_BOTTOM = 1123;
	private final int ICON_ID_MEMO_BOLD = 1211;
	private final int ICON_ID_MEMO_ITALIC = 1212;
	/**
	 * Each size button id is 2000 plus its point size, which selectFontSizeButton relies on: id
	 * 2014 means 14 pt.
	 */
	private final int ICON_ID_MEMO_SIZE8 = 2008;
	private final int ICON_ID_MEMO_SIZE9 = 2009;
	private final int ICON_ID_MEMO_SIZE10 = 2010;
	private final int ICON_ID_MEMO_SIZE11 = 2011;
	private final int ICON_ID_MEMO_SIZE12 = 2012;
	private final int ICON_ID_MEMO_SIZE14 = 2014;
	private final int ICON_ID_MEMO_SIZE16 = 2016;
	private final int ICON_ID_MEMO_SIZE20 = 2020;
	private final int ICON_ID_MEMO_SIZE24 = 2024;
	private final int ICON_ID_MEMO_SIZE32 = 2032;
	private final int ICON_ID_MEMO_SIZE44 = 2044;
	private final int ICON_ID_MEMO_SIZE60 = 2060;
	/**
	 * Palette ids run from 1261 to 1277 without gaps, so id - ICON_ID_MEMO_COLOR1_1 gives the
	 * index 0..16 into m_colors and m_realColors. The font picker id 1278 follows directly, which
	 * lets addMenuLayout pad swatches and the picker button with one range test.
	 */
	private final int ICON_ID_MEMO_COLOR1_1 = 1261;
	private final int ICON_ID_MEMO_COLOR1_2 = 1262;
	private final int ICON_ID_MEMO_COLOR1_3 = 1263;
	private final int ICON_ID_MEMO_COLOR1_4 = 1264;
	private final int ICON_ID_MEMO_COLOR1_5 = 1265;
	private final int ICON_ID_MEMO_COLOR1_6 = 1266;
	private final int ICON_ID_MEMO_COLOR2_1 = 1267;
	private final int ICON_ID_MEMO_COLOR2_2 = 1268;
	private final int ICON_ID_MEMO_COLOR2_3 = 1269;
	private final int ICON_ID_MEMO_COLOR2_4 = 1270;
	private final int ICON_ID_MEMO_COLOR2_5 = 1271;
	private final int ICON_ID_MEMO_COLOR2_6 = 1272;
	private final int ICON_ID_MEMO_COLOR3_1 = 1273;
	private final int ICON_ID_MEMO_COLOR3_2 = 1274;
	private final int ICON_ID_MEMO_COLOR3_3 = 1275;
	private final int ICON_ID_MEMO_COLOR3_4 = 1276;
	private final int ICON_ID_MEMO_COLOR3_5 = 1277;
	private final int ICON_ID_MEMO_COLORPICKER_FONTCOLOR = 1278;
	/**
	 * Action values stored on an OZButton. getSubMenuButton and setBtnDrawable mark a highlighted
	 * button with BTN_CHECKED, and setMemoFontStyle reads these marks back.
	 */
	private final int BTN_CHECKED = 0;
	private final int BTN_UNCHECKED = -1;

	/**
	 * Negative ids for font style and extended style in icon-id form. setFontSytles converts them
	 * to numeric codes.
	 */
	private final int ICON_ID_MEMO_PLAIN = -100;
	private final int ICON_ID_MEMO_BOLD_ITALIC = -101;
	private final int ICON_ID_MEMO_NONEOPTION = -200;
	private final int ICON_ID_MEMO_UNDERLINE_STRIKEOUT1 = -201;
	private final int ICON_ID_MEMO_UNDERLINE_STRIKEOUT2 = -202;
	
	int TOOLBAR_ICON_HEIGHT = 40;
	int animation_interval = 5000;
	int buttonWidth;
	
	/** Memo의 caption */
	String m_caption = "";

	/** 기본 색상 정의 */
	int[] m_colors = new int[17];
	/**
	 * Palette colors exactly as Color.parseColor returned them, alpha included. setMemoFontColor
	 * and setMemoFillColor read them by swatch index.
	 */
	int[] m_realColors = new int[17];
	/**
	 * Seventeen palette entries, one per swatch button from ICON_ID_MEMO_COLOR1_1 to
	 * ICON_ID_MEMO_COLOR3_5, in that order.
	 */
	String[] m_pColorTemplate = {
        "#000000",
        "#0000C0",
        "#4696F7",
        "#50B000",
        "#926037",
        "#5E3717",
        "#7F7F7F",
        "#0000FF",
        "#00FFFF",
        "#50D092",
        "#F0B000",
        "#A03070",
        "#FFFFFF",
        "#9797FF",
        "#99FFFF",
        "#91FDDE",
        "#FEE594"
        };
	
	/**
	 * One padding unit is the density truncated to an int, so a density of 1.5 gives 1 px and 2.75
	 * gives 2 px. These initializers run after super(context) returns and before either
	 * constructor body.
	 */
	private int padding_1 = (int) OZStorage.getDensityDPI();
	private int padding_5 = padding_1 * 5;
	private int padding_10 = padding_1 * 10;

	/**
	 * Builds a new memo from the defaults in the bottom bar's comment settings. setMemoProperty
	 * loads raw values, then the setters convert them into the id form that the dialogs compare
	 * against. The palette must be filled first, because setFont and setFill look colors up in
	 * m_colors.
	 */
	public AEditableMemoView(Context context, AEditableBaseView baseView)
	{
		super(context);
		m_Context = context;
		m_baseView = baseView;
		m_memoInfo = new AMemoInfo();

		// default ColorPicker Colors
		for (int colorCount = 0; colorCount < m_pColorTemplate.length; ++colorCount)
		{
			// The loop counter shadows the field of the same name. setColorPicker advances the
			// fields itself, so the 17 calls fill slots 0 through 16.
			setColorPicker(Color.parseColor(m_pColorTemplate[colorCount]));
		}
		
		// If there is no base view or no comment settings, this loads nothing and the fields stay
		// at zero for the setters below.
		setMemoProperty();
		
		setLabelCaption("");
		// Passing 0 as the extended style sets m_fontStyleEx to ICON_ID_MEMO_NONEOPTION.
		setFont(m_fontStyle, 0, m_fontSize, m_fontColor);
		setFill(m_transparent, m_fillColor, m_alpha);
		// Enables both caption editing and the settings row for the next caption dialog.
		setProperties(true, true, true);
		setParagraphAlign(m_hAlign, m_vAlign);
		// Recomputes both hex strings from the real colors that setFont and setFill just stored.
		setColor();
	}
	
	/**
	 * Restores the settings of an existing memo from memoInfo. Its font and fill colors arrive as
	 * hex strings and are parsed with a '#' added in front, so each must be six or eight hex
	 * digits or Color.parseColor throws IllegalArgumentException.
	 */
	public AEditableMemoView(Context context, AEditableBaseView baseView, AMemoInfo memoInfo)
	{
		super(context);
		m_Context = context;
		m_baseView = baseView;
		m_memoInfo = new AMemoInfo();
		m_memoInfo_backup = memoInfo;
		
		// These locals shadow the fields. The fields themselves are set by setFont and setFill
		// below, from these parsed values.
		int m_fontColor = Color.parseColor("#" + memoInfo.getFontColor()); 
		int m_fillColor = Color.parseColor("#" + memoInfo.getFillColor());
		// Rewrites the caller's AMemoInfo colors with the byte order reversed: "112233" becomes
		// "332211".
		m_memoInfo_backup.setFontColor(BGRtoRGB(m_fontColor));
		m_memoInfo_backup.setFillColor(BGRtoRGB(m_fillColor));
		
		m_isCreatedFromSetting = true;

		// default ColorPicker Colors
		for (int colorCount = 0; colorCount < m_pColorTemplate.length; ++colorCount)
		{
			setColorPicker(Color.parseColor(m_pColorTemplate[colorCount]));
		}
		
		setLabelCaption(memoInfo.getLabelCaption());
		setFont(memoInfo.getFontStyle(), memoInfo.getFontStyleEx(), memoInfo.getFontSize(), m_fontColor);
		// Transparency flag, fill color and alpha all go through setFill, which also selects the
		// matching fill swatch.
		setFill(memoInfo.isTransparent(), m_fillColor, memoInfo.getFillAhpha());
		setProperties(true, true, true);
		setParagraphAlign(memoInfo.getParagraphHorizontalAlign(), memoInfo.getParagraphVerticalAlign());
		setColor();
	}

	/**
	 * Returns the low 24 bits as six hex digits in reversed byte order and drops alpha. For
	 * example, 0xFF4696F7 becomes "f79646".
	 */
	private String BGRtoRGB(int colorValue)
	{
		int b = colorValue & 0xff;
		int g = (colorValue & 0xff00) >> 8;
		int r = (colorValue & 0xff0000) >> 16;
		
		String rgb = getConvert10to16(b, g, r);
		return rgb;
	}
	
	/**
	 * Wraps each button in its own LinearLayout before adding it to the row. Other code depends on
	 * this nesting: a button's getParent() is its wrapper and getParent().getParent() is the row,
	 * and row children are read back as getChildAt(i).getChildAt(0). Swatches and the picker
	 * button (ids 1261..1278) get padding_5 on the left.
	 */
	private void addMenuLayout(LinearLayout parentView, View view, LinearLayout.LayoutParams param, int gravity)
	{
		LinearLayout layout = new LinearLayout(getContext());
		parentView.addView(layout, param);
		
		if ((view.getId() >= ICON_ID_MEMO_COLOR1_1) && (view.getId() <= ICON_ID_MEMO_COLORPICKER_FONTCOLOR))
			layout.setPadding(padding_5, 0, 0, 0);
		
		layout.addView(view);
		layout.setGravity(gravity);
	}

	/**
	 * Restyles the buttons around the clicked sub-menu button through setBtnDrawable. bTrans is
	 * true for bold and italic, which toggle on their own instead of acting as a single choice.
	 */
	final void changeDrawable(View v, boolean bTrans)
	{
		ViewGroup horizontalLayout;
		
		// Font size buttons are spread over two rows
		if ((v.getId() >= ICON_ID_MEMO_SIZE8) && (v.getId() <= ICON_ID_MEMO_SIZE60))
		{
			// For a size button the chain is button, wrapper, row, column. The column's child 0 is
			// the first size row (8 to 14), child 1 is a spacer and child 2 is the second row (16
			// to 60), so both rows are repainted and one size stays highlighted.
			horizontalLayout = (ViewGroup) v.getParent().getParent().getParent();
			ViewGroup fontstyleLayout = (ViewGroup) horizontalLayout.getChildAt(0);
			setBtnDrawable(v, fontstyleLayout, bTrans);
			
			horizontalLayout = (ViewGroup) horizontalLayout.getChildAt(2);
		}
		else
			horizontalLayout = (ViewGroup) v.getParent().getParent(); 

		setBtnDrawable(v, horizontalLayout, bTrans);
	}

	/**
	 * Tells whether viewId should be drawn selected for a style in icon-id form. That means an
	 * exact match, or either the bold or the italic button when the style is
	 * ICON_ID_MEMO_BOLD_ITALIC.
	 */
	private boolean checkFontStyle(int viewId, int fontStyle)
	{
		if (fontStyle != ICON_ID_MEMO_BOLD_ITALIC)
		{
			if (viewId == fontStyle)
				return true;
		}
		else
		{
			if ((viewId == ICON_ID_MEMO_BOLD) || (viewId == ICON_ID_MEMO_ITALIC))
				return true;
		}

		return false;
	}
	
	/**
	 * Sets up a scrollable dialog with a title, a minimum width of 550 dp, and imageButton in the
	 * bottom-left title slot wired to canceListener. A save button is added only when both it and
	 * its listener are given.
	 */
	private OZScrollableDialogBuilder createBuilder(
			OZButton imageButton,
			String dialogTitle,
			OZButton o_saveButton,
			View.OnClickListener canceListener,
			View.OnClickListener saveListener)
	{
		OZScrollableDialogBuilder builder = new OZScrollableDialogBuilder(getContext());
		builder.setUseCustomView(true);
		builder.setTitle(dialogTitle);
		builder.setMinWidth(OZStorage.DpToPx(getContext(), 550.0f, true, true, true));

		/*- 아이콘 추가 -*/
		builder.addButton(imageButton, OZDialogBuilder.OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_LEFT, canceListener);
		builder.setUseCustomTitle(OZDialogBuilder.CUSTOM_TITLE_BOTTOM);

		if ((o_saveButton != null) && (saveListener != null))
		{
			// 저장 버튼 추가
			builder.addButton(o_saveButton, OZDialogBuilder.OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_RIGHT, saveListener);
		}
		else
		{
			// With no save button, an empty TextView as wide as the left icon's image fills the
			// bottom-right slot, so both sides of the title take the same width.
			Drawable image = OZStorage.getResourceDrawable(imageButton.getBackground());
			TextView invisible = new TextView(getContext());
			invisible.setWidth(image.getIntrinsicWidth());
			builder.addView(invisible, OZDialogBuilder.OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_RIGHT, Gravity.NO_GRAVITY);
		}
		return builder;
	}
	
	/**
	 * Opens the RGB dialog for the font color or the fill color. The bars start from the bytes of
	 * the real color read high to low as red, green and blue. Every bar movement writes the new
	 * real color and hex string at once, so the dialog needs no save step. Closing the dialog
	 * marks the picker as the selected swatch.
	 */
	private void dialogColorPickerCreate(final boolean isFontColor)
	{
		View.OnClickListener cancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				mDialogColorPicker.dismiss();
			}
		};

		// ColorPicker layout
		LinearLayout llLayout = new LinearLayout(getContext());
		llLayout.setOrientation(LinearLayout.VERTICAL);
		llLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		llLayout.setBackgroundColor(Color.WHITE);
		llLayout.setPadding(0, padding_10, 0, padding_10);

		// Dialog setting
		String dialogLabel = OZAndroidResource.getResource("chart.format.change.fontColor.label");

		if (!isFontColor)
		{
			dialogLabel = OZAndroidResource.getResource("color.text.message"); 
		}

		OZButton canButton = getMenuButton("resource/default_btn_prev_icon_d@2x.png", ICON_ID_MEMO_BACKCONFIRM, false);
		OZScrollableDialogBuilder builder = createBuilder(canButton, dialogLabel, null, cancelListener, null);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(padding_1 * 220, LayoutParams.WRAP_CONTENT, 1.0f);

		// 폰트 색 or fill 색
		tv_Color = new TextView(getContext());
		tv_Color.setText("ABCDEF");
		tv_Color.setTextSize(30);
		tv_Color.setGravity(Gravity.CENTER);
		int red = 0;
		int green = 0;
		int blue = 0;

		if (isFontColor)
		{
			// Real colors carry no alpha, so 0xff000000 is ORed in to draw them opaque.
			tv_Color.setTextColor(0xff000000 | m_fontRealColor);
			red = ((m_fontRealColor & 0xff0000) >> 16);
			green = ((m_fontRealColor & 0xff00) >> 8);
			blue = (m_fontRealColor & 0xff);
			m_fontColorStringValue = getConvert10to16(red, green, blue);
		}
		else
		{
			// Fully transparent text, so in fill mode only the background swatch shows.
			tv_Color.setTextColor(0x0);
			tv_Color.setBackgroundColor(0xff000000 | m_fillRealColor);
			red = ((m_fillRealColor & 0xff0000) >> 16);
			green = ((m_fillRealColor & 0xff00) >> 8);
			blue = (m_fillRealColor & 0xff);
			m_fillColorStringValue = getConvert10to16(red, green, blue);
		}

		llLayout.addView(tv_Color, param);

		TextView invisible = new TextView(getContext());
		invisible.setLayoutParams(new FrameLayout.LayoutParams(5, padding_1 * 20));

		llLayout.addView(invisible);
		// The three rows create m_seekbarRed, m_seekbarGreen and m_seekbarBlue. Any bar's listener
		// reads all three, and by the time a user can move one, all three exist.
		llLayout.addView(getSeekbarLayout(red, "R", SEEKBAR_RED, isFontColor));
		llLayout.addView(getSeekbarLayout(green, "G", SEEKBAR_GREEN, isFontColor));
		llLayout.addView(getSeekbarLayout(blue, "B", SEEKBAR_BLUE, isFontColor));

		builder.addView(llLayout, 12100);

		mDialogColorPicker = builder.create();
		mDialogColorPicker.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				// Runs on every close, including one forced by closeShowingDialog. It never
				// reopens the caption dialog.
				if (isFontColor)
					m_fontColor = ICON_ID_MEMO_COLORPICKER_FONTCOLOR;
				else
					m_fillColor = ICON_ID_MEMO_COLORPICKER_FILLCOLOR;
			}
		});

		mDialogColorPicker.show();
	}
	
	/**
	 * Routes a menu id to the dialog it opens; unknown ids do nothing. The paragraph, font and
	 * fill entries first save the caption from m_labelEditText and dismiss mDialogLabel, so both
	 * must have been set by dialogLabelCreate. The picker entries first dismiss the font or fill
	 * dialog.
	 */
	final void dialogCreate(final int id)
	{
		switch (id)
		{
		case ICON_ID_MEMO_LABEL:
			dialogLabelCreate();
			break;

		case ICON_ID_MEMO_PARAGRAPH:
			m_caption = m_labelEditText.getText().toString();
			// The caption dialog's dismiss listener acts only when m_isForceCloseDialog is set, so
			// this hand-off leaves the session open while the flag is clear.
			mDialogLabel.dismiss();
			dialogParagraphCreate();
			break;

		case ICON_ID_MEMO_FILL:
			// 라벨 텍스트 저장
			m_caption = m_labelEditText.getText().toString();
			mDialogLabel.dismiss();
			dialogFillCreate();
			break;

		case ICON_ID_MEMO_FONT:
			m_caption = m_labelEditText.getText().toString();
			mDialogLabel.dismiss();
			dialogFontCreate();
			break;

		// 폰트 칼라 선택
		case ICON_ID_MEMO_COLORPICKER_FONTCOLOR:
			mDialogFont.dismiss();
			dialogColorPickerCreate(true);
			break;

		// fill 칼라 선택
		case ICON_ID_MEMO_COLORPICKER_FILLCOLOR:
			mDialogFill.dismiss();
			dialogColorPickerCreate(false);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds the fill dialog: a checkbox bound to m_transparent, the 17 swatches plus the picker
	 * button, and a transparency bar that rewrites m_alpha as it moves. Choices go straight into
	 * the fields. The dismiss listener reopens the caption dialog unless the close was forced.
	 */
	final void dialogFillCreate()
	{
		View.OnClickListener saveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				setColor();
				mDialogFill.dismiss();
			}
		};

		OZButton canButton = getMenuButton("resource/default_btn_prev_icon_d@2x.png", ICON_ID_MEMO_BACKCONFIRM, false);
		// saveListener is passed as the back button's listener and no save button is given. The
		// back icon therefore refreshes both hex strings through setColor before dismissing.
		OZScrollableDialogBuilder builder = createBuilder(canButton, OZAndroidResource.getResource("chart.format.change.fill"), null, saveListener, null);

		String labelStr = OZAndroidResource.getResource("chart.format.change.fill");
		builder.addView(getTextView(labelStr), 12100);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

		builder.addView(getCheckLayout(CHECKFILL), 12100);

		// 단색 라벨
		labelStr = OZAndroidResource.getResource("color.text.message");
		builder.addView(getTextView(labelStr), 12100);

		// 색 처리
		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setPadding(0, padding_10, 0, padding_10);

		// setColorBtnsLayout adds the swatch panel and returns the same builder.
		builder = setColorBtnsLayout(builder, param, buttonLayout, ICON_ID_MEMO_COLORPICKER_FILLCOLOR);

		// 투명 라벨
		String properties = OZAndroidResource.getResource("chart.format.change.trans.label");
		builder.addView(getTextView(properties), 12100);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setPadding(0, padding_10 * 2, padding_10 * 2, padding_10 * 2);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout leftLayout = new LinearLayout(getContext());
		leftLayout.setPadding(0, 0, padding_5, 0);

		// tv_percent
		tv_transparent = new TextView(getContext());
		tv_transparent.setLayoutParams(new LayoutParams(padding_1 * 120, LayoutParams.MATCH_PARENT));
		tv_transparent.setGravity(Gravity.RIGHT);
		tv_transparent.setPadding(0, padding_10, padding_10, padding_10);
		// The label shows transparency, the inverse of m_alpha, as a percentage. Since 0.39215687
		// is 100/255, m_alpha 255 gives 0%, 0 gives 100%, and 128 gives 100 - 50.19, truncated to
		// 49%.
		tv_transparent.setText((int) (100 - m_alpha * 0.39215687f) + "%");
		tv_transparent.setTextColor(0xff000000);
		tv_transparent.setTextSize(25);
		leftLayout.addView(tv_transparent);
		layout.addView(leftLayout);

		// 투명도
		LinearLayout alphaLayout = new LinearLayout(getContext());
		alphaLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		alphaLayout.setPadding(padding_5, 0, padding_10, 0);
		alphaLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The bar starts at 255 - m_alpha. getSeekBar's listener converts it back.
		m_seekbarTransparent = getSeekBar(m_seekbarTransparent, SEEKBAR_TRASPARENT, m_alpha, false);

		alphaLayout.addView(m_seekbarTransparent);
		layout.addView(alphaLayout);
		layout.setBackgroundColor(0xffefefef);

		builder.addView(layout, 12100);

		mDialogFill = builder.create();
		mDialogFill.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Closing the fill dialog reopens the label dialog, so the sub-dialogs return to
				// it unless closeShowingDialog closed them.
				if (m_isForceCloseDialog)
				{
					m_isForceCloseDialog = false;
					// Ends the memo session through the base view.
					m_baseView.commentBubbleComplete();
				}
				else
					dialogCreate(ICON_ID_MEMO_LABEL);
			}
		});

		mDialogFill.show();
	}
	
	/**
	 * Builds the font dialog: bold and italic toggles, twelve fixed size buttons in two rows, a
	 * free size control, and the font swatches. The fixed size buttons must be created before the
	 * size control, because getSubMenuButton sets buttonWidth through getBtnLayout and the control
	 * is sized from buttonWidth. Choices are written to the fields as they are made.
	 */
	final void dialogFontCreate()
	{
		View.OnClickListener saveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				mDialogFont.dismiss();
			}
		};

		LinearLayout llLayout1 = new LinearLayout(getContext());
		llLayout1.setOrientation(LinearLayout.VERTICAL);
		llLayout1.setPadding(0, padding_10, 0, padding_10);

		OZButton canButton = getMenuButton("resource/default_btn_prev_icon_d@2x.png", ICON_ID_MEMO_BACKCONFIRM, false);
		OZScrollableDialogBuilder builder = createBuilder(canButton, OZAndroidResource.getResource("chart.format.change.font"), null, saveListener, null);
		builder.addView(getTextView(OZAndroidResource.getResource("chart.format.change.fontStyle.label")), 12100);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

		// 폰트 스타일 버튼
		LinearLayout styleLayout = new LinearLayout(getContext());
		// These two buttons are later found by position: setMemoFontStyle reads child 0 as bold
		// and child 1 as italic.
		addMenuLayout(styleLayout, getSubMenuButton(BG_DEF_MEMO_BOLD, ICON_ID_MEMO_BOLD), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton(BG_DEF_MEMO_ITALIC, ICON_ID_MEMO_ITALIC), param, Gravity.CENTER);

		llLayout1.addView(styleLayout);

		TextView invisible = new TextView(getContext());
		llLayout1.addView(invisible, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_5));

		LinearLayout llLayout2 = new LinearLayout(getContext());
		llLayout2.addView(llLayout1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		llLayout2.setGravity(Gravity.CENTER);
		llLayout2.setBackgroundColor(0xffefefef);

		builder.addView(llLayout2, 12100);

		builder.addView(getTextView(OZAndroidResource.getResource("chart.format.change.fontSize.label")), 12100);

		// 글자 크기 버튼
		llLayout1 = new LinearLayout(getContext());
		// This new column holds size row 1 at index 0, a spacer at 1 and size row 2 at 2, the
		// layout that changeDrawable walks for size buttons.
		llLayout1.setOrientation(LinearLayout.VERTICAL);
		llLayout1.setPadding(0, padding_10, 0, padding_10);

		styleLayout = new LinearLayout(getContext());
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE8), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE9), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE10), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE11), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE12), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE14), param, Gravity.CENTER);

		llLayout1.addView(styleLayout);

		invisible = new TextView(getContext());
		llLayout1.addView(invisible, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_5));

		styleLayout = new LinearLayout(getContext());
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE16), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE20), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE24), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE32), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE44), param, Gravity.CENTER);
		addMenuLayout(styleLayout, getSubMenuButton("", ICON_ID_MEMO_SIZE60), param, Gravity.CENTER);

		llLayout1.addView(styleLayout);

		invisible = new TextView(getContext());
		llLayout1.addView(invisible, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_5));

		// picker
		HorizontalPicker.OnItemSelectedListener mOnItemSelectedListener = new HorizontalPicker.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(View view, int position, int value, boolean dieToTouchMove, boolean ignoringTouch) 
			{
				// A selected value lights the matching fixed size button, and selectFontSizeButton
				// also stores it in m_fontSize. Clicks and re-selections only store the value.
				selectFontSizeButton(value);
			}

			public void onDismiss(HorizontalPicker picker) {}

			public void onReenterSelection(View view, int position, int value, boolean dieToTouchMove, boolean ignoringTouch)
			{
				m_fontSize = value;
			}
		};

		HorizontalPicker.OnItemClickedListener mOnItemClickedListener = new HorizontalPicker.OnItemClickedListener()
		{
			@Override
			public void onItemClicked(View view, int position, int value, boolean dieToTouchMove, boolean ignoringTouch) 
			{
				m_fontSize = value;
			}

			public void onDismiss(HorizontalPicker picker) {}

			public void onReenterSelection(View view, int position, int value, boolean dieToTouchMove, boolean ignoringTouch)
			{
				m_fontSize = value;
			}
		};

		// The picker range is 120, or the current size if that is larger, so a memo at 150 pt can
		// still show its value.
		int maxSize = 120;
		if (m_fontSize > 120)
			maxSize = m_fontSize;
		
		// On API 14 and later a HorizontalPicker with arrow buttons is used. Below that, a number
		// field is used, and its text watcher feeds selectFontSizeButton.
		if (Build.VERSION.SDK_INT >= 14)
		{
			_horizontalPicker = new HorizontalPicker(getContext(), maxSize);
			_horizontalPicker.setOnItemClickedListener(mOnItemClickedListener);
			_horizontalPicker.setOnItemSelectedListener(mOnItemSelectedListener);
			_horizontalPicker.setBackgroundColor(Color.WHITE);
			_horizontalPicker.setValue(m_fontSize); 

			// Arrow layers are a gray base, a white layer inset 1 px and the icon inset 1 px,
			// which gives a one-pixel gray border.
			OZButton down = new OZButton(getContext());
			Drawable[] drawables = new Drawable[3];
			drawables[0] = new ColorDrawable(Color.GRAY);
			drawables[1] = new InsetDrawable(new ColorDrawable(0xffffffff), 1);

			try
			{
				drawables[2] = new InsetDrawable(OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath("resource/default_btn_next_icon@2x.png"))), 1);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			down.setBackgroundDrawable(new LayerDrawable(drawables));

			OZButton up = new OZButton(getContext());
			drawables[0] = new ColorDrawable(Color.GRAY);
			drawables[1] = new InsetDrawable(new ColorDrawable(0xffffffff), 1);

			try
			{
				drawables[2] = new InsetDrawable(OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath("resource/default_btn_prev_icon@2x.png"))), 1);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			up.setBackgroundDrawable(new LayerDrawable(drawables));

			// Each arrow stores the picker's new value in m_fontSize and lights the matching fixed
			// size button, if one exists.
			down.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					m_fontSize = _horizontalPicker.downSize();
					selectFontSizeButton(m_fontSize);
				}
			});

			up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					m_fontSize = _horizontalPicker.upSize();
					selectFontSizeButton(m_fontSize);
				}
			});

			// A row made of the up arrow, the picker four buttons wide and the down arrow, six
			// button widths in all.
			LinearLayout leftLayout = new LinearLayout(getContext());
			leftLayout.setBackgroundColor(Color.GRAY);
			leftLayout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout leftLayout2 = new LinearLayout(getContext());
			leftLayout2.setGravity(Gravity.LEFT);
			leftLayout2.addView(up, new LinearLayout.LayoutParams(buttonWidth, buttonWidth));

			LinearLayout leftLayout3 = new LinearLayout(getContext());
			leftLayout3.setGravity(Gravity.RIGHT);
			leftLayout3.addView(down, new LinearLayout.LayoutParams(buttonWidth, buttonWidth));

			LinearLayout leftLayout4 = new LinearLayout(getContext());
			leftLayout4.setBackgroundColor(Color.GRAY);
			leftLayout4.setPadding(1, 1, 1, 1);
			leftLayout4.setGravity(Gravity.CENTER);
			leftLayout4.addView(_horizontalPicker, new LinearLayout.LayoutParams(buttonWidth * 4, buttonWidth));

			leftLayout.addView(leftLayout2, new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT));
			leftLayout.addView(leftLayout4, new LinearLayout.LayoutParams(buttonWidth * 4, LayoutParams.MATCH_PARENT));
			leftLayout.addView(leftLayout3, new LinearLayout.LayoutParams(buttonWidth, buttonWidth));

			llLayout1.addView(leftLayout, new LinearLayout.LayoutParams(buttonWidth * 6, LayoutParams.MATCH_PARENT));
		}
		else
		{
			// The field refuses focus, so its text changes only through setText. Each change still
			// runs textWatcherInput.
			LinearLayout sizeLayout = new LinearLayout(getContext());

			LinearLayout sizeLayout2 = new LinearLayout(getContext());
			sizeLayout2.setBackgroundColor(Color.BLACK);
			sizeLayout2.setPadding(1, 1, 1, 1);
			m_et = new EditText(getContext());
			m_et.setFocusableInTouchMode(false);
			m_et.setFocusable(false);
			m_et.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return false;
				}
			});

			m_et.setText(Integer.toString(m_fontSize));
			m_et.setGravity(Gravity.RIGHT);
			m_et.setTextColor(Color.BLACK);
			m_et.setInputType(InputType.TYPE_CLASS_NUMBER);
			m_et.setBackgroundColor(Color.WHITE);
			m_et.addTextChangedListener(textWatcherInput);
			m_et.setLayoutParams(new FrameLayout.LayoutParams(buttonWidth * 2, buttonWidth));
			m_et.setPadding(0, 0, 0, padding_5);
			m_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
				{
					return false;
				}
			});

			m_et.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
				}
			});

			sizeLayout2.addView(m_et, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			sizeLayout.addView(sizeLayout2, new LinearLayout.LayoutParams(padding_1 * 80, padding_1 * 40));
			sizeLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			llLayout1.addView(sizeLayout);
		}

		llLayout2 = new LinearLayout(getContext());
		llLayout2.addView(llLayout1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		llLayout2.setGravity(Gravity.CENTER);
		llLayout2.setBackgroundColor(0xffefefef);

		builder.addView(llLayout2, 12100);

		//색상지정
		builder.addView(getTextView(OZAndroidResource.getResource("chart.format.change.fontColor.label")), 12100);

		param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

		// 색 처리
		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setPadding(0, padding_10, 0, padding_10);

		// Passing the font picker id makes the swatches compare against m_fontColor and makes the
		// picker button open the font color dialog.
		builder = setColorBtnsLayout(builder, param, buttonLayout, ICON_ID_MEMO_COLORPICKER_FONTCOLOR);
		mDialogFont = builder.create();
		mDialogFont.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (m_isForceCloseDialog)
				{
					m_isForceCloseDialog = false;
					m_baseView.commentBubbleComplete();
				}
				else
					dialogCreate(ICON_ID_MEMO_LABEL);
			}
		});

		mDialogFont.show();
	}
	
	/**
	 * Opens the caption dialog. It has a text box preloaded with m_caption and drawn in the memo's
	 * font and fill colors, a cancel button, a confirm button, and the settings row when
	 * m_isChangeable is set. Confirm stores the caption. The row's buttons reach dialogCreate
	 * through getMenuButton's click handler.
	 */
	final void dialogLabelCreate()
	{
		View.OnClickListener cancelListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Marks the close as forced, so the dismiss listener below calls
				// commentBubbleComplete.
				closeShowingDialog();
			}
		};

		View.OnClickListener saveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Clears the forced flag before dismissing, so the dismiss listener below does
				// nothing and the session stays open with the new caption.
				m_caption = m_labelEditText.getText().toString();
				m_isForceCloseDialog = false;
				mDialogLabel.dismiss();

				// initialize
				m_labelEditText = null;
			}
		};

		//메모 라벨 
		LinearLayout llLayout1 = new LinearLayout(getContext());
		llLayout1.setPadding(0, padding_10, 0, padding_10);

		String title = OZAndroidResource.getResource(62039);
		
		OZButton canButton = getMenuButton("resource/default_btn_init_icon@2x.png", ICON_ID_MEMO_CANCEL, false);
		OZButton confirmButton = getMenuButton("resource/default_btn_confirm_icon@2x.png", ICON_ID_MEMO_COMPLETE, false);
		
		OZScrollableDialogBuilder builder = createBuilder(canButton, title, confirmButton, cancelListener, saveListener);

		m_labelEditText = new EditText(getContext());
		// Fixed size in pixels, not scaled by density.
		m_labelEditText.setWidth(400);
		m_labelEditText.setHeight(200);
		m_labelEditText.setGravity(Gravity.TOP);
		m_labelEditText.setText(m_caption);
		// Shows the caption in the memo's own colors, drawn opaque.
		m_labelEditText.setTextColor(0xff000000 | m_fontRealColor);
		m_labelEditText.setBackgroundColor(0xff000000 | m_fillRealColor);
		
		// 수정 가능여부에 따라.
		if (m_isEditable == false)
		{	
			m_labelEditText.setClickable(false);
			m_labelEditText.setFocusableInTouchMode(false);
			m_labelEditText.setEnabled(false);
		}
		else
		{
			m_labelEditText.requestFocus();
		}

		builder.addView(m_labelEditText, 12100);

		// second Line
		if (m_isChangeable == true)
		{
			// The ETC button is created invisible in getMenuButton but still takes its share of
			// the row's width.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
			
			addMenuLayout(llLayout1, getMenuButton(BG_DEF_MEMO_ETC, ICON_ID_MEMO_ETC, true), param, Gravity.CENTER);
			addMenuLayout(llLayout1, getMenuButton(BG_DEF_MEMO_PARAGRAPH, ICON_ID_MEMO_PARAGRAPH, true), param, Gravity.CENTER);
			addMenuLayout(llLayout1, getMenuButton(BG_DEF_MEMO_FONT, ICON_ID_MEMO_FONT, true), param, Gravity.CENTER);
			addMenuLayout(llLayout1, getMenuButton(BG_DEF_MEMO_FILL, ICON_ID_MEMO_FILL, true), param, Gravity.CENTER);

			llLayout1.setBackgroundColor(0xffdbeef4);
			builder.addView(llLayout1, 12100);
		}

		mDialogLabel = builder.create();
		mDialogLabel.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				// Only a forced close ends the session here. A normal confirm, or a hand-off from
				// dialogCreate, leaves editing open.
				if (m_isForceCloseDialog)
				{
					m_baseView.commentBubbleComplete();

					// initialize
					m_labelEditText = null;
				}
			}
		});

		mDialogLabel.show();

		// The editability settings are applied again to the text box once the dialog is shown.
		if (m_isEditable == false)
		{	
			m_labelEditText.setClickable(false);
			m_labelEditText.setFocusableInTouchMode(false);
			m_labelEditText.setEnabled(false);
		}
		else
		{
			m_labelEditText.requestFocus();
			// The keyboard request is posted 100 ms later and checks m_labelEditText again,
			// because the confirm button or a forced close may have set it to null in the
			// meantime.
			postDelayed(new Runnable() {

				@Override
				public void run()
				{
					// show the soft keyboard for the caption
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if ((imm != null) && (m_labelEditText != null))
						imm.showSoftInput(m_labelEditText, 0);
				}
			}, 100);	
		}
	}
	
	/**
	 * Builds the alignment dialog: a row of left, center and right buttons above a row of top,
	 * center and bottom buttons. Each tap stores the numeric code through setMemoParagraph and
	 * highlights the button only within its own row, so one horizontal and one vertical choice
	 * stay lit.
	 */
	private void dialogParagraphCreate()
	{
		View.OnClickListener saveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				mDialogParagraph.dismiss();
			}
		};

		LinearLayout llLayout1 = new LinearLayout(getContext());
		llLayout1.setOrientation(LinearLayout.VERTICAL);
		llLayout1.setPadding(0, padding_10, 0, padding_10);

		OZButton canButton = getMenuButton("resource/default_btn_prev_icon_d@2x.png", ICON_ID_MEMO_BACKCONFIRM, false);
		OZScrollableDialogBuilder builder = createBuilder(canButton, OZAndroidResource.getResource("chart.format.change.para"), null, saveListener, null);

		builder.addView(getTextView(OZAndroidResource.getResource("para.attr.dlg.label1")), 12100);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

		// 수평 정렬 버튼
		LinearLayout buttonLayout = new LinearLayout(getContext());
		addMenuLayout(buttonLayout, getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_LEFT, ICON_ID_MEMO_HORIZONTAL_LEFT), param, Gravity.CENTER);
		addMenuLayout(buttonLayout, getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_CENTER, ICON_ID_MEMO_HORIZONTAL_CENTER), param, Gravity.CENTER);
		addMenuLayout(buttonLayout, getSubMenuButton(BG_DEF_MEMO_HORIZONTAL_RIGHT, ICON_ID_MEMO_HORIZONTAL_RIGHT), param, Gravity.CENTER);

		llLayout1.addView(buttonLayout);

		TextView invisible = new TextView(getContext());
		llLayout1.addView(invisible, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_5));

		buttonLayout = new LinearLayout(getContext());
		addMenuLayout(buttonLayout, getSubMenuButton(BG_DEF_MEMO_VERTICAL_TOP, ICON_ID_MEMO_VERTICAL_TOP), param, Gravity.CENTER);
		addMenuLayout(buttonLayout, getSubMenuButton(BG_DEF_MEMO_VERTICAL_CENTER, ICON_ID_MEMO_VERTICAL_CENTER), param, Gravity.CENTER);
		addMenuLayout(buttonLayout, getSubMenuButton(BG_DEF_MEMO_VERTICAL_BOTTOM, ICON_ID_MEMO_VERTICAL_BOTTOM), param, Gravity.CENTER);

		llLayout1.addView(buttonLayout);

		LinearLayout llLayout2 = new LinearLayout(getContext());
		llLayout2.addView(llLayout1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		llLayout2.setGravity(Gravity.CENTER);
		llLayout2.setBackgroundColor(0xffefefef);

		builder.addView(llLayout2, 12100);

		mDialogParagraph = builder.create();
		mDialogParagraph.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				if (m_isForceCloseDialog)
				{
					m_isForceCloseDialog = false;
					m_baseView.commentBubbleComplete();
				}
				else
					dialogCreate(ICON_ID_MEMO_LABEL);
			}
		});

		mDialogParagraph.show();
	}
	
	/**
	 * Sizes a button from the bold icon's intrinsic size. Types 1 (size buttons) and 2 (swatches)
	 * get two thirds, any other type full size, so a 90 x 60 icon gives 60 x 40. As a side effect
	 * it stores the width in buttonWidth, overwriting any earlier value.
	 */
	private LinearLayout.LayoutParams getBtnLayout(int type)
	{
		Drawable image = null;
		try
		{
			image = OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath(getPath(ICON_ID_MEMO_BOLD))));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		buttonWidth = 0;
		int height = 0;

		if ((type == 1) || (type == 2))
		{
			buttonWidth = image.getIntrinsicWidth() * 2 / 3;
			height = image.getIntrinsicHeight() * 2 / 3;
		}
		else
		{
			buttonWidth = image.getIntrinsicWidth();
			height = image.getIntrinsicHeight();
		}

		return new LinearLayout.LayoutParams(buttonWidth, height, 1.0f);
	}
	
	/**
	 * Builds a bordered row with a label and a checkbox for one option and creates the matching
	 * CheckBox field. checkNum must be one of the CHECK codes, or checkBox is still null when it
	 * is used. CHECKLINE adds two rows below for the ignore-blank and non-ASCII-word options,
	 * which are enabled only while word wrap is checked.
	 */
	private LinearLayout getCheckLayout(int checkNum)
	{
		LinearLayout toplayout = new LinearLayout(getContext());
		if (checkNum == CHECKLINE) toplayout.setOrientation(LinearLayout.VERTICAL);
		toplayout.setPadding(padding_10 * 2, padding_10 * 2, padding_10 * 2, padding_10 * 2);
		toplayout.setBackgroundColor(0xffefefef);
		toplayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toplayout.setGravity(Gravity.CENTER);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setPadding(padding_10 * 2, 0, padding_10 * 2, 0);
		layout.setBackgroundColor(Color.WHITE);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout subLayout = new LinearLayout(getContext());
		subLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_1 * 60, 0.2f));
		subLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView tv_borderColor = new TextView(getContext());
		tv_borderColor.setBackgroundColor(Color.WHITE);
		tv_borderColor.setTextSize(22);
		tv_borderColor.setTextColor(Color.BLACK);
		subLayout.addView(tv_borderColor);
		layout.addView(subLayout);

		subLayout = new LinearLayout(getContext());
		subLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_1 * 60, 0.8f));
		subLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		// Each checkbox is created under the platform's Theme_Light, whatever the app theme is.
		ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), android.R.style.Theme_Light);
		CheckBox checkBox;
		String labelKey = "";

		switch (checkNum)
		{
		case CHECKFILL:
			m_checkFill = new CheckBox(ctw);
			checkBox = m_checkFill;
			// The checked state starts from m_transparent, and the listener below writes changes
			// back to it.
			checkBox.setChecked(m_transparent);
			labelKey = "IDC_CHARTWIZARD_FORMAT_FILL_FILLCOLOR_CHK";
			tv_borderColor.setText(OZAndroidResource.getResource(labelKey));
			break;

		case CHECKBORDER:
			m_checkBorder = new CheckBox(ctw);
			checkBox = m_checkBorder;
			checkBox.setChecked(m_isShowBorder);
			labelKey = "IDC_BORDER_EMPTY";
			tv_borderColor.setText(OZAndroidResource.getResource(labelKey));
			break;

		case CHECKCLIPING:
			m_checkCliping = new CheckBox(ctw);
			checkBox = m_checkCliping;
			checkBox.setChecked(m_isCliping);
			labelKey = "IDC_CHARTWIZ_CHECK_FORMAT_ETC_CLIPPING";
			tv_borderColor.setText(OZAndroidResource.getResource(labelKey));
			break;

		case CHECKLINE:
			m_checkLine = new CheckBox(ctw);
			checkBox = m_checkLine;
			checkBox.setChecked(m_wordWrap);
			labelKey = "IDC_CHARTWIZ_CHECK_FORMAT_ETC_WORDWRAP";
			tv_borderColor.setText(OZAndroidResource.getResource(labelKey));
			break;
		case CHECKPRINT: 
			m_checkPrint = new CheckBox(ctw);
			checkBox = m_checkPrint;
			checkBox.setChecked(m_isPrintable);
			labelKey = "context.menu.not.print.label";
			tv_borderColor.setText(OZAndroidResource.getResource(labelKey));
			break;

		default:
			checkBox = null;
			break;
		}

		final int cNum = checkNum;

		checkBox.setTextColor(Color.BLACK);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				switch (cNum)
				{
				case CHECKFILL:
					m_transparent = isChecked;
					break;

				case CHECKBORDER:
					m_isShowBorder = isChecked;
					break;

				case CHECKCLIPING:
					m_isCliping = isChecked;
					break;

				case CHECKLINE:
					// Turning word wrap off only disables the two sub-options. Their checked state
					// and m_wordWrapType are kept.
					if (m_checkIgnoreBlank != null)
						m_checkIgnoreBlank.setEnabled(isChecked);
					if (m_checkPreventWordCut != null)
						m_checkPreventWordCut.setEnabled(isChecked);

					m_wordWrap = isChecked;
					break;

				case CHECKPRINT:
					m_isPrintable = isChecked;
					break;

				default:
					break;
				}
			}
		});
		subLayout.addView(checkBox);
		layout.addView(subLayout);

		LinearLayout borderLayout = new LinearLayout(getContext());
		borderLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		borderLayout.setBackgroundColor(Color.BLACK);
		borderLayout.addView(layout);
		borderLayout.setPadding(1, 1, 1, 1);

		toplayout.addView(borderLayout);

		if (checkNum == CHECKLINE)
		{
			TextView invisible = new TextView(getContext());
			invisible.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_5));
			toplayout.addView(invisible);

			LinearLayout middleLayout = new LinearLayout(getContext());
			middleLayout.setPadding(padding_10 * 2, 0, padding_10 * 2, 0);
			middleLayout.setBackgroundColor(Color.WHITE);
			middleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			LinearLayout subMiddleLayout = new LinearLayout(getContext());
			subMiddleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_1 * 60, 0.2f));
			subMiddleLayout.setGravity(Gravity.CENTER_VERTICAL);

			TextView tv_ignoreSpace = new TextView(getContext());
			tv_ignoreSpace.setBackgroundColor(Color.WHITE);
			tv_ignoreSpace.setTextColor(Color.BLACK);
			tv_ignoreSpace.setTextSize(22);
			subMiddleLayout.addView(tv_ignoreSpace);
			middleLayout.addView(subMiddleLayout);

			subMiddleLayout = new LinearLayout(getContext());
			subMiddleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_1 * 60, 0.8f));
			subMiddleLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			m_checkIgnoreBlank = new CheckBox(ctw);
			// The initial state is decoded from m_wordWrapType, so code 2 or 6 checks this box.
			m_checkIgnoreBlank.setChecked(isIgnoreSpace(m_wordWrapType, m_checkIgnoreBlank));
			tv_ignoreSpace.setText(OZAndroidResource.getResource(OZAndroidResource.getResource(7)));
			m_checkIgnoreBlank.setTextColor(Color.BLACK);
			m_checkIgnoreBlank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// 1: none, 2: ignore blanks, 4: keep non-ASCII words, 6: both
					boolean preventWordCut = (m_checkPreventWordCut != null) && m_checkPreventWordCut.isChecked();
					if (isChecked)
						m_wordWrapType = preventWordCut ? 6 : 2;
					else
						m_wordWrapType = preventWordCut ? 4 : 1;
				}
			});
			// Reads m_checkLine, which was created earlier in this same call.
			m_checkIgnoreBlank.setEnabled(m_checkLine.isChecked());
			subMiddleLayout.addView(m_checkIgnoreBlank);
			middleLayout.addView(subMiddleLayout);

			LinearLayout m_middletoplayout = new LinearLayout(getContext());
			m_middletoplayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			m_middletoplayout.setBackgroundColor(Color.BLACK);
			m_middletoplayout.addView(middleLayout);
			m_middletoplayout.setPadding(1, 1, 1, 0);
			toplayout.addView(m_middletoplayout);

			middleLayout = new LinearLayout(getContext());
			middleLayout.setPadding(padding_10 * 2, 0, padding_10 * 2, 0);
			middleLayout.setBackgroundColor(Color.WHITE);
			middleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			subMiddleLayout = new LinearLayout(getContext());
			subMiddleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_1 * 60, 0.2f));
			subMiddleLayout.setGravity(Gravity.CENTER_VERTICAL);

			TextView middletvAny = new TextView(getContext());
			middletvAny.setBackgroundColor(Color.WHITE);
			middletvAny.setTextColor(Color.BLACK);
			middletvAny.setTextSize(22);
			subMiddleLayout.addView(middletvAny);
			middleLayout.addView(subMiddleLayout);

			subMiddleLayout = new LinearLayout(getContext());
			subMiddleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_1 * 60, 0.8f));
			subMiddleLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			m_checkPreventWordCut = new CheckBox(ctw);
			// Code 4 or 6 checks this box.
			m_checkPreventWordCut.setChecked(isIgnoreSpace(m_wordWrapType, m_checkPreventWordCut));
			middletvAny.setText(OZAndroidResource.getResource("IDC_CHECK_NONASCIIWORD"));
			m_checkPreventWordCut.setTextColor(Color.BLACK);
			m_checkPreventWordCut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Mirrors the ignore-blank listener. With ignore-blank checked, ticking this
					// box gives 6 and clearing it gives 2.
					boolean ignoreBlank = (m_checkIgnoreBlank != null) && m_checkIgnoreBlank.isChecked();
					if (isChecked)
						m_wordWrapType = ignoreBlank ? 6 : 4;
					else
						m_wordWrapType = ignoreBlank ? 2 : 1;
				}
			});
			m_checkPreventWordCut.setEnabled(m_checkLine.isChecked());
			subMiddleLayout.addView(m_checkPreventWordCut);
			middleLayout.addView(subMiddleLayout);

			m_middletoplayout = new LinearLayout(getContext());
			m_middletoplayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			m_middletoplayout.setBackgroundColor(Color.BLACK);
			m_middletoplayout.addView(middleLayout);
			m_middletoplayout.setPadding(1, 1, 1, 1);
			toplayout.addView(m_middletoplayout);
		}

		return toplayout;
	}
	
	/**
	 * Formats three values as two lowercase hex digits each, zero-padded, first value first: (255,
	 * 0, 10) gives "ff000a". Each value must be between 0 and 255, because 256 would add a third
	 * digit and a negative value a minus sign.
	 */
	final String getConvert10to16(int firstValue, int secondValue, int thirdValue)
	{
		String first = Integer.toString(firstValue, 16).length() == 1 ? ("0" + Integer.toString(firstValue, 16)) : Integer.toString(firstValue, 16);
		String second = Integer.toString(secondValue, 16).length() == 1 ? ("0" + Integer.toString(secondValue, 16)) : Integer.toString(secondValue, 16);
		String third = Integer.toString(thirdValue, 16).length() == 1 ? ("0" + Integer.toString(thirdValue, 16)) : Integer.toString(thirdValue, 16);

		return first + second + third;
	}
	
	/**
	 * Returns a new grey, right-aligned number field that cannot take focus by touch and shows
	 * value. The passed-in field is replaced, not reused.
	 */
	private EditText getEditText(EditText text, int value)
	{
		text = new EditText(getContext());
		text.setFocusableInTouchMode(false);
		text.setGravity(Gravity.RIGHT);
		text.setText(Integer.toString(value));
		text.setLayoutParams(new FrameLayout.LayoutParams(padding_1 * 70, padding_1 * 40));
		text.setTextColor(0xff808080);
		text.setBackgroundColor(Color.WHITE);

		return text;
	}
	
	/**
	 * Creates a toolbar button from an asset icon tinted with the default text color. With
	 * setPadding false, setOZButtonCommonInit sizes it. With setPadding true it shrinks to two
	 * thirds of its icon (90 x 60 becomes 60 x 40) and is retinted 0xff3a669b. The click handler
	 * dispatches on id.
	 */
	private OZButton getMenuButton(String path, final int id, boolean setPadding)
	{
		String[] buttonStyle = { "OZInputComponentConfirmButton.Resource" };
		OZButton button = getOZButtonFromResouce(buttonStyle, path, null, true);
	
		// Hidden but still laid out, so the settings row keeps four equal slots.
		if (BG_DEF_MEMO_ETC.equalsIgnoreCase(path))
			button.setVisibility(View.INVISIBLE);
		
		if (setPadding == false)
			setOZButtonCommonInit(button);
		else 
		{
			float height = button.getBackground().getIntrinsicHeight();
			float width = button.getBackground().getIntrinsicWidth();

			width = width * 2/3;
			height = height * 2/3;

			width = (int)width;
			height = (int)height;

			button.setLayoutParams(new LinearLayout.LayoutParams((int)width, (int)height));
			button.getBackground().setColorFilter(new PorterDuffColorFilter(0xff3a669b, PorterDuff.Mode.SRC_ATOP));
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				switch (id)
				{
				
				case ICON_ID_MEMO_CANCEL:
				{
					// Asks for confirmation before dropping the memo. Yes clears both flags and
					// has the base view remove its focus overlay; No just closes the alert.
					final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("Comment")
						.setMessage(OZAndroidResource.getResource("IDS_CHARTWIZ_MESSAGE_DISMISS_COMMENT_LABEL"))
						.setPositiveButton("Yes", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Memo 취소
								m_isCreatedFromSetting = false;
								m_isForceCloseDialog = false;
								m_baseView.removeFocusOverlayView();
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								  dialog.cancel();
							   }
						})
						.setCancelable(false);

					AlertDialog dlg = builder.create();
					// Colors both alert buttons black once the alert is on screen, since they are
					// looked up from the shown dialog.
					dlg.setOnShowListener(new DialogInterface.OnShowListener()
					{
						@Override
						public void onShow(DialogInterface dialog)
						{
							AlertDialog alert = (AlertDialog)dialog;
							Button dialogButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
							dialogButton.setTextColor(Color.BLACK);
							
							dialogButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
							dialogButton.setTextColor(Color.BLACK);
						}
					});
					
					dlg.show();
					break;
				}

				// COMPLETE, ETC and BACKCONFIRM have no action in this handler.
				case ICON_ID_MEMO_COMPLETE:
					break;

				case ICON_ID_MEMO_LABEL:
					dialogCreate(ICON_ID_MEMO_LABEL);
					break;

				case ICON_ID_MEMO_ETC:
					break;

				case ICON_ID_MEMO_PARAGRAPH:
					dialogCreate(ICON_ID_MEMO_PARAGRAPH);
					break;

				case ICON_ID_MEMO_FONT:
					dialogCreate(ICON_ID_MEMO_FONT);
					break;

				case ICON_ID_MEMO_FILL:
					dialogCreate(ICON_ID_MEMO_FILL);
					break;

				case ICON_ID_MEMO_BACKCONFIRM:
					break;
				}
			}
		});

		return button;
	}

	/**
	 * Creates an OZButton, or reuses the one given, at WRAP_CONTENT size. It sets the button text
	 * from a resource key when one is given and the button is not a resource button, and loads
	 * resourcePath as its background. changeDrawable swallows an IOException, so
	 * setResource(false) still runs then. Any other exception skips it and is logged.
	 */
	private OZButton getOZButtonFromResouce(OZButton ozButton, String[] buttonStyle, String resourcePath, String buttonText, boolean isThemeEnable)
	{
		if (ozButton == null)
			ozButton = new OZButton(getContext());

		ozButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		/* button text */
		if ((buttonText != null) && (ozButton.isResource() == false))
			ozButton.setText(OZAndroidResource.getResource(buttonText));

		/* button image */
		if (resourcePath != null)
		{
			try
			{
				changeDrawable(ozButton, resourcePath, isThemeEnable);
				ozButton.setResource(false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(toString(), "Failed get image : " + resourcePath);
			}
		}
		return ozButton;
	}
		
	/**
	 * Shorthand for the five-argument form that always creates a new button.
	 */
	private OZButton getOZButtonFromResouce(String[] buttonStyle, String resourcePath, String buttonText, boolean isThemeEnable)
	{
		OZButton button = null;

		button = getOZButtonFromResouce(null, buttonStyle, resourcePath, buttonText, isThemeEnable);

		return button; 
	}

	/**
	 * Maps an alignment, bold or italic id to its icon asset. Any other id, including every size
	 * id, gives the empty string.
	 */
	private String getPath(int id)
	{
		String path = "";

		switch (id)
		{
		case ICON_ID_MEMO_VERTICAL_BOTTOM:
			path = BG_DEF_MEMO_VERTICAL_BOTTOM;
			break;

		case ICON_ID_MEMO_VERTICAL_CENTER:
			path = BG_DEF_MEMO_VERTICAL_CENTER;
			break;

		case ICON_ID_MEMO_VERTICAL_TOP:
			path = BG_DEF_MEMO_VERTICAL_TOP;
			break;

		case ICON_ID_MEMO_HORIZONTAL_CENTER:
			path = BG_DEF_MEMO_HORIZONTAL_CENTER;
			break;

		case ICON_ID_MEMO_HORIZONTAL_LEFT:
			path = BG_DEF_MEMO_HORIZONTAL_LEFT;
			break;

		case ICON_ID_MEMO_HORIZONTAL_RIGHT:
			path = BG_DEF_MEMO_HORIZONTAL_RIGHT;
			break;

		case ICON_ID_MEMO_BOLD:
			path = BG_DEF_MEMO_BOLD;
			break;

		case ICON_ID_MEMO_ITALIC:
			path = BG_DEF_MEMO_ITALIC;
			break;

		default:
			break;

		}

		return path;
	}

	/**
	 * Creates a bar from 0 to 255. For the color types progress equals the channel value; for the
	 * transparency type it is 255 - value, so fully opaque sits at 0. The first setProgress runs
	 * before the listener is attached, so building the red bar does not call into green and blue
	 * bars that do not exist yet.
	 */
	private SeekBar getSeekBar(SeekBar seekbar, int type, int value, final boolean isFontColorPicker)
	{
		ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
		thumb.setIntrinsicHeight(padding_1 * 35);
		thumb.setIntrinsicWidth(padding_1 * 35);

		seekbar = new SeekBar(getContext());
		seekbar.setMax(255);
		
		if (type != SEEKBAR_TRASPARENT)
			seekbar.setProgress(value);
		else
			seekbar.setProgress(255 - value);
		
		seekbar.setLayoutParams(new FrameLayout.LayoutParams(padding_1 * 160, padding_1 * 40));

		final int seekType = type;

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// A color bar first mirrors its value into its number field and then goes on to
				// rebuild the whole color. The transparency bar returns early.
				switch (seekType)
				{
				case SEEKBAR_RED:
					m_editRed.setText(Integer.toString(progress));
					break;

				case SEEKBAR_GREEN:
					m_editGreen.setText(Integer.toString(progress));
					break;

				case SEEKBAR_BLUE:
					m_editBlue.setText(Integer.toString(progress));
					break;

				case SEEKBAR_TRASPARENT:
					// the transparency bar runs opposite to the alpha value
					m_alpha = 255 - progress;
					tv_transparent.setText((int) (100 - m_alpha * 0.39215687f) + "%");
					return;

				default:
					return;
				}

				int red = m_seekbarRed.getProgress();
				int green = m_seekbarGreen.getProgress();
				int blue = m_seekbarBlue.getProgress();
				// Red takes the high byte, so bars at 255, 128 and 0 give 0xFF8000 and the string
				// "ff8000".
				int color = (red << 16) | (green << 8) | blue;

				if (isFontColorPicker)
				{
					m_fontRealColor = color;
					m_fontColorStringValue = getConvert10to16(red, green, blue);
					tv_Color.setTextColor(0xff000000 | m_fontRealColor);
				}
				else
				{
					m_fillRealColor = color;
					m_fillColorStringValue = getConvert10to16(red, green, blue);
					tv_Color.setBackgroundColor(0xff000000 | m_fillRealColor);
				}
			}
		});

		return seekbar;
	}
	
	/**
	 * Builds one RGB row: the channel letter, the bar and its number field, stored into the red,
	 * green or blue fields according to type. Any other type gives a row with only the letter.
	 */
	private LinearLayout getSeekbarLayout(int init, String text, int type, boolean isFontColorPicker)
	{
		LinearLayout m_bottomLayout = new LinearLayout(getContext());
		m_bottomLayout.setGravity(Gravity.CENTER);
		m_bottomLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout topLayout = new LinearLayout(getContext());
		TextView letter = new TextView(getContext());
		letter.setPadding(padding_10, padding_10, padding_10, padding_10);
		letter.setText(text);
		letter.setTextColor(0xff000000);
		letter.setTextSize(30);
		topLayout.addView(letter);
		m_bottomLayout.addView(topLayout);

		LinearLayout middleLayout = new LinearLayout(getContext());
		middleLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		middleLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout subMiddleLayout = new LinearLayout(getContext());
		subMiddleLayout.setOrientation(LinearLayout.VERTICAL);

		if (type == SEEKBAR_RED)
		{
			m_seekbarRed = getSeekBar(m_seekbarRed, type, init, isFontColorPicker);
			subMiddleLayout.addView(m_seekbarRed);
		}
		else if (type == SEEKBAR_GREEN)
		{
			m_seekbarGreen = getSeekBar(m_seekbarGreen, type, init, isFontColorPicker);
			subMiddleLayout.addView(m_seekbarGreen);
		}
		else if (type == SEEKBAR_BLUE)
		{
			m_seekbarBlue = getSeekBar(m_seekbarBlue, type, init, isFontColorPicker);
			subMiddleLayout.addView(m_seekbarBlue);
		}

		middleLayout.addView(subMiddleLayout);
		m_bottomLayout.addView(middleLayout);

		LinearLayout bottonLayout = new LinearLayout(getContext());
		bottonLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bottonLayout.setGravity(Gravity.CENTER_VERTICAL);

		if (type == SEEKBAR_RED)
		{
			m_editRed = getEditText(m_editRed, init);
			bottonLayout.addView(m_editRed);
		}
		else if (type == SEEKBAR_GREEN)
		{
			m_editGreen = getEditText(m_editGreen, init);
			bottonLayout.addView(m_editGreen);
		}
		else if (type == SEEKBAR_BLUE)
		{
			m_editBlue = getEditText(m_editBlue, init);
			bottonLayout.addView(m_editBlue);
		}

		m_bottomLayout.addView(bottonLayout);

		return m_bottomLayout;
	}
	
	/**
	 * Shared click handler for size, alignment and bold or italic buttons. For bold and italic,
	 * setMemoFontStyle must run after changeDrawable, because it reads the BTN_CHECKED marks that
	 * changeDrawable sets.
	 */
	private View.OnClickListener getSubMenuBtnListener(final boolean isFontStyle)
	{
		return new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				int id = v.getId();

				if ((id >= ICON_ID_MEMO_SIZE8) && (id <= ICON_ID_MEMO_SIZE60))
				{
					setMemoFontSize(id);
					// Keeps the free size control in step with the fixed buttons when the control
					// exists.
					if (_horizontalPicker != null)
						_horizontalPicker.setValue(m_fontSize);
				}
				else if (!isFontStyle)
					setMemoParagraph(id);

				changeDrawable(v, isFontStyle);

				if (isFontStyle)
					setMemoFontStyle(v);
			}
		};
	}

	/**
	 * Creates an icon button when a path is given, or a numbered size button when the path is
	 * empty and an id is given. It draws the button highlighted when its id matches the current
	 * alignment or style, or its text equals the current size. Size buttons are sized by
	 * getBtnLayout(1) and collected in _btnSizeArray for selectFontSizeButton.
	 */
	private OZButton getSubMenuButton(String path, int id)
	{
		String[] buttonStyle = { "OZInputComponentConfirmButton.Resource" };
		OZButton btn = getOZButtonFromResouce(buttonStyle, "", null, true);

		Drawable[] drawable = new Drawable[3];
		Drawable image = null;
		
		try
		{
			// Every icon button takes the bold icon's size with weight 1, not the size of its own
			// image.
			if (!path.equals(""))
			{
				image = OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath(path)));

				Drawable boldImage = OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath(BG_DEF_MEMO_BOLD)));
				int width = boldImage.getIntrinsicWidth();
				int height = boldImage.getIntrinsicHeight();
				btn.setLayoutParams(new LinearLayout.LayoutParams(width, height, 1.0f));
			}
			else if ((path.equals("")) && (id != 0))
			{
				image = new ColorDrawable(Color.WHITE);
				btn.setGravity(Gravity.CENTER);

				String buttonName = "";

				switch (id)
				{
				case ICON_ID_MEMO_SIZE8:
					buttonName = "8";
					break;

				case ICON_ID_MEMO_SIZE9:
					buttonName = "9";
					break;

				case ICON_ID_MEMO_SIZE10:
					buttonName = "10";
					break;

				case ICON_ID_MEMO_SIZE11:
					buttonName = "11";
					break;

				case ICON_ID_MEMO_SIZE12:
					buttonName = "12";
					break;

				case ICON_ID_MEMO_SIZE14:
					buttonName = "14";
					break;

				case ICON_ID_MEMO_SIZE16:
					buttonName = "16";
					break;

				case ICON_ID_MEMO_SIZE20:
					buttonName = "20";
					break;

				case ICON_ID_MEMO_SIZE24:
					buttonName = "24";
					break;

				case ICON_ID_MEMO_SIZE32:
					buttonName = "32";
					break;

				case ICON_ID_MEMO_SIZE44:
					buttonName = "44";
					break;

				case ICON_ID_MEMO_SIZE60:
					buttonName = "60";
					break;
				default:
					break;

				}

				btn.setText(buttonName);
				btn.setTextColor(Color.BLACK);
				_btnSizeArray.add(btn);
			}
			else
				image = new ColorDrawable(Color.TRANSPARENT);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (id != 0)
		{
			drawable[0] = new ColorDrawable(Color.GRAY);
			
			// Only size buttons have text, so only they can pass the text test. At 14 pt, the
			// button labelled "14" is lit.
			if ((id == m_hAlign) || (id == m_vAlign) || checkFontStyle(id, m_fontStyle) ||
				(btn.getText().equals(Integer.toString(m_fontSize))))
			{
				// For an alignment id this writes the numeric code into m_hAlign or m_vAlign.
				// Other ids match no case.
				setMemoParagraph(id);
				
				if ((id >= ICON_ID_MEMO_SIZE8) && (id <= ICON_ID_MEMO_SIZE60))
				{
					btn.setTextColor(Color.WHITE);
					image = new ColorDrawable(0xff0562ed);
				}
				
				image.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
				drawable[1] = new InsetDrawable(new ColorDrawable(0xff0562ed), 1);
				drawable[2] = new InsetDrawable(image, 1);
				btn.setBackgroundDrawable(new LayerDrawable(drawable), true);
				// Marks the initial choice so that later toggles and setMemoFontStyle see it as
				// checked.
				btn.setAction(BTN_CHECKED);
			}
			else
			{
				drawable[1] = new InsetDrawable(new ColorDrawable(0xffffffff), 1);
				drawable[2] = new InsetDrawable(image, 1);
				btn.setBackgroundDrawable(new LayerDrawable(drawable));
			}

			btn.setId(id);

			if (path.equals(""))
				btn.setLayoutParams(getBtnLayout(1));

			// Bold and italic get the toggle form of the shared listener; all other buttons get
			// the single-choice form.
			btn.setOnClickListener(getSubMenuBtnListener((id == ICON_ID_MEMO_BOLD || id == ICON_ID_MEMO_ITALIC ? true : false)));

			return btn;
		}
		else if (path.equals(""))
		{
			// A transparent placeholder, used when the id is 0 and the path is empty, at the full
			// size of the bold icon.
			btn.setLayoutParams(getBtnLayout(3));
			btn.setBackgroundDrawable(image);
		}

		return btn;
	}

	/**
	 * Swatch click. It highlights the swatch, then decides from which dialog is showing whether to
	 * set the font or the fill color. Dismissing that dialog returns to the caption dialog through
	 * its dismiss listener.
	 */
	private View.OnClickListener getSubMenuColorBtnListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The swatch index, for example id 1263 gives index 2.
				int index = v.getId() - ICON_ID_MEMO_COLOR1_1;

				setColorBtnDrawable(v, (ViewGroup) v.getParent().getParent());

				if ((mDialogFont != null) && mDialogFont.isShowing())
				{
					// The selected-swatch field takes the id, and setMemoFontColor sets the color
					// itself. The fill branch works the same way.
					m_fontColor = v.getId();
					setMemoFontColor(index);
					mDialogFont.dismiss();
				}
				else if ((mDialogFill != null) && mDialogFill.isShowing())
				{
					m_fillColor = v.getId();
					setMemoFillColor(index);
					mDialogFill.dismiss();
				}
			}
		};
	}
	
	/**
	 * Builds the swatch for palette index 0..16, or the picker button when colorValueIndex is 17.
	 * It is drawn with a double ring when it is the current choice for colorId's target, and in
	 * that case the matching hex string is refreshed from the real color.
	 */
	private OZButton getSubMenuColorButton(String path, int id, final int colorValueIndex, final int colorId)
	{
		String[] buttonStyle = { "OZInputComponentConfirmButton.Resource" };
		OZButton btn = getOZButtonFromResouce(buttonStyle, "", null, true);

		Drawable image = null;
		Drawable[] drawable;
		Drawable orgImage = null;

		btn.setGravity(Gravity.CENTER);

		try
		{
			if (colorValueIndex == 17)
				orgImage = OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath(path)));
			else
				orgImage = new ColorDrawable(m_colors[colorValueIndex]);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (colorValueIndex != 17)
		{
			boolean isSelectedColor;
			
			if (colorId == ICON_ID_MEMO_COLORPICKER_FONTCOLOR)
				isSelectedColor = ((id == m_fontColor) ? true : false);
			else
				isSelectedColor = ((id == m_fillColor) ? true : false);
			
			if (isSelectedColor)
			{
				if (id == m_fontColor)
				{
					int red = (m_fontRealColor & 0xff0000) >> 16;
					int green = (m_fontRealColor & 0xff00) >> 8;
					int blue = m_fontRealColor & 0xff;
					
					m_fontColorStringValue = getConvert10to16(red, green, blue);
				}
				else
				{
					int red = (m_fillRealColor & 0xff0000) >> 16;
					int green = (m_fillRealColor & 0xff00) >> 8;
					int blue = m_fillRealColor & 0xff;
					
					m_fillColorStringValue = getConvert10to16(red, green, blue);
				}
				
				// Selected swatch: gray, white and gray rings, each inset 2 px, around the color.
				drawable = new Drawable[] {
					new ColorDrawable(Color.GRAY),
					new InsetDrawable(new ColorDrawable(0xffffffff), 2),
					new InsetDrawable(new ColorDrawable(Color.GRAY), 2),
					new InsetDrawable(orgImage, 2)
				};
			}
			else
			{
				drawable = new Drawable[] {
					new ColorDrawable(Color.GRAY),
					new InsetDrawable(orgImage, 1)
				};
			}
			image = new LayerDrawable(drawable);
		}
		else
		{
			boolean isSelectedColor;

			if (colorId == ICON_ID_MEMO_COLORPICKER_FONTCOLOR)
				isSelectedColor = ((m_fontColor == ICON_ID_MEMO_COLORPICKER_FONTCOLOR) ? true : false);
			else
				isSelectedColor = ((m_fillColor == ICON_ID_MEMO_COLORPICKER_FILLCOLOR) ? true : false);
			
			if (isSelectedColor)
			{
				if (m_fontColor == ICON_ID_MEMO_COLORPICKER_FONTCOLOR)
				{
					int red = (m_fontRealColor & 0xff0000) >> 16;
					int green = (m_fontRealColor & 0xff00) >> 8;
					int blue = m_fontRealColor & 0xff;
					
					m_fontColorStringValue = getConvert10to16(red, green, blue);
				}
				else
				{
					int red = (m_fillRealColor & 0xff0000) >> 16;
					int green = (m_fillRealColor & 0xff00) >> 8;
					int blue = m_fillRealColor & 0xff;
					
					m_fillColorStringValue = getConvert10to16(red, green, blue);
				}
				drawable = new Drawable[] {
					new ColorDrawable(Color.GRAY),
					new InsetDrawable(new ColorDrawable(0xffffffff), 2),
					new InsetDrawable(new ColorDrawable(Color.GRAY), 2),
					new InsetDrawable(new ColorDrawable(0xffffffff), 2),
					new InsetDrawable(orgImage, 2)
				};
			}
			else
			{
				drawable = new Drawable[] {
					new ColorDrawable(Color.GRAY),
					new InsetDrawable(new ColorDrawable(0xffffffff), 1),
					new InsetDrawable(orgImage, 1)
				};
			}
			image = new LayerDrawable(drawable);
		}

		// Swatches use the two-thirds size of getBtnLayout(2).
		btn.setBackgroundDrawable(image);
		btn.setId(id);
		btn.setLayoutParams(getBtnLayout(2));
		btn.setOnClickListener(getSubMenuColorBtnListener());

		return btn;
	}
	
	/**
	 * Section header with a light gray background and black text.
	 */
	private TextView getTextView(String label)
	{
		TextView label1 = new TextView(getContext());

		label1.setBackgroundColor(0xffd9d9d9);
		label1.setPadding(padding_10, padding_5, padding_10, padding_5);
		label1.setText(label);
		label1.setTextColor(Color.BLACK);

		return label1;
	}
	
	/**
	 * Decodes m_wordWrapType for one of the two sub-option boxes. Code 2 checks only ignore-blank,
	 * 4 only the non-ASCII box, 6 both, and 1 or any other code neither.
	 */
	private boolean isIgnoreSpace(int id, View checkBox)
	{
		switch (id)
		{
		case 1:
			break;

		case 2:
			if (checkBox == m_checkIgnoreBlank)
				return true;
			break;

		case 4:
			return checkBox == m_checkPreventWordCut;

		case 6:
			return true;

		default:
			break;
		}

		return false;
	}

	/**
	 * Feeds typed sizes into selectFontSizeButton. Empty text is skipped. Text that is not a valid
	 * int, such as a number past Integer.MAX_VALUE, is logged and leaves m_fontSize unchanged.
	 */
	TextWatcher textWatcherInput = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (s.length() == 0)
				return;

			try
			{
				selectFontSizeButton(Integer.parseInt(s.toString()));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * Null until the font dialog is built on API 14 or later. Size-button clicks update it only
	 * once it is set.
	 */
	HorizontalPicker _horizontalPicker = null;
	/**
	 * Every size button made by getSubMenuButton, appended each time the font dialog is built.
	 */
	ArrayList _btnSizeArray = new ArrayList();
	
	/**
	 * Stores num as the font size and lights the collected size button whose id is 2000 + num,
	 * drawing the others plain. A size that has no button, such as 13, is still stored but leaves
	 * every button plain.
	 */
	final void selectFontSizeButton(final int num)
	{
		m_fontSize = num;
		int btnID = 0;
		Drawable[] drawable = new Drawable[2];
		drawable[0] = new ColorDrawable(Color.GRAY);

		for (int loopIndex = 0; loopIndex < _btnSizeArray.size(); ++loopIndex)
		{
			btnID = ((OZButton)_btnSizeArray.get(loopIndex)).getId();

			if (btnID - 2000 == num)
			{
				((OZButton)_btnSizeArray.get(loopIndex)).setTextColor(Color.WHITE);
				drawable[1] = new InsetDrawable(new ColorDrawable(0xff0562ed), 1);
				((OZButton)_btnSizeArray.get(loopIndex)).setBackgroundDrawable(new LayerDrawable(drawable));
			}
			else
			{
				((OZButton)_btnSizeArray.get(loopIndex)).setTextColor(Color.BLACK);
				drawable[1] = new InsetDrawable(new ColorDrawable(0xffffffff), 1);
				((OZButton)_btnSizeArray.get(loopIndex)).setBackgroundDrawable(new LayerDrawable(drawable));
			}
		}
	}

	/**
	 * Repaints each button in vlayout, reading the wrappers from addMenuLayout with the button at
	 * child 0. The clicked button is lit blue, except that bold and italic go plain again when
	 * already checked. When bPaint is false, every other button is drawn plain and marked
	 * BTN_UNCHECKED. When it is true, the others keep their state, so bold and italic can both be
	 * on. A child with id -1 (View.NO_ID) stops the loop.
	 */
	private void setBtnDrawable(View v, ViewGroup vlayout, boolean bPaint)
	{
		for (int j = 0; j < vlayout.getChildCount(); ++j)
		{
			Drawable[] drawable = new Drawable[3];
			Drawable image = null;
			OZButton btn = (OZButton)((ViewGroup) vlayout.getChildAt(j)).getChildAt(0);
			
			if (btn.getId() == -1)
				return;

			drawable[0] = new ColorDrawable(Color.GRAY);
			if (btn.getId() == v.getId())
			{
				try
				{
					if ((btn.getId() >= ICON_ID_MEMO_SIZE8) && (btn.getId() <= ICON_ID_MEMO_SIZE60))
					{
						btn.setTextColor(Color.WHITE);
						image = new ColorDrawable(0xff0562ed);
					}
					else
						image = OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath(getPath(btn.getId()))));

					// This range covers exactly bold (1211) and italic (1212).
					if ((btn.getId() >= ICON_ID_MEMO_BOLD) && (btn.getId() <= ICON_ID_MEMO_ITALIC))
					{
						// bold and italic toggle
						if (btn.getAction() != BTN_UNCHECKED)
						{
							drawable[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1);
							drawable[2] = new InsetDrawable(image, 1);
							btn.setBackgroundDrawable(new LayerDrawable(drawable));
							btn.setAction(BTN_UNCHECKED);

							continue;
						}
						else
						{
							image.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
							drawable[1] = new InsetDrawable(new ColorDrawable(0xff0562ed), 1);
							drawable[2] = new InsetDrawable(image, 1);
							btn.setBackgroundDrawable(new LayerDrawable(drawable), true);
						}
					}
					else
					{
						image.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
						drawable[1] = new InsetDrawable(new ColorDrawable(0xff0562ed), 1);
						drawable[2] = new InsetDrawable(image, 1);
						btn.setBackgroundDrawable(new LayerDrawable(drawable), true);
					}

					btn.setAction(BTN_CHECKED);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if (bPaint == false)
				{
					try
					{
						if ((btn.getId() >= ICON_ID_MEMO_SIZE8) && (btn.getId() <= ICON_ID_MEMO_SIZE60))
						{
							btn.setTextColor(Color.BLACK);
							image = new ColorDrawable(Color.WHITE);
						}
						else
							image = OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath(getPath(btn.getId()))));
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					drawable[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1);
					drawable[2] = new InsetDrawable(image, 1);
					btn.setBackgroundDrawable(new LayerDrawable(drawable));
					btn.setAction(BTN_UNCHECKED);
				}
			}
		}
	}

	/**
	 * Recomputes both hex strings from the real colors, high byte first, so 0xF79646 gives
	 * "f79646".
	 */
	final void setColor()
	{
		int fillBlue = (m_fillRealColor & 0xff0000) >> 16;
		int fillGreen = (m_fillRealColor & 0xff00) >> 8;
		int fillRed = m_fillRealColor & 0xff;

		int fontBlue = (m_fontRealColor & 0xff0000) >> 16;
		int fontGreen = (m_fontRealColor & 0xff00) >> 8;
		int fontRed = m_fontRealColor & 0xff;

		m_fillColorStringValue = getConvert10to16(fillBlue, fillGreen, fillRed);
		m_fontColorStringValue = getConvert10to16(fontBlue, fontGreen, fontRed);
	}

	// 색 버튼 바꾸기
	final void setColorBtnDrawable(View v, ViewGroup vlayout)
	{
		// Redraws each swatch in vlayout. The clicked swatch gets the double ring, picker buttons
		// get their plain picker icon, and the rest get a 1 px gray border. Each palette swatch's
		// color comes from m_colors[id - ICON_ID_MEMO_COLOR1_1].
		for (int j = 0; j < vlayout.getChildCount(); ++j)
		{
			Drawable[] drawable;
			Drawable image;
			Drawable orgImage = null;
			ViewGroup hzLayout = (ViewGroup) vlayout.getChildAt(j);
			OZButton btn = (OZButton)hzLayout.getChildAt(0);
			
			if(btn.getId() != ICON_ID_MEMO_COLORPICKER_FONTCOLOR && btn.getId() != ICON_ID_MEMO_COLORPICKER_FILLCOLOR){
				orgImage = new ColorDrawable(m_colors[btn.getId() - ICON_ID_MEMO_COLOR1_1]);
			}

			if (btn.getId() == v.getId())
			{
				drawable = new Drawable[] {
					new ColorDrawable(Color.GRAY),
					new InsetDrawable(new ColorDrawable(Color.WHITE), 2),
					new InsetDrawable(new ColorDrawable(Color.GRAY), 2),
					new InsetDrawable(orgImage, 2)
				};

				image = new LayerDrawable(drawable);
			}
			else if (btn.getId() == ICON_ID_MEMO_COLORPICKER_FONTCOLOR ||
					btn.getId() == ICON_ID_MEMO_COLORPICKER_FILLCOLOR)
			{  
				try
				{
					Drawable pickerImage = OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath(BG_DEF_MEMO_COLORPICKER)));
					drawable = new Drawable[] {
						new ColorDrawable(Color.GRAY),
						new InsetDrawable(new ColorDrawable(Color.WHITE), 1),
						new InsetDrawable(pickerImage, 1)
					};
					
					btn.setBackgroundDrawable(new LayerDrawable(drawable));
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				continue;
			}
			else
			{
				drawable = new Drawable[] {
					new ColorDrawable(Color.GRAY),
					new InsetDrawable(orgImage, 1)
				};

				image = new LayerDrawable(drawable);
			}
			
			btn.setBackgroundDrawable(image);
		}
	}
	
	/**
	 * Lays out two rows of six swatches and a third row of five swatches plus the picker button,
	 * inside a centered gray panel added to builder. colorId decides which current color the
	 * swatches highlight and which dialog the picker button opens.
	 */
	private OZScrollableDialogBuilder setColorBtnsLayout(OZScrollableDialogBuilder builder, LinearLayout.LayoutParams param, LinearLayout toplayout, final int colorId)
	{
		// 색 처리
		LinearLayout layout1 = new LinearLayout(getContext());
		addMenuLayout(layout1, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_1, 0, colorId), param, Gravity.CENTER);
		addMenuLayout(layout1, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_2, 1, colorId), param, Gravity.CENTER);
		addMenuLayout(layout1, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_3, 2, colorId), param, Gravity.CENTER);
		addMenuLayout(layout1, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_4, 3, colorId), param, Gravity.CENTER);
		addMenuLayout(layout1, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_5, 4, colorId), param, Gravity.CENTER);
		addMenuLayout(layout1, getSubMenuColorButton("", ICON_ID_MEMO_COLOR1_6, 5, colorId), param, Gravity.CENTER);

		toplayout.addView(layout1);

		TextView invisible = new TextView(getContext());
		toplayout.addView(invisible, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_5));

		LinearLayout layout2 = new LinearLayout(getContext());
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_1, 6, colorId), param, Gravity.CENTER);
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_2, 7, colorId), param, Gravity.CENTER);
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_3, 8, colorId), param, Gravity.CENTER);
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_4, 9, colorId), param, Gravity.CENTER);
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_5, 10, colorId), param, Gravity.CENTER);
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR2_6, 11, colorId), param, Gravity.CENTER);

		toplayout.addView(layout2);

		invisible = new TextView(getContext());
		toplayout.addView(invisible, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding_5));

		// The picker button always carries the font picker id 1278, in the fill dialog too. Its
		// highlight is still decided by colorId.
		final OZButton colorPickerBtn = getSubMenuColorButton(BG_DEF_MEMO_COLORPICKER, ICON_ID_MEMO_COLORPICKER_FONTCOLOR, 17, colorId);
		
		colorPickerBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean isFontColor = (colorId == ICON_ID_MEMO_COLORPICKER_FONTCOLOR) ? true : false;

				// With m_isCreatedFromSetting set, the RGB dialog opens over the current one.
				// Otherwise dialogCreate dismisses the font or fill dialog first.
				if (m_isCreatedFromSetting)
					dialogColorPickerCreate(isFontColor);
				else
					dialogCreate(colorId);
			}
		});

		layout2 = new LinearLayout(getContext());
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR3_1, 12, colorId), param, Gravity.CENTER);
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR3_2, 13, colorId), param, Gravity.CENTER);
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR3_3, 14, colorId), param, Gravity.CENTER);
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR3_4, 15, colorId), param, Gravity.CENTER);
		addMenuLayout(layout2, getSubMenuColorButton("", ICON_ID_MEMO_COLOR3_5, 16, colorId), param, Gravity.CENTER);
		addMenuLayout(layout2, colorPickerBtn, param, Gravity.CENTER);

		toplayout.addView(layout2);
		layout2 = new LinearLayout(getContext());
		layout2.addView(toplayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layout2.setGravity(Gravity.CENTER);
		layout2.setBackgroundColor(0xffefefef);
		builder.addView(layout2, 12100);
		
		return builder;
	}

	/**
	 * Converts m_fontStyle and m_fontStyleEx from icon ids to numeric codes: plain 0, bold 1,
	 * italic 2, bold and italic 3; no option 0 and the two extended ids 4 and 5. Values that are
	 * already numeric match no case and stay as they are.
	 */
	final void setFontSytles()
	{
		switch(m_fontStyle)
		{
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

		switch(m_fontStyleEx)
		{
		case ICON_ID_MEMO_NONEOPTION:
			m_fontStyleEx = 0;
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
	 * Sets the fill from palette index id. The parsed template color has red and blue swapped into
	 * m_fillRealColor, and the string follows it, so index 2 (#4696F7) gives 0xF79646 and
	 * "f79646". m_fillColor is left for the caller to set.
	 */
	final void setMemoFillColor(int id)
	{
		int blue = (m_realColors[id] & 0xff);
		int green = (m_realColors[id] & 0xff00) >> 8;
		int red = (m_realColors[id] & 0xff0000) >> 16;

		m_fillRealColor = (m_realColors[id] & 0xff) << 16 | m_realColors[id] & 0xff00 | (m_realColors[id] & 0xff0000) >> 16;
		m_fillColorStringValue = getConvert10to16(blue, green, red);
	}

	/**
	 * Same as setMemoFillColor, but for the font color.
	 */
	final void setMemoFontColor(int id)
	{
		int blue = (m_realColors[id] & 0xff);
		int green = (m_realColors[id] & 0xff00) >> 8;
		int red = (m_realColors[id] & 0xff0000) >> 16;

		m_fontRealColor = (m_realColors[id] & 0xff) << 16 | m_realColors[id] & 0xff00 | (m_realColors[id] & 0xff0000) >> 16;
		m_fontColorStringValue = getConvert10to16(blue, green, red);
	}

	/**
	 * Maps a size button id to its point size, which for every listed id is id - 2000. Other ids
	 * leave m_fontSize unchanged.
	 */
	final void setMemoFontSize(int id)
	{
		switch (id)
		{
		case ICON_ID_MEMO_SIZE8:
			m_fontSize = 8;
			break;

		case ICON_ID_MEMO_SIZE9:
			m_fontSize = 9;
			break;

		case ICON_ID_MEMO_SIZE10:
			m_fontSize = 10;
			break;

		case ICON_ID_MEMO_SIZE11:
			m_fontSize = 11;
			break;

		case ICON_ID_MEMO_SIZE12:
			m_fontSize = 12;
			break;

		case ICON_ID_MEMO_SIZE14:
			m_fontSize = 14;
			break;

		case ICON_ID_MEMO_SIZE16:
			m_fontSize = 16;
			break;

		case ICON_ID_MEMO_SIZE20:
			m_fontSize = 20;
			break;

		case ICON_ID_MEMO_SIZE24:
			m_fontSize = 24;
			break;

		case ICON_ID_MEMO_SIZE32:
			m_fontSize = 32;
			break;

		case ICON_ID_MEMO_SIZE44:
			m_fontSize = 44;
			break;

		case ICON_ID_MEMO_SIZE60:
			m_fontSize = 60;
			break;
		}
	}

	/**
	 * v is the bold or italic button; in its row, child 0 is bold and child 1 is italic. The
	 * result is numeric: bold adds 1 and italic adds 2, so both checked gives 3.
	 */
	final void setMemoFontStyle(View v)
	{
		ViewGroup vg = (ViewGroup)v.getParent().getParent();

		OZButton btn1 = (OZButton) ((ViewGroup) vg.getChildAt(0)).getChildAt(0);
		m_fontStyle = (btn1.getAction() == BTN_CHECKED ? 1 : 0);

		OZButton btn = (OZButton) ((ViewGroup) vg.getChildAt(1)).getChildAt(0);

		m_fontStyle += (btn.getAction() == BTN_CHECKED ? 2 : 0);
	}

	/**
	 * Stores numeric alignment codes, the inverse of setParagraphAlign: left or top 1, center 0,
	 * right or bottom 2. Other ids change nothing.
	 */
	final void setMemoParagraph(int id)
	{
		switch (id)
		{
		case ICON_ID_MEMO_VERTICAL_TOP:
			m_vAlign = 1;
			break;

		case ICON_ID_MEMO_VERTICAL_CENTER:
			m_vAlign = 0;
			break;

		case ICON_ID_MEMO_VERTICAL_BOTTOM:
			m_vAlign = 2;
			break;

		case ICON_ID_MEMO_HORIZONTAL_LEFT:
			m_hAlign = 1;
			break;

		case ICON_ID_MEMO_HORIZONTAL_CENTER:
			m_hAlign = 0;
			break;

		case ICON_ID_MEMO_HORIZONTAL_RIGHT:
			m_hAlign = 2;
			break;
		}
	}
	
	/**
	 * Loads the defaults for a new memo from the bottom bar's comment settings, in the raw numeric
	 * form the setters expect.
	 */
	private void setMemoProperty()
	{
		if (m_baseView == null || m_baseView.getBottomBar().getCommentAble() == null)
			return;

		m_hAlign = m_baseView.getBottomBar().getCommentAble().getMemoHalign();
		m_vAlign = m_baseView.getBottomBar().getCommentAble().getMemoValign();
		
		m_fontColor = m_baseView.getBottomBar().getCommentAble().getMemoFontColor();
		m_fontSize = m_baseView.getBottomBar().getCommentAble().getMemoFontSize();
		m_fontStyle = m_baseView.getBottomBar().getCommentAble().getMemoFontStyle();
		
		m_fillColor = m_baseView.getBottomBar().getCommentAble().getMemoFillColor();
		m_alpha = m_baseView.getBottomBar().getCommentAble().getMemoBackGroundAlpha();
		// Any nonzero transparency setting counts as transparent.
		m_transparent = (m_baseView.getBottomBar().getCommentAble().getMemoTransParent() == 0) ? false : true; 
	}

	/**
	 * A null button is ignored. Resource buttons keep their background's intrinsic size; other
	 * buttons lose their padding and are sized by setOZButtonLayout.
	 */
	private void setOZButtonCommonInit(OZButton ozButton)
	{
		if (ozButton == null) return;

		if (ozButton.isResource())
		{
			ozButton.setLayoutParams(new LinearLayout.LayoutParams(ozButton.getBackground().getIntrinsicWidth(), ozButton.getBackground().getIntrinsicHeight()));
			return;
		}

		ozButton.setPadding(0, 0, 0, 0);
		setOZButtonLayout(ozButton);
	}
	
	/**
	 * Sizes the button from its background image. At a density of 1.5 or less the size is
	 * multiplied by the density, so 60 x 40 becomes 90 x 60 at 1.5; higher densities keep the
	 * intrinsic size.
	 */
	private void setOZButtonLayout(OZButton ozButton)
	{
		if (Build.VERSION.SDK_INT >= 21) ozButton.setAllCaps(false);

		float height = ozButton.getBackground().getIntrinsicHeight();
		float width = ozButton.getBackground().getIntrinsicWidth();

		float dpi = OZStorage.getDensityDPI();
		
		if (dpi <= 1.5f)
		{
			height *= dpi;
			width *= dpi;
		}

		ozButton.setLayoutParams(new LinearLayout.LayoutParams((int)width, (int)height));
	}

	/**
	 * Stores a font or fill real color with the input's red and blue bytes swapped, then selects
	 * the matching swatch id, or the picker id when no swatch matches. For example, 0xFF4696F7 is
	 * stored as 0xF79646 and selects 1263, and 0 selects the black swatch 1261.
	 */
	final void setPickerColor(boolean bFontColor, int color)
	{
		int realColor;
		int stdColor;
		
		if (color != 0x0)
			realColor = (color & 0xff) << 16 | (color & 0xff00) | (color & 0xff0000) >> 16;
		else
			realColor = color;

		if (bFontColor)
			m_fontRealColor = realColor;
		else
			m_fillRealColor = realColor;
		
		stdColor = 0xff000000 | realColor;
		
		int id = -1;
		boolean isSame = false;

		// A linear search in which the first equal palette entry wins.
		for (id = 0; id < m_colors.length; ++id)
		{
			if (m_colors[id] == stdColor)
			{
				isSame = true;
				break;
			}
		}

		if (isSame)
		{
			// Indices 0 through 16 map to ICON_ID_MEMO_COLOR1_1 + index.
			switch (id)
			{
			case 0:
				id = ICON_ID_MEMO_COLOR1_1;
				break;

			case 1:
				id = ICON_ID_MEMO_COLOR1_2;
				break;

			case 2:
				id = ICON_ID_MEMO_COLOR1_3;
				break;

			case 3:
				id = ICON_ID_MEMO_COLOR1_4;
				break;

			case 4:
				id = ICON_ID_MEMO_COLOR1_5;
				break;

			case 5:
				id = ICON_ID_MEMO_COLOR1_6;
				break;

			case 6:
				id = ICON_ID_MEMO_COLOR2_1;
				break;

			case 7:
				id = ICON_ID_MEMO_COLOR2_2;
				break;

			case 8:
				id = ICON_ID_MEMO_COLOR2_3;
				break;

			case 9:
				id = ICON_ID_MEMO_COLOR2_4;
				break;

			case 10:
				id = ICON_ID_MEMO_COLOR2_5;
				break;

			case 11:
				id = ICON_ID_MEMO_COLOR2_6;
				break;

			case 12:
				id = ICON_ID_MEMO_COLOR3_1;
				break;

			case 13:
				id = ICON_ID_MEMO_COLOR3_2;
				break;

			case 14:
				id = ICON_ID_MEMO_COLOR3_3;
				break;

			case 15:
				id = ICON_ID_MEMO_COLOR3_4;
				break;

			case 16:
				id = ICON_ID_MEMO_COLOR3_5;
				break;
			}
			
			if (bFontColor)
				m_fontColor = id;
			else
				m_fillColor = id;
		}
		else
		{
			if (bFontColor)
				m_fontColor = ICON_ID_MEMO_COLORPICKER_FONTCOLOR;
			else
				m_fillColor = ICON_ID_MEMO_COLORPICKER_FILLCOLOR;
		}
	}
	
	/**
	 * Creates a memo controller for m_memoInfo, adds it to the base view's controller list and
	 * puts its view on the canvas layout. Each call adds another controller.
	 */
	public void addEditableMemoView()
	{
		m_baseView.m_ctrlMemo = new AControllerMemo(getContext(), m_baseView, m_memoInfo);
		m_baseView.m_ctrlArrayList.add(m_baseView.m_ctrlMemo);
		m_baseView.m_imageEditor_middle_Layout.addCanvasMemoView(m_baseView.m_ctrlMemo.getMemoView());
	}

	/**
	 * Fades the view out. An interval of exactly 5000 ms holds full opacity for 3000 ms, then
	 * fades over 2000 ms. Any other interval fades at once over that many milliseconds. The same
	 * AlphaAnimation is reused on every call.
	 */
	public void animationStart(int interval)
	{
		if (fadeOut == null)
			fadeOut = new AlphaAnimation(1.0f, 0.0f);

		if (interval == 5000)
		{
			fadeOut.setStartOffset(3000);
			fadeOut.setDuration(2000);
		}
		else
		{
			fadeOut.setStartOffset(0);
			fadeOut.setDuration(interval);
		}

		setAnimation(fadeOut);
		invalidate();
		fadeOut.startNow();
		setVisibility(View.VISIBLE);
	}

	/**
	 * Loads an asset image as the button background. With setColor it is tinted with the default
	 * text color of a new TextView. An IOException leaves the old background in place.
	 */
	protected void changeDrawable(OZButton v, String resourceName, boolean setColor)
	{
		try
		{
			Drawable id = OZStorage.getDrawable(this.getContext().getResources().getAssets().open(OZStorage.getImagePath(resourceName)));
			if (setColor == true)
			{
				int color = new TextView(getContext()).getTextColors().getDefaultColor();
				id.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
			}
			v.setBackgroundDrawable(id, setColor);
		}
		catch (IOException e)
		{

		}
	}
	
	/**
	 * Closes at most one dialog: the first one showing, in the order caption, paragraph, font,
	 * fill, picker. The flag is set before the dismiss so that dialog's listener ends the session
	 * via commentBubbleComplete. The picker's listener ignores the flag and only updates the
	 * picker selection.
	 */
	public void closeShowingDialog()
	{
		if ((mDialogLabel != null) && (mDialogLabel.isShowing() == true))
		{
			m_isForceCloseDialog = true;
			mDialogLabel.dismiss();
			mDialogLabel = null;
		}
		else if ((mDialogParagraph != null) && (mDialogParagraph.isShowing() == true))
		{
			m_isForceCloseDialog = true;
			mDialogParagraph.dismiss();
			mDialogParagraph = null;
		}
		else if ((mDialogFont != null) && (mDialogFont.isShowing() == true))
		{
			m_isForceCloseDialog = true;
			mDialogFont.dismiss();
			mDialogFont = null;
		}
		else if ((mDialogFill != null) && (mDialogFill.isShowing() == true))
		{
			m_isForceCloseDialog = true;
			mDialogFill.dismiss();
			mDialogFill = null;
		}
		else if ((mDialogColorPicker != null) && (mDialogColorPicker.isShowing() == true))
		{
			m_isForceCloseDialog = true;
			mDialogColorPicker.dismiss();
			mDialogColorPicker = null;
		}
	}

	public void dispose()
	{
		blankView1 = null;
		blankView2 = null;
	}

	@Override
	public AEditableBaseView getBaseView()
	{
		return m_baseView;
	}
	
	public boolean isMemoEditMode()
	{
		return isClickedEditBtn;
	}

	/**
	 * True while any of the five dialogs is on screen, checked in the same order as
	 * closeShowingDialog.
	 */
	public boolean isShowingDialog()
	{
		if ((mDialogLabel != null) && (mDialogLabel.isShowing() == true))
		{
			return true;
		}
		else if ((mDialogParagraph != null) && (mDialogParagraph.isShowing() == true))
		{
			return true;
		}
		else if ((mDialogFont != null) && (mDialogFont.isShowing() == true))
		{
			return true;
		}
		else if ((mDialogFill != null) && (mDialogFill.isShowing() == true))
		{
			return true;
		}
		else if ((mDialogColorPicker != null) && (mDialogColorPicker.isShowing() == true))
		{
			return true;
		}

		return false;
	}
	
	@Override
	public void onClick(View v)
	{
	}

	/**
	 * Back is always consumed here; it only removes focus from the size field when that field has
	 * it. Other keys go to ScrollView.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if ((m_et != null) && m_et.isFocused())
				m_et.clearFocus();
			
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * Lets ScrollView process the event but reports it as unhandled. Returning false for
	 * ACTION_DOWN means this view gets no further events of that gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		super.onTouchEvent(ev);
		return false;
	}
	
	/**
	 * Opens the caption dialog, then rewinds the palette counters so the next round of
	 * setColorPicker calls fills the arrays from index 0 again.
	 */
	public void openMenuDialog()
	{
		dialogCreate(ICON_ID_MEMO_LABEL);
		colorCount = 0;
		realColorCount = 0;
	}

	/**
	 * Appends one palette color. It goes unchanged into m_realColors, and with red and blue
	 * swapped and alpha forced to 0xff into m_colors, so 0xFF4696F7 gives 0xFFF79646. Zero is
	 * stored as 0 and as 0xFF000000.
	 */
	public void setColorPicker(int color)
	{
		m_realColors[realColorCount++] = color;

		int colorvalue;

		if (color != 0x0)
			colorvalue = (color & 0xff0000) >> 16 | (color & 0xff) << 16 | color & 0xff00;
		else
			colorvalue = color;

		colorvalue |= 0xff000000;

		m_colors[colorCount++] = colorvalue;
	}

	/**
	 * Selects the fill swatch for a color already in m_colors' swapped order. Only alpha is forced
	 * and no bytes move, so 0xF79646 selects 1263. With no match, the fill picker id is chosen.
	 * m_fillRealColor and the string are not changed.
	 */
	public void setFill(int color)
	{
		int colorvalue = color;
		colorvalue |= 0xff000000;

		int id = -1;
		boolean isSame = false;

		for (id = 0; id < m_colors.length; ++id)
		{
			if (m_colors[id] == colorvalue)
			{
				isSame = true;
				break;
			}
		}

		if (isSame)
		{
			switch (id)
			{
			case 0:
				id = ICON_ID_MEMO_COLOR1_1;
				break;

			case 1:
				id = ICON_ID_MEMO_COLOR1_2;
				break;

			case 2:
				id = ICON_ID_MEMO_COLOR1_3;
				break;

			case 3:
				id = ICON_ID_MEMO_COLOR1_4;
				break;

			case 4:
				id = ICON_ID_MEMO_COLOR1_5;
				break;

			case 5:
				id = ICON_ID_MEMO_COLOR1_6;
				break;

			case 6:
				id = ICON_ID_MEMO_COLOR2_1;
				break;

			case 7:
				id = ICON_ID_MEMO_COLOR2_2;
				break;

			case 8:
				id = ICON_ID_MEMO_COLOR2_3;
				break;

			case 9:
				id = ICON_ID_MEMO_COLOR2_4;
				break;

			case 10:
				id = ICON_ID_MEMO_COLOR2_5;
				break;

			case 11:
				id = ICON_ID_MEMO_COLOR2_6;
				break;

			case 12:
				id = ICON_ID_MEMO_COLOR3_1;
				break;

			case 13:
				id = ICON_ID_MEMO_COLOR3_2;
				break;

			case 14:
				id = ICON_ID_MEMO_COLOR3_3;
				break;

			case 15:
				id = ICON_ID_MEMO_COLOR3_4;
				break;

			case 16:
				id = ICON_ID_MEMO_COLOR3_5;
				break;
			}
		}
		else
			id = ICON_ID_MEMO_COLORPICKER_FILLCOLOR;

		m_fillColor = id;
	}

	/**
	 * Sets the transparency flag, the real fill color and the alpha. The input's red and blue are
	 * swapped into m_fillRealColor, and the matching swatch or picker id goes into m_fillColor.
	 * For #4696F7, m_fillRealColor becomes 0xF79646 and m_fillColor becomes 1263.
	 */
	public void setFill(boolean trans, int color, int alpha)
	{
		m_transparent = trans;
		
		int realColor;
		int stdColor;
		
		if (color != 0x0)
			realColor = (color & 0xff) << 16 | (color & 0xff00) | (color & 0xff0000) >> 16;
		else
			realColor = color;
		
		m_fillRealColor = realColor;
		stdColor = 0xff000000 | realColor;
		
		int id = -1;
		boolean isSame = false;

		for (id = 0; id < m_colors.length; ++id)
		{
			if (m_colors[id] == stdColor)
			{
				isSame = true;
				break;
			}
		}

		if (isSame)
		{
			switch (id)
			{
			case 0:
				id = ICON_ID_MEMO_COLOR1_1;
				break;

			case 1:
				id = ICON_ID_MEMO_COLOR1_2;
				break;

			case 2:
				id = ICON_ID_MEMO_COLOR1_3;
				break;

			case 3:
				id = ICON_ID_MEMO_COLOR1_4;
				break;

			case 4:
				id = ICON_ID_MEMO_COLOR1_5;
				break;

			case 5:
				id = ICON_ID_MEMO_COLOR1_6;
				break;

			case 6:
				id = ICON_ID_MEMO_COLOR2_1;
				break;

			case 7:
				id = ICON_ID_MEMO_COLOR2_2;
				break;

			case 8:
				id = ICON_ID_MEMO_COLOR2_3;
				break;

			case 9:
				id = ICON_ID_MEMO_COLOR2_4;
				break;

			case 10:
				id = ICON_ID_MEMO_COLOR2_5;
				break;

			case 11:
				id = ICON_ID_MEMO_COLOR2_6;
				break;

			case 12:
				id = ICON_ID_MEMO_COLOR3_1;
				break;

			case 13:
				id = ICON_ID_MEMO_COLOR3_2;
				break;

			case 14:
				id = ICON_ID_MEMO_COLOR3_3;
				break;

			case 15:
				id = ICON_ID_MEMO_COLOR3_4;
				break;

			case 16:
				id = ICON_ID_MEMO_COLOR3_5;
				break;
			}
			
			m_fillColor = id;
		}
		else
			m_fillColor = ICON_ID_MEMO_COLORPICKER_FILLCOLOR;
		
		m_alpha = alpha;
	}
	
	/**
	 * Like setFill(int), but for the font. The three masks keep the low 24 bits in place, so the
	 * color must already be in m_colors' swapped order, and only m_fontColor changes.
	 */
	public void setFont(int color)
	{
		int colorvalue;

		if (color != 0x0)
			colorvalue = color & 0xff0000 | color & 0xff | color & 0xff00;
		else
			colorvalue = color;

		colorvalue |= 0xff000000;

		int id = 0;
		boolean isSame = false;

		for (id = 0; id < m_colors.length; ++id)
		{
			if (m_colors[id] == colorvalue)
			{
				isSame = true;
				break;
			}
		}

		if (isSame)
		{
			switch (id)
			{
			case 0:
				id = ICON_ID_MEMO_COLOR1_1;
				break;

			case 1:
				id = ICON_ID_MEMO_COLOR1_2;
				break;

			case 2:
				id = ICON_ID_MEMO_COLOR1_3;
				break;

			case 3:
				id = ICON_ID_MEMO_COLOR1_4;
				break;

			case 4:
				id = ICON_ID_MEMO_COLOR1_5;
				break;

			case 5:
				id = ICON_ID_MEMO_COLOR1_6;
				break;

			case 6:
				id = ICON_ID_MEMO_COLOR2_1;
				break;

			case 7:
				id = ICON_ID_MEMO_COLOR2_2;
				break;

			case 8:
				id = ICON_ID_MEMO_COLOR2_3;
				break;

			case 9:
				id = ICON_ID_MEMO_COLOR2_4;
				break;

			case 10:
				id = ICON_ID_MEMO_COLOR2_5;
				break;

			case 11:
				id = ICON_ID_MEMO_COLOR2_6;
				break;

			case 12:
				id = ICON_ID_MEMO_COLOR3_1;
				break;

			case 13:
				id = ICON_ID_MEMO_COLOR3_2;
				break;

			case 14:
				id = ICON_ID_MEMO_COLOR3_3;
				break;

			case 15:
				id = ICON_ID_MEMO_COLOR3_4;
				break;

			case 16:
				id = ICON_ID_MEMO_COLOR3_5;
				break;
			}
		}
		else
			id = ICON_ID_MEMO_COLORPICKER_FONTCOLOR;

		m_fontColor = id;
	}

	/**
	 * Stores style as an icon id (a value outside 0..3 leaves it unchanged) and size as given. The
	 * font color is swapped into m_fontRealColor, and its swatch or picker id goes into
	 * m_fontColor. styleEx is recorded only when it is 0.
	 */
	public void setFont(int style, int styleEx, int size, int color)
	{
		switch (style)
		{
		case 0:
			m_fontStyle = ICON_ID_MEMO_PLAIN;
			break;

		case 1:
			m_fontStyle = ICON_ID_MEMO_BOLD;
			break;

		case 2:
			m_fontStyle = ICON_ID_MEMO_ITALIC;
			break;

		case 3:
			m_fontStyle = ICON_ID_MEMO_BOLD_ITALIC;
			break;
		}

		if (styleEx == 0)
			m_fontStyleEx = ICON_ID_MEMO_NONEOPTION;

		m_fontSize = size;
		int realColor;
		int stdColor;
		
		if (color != 0x0)
			realColor = (color & 0xff) << 16 | (color & 0xff00) | (color & 0xff0000) >> 16;
		else
			realColor = color;
		
		m_fontRealColor = realColor;
		stdColor = 0xff000000 | realColor;
		
		int id = 0;
		boolean isSame = false;

		for (id = 0; id < m_colors.length; ++id)
		{
			if (m_colors[id] == stdColor)
			{
				isSame = true;
				break;
			}
		}

		if (isSame)
		{
			switch (id)
			{
			case 0:
				id = ICON_ID_MEMO_COLOR1_1;
				break;

			case 1:
				id = ICON_ID_MEMO_COLOR1_2;
				break;

			case 2:
				id = ICON_ID_MEMO_COLOR1_3;
				break;

			case 3:
				id = ICON_ID_MEMO_COLOR1_4;
				break;

			case 4:
				id = ICON_ID_MEMO_COLOR1_5;
				break;

			case 5:
				id = ICON_ID_MEMO_COLOR1_6;
				break;

			case 6:
				id = ICON_ID_MEMO_COLOR2_1;
				break;

			case 7:
				id = ICON_ID_MEMO_COLOR2_2;
				break;

			case 8:
				id = ICON_ID_MEMO_COLOR2_3;
				break;

			case 9:
				id = ICON_ID_MEMO_COLOR2_4;
				break;

			case 10:
				id = ICON_ID_MEMO_COLOR2_5;
				break;

			case 11:
				id = ICON_ID_MEMO_COLOR2_6;
				break;

			case 12:
				id = ICON_ID_MEMO_COLOR3_1;
				break;

			case 13:
				id = ICON_ID_MEMO_COLOR3_2;
				break;

			case 14:
				id = ICON_ID_MEMO_COLOR3_3;
				break;

			case 15:
				id = ICON_ID_MEMO_COLOR3_4;
				break;

			case 16:
				id = ICON_ID_MEMO_COLOR3_5;
				break;
			}
		}
		else
			id = ICON_ID_MEMO_COLORPICKER_FONTCOLOR;

		m_fontColor = id;
	}

	/**
	 * Converts a style code 0..3 to its icon id. Other codes are ignored.
	 */
	public void setFontStyle(int style)
	{
		int id;

		switch (style)
		{
		case 0:
			id = ICON_ID_MEMO_PLAIN;
			break;

		case 1:
			id = ICON_ID_MEMO_BOLD;
			break;

		case 2:
			id = ICON_ID_MEMO_ITALIC;
			break;

		case 3:
			id = ICON_ID_MEMO_BOLD_ITALIC;
			break;

		default:
			return;
		}

		m_fontStyle = id;
	}

	public void setLabelCaption(String caption)
	{
		m_caption = caption;
	}

	public void setMemoAll(boolean isAll)
	{
		m_isAll = isAll;
	}

	
	/**
	 * Converts numeric codes to alignment button ids: 0 center, 1 left or top, 2 right or bottom.
	 * An unknown horizontal code leaves m_hAlign as it is, and an unknown vertical code returns
	 * before m_vAlign is touched.
	 */
	public void setParagraphAlign(int hAlign, int vAlign)
	{
		switch (hAlign)
		{
		case 0:
			m_hAlign = ICON_ID_MEMO_HORIZONTAL_CENTER;
			break;

		case 1:
			m_hAlign = ICON_ID_MEMO_HORIZONTAL_LEFT;
			break;

		case 2:
			m_hAlign = ICON_ID_MEMO_HORIZONTAL_RIGHT;
			break;

		default:
			break;
		}

		int id;

		switch (vAlign)
		{
		case 0:
			id = ICON_ID_MEMO_VERTICAL_CENTER;
			break;

		case 1:
			id = ICON_ID_MEMO_VERTICAL_TOP;
			break;

		case 2:
			id = ICON_ID_MEMO_VERTICAL_BOTTOM;
			break;

		default:
			return;
		}

		m_vAlign = id;
	}

	
	/**
	 * Sets whether the next caption dialog shows the settings row (isChangeable) and allows
	 * caption editing (isEditable).
	 */
	public void setProperties(boolean isChangeable, boolean isEditable, boolean isMoveable)
	{
		m_isChangeable = isChangeable;
		m_isEditable = isEditable;
	}

	public void setVisible(int visible, boolean gone)
	{
	}
	
}
