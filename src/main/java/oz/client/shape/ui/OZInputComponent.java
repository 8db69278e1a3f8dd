/*
 * Shared base for the report's input fields, such as buttons, edit boxes, sign pads and pickers.
 * It records each field's drawn bounds and colors, draws plain bevelled buttons and multi-line
 * text onto a canvas, assembles input-dialog toolbars, and turns touches and keys into calls to
 * the overridable Open and On*KeyPress hooks. A bit set in m_status carries the current
 * interaction (click, set-focus, prev/next moves, temporary key ignore) between touch handling,
 * key handling and dialog closing. The open dialog is tracked as the parent OZPageView's open
 * component: openInputComponentDialog registers a component and saves its screen orientation, and
 * closeInputComponentDialog restores that orientation and releases it. Native methods supply
 * prev/next neighbours, tooltips and toolbar order, and receive the focus, update and close
 * notifications.
 */
package oz.client.shape.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import oz.api.OZReportCustomUIListener;
import oz.client.shape.ui.view.OZButtonGroupView;
import oz.client.shape.ui.view.OZSignPadEraseGroupVIew;
import oz.main.MainFrameView;
import oz.main.OZPageView;
import oz.main.OZStorage;
import oz.resource.OZAndroidResource;
import oz.util.OZButton;
import oz.util.OZPaintSkia;
import oz.util.OZTypeface;

/**
 * OZInputComponentの基底クラスです。<br>
 * Basic class of OZInputComponent.<br>
 */
public class OZInputComponent extends AbsoluteLayout
{
	/** No status */
	public static final int STATUS_NONE = 0x0000;
	/** Click */
	public static final int STATUS_CLICK = 0x0001;
	/** SetFocus */
	public static final int STATUS_SETFOCUS = 0x0008;

	/** 前フィールドOpen関連の状態値 */
	public static final int STATUS_PREVNEXT = 0x0002;
	/** フィールド遷移関連 */
	public static final int STATUS_CALL_PREVNEXT = 0x0004;

	/** CallSetFocus */
	public static final int STATUS_CALL_SETFOCUS = 0x0010;

	/** 非表示 */
	public static final int STATUS_INVISIBLE = 0x0020;
	/** 無効 */
	public static final int STATUS_DISABLE = 0x0040;

	/**
	 * 入力（クリック、キー入力、フィールド遷移関連）を無視する設定状態値
	 * 
	 * <p>
	 * ボタン等でキー入力とクリックで２重処理される事を回避する為入力を無視したい場合に設定する
	 */
	public static final int STATUS_KEY_INPUT_IGNORE = 0x0080;

	/**
	 * 設定状態値：InputComponentDialog からの呼び出しかどうか
	 */
	public static final int STATUS_FROM_OPEN_COMPONENT = 0x0100;

	/**
	 * Component type codes returned by getComponentType. The switches in changeDrawable, onTouch,
	 * onTouchDirect and closeInputComponentDialog branch on these values, so a subclass must pass
	 * one of them to the two-argument constructor for those paths to apply.
	 */
	public final static int NUMERICUPDOWN = 60;
	public final static int DATETIMEPICKER = 59;
	public final static int BUTTON = 51;
	public final static int RADIOBUTTON = 52;
	public final static int CHECKBOX = 53;
	public final static int COMBOBOX = 55;
	public final static int EDITBOX = 54;

	public final static int TOGGLEBUTTON = 87;
	public final static int IMAGEPICKER = 82;
	public final static int SIGNPAD = 57;

	public final static int ATTACHMENT = 89;

	public final static int VIDEOPLAYER = 88;
	public final static int VOICERECORDER = 58;

	public final static int RADIOBUTTONGROUP = 81;

	/**
	 * Title alignment codes as received by setOZInputComponentTitleTextAlign, which maps them to
	 * Gravity flags; any value other than left or right falls back to full centering.
	 */
	private final static int INPUTCOMPONENT_TITLE_ALIGNMENT_LEFT = 0;
	private final static int INPUTCOMPONENT_TITLE_ALIGNMENT_RIGHT = 1;
	private final static int INPUTCOMPONENT_TITLE_ALIGNMENT_CENTER = 2;

	/** デフォルトバックグランドリソースパス------------------------------ */
	public static final String BG_DEF_PREVBTN_ENABLE = "resource/default_btn_prevnext@2x.png";
	public static final String BG_DEF_PREVBTN_DISABLE = "resource/default_btn_prevnext_d@2x.png";
	public static final String BG_DEF_NEXTBTN_ENABLE = "resource/default_btn_prevnext@2x.png";
	public static final String BG_DEF_NEXTBTN_DISABLE = "resource/default_btn_prevnext_d@2x.png";
	public static final String BG_DEF_CONFIRMBTN = "resource/default_btn_confirm@2x.png";
	public static final String BG_DEF_CANCELBTN = "resource/default_btn_init@2x.png";
	public static final String BG_DEF_EMPTYBTN_ENABLE = "resource/default_btn_empty@2x.png";
	public static final String BG_DEF_EMPTYBTN_DISABLE = "resource/default_btn_empty_d@2x.png";

	protected boolean m_isEnableInitBtn;

	/**
	 * When true, the default path getters return the icon image variants (the ...2 constants),
	 * changeDrawable tints those icons, and the text-label fallbacks are skipped.
	 */
	protected boolean m_isIconType;

	OZButton initBtn;

	/**
	 * Initialize
	 */
	protected void initProp()
	{
		initPrevNextProp();
		initTooltipProp();
		initDescriptionProp();
		initToolbarButtonsProp();
	}

	/**
	 */
	public static void drawButton(OZInputComponent model, Canvas canvas,
		float x,
		float y,
		float width,
		float height,
		float scale,
		int textSize,
		Typeface typeface,
		Paint paint,
		boolean eform,
		boolean pressed,
		String[] text,
		int t_color,
		boolean isBold,
		int gravity)
	{
		// Paints a bevelled button. The width and height arguments are used as right and bottom
		// coordinates throughout, the same values are stored on the model for hit testing, and all
		// drawing sits between save and restore so the clip does not affect later drawing.
		OZTypeface oztypeface = new OZTypeface(canvas, typeface);
		model.setComponentBounds(x, y, width, height, scale);
		canvas.save();
		paint.reset();
		paint.setAntiAlias(false);
		int[] colors = null;
		float positions[] = null;
		// Fill choice: an e-form draw of an e-form model gets a fully transparent gradient and,
		// further down, no bevel. Every other case gets a vertical gray gradient, and the pressed
		// pair (0xC8 to 0x64) is darker than the released pair (0xE7.. to 0x82).
		if (eform)
		{
			if (model.isEform())
			{
				colors = new int[] { Color.argb(0, 0xFF, 0xFF, 0xFF), Color.argb(0, 0xFF, 0xFF, 0xFF) };
				positions = new float[] { 0, 1 };
			}
			else
			{
				if (pressed)
				{
					colors = new int[] { Color.rgb(0xC8, 0xC8, 0xC8), Color.rgb(0x64, 0x64, 0x64) };
					positions = new float[] { 0, 1 };
				}
				else
				{
					colors = new int[] { Color.rgb(0xE7, 0xEB, 0xEC), Color.rgb(0x82, 0x82, 0x82) };
					positions = new float[] { 0, 1 };
				}
			}
		}
		else
		{
			if (pressed)
			{
				colors = new int[] { Color.rgb(0xC8, 0xC8, 0xC8), Color.rgb(0x64, 0x64, 0x64) };
				positions = new float[] { 0, 1 };
			}
			else
			{
				colors = new int[] { Color.rgb(0xE7, 0xEB, 0xEC), Color.rgb(0x82, 0x82, 0x82) };
				positions = new float[] { 0, 1 };
			}
		}
		// A Skia paint takes the gradient through its own setter, with the two colors and stops
		// passed separately; a plain Paint gets a LinearGradient. Both run vertically from y to
		// height and clamp beyond the ends.
		if (isSkiaPaint(paint))
		{
			((OZPaintSkia) paint).setLinearGradientShader(x, y, x, height, colors[0], colors[1], positions[0], positions[1], Shader.TileMode.CLAMP);
		}
		else
			paint.setShader(new LinearGradient(x, y, x, height, colors, positions, Shader.TileMode.CLAMP));
		// The clip is set before filling, so neither the fill nor the text can spill outside the
		// button rectangle.
		canvas.clipRect(new RectF(x, y, width, height));
		canvas.drawRect(new RectF(x, y, width, height), paint);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(t_color);
		oztypeface.setTypefaceToPaint(paint);
		paint.setFakeBoldText(isBold);
		// The text size is scaled by the view scale and made positive. For example, textSize 12 at
		// scale -1.5 gives 18, and that value is also passed to drawTextSelf as the line height.
		float t_size = (float) textSize * scale;
		t_size = Math.abs(t_size);
		paint.setTextSize(t_size);
		model.drawTextSelf(canvas, paint, text, x, y, width, height, t_size, gravity);
		// The bevel is drawn unless both flags mark an e-form. When released, the top and left
		// edges are gray and the right and bottom edges black; pressed swaps the two colors. The
		// right and bottom lines sit one pixel inside, so they stay within the clip.
		if (!eform || (eform && !model.isEform()))
		{
			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(scale);
			if (!pressed)
			{
				paint.setColor(Color.GRAY);
				canvas.drawLine(x, y, width, y, paint);
				canvas.drawLine(x, y, x, height, paint);
				paint.setColor(Color.BLACK);
			}
			else
			{
				paint.setColor(Color.BLACK);
				canvas.drawLine(x, y, width, y, paint);
				canvas.drawLine(x, y, x, height, paint);
				paint.setColor(Color.GRAY);
			}
			canvas.drawLine(width - 1, y, width - 1, height, paint);
			canvas.drawLine(x, height - 1, width, height - 1, paint);
		}
		canvas.restore();
	}

	protected int m_buttonAlign;

	/**
	 * A null paint yields false, so callers may pass a paint that is not yet set.
	 */
	public static boolean isSkiaPaint(Paint paint)
	{
		if (paint != null)
		{
			return (paint instanceof OZPaintSkia);
		}
		return false;
	}

	public static Paint createPaintGraphicType()
	{
		// 1: Skia
		if (OZPageView.getGraphicType() == 1)
		{
			return OZPaintSkia.create();
		}
		else
			return new Paint();
	}

	/**
	 */
	public static final int INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV = 0;
	public static final int INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT = 1;
	public static final int INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR = 2;
	public static final int INTPUTCOMPONENT_TOOLBAR_BUTTON_OK = 3;
	public static final int INTPUTCOMPONENT_TOOLBAR_BUTTON_CANCEL = 4;
	public static final int INTPUTCOMPONENT_TOOLBAR_BUTTON_REUSABLESIGN = 5;
	public static final int INTPUTCOMPONENT_TOOLBAR_BUTTON_DRAW = 6;

	/**
	 * addToolbarButtons uses the two lists below instead of the default order only when this is
	 * true and at least one of them is set.
	 */
	public boolean mIsInputComponentToolbarButtonJson = false;
	/**
	 * Raw lists of boxed Integer INTPUTCOMPONENT_TOOLBAR_BUTTON_* codes; null means the side is
	 * not configured.
	 */
	public ArrayList mLeftToolbarButtons;
	public ArrayList mRightToolbarButtons;

	private int m_bgColor;
	private int m_textColor;
	private int m_gravity;
	/**
	 * Bit set of STATUS_* flags, changed only through addStatus, setStatus and removeStatus.
	 */
	private int m_status = STATUS_NONE;
	private boolean m_isBold;
	private String m_compId;
	private String m_prevCompId;
	private String m_nextCompId;
	private boolean m_prevNextBtn;
	private boolean m_isFocus = false;
	private boolean m_isEnabled;
	/**
	 * Type code from the constructor. It is -1 when the one-argument constructor was used, which
	 * matches none of the type cases.
	 */
	private int m_inputControlType = -1;
	/**
	 * Background alpha, kept apart from m_bgColor; setComponentColor forces it to 0 for
	 * transparent components.
	 */
	private int m_bg_alpha = 255;
	private boolean m_isTransparent = false;
	private int m_previewPos;
	private boolean m_isEform;

	// ---Tooltip-------------------------------------------------------
	private String m_tooltipText;
	private String m_descriptionText;

	/**
	 * -1 means not yet resolved; getOZInputComponentTitleTextAlign asks native code while the
	 * value stays -1.
	 */
	private int m_title_align = -1;

	/**
	 * 0 means not yet computed; both sizes are computed on first use and cached.
	 */
	private float m_titleTextSize;
	private float m_buttonTextSize;

	private boolean mIsInputRender;
	private boolean mIsAutoCloseAtItemClick;
	/**
	 * Bounds from the last draw, in page coordinates. setComponentBounds writes them and
	 * getCompRect reads them for hit testing.
	 */
	public float m_left;
	public float m_top;
	public float m_right;
	public float m_bottom;
	public float m_scale;

	/**
	 * Requested orientation saved by openInputComponentDialog before it locks the screen, and
	 * restored by closeInputComponentDialog.
	 */
	private int backup_screen_orientation = -1;
	private boolean mIsEmpty;

	private RectF mBounds;

	protected Paint realDraw_paint;

	/**
	 * Cached by getPageView after the first successful search.
	 */
	private OZPageView m_pageview;
	private OZReportCustomUIListener mCustomUIListener;

	// Constructor without property
	public OZInputComponent(Context context)
	{
		super(context);
		init();
	}

	public OZInputComponent(Context context, int para)
	{
		super(context);
		m_inputControlType = para;
		init();
	}

	/**
	 * Defaults shared by both constructors: the component is enabled, the tooltip and description
	 * are empty strings (so hasTooltip is false), and the title alignment is -1 so that it is
	 * fetched on demand.
	 */
	private void init()
	{
		m_isEnabled = true;
		m_tooltipText = "";
		m_descriptionText = "";
		setOZInputComponentTitleTextAlignDirect(-1);
	}

	public float getCompLeft()
	{
		return this.m_left;
	}

	public float getCompTop()
	{
		return this.m_top;
	}

	public float getCompRight()
	{
		return this.m_right;
	}

	public float getCompBottom()
	{
		return this.m_bottom;
	}

	/**
	 * Width and height come from the last recorded bounds; for example, left 10 and right 110 give
	 * 100. The ...I variants truncate toward zero.
	 */
	public float getCompWidth()
	{
		return getCompRight() - getCompLeft();
	}

	public int getCompWidthI()
	{
		return (int) getCompWidth();
	}

	public float getCompHeight()
	{
		return getCompBottom() - getCompTop();
	}

	public int getCompHeightI()
	{
		return (int) getCompHeight();
	}

	/**
	 * Unlike getCompWidth, this asks native code and does not depend on a prior draw.
	 */
	public float getCompOriginalWidth()
	{
		return nativeGetCompWidth();
	}

	public float getCompOriginalHeight()
	{
		return nativeGetCompHeight();
	}

	// ---------------------------------------------------------

	public final static String TEXT_RES_COMPLETEBTN = "sign.pad.complete";
	public final static String TEXT_RES_INITBTN = "sign.pad.reset";
	public final static String TEXT_RES_NEXTBTN = "sign.pad.next";
	public final static String TEXT_RES_PREVBTN = "sign.pad.prev";

	public final static String TEXT_RES_BARCODE_SCAN = "barcode.scan";
	public final static String TEXT_RES_BARCODE_RESCAN = "barcode.rescan";
	public final static String TEXT_RES_BARCODE_SCANNING = "barcode.scanning.msg";
	public final static String TEXT_RES_DEF_HCLOSE = "camera.close";

	/**
	 * Icon-type image paths, returned by the default path getters when m_isIconType is true.
	 */
	public final static String BG_DEF_PREVBTN_ENABLE2 = "resource/default_btn_prev_icon@2x.png";
	public final static String BG_DEF_PREVBTN_DISABLE2 = "resource/default_btn_prev_icon_d@2x.png";
	public final static String BG_DEF_NEXTBTN_ENABLE2 = "resource/default_btn_next_icon@2x.png";
	public final static String BG_DEF_NEXTBTN_DISABLE2 = "resource/default_btn_next_icon_d@2x.png";
	public final static String BG_DEF_CONFIRMBTN2 = "resource/default_btn_confirm_icon@2x.png";
	public final static String BG_DEF_CANCELBTN2 = "resource/default_btn_init_icon@2x.png";
	public final static String BG_DEF_BARCODE_KEYBOARD_BTN = "resource/barcode_input_keypad@2x.png";

	/**
	 * Custom resource names checked through OZStorage.getCustomID; a name that resolves supplies
	 * the button image in place of the default asset.
	 */
	public final static String CUSTOM_BG_RES_PREVBTN_ENABLE = "OZInputComponentPrevButton.Resource";
	public final static String CUSTOM_BG_RES_PREVBTN_DISABLE = "OZInputComponentPrevDisableButton.Resource";
	public final static String CUSTOM_BG_RES_NEXTBTN_ENABLE = "OZInputComponentNextButton.Resource";
	public final static String CUSTOM_BG_RES_NEXTBTN_DISABLE = "OZInputComponentNextDisableButton.Resource";

	public final static String CUSTOM_BG_RES_CONFIRMBTNDISABLEPREVNEXT = "OZInputComponentConfirmButtonDisablePrevNext.Resource";

	public final static String CUSTOM_BG_RES_CONFIRMBTN = "OZInputComponentConfirmButton.Resource";
	public final static String CUSTOM_BG_RES_CANCELBTN = "OZInputComponentCancelButton.Resource";

	/** EFormCustomEvent を有効にするプロパティーキー */
	public static final String PROPERTY_OZEFORMCUSTOMEVENT_ENABLE = "OZEFormCustomEvent.enable";

	protected String getLanguage()
	{
		return OZStorage.getLanguage();
	}

	/**
	 * Get text tokens by splitting
	 * 
	 * @param text
	 *            : whole text which ready to split
	 * @param reverse
	 *            : if true, the lines are stored in reverse order
	 * @return String[] : string array, each item is one line
	 */
	protected String[] getTextToken(String text, boolean reverse)
	{
		// Null or empty text returns null rather than an empty array.
		String[] strRet = null;
		if (text != null && text.equals("") == false)
		{
			int linePos = 0;
			// A trailing newline is doubled so that the final empty line survives. For example,
			// "a\n" becomes "a\n\n" and yields the two lines "a" and "".
			boolean eLine = text.endsWith("\n");
			String strContent = eLine ? text + "\n" : text;

			// StringTokenizer drops empty tokens, so a marker is placed before each newline to
			// keep every line non-empty, and the marker is stripped again below. For "a\n\nb" the
			// tokens are "a_OZ_LINE_", "_OZ_LINE_" and "b", which give "a", "" and "b".
			strContent = strContent.replaceAll("\n", "_OZ_LINE_\n");
			StringTokenizer stringTokenizer = new StringTokenizer(strContent, "\n");

			int rowCount = stringTokenizer.countTokens();
			if (rowCount > 0)
			{
				strRet = new String[rowCount];
				String tempText = "";
				for (int idx = 0; idx < rowCount; idx++)
				{
					// With reverse set, the first token goes to the last slot; three lines land at
					// indexes 2, 1 and 0. drawTextSelf needs this order for bottom gravity, where
					// it draws upward.
					linePos = !reverse ? idx : rowCount - idx - 1;
					tempText = "";
					if (stringTokenizer.hasMoreTokens())
					{
						tempText = stringTokenizer.nextToken();
						tempText = tempText.replaceAll("_OZ_LINE_", "");
					}
					strRet[linePos] = tempText;
				}
			}
			else
			{
				strRet = new String[] { strContent };
			}
		}
		return strRet;
	}

	/**
	 * Draws the text lines inside the given bounds according to the gravity.
	 * 
	 * @param canvas
	 * @param textPaint
	 * @param textArray
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param lineHeight
	 * @param gravity
	 */
	protected void drawTextSelf(final Canvas canvas,
		final Paint textPaint,
		final String[] textArray,
		final float left,
		final float top,
		final float right,
		final float bottom,
		final float lineHeight,
		final int gravity)
	{
		// A single RectF is kept and reused, so drawing does not allocate a new rectangle on each
		// call.
		if (mTempTextRect == null)
		{
			mTempTextRect = new RectF();
		}
		mTempTextRect.set(left, top, right, bottom);
		drawTextSelf(canvas, textPaint, textArray, mTempTextRect, lineHeight, gravity);
	}

	/** 再利用するテキスト描画領域 */
	private RectF mTempTextRect;
	public boolean _isDispose = false;
	private boolean isFlushInputControls;
	private boolean isNoDelayClose;
	/** コードからダイアログを閉じている間 true */
	protected boolean dialogCloseAction;
	public int _closeDelay = 50;

	/**
	 * @param canvas
	 * @param textPaint
	 * @param textArray
	 * @param boundRect
	 * @param lineHeight
	 * @param gravity
	 */
	protected void drawTextSelf(final Canvas canvas,
		final Paint textPaint,
		final String[] textArray,
		final RectF boundRect,
		final float lineHeight,
		final int gravity)
	{
		// If the canvas, paint or text array is null, nothing is drawn.
		if (canvas == null || textPaint == null || textArray == null)
		{
			return;
		}
		final int lineCount = textArray.length;
		final int alignTemp = gravity & Gravity.VERTICAL_GRAVITY_MASK;

		textPaint.descent();
		// Lines are spaced by lineHeight plus the paint descent. extPadding, two thirds of the
		// descent, keeps left- or right-aligned text off the edge.
		final float tempLineHeight = textPaint.descent() + lineHeight;
		final float extPadding = ((2 * textPaint.descent()) / 3);
		float startHeight = 0.0f;
		float tempLeft;

		// startHeight is the baseline of the first line drawn. Top gravity starts one lineHeight
		// below the top, bottom gravity starts just above the descent, and any other gravity
		// centers the block. Example: top 0, height 100, three lines, lineHeight 20 and descent 4
		// give a spacing of 24 and baselines 32, 56 and 80.
		switch (alignTemp)
		{
			case Gravity.TOP:
				startHeight = boundRect.top + lineHeight;
				break;

			case Gravity.BOTTOM:
				startHeight = (boundRect.bottom - textPaint.descent());
				break;

			default:
				startHeight = boundRect.top + boundRect.height() / 2 - (lineCount - 1) * tempLineHeight / 2 - textPaint.descent() + lineHeight / 2;
				break;
		}

		for (int line = 0; line < lineCount; line++)
		{
			final String tempText = textArray[line];
			// Horizontal placement is computed per line, so lines of different widths align
			// individually; centering is used for any horizontal gravity other than left or right.
			switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
			{
				case Gravity.LEFT:
					tempLeft = boundRect.left + extPadding;
					break;

				case Gravity.RIGHT:
					tempLeft = boundRect.right - textPaint.measureText(tempText) - extPadding;
					break;

				default:
					tempLeft = boundRect.left + (boundRect.width() + 0.0f - textPaint.measureText(tempText)) / 2;
					break;
			}

			canvas.drawText(tempText, tempLeft, startHeight, textPaint);
			// Bottom gravity steps upward, so for that gravity the array is expected in reverse
			// order (see isReverseTextToken).
			startHeight = alignTemp == Gravity.BOTTOM ? startHeight - tempLineHeight : startHeight + tempLineHeight;
		}
	}

	/**
	 * True only for bottom vertical gravity. It tells callers to split text with
	 * getTextToken(text, true), so that drawTextSelf's upward drawing still puts the first line on
	 * top.
	 */
	protected boolean isReverseTextToken(int gravity)
	{
		switch (gravity & Gravity.VERTICAL_GRAVITY_MASK)
		{
			case Gravity.BOTTOM:
				{
					return true;
				}
			default:
				{
					return false;
				}
		}
	}

	/**
	 * Empty components skip the native call and return null.
	 */
	protected String getCustomUIJSONString()
	{
		return isEmptyComponent() ? null : nativeGetCustomUIJSONString();
	}

	/**
	 * Check the resource list existence
	 * 
	 * @param resourceStrs
	 * @return int : the first custom resource id found, or -1 if none exists
	 */
	protected int getCustomResourceID(final String[] resourceStrs)
	{
		// Returns the id of the first name, in array order, that OZStorage resolves to something
		// other than -1; an empty array gives -1.
		int resId = 0;
		for (int loop = 0; loop < resourceStrs.length; loop++)
		{
			resId = OZStorage.getCustomID(resourceStrs[loop]);
			if (resId != -1)
			{
				return resId;
			}
		}
		return -1;
	}

	protected void callEFormCustomEventFocus()
	{
		if (allowEFormCustomEvent())
		{
			// When several flags are set, click takes priority over prev/next, and prev/next over
			// set-focus.
			int focusCode = isStatus(STATUS_CLICK) ? 1 : // タッチイベント
				isStatus(STATUS_PREVNEXT) ? 2 : // 前後フィールド遷移
					isStatus(STATUS_SETFOCUS) ? 8 : // SetFocusイベント
						0; // 上記イベント以外
			nativeOnEFormCustomEvent(focusCode, 0);
		}
	}

	protected void callEFormCustomEventDone()
	{
		if (allowEFormCustomEvent())
		{
			nativeOnEFormCustomEvent(0, 0);
		}
	}

	/**
	 * Determine whether EFormCustomEvent can be called.
	 * 
	 * @return true if the component is not empty, the property is enabled and
	 *         the value meaning code is in range
	 */
	protected boolean allowEFormCustomEvent()
	{
		// All three conditions must hold: the component is not empty, the system property equals
		// "true" ignoring case, and the value meaning code lies between 0x11 << 24 (285212672) and
		// 0x12 << 24 (301989888) inclusive. Empty components also report code 0, which falls
		// outside that range.
		final int vmCode = getValueMeaningCode();

		return !isEmptyComponent()
			&& "true".equalsIgnoreCase(System.getProperty(PROPERTY_OZEFORMCUSTOMEVENT_ENABLE))
			&& vmCode >= (0x11 << 24) && vmCode <= (0x12 << 24);
	}

	/**
	 * Default of Cancel button image resource id
	 * 
	 * @return String[]: custom resource names
	 */
	protected String[] getCancelButtonCustomBGResourceId()
	{
		// Subclasses may return several names, and getOZButtonFromResouce tries them in order.
		return new String[] { CUSTOM_BG_RES_CANCELBTN };
	}

	protected String getCancelButtonDefaultBGPath()
	{
		return !m_isIconType ? BG_DEF_CANCELBTN : BG_DEF_CANCELBTN2;
	}

	protected OZButton getOZButtonFromResouce(final OZButton btn,
		final String[] resIdStrs,
		final String resPath,
		final String defaultText,
		final boolean isIconType)
	{
		// A button passed in is reused and reconfigured; otherwise a new one is created. Its
		// background must already be set, because its intrinsic size becomes the initial layout
		// size.
		OZButton tempBtn = btn == null ? new OZButton(getContext()) : btn;
		tempBtn.setLayoutParams(new LinearLayout.LayoutParams(tempBtn.getBackground().getIntrinsicWidth(), tempBtn.getBackground().getIntrinsicHeight()));

		boolean setCustomImgRes = false;
		// The first custom resource that both resolves and applies wins. Its image replaces the
		// text and the button is flagged as resource-backed, which skips the asset image and the
		// default text below.
		if (resIdStrs != null)
		{
			for (int loop = 0; loop < resIdStrs.length; loop++)
			{
				if (isCustomID(resIdStrs[loop]))
				{
					setCustomImgRes = setCustomResource(tempBtn, resIdStrs[loop]);
					if (setCustomImgRes)
					{
						tempBtn.setText("");
						tempBtn.setResource(true);
						break;
					}
				}
			}
		}
		// Without a custom image, the asset at resPath is loaded. A failure is logged and leaves
		// the button unchanged, so the text fallback below still applies.
		if (resPath != null && setCustomImgRes == false)
		{
			try
			{
				changeDrawable(tempBtn, resPath, isIconType);
				tempBtn.setResource(false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(this.toString(), "Failed get image : " + resPath);
			}
		}
		// defaultText is a resource key, not display text; it is resolved through
		// OZAndroidResource.
		if (defaultText != null && tempBtn.isResource() == false)
		{
			tempBtn.setText(OZAndroidResource.getResource(defaultText));
		}

		return tempBtn;
	}

	protected OZButton getOZButtonFromResouce(final String[] s, final String resPath, final String defaultText, final boolean isIconType)
	{
		return getOZButtonFromResouce(null, s, resPath, defaultText, isIconType);
	}

	/**
	 * アセットの画像をボタンの背景に設定する。アイコン型の場合はコンポーネントに応じた色フィルタを掛ける。
	 */
	protected void changeDrawable(OZButton btn, String resPath, boolean isIconType)
	{
		try
		{
			// The asset is opened through OZStorage's image path mapping. An IOException is
			// swallowed at the end, leaving the button's old background in place.
			Drawable drawable = OZStorage.getDrawable(getContext().getResources().getAssets().open(OZStorage.getImagePath(resPath)));
			// Only icon-type buttons are tinted, and the tint depends on the component type. When
			// useTextColor is set, the disabled prev, next and empty icons become gray and all
			// other icons take the default TextView text color.
			if (isIconType)
			{
				PorterDuffColorFilter filter = null;
				boolean useTextColor = false;
				switch (getComponentType())
				{
					case IMAGEPICKER:
					{
						ICImagePickerWnd picker = (ICImagePickerWnd) this;
						// The image picker icon is darkened, unless its camera type is 4 or 7 and
						// a choice has already been made; in that case it takes the text-color
						// tint instead.
						if ((picker.getCameraType() != 4 && picker.getCameraType() != 7) || !picker.m_isChoiced)
						{
							filter = new PorterDuffColorFilter(0xE6FFFFFF, PorterDuff.Mode.DARKEN);
						}
						else
						{
							useTextColor = true;
						}
						break;
					}
					case SIGNPAD:
					{
						ICSignPadWnd signPad = (ICSignPadWnd) this;
						// Keep-ratio sign pad modes use white icons, or gray for the disabled
						// prev, next and empty images. Zoom mode darkens like the image picker,
						// and any other sign mode leaves the icon untinted.
						boolean keepRatio = signPad.isSignModePadLikeKeepRatio() || signPad.isSignModePadLikeScrollable_Type_KeepRatio() || signPad.isSignModePadLikeKeepRatioAndFitToFrame();
						boolean signModeZoom = signPad.isSignModeZoom();
						if (keepRatio)
						{
							if (resPath.equalsIgnoreCase(BG_DEF_PREVBTN_DISABLE2) || resPath.equalsIgnoreCase(BG_DEF_NEXTBTN_DISABLE2) || resPath.equalsIgnoreCase(BG_DEF_EMPTYBTN_DISABLE))
							{
								filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
							}
							else
							{
								filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
							}
						}
						else if (signModeZoom)
						{
							filter = new PorterDuffColorFilter(0xE6FFFFFF, PorterDuff.Mode.DARKEN);
						}
						break;
					}
					case RADIOBUTTON:
					case CHECKBOX:
					case COMBOBOX:
					case VOICERECORDER:
					case DATETIMEPICKER:
					case NUMERICUPDOWN:
					case TOGGLEBUTTON:
					case ATTACHMENT:
					{
						useTextColor = true;
						break;
					}
					default:
					{
						break;
					}
				}
				if (useTextColor)
				{
					// 無効アイコンは灰色、それ以外は標準テキスト色で塗る
					if (resPath.equalsIgnoreCase(BG_DEF_PREVBTN_DISABLE2) || resPath.equalsIgnoreCase(BG_DEF_NEXTBTN_DISABLE2) || resPath.equalsIgnoreCase(BG_DEF_EMPTYBTN_DISABLE))
					{
						filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
					}
					else
					{
						// A throwaway TextView supplies the theme's default text color.
						filter = new PorterDuffColorFilter(new TextView(getContext()).getTextColors().getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
					}
				}
				if (filter != null)
				{
					drawable.setColorFilter(filter);
				}
			}
			btn.setBackgroundDrawable(drawable, isIconType);
		}
		catch (IOException e)
		{
		}
	}

	protected OZButton getCancelButton()
	{
		// Only a text-type button without a custom image gets the fallback label, taken from a
		// numeric resource, and black text.
		final String resPath = getCancelButtonDefaultBGPath();
		OZButton tempBtn = getOZButtonFromResouce(getCancelButtonCustomBGResourceId(), resPath, null, m_isIconType);
		if (tempBtn.isResource() == false && m_isIconType == false)
		{
			tempBtn.setText(OZAndroidResource.getResource(60015));
			tempBtn.setTextColor(Color.BLACK);
		}
		setOZButtonCommonInit(tempBtn);
		return tempBtn;
	}

	/**
	 * Default resource path of Init button
	 */
	protected String getInitButtonDefaultBGPath(final boolean isDisable)
	{
		// Enabled and disabled variants of the empty-button image, used for the icon-type init
		// button.
		return !isDisable ? BG_DEF_EMPTYBTN_ENABLE : BG_DEF_EMPTYBTN_DISABLE;
	}

	/**
	 * @see #showPrevNextComp
	 */
	final native void nativePrevNextComponentClick(boolean isNext);

	/**
	 * @param align
	 *            タイトルアライメント値
	 */
	private void setOZInputComponentTitleTextAlign(int align)
	{
		// Maps 0 to left and 1 to right, both vertically centered; 2 and any other value give full
		// centering.
		switch (align)
		{
			case INPUTCOMPONENT_TITLE_ALIGNMENT_LEFT:
			{
				align = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				break;
			}
			case INPUTCOMPONENT_TITLE_ALIGNMENT_RIGHT:
			{
				align = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				break;
			}
			default:
			{
				align = Gravity.CENTER;
				break;
			}
		}
		setOZInputComponentTitleTextAlignDirect(align);
	}

	/**
	 * 現アライメント値を設定する
	 * 
	 * @param align
	 *            Javaで設定されたアライメント値
	 */
	public void setOZInputComponentTitleTextAlignDirect(int align)
	{
		m_title_align = align;
	}

	/**
	 * @return androidで設定されたアライメント値
	 */
	protected int getOZInputComponentTitleTextAlign()
	{
		// While the value is -1, the native lookup runs on every call. The method then returns
		// whatever the field holds, which is still -1 if nothing has set it.
		if (m_title_align == -1)
		{
			nativeGetInputComponentTitleAlignment();
		}
		return m_title_align;
	}

	/**
	 * section タイトルテキストサイズ
	 */
	protected float getOZInputComponentTitleTextSize()
	{
		// The title size is never derived: the first call fixes it at 21.
		if (m_titleTextSize == 0)
		{
			// 固定サイズ
			m_titleTextSize = 21;
		}
		return m_titleTextSize;
	}

	/**
	 * ボタンテキストサイズ
	 */
	protected float getOZInputComponentButtonTextSize()
	{
		// Cached after the first call. Example: at density 3.0, US language, font scale 1 and a
		// default button text size of 42, the rate is 3 / 1.8 ≈ 1.667 and the result is 42 / 3 /
		// 1.667 ≈ 8.4.
		if (m_buttonTextSize == 0)
		{
			float languageFontScale = 1;

			float forceResizeRate = 1;
			float forceResizeRate2 = 1;
			try
			{
				languageFontScale = getResources().getConfiguration().fontScale;
				// Large system font scales are amplified before dividing; for example, 1.2 becomes
				// 1.2 + 0.2 × 1.5 = 1.5, so a larger font setting shrinks the base size more.
				if (languageFontScale > 1)
				{
					languageFontScale += (languageFontScale - 1) * 1.5f;
				}
			}
			catch (final Exception e)
			{
			}
			float btnSize = new OZButton(getContext()).getTextSize() / languageFontScale;
			float tmpDPI = OZStorage.getDensityDPI();
			// Density bands: up to 1.0 the rate stays 1. Between 1.0 and 2.0 the rate is the
			// density. From 2.0 up to 4.0 it is density / 1.8, multiplied by 1.2 for Japanese. At
			// 4.0 and above it is density / 1.8, divided by 1.2 for Japanese or US English and by
			// 1.5 otherwise. A density of exactly 2.0 falls in the third band.
			if (OZStorage.getDensityDPI() <= 1.0f)
			{

			}
			else if (OZStorage.getDensityDPI() > 1.0f && OZStorage.getDensityDPI() < 2.0f)
			{
				forceResizeRate = OZStorage.getDensityDPI();
			}
			else if (OZStorage.getDensityDPI() > 1.0f && OZStorage.getDensityDPI() < 4.0f)
			{
				forceResizeRate2 = OZStorage.getDensityDPI() / 1.8f;
				if (isLanguage_JP())
				{
					forceResizeRate = forceResizeRate2 * 1.2f;
				}
				else
				{
					forceResizeRate = forceResizeRate2;
				}
			}
			else
			{
				forceResizeRate2 = OZStorage.getDensityDPI() / 1.8f;

				if (isLanguage_JP() || isLanguage_US())
				{
					forceResizeRate2 = forceResizeRate2 / 1.2f;
				}
				else
				{
					forceResizeRate2 = forceResizeRate2 / 1.5f;
				}
				forceResizeRate = forceResizeRate2;
			}
			// The base size is divided by the density and then by the rate.
			m_buttonTextSize = btnSize / tmpDPI / forceResizeRate;
		}
		return m_buttonTextSize;
	}

	protected boolean isLanguage_US()
	{
		return OZStorage.isViewerLanguageEquals(Locale.US);
	}

	protected boolean isLanguage_JP()
	{
		return OZStorage.isViewerLanguageEquals(Locale.JAPAN);
	}

	/**
	 * 通常ボタンのレイアウトを設定する
	 * 
	 * @param btn
	 *            スタイルを設定するボタン
	 */
	protected void setOZButtonLayout(final OZButton btn)
	{
		// All-caps is turned off on Lollipop and later, so labels keep their case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			btn.setAllCaps(false);
		}

		float hight = btn.getBackground().getIntrinsicHeight();
		float width = btn.getBackground().getIntrinsicWidth();

		// On densities up to 1.5, the background's intrinsic size is multiplied by the density;
		// for example, 40 × 30 at 1.5 becomes 60 × 45. Higher densities use the intrinsic size
		// unchanged.
		if (OZStorage.getDensityDPI() <= 1.5f)
		{
			hight *= OZStorage.getDensityDPI();
			width *= OZStorage.getDensityDPI();
		}

		btn.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) hight));
	}

	protected void initToolbarButtonsProp()
	{
		nativeGetToolbarButtonJson();
	}

	/**
	 * 左側のツールバーボタンの表示順配列を設定します。<br>
	 * 
	 * @param idList
	 *            左側ツールバーボタンの表示順配列。<br>
	 *            要素に利用できる数値は以下になります。<br>
	 *            <b>0: ツールバーボタン「前へ」</b><br>
	 *            <b>1: ツールバーボタン「次へ」</b><br>
	 *            <b>2: ツールバーボタン「クリア」</b><br>
	 *            <b>3: ツールバーボタン「OK」</b><br>
	 *            <b>4: ツールバーボタン「キャンセル」</b><br>
	 *            <b>5: ツールバーボタン「再利用」</b><br>
	 *            <b>6: ツールバーボタン「描画」</b><br>
	 */
	public void setLeftToolbarButtons(int[] idList)
	{
		// A null array leaves any earlier setting in place. Otherwise the list is replaced, and
		// the values are stored as boxed Integers without checking them against the known codes.
		if (idList != null)
		{
			mLeftToolbarButtons = new ArrayList();
			for (int loop = 0; loop < idList.length; loop++)
			{
				mLeftToolbarButtons.add(idList[loop]);
			}
		}
	}

	/**
	 * 右側のツールバーボタンの表示順配列を設定します。<br>
	 * 
	 * @param idList
	 *            右側ツールバーボタンの表示順配列。<br>
	 *            要素に利用できる数値は以下になります。<br>
	 *            <b>0: ツールバーボタン「前へ」</b><br>
	 *            <b>1: ツールバーボタン「次へ」</b><br>
	 *            <b>2: ツールバーボタン「クリア」</b><br>
	 *            <b>3: ツールバーボタン「OK」</b><br>
	 *            <b>4: ツールバーボタン「キャンセル」</b><br>
	 *            <b>5: ツールバーボタン「再利用」</b><br>
	 *            <b>6: ツールバーボタン「描画」</b><br>
	 */
	public void setRightToolbarButtons(int[] idList)
	{
		if (idList != null)
		{
			mRightToolbarButtons = new ArrayList();
			for (int loop = 0; loop < idList.length; loop++)
			{
				mRightToolbarButtons.add(idList[loop]);
			}
		}
	}

	public void setIsInputComponentToolbarButtonJson(boolean isJson)
	{
		this.mIsInputComponentToolbarButtonJson = isJson;
	}

	protected ArrayList leftToolbarButtonsDefaultOrder()
	{
		ArrayList list = new ArrayList();
		list.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV);
		list.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT);
		return list;
	}

	protected ArrayList rightToolbarButtonsDefaultOrder()
	{
		ArrayList list = new ArrayList();
		list.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR);
		list.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_CANCEL);
		list.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_OK);
		return list;
	}

	/**
	 * ツールバーボタンを表示順に従いビルダに追加する。-1 は左右の区切り。
	 */
	public void addToolbarButtons(OZInputComponentDialogBuilder builder, List buttonInfoList)
	{
		// Builds one sequence with -1 between the left and right groups. The configured lists are
		// used only when the JSON flag is set and at least one list exists, and a missing side
		// then contributes nothing. Otherwise the default order is prev, next, then -1, then
		// clear, cancel, ok.
		ArrayList order = new ArrayList();
		boolean useDefaultOrder = true;
		if (mIsInputComponentToolbarButtonJson && (mLeftToolbarButtons != null || mRightToolbarButtons != null))
		{
			if (mLeftToolbarButtons != null)
			{
				order.addAll(mLeftToolbarButtons);
			}
			order.add(-1);
			if (mRightToolbarButtons != null)
			{
				order.addAll(mRightToolbarButtons);
			}
			useDefaultOrder = false;
		}
		if (useDefaultOrder)
		{
			order.addAll(leftToolbarButtonsDefaultOrder());
			order.add(-1);
			order.addAll(rightToolbarButtonsDefaultOrder());
		}
		// Buttons before the -1 go into container 11210, and those after it into container 11230.
		int containerId = 11210;
		for (int loop = 0; loop < order.size(); loop++)
		{
			int buttonType = (Integer) order.get(loop);
			if (buttonType != -1)
			{
				// Every info with a matching type is added, so a type listed twice adds its button
				// twice; codes with no matching info are skipped.
				for (int idx = 0; idx < buttonInfoList.size(); idx++)
				{
					ToolbarButtonInfo info = (ToolbarButtonInfo) buttonInfoList.get(idx);
					if (buttonType == info.mButtonType)
					{
						// Each view is passed with index 0; OZInputComponentDialogBuilder.addView
						// applies that index when inserting.
						addViewToBuilder(builder, info.mView, containerId, 0, info.mOnClickListener);
					}
				}
			}
			else
			{
				containerId = 11230;
			}
		}
	}

	private void addViewToBuilder(OZInputComponentDialogBuilder builder, View view, int containerId, int index, View.OnClickListener listener)
	{
		// Buttons are added together with their click listener, the two group view types are added
		// without one, and any other view type is not added.
		if (view instanceof OZButton)
		{
			builder.addButton((OZButton) view, containerId, index, listener);
			return;
		}
		if (view instanceof OZButtonGroupView || view instanceof OZSignPadEraseGroupVIew)
		{
			builder.addView(view, containerId, index);
		}
	}

	protected boolean ableOpenInputComponentDialog()
	{
		// When no dialog is open, opening is always allowed.
		if (getOpenDialogComponent() == null)
		{
			return true;
		}

		// A move into this component through the open component's prev/next action is allowed,
		// even though that dialog is still registered. Otherwise the open dialog blocks opening
		// unless it reports that it can be closed.
		if (isStatus(STATUS_PREVNEXT) && getOpenDialogComponent().isStatus(STATUS_CALL_PREVNEXT))
		{
			// Open dialog after open previous/next btn
			return true;
		}
		else if (showingInputComponentDialog())
		{
			return false;
		}
		return true;
	}

	protected void OnShowPrevNextClick()
	{
		// Properties are refreshed before the delayed Open, so the dialog sees current prev/next,
		// tooltip and toolbar settings.
		initProp();

		/**
		 * ImagePickerのDialogを開いている最中のSignpadは遅延を長くする
		 */
		int openTime = 50;
		// The delay is 50 ms normally and 500 ms for a sign pad reached while an image picker
		// dialog is open.
		if (getComponentType() == SIGNPAD && getOpenDialogComponent() != null && getOpenDialogComponent().getComponentType() == IMAGEPICKER)
		{
			openTime = 500;
		}

		if (getComponentType() == EDITBOX && getOpenDialogComponent() == null)
		{
			ICEditWnd tmp = (ICEditWnd) this;

			// Applies only to an enabled, normal-type edit box with no dialog open and no external
			// or dialog keyboard, and only when a soft keyboard is showing or the input method is
			// accepting text.
			if (((OZStorage.getKeyBoardSize(getContext()) > 0 || isAcceptiongText()) && tmp.editText.isEnabled()) && !tmp.isExternalKeyboard() && tmp.isNormalType() && !tmp.isDialogKeyboard())
			{
				/** 下層フィールド対策 ダミーフィールド作成 */
				if (tmp.m_dummyEditText == null)
				{
					// Created once per edit box; when it loses focus, it removes itself from
					// whichever parent holds it.
					tmp.m_dummyEditText = new DummyEditText(this, getContext());
					tmp.m_dummyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
					{
						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
							if (!hasFocus && v.getParent() != null)
							{
								((ViewGroup) v.getParent()).removeView(v);
							}
						}
					});
				}
				// The dummy is detached first, because addView refuses a view that already has a
				// parent.
				if (tmp.m_dummyEditText.getParent() != null)
				{
					tmp.removeView(tmp.m_dummyEditText);
				}

				/**
				 * ソフトキーのタイプを設定
				 */
				tmp.m_dummyEditText.setInputType(tmp.editText.getInputType());
				// Copying the input type and IME options keeps the same soft keyboard layout while
				// the dummy holds focus.
				tmp.m_dummyEditText.setImeOptions(tmp.editText.getImeOptions());

				tmp.addView(tmp.m_dummyEditText);
				if (getMainFrameView() != null && getMainFrameView().getBottomLayoutManager() != null)
				{
					this.getMainFrameView().getBottomLayoutManager().waitNextLayout(1000L);
				}

				tmp.m_dummyEditText.requestFocus();
			}
		}

		if (openTime > 0)
		{
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Open runs later on the UI thread through postDelayed, and OpenPrevNext drops
					// it if the component was disposed in the meantime.
					OpenPrevNext();
				}
			}, openTime);
		}
		else
		{
			OpenPrevNext();
		}
	}

	protected void OpenPrevNext()
	{
		// Skips Open once onCloseInputComponent or setDispose has marked the component disposed,
		// since the delayed post may run after that.
		if (_isDispose == false)
		{
			Open();
		}
	}

	protected boolean isOpenKeyboard()
	{
		// True only when a click or set-focus is in progress and no dialog is open, and a soft
		// keyboard is showing, the input method is accepting text, or the bottom tooltip bar has
		// height.
		if (isStatus(new int[] { STATUS_CLICK, STATUS_SETFOCUS }) && ((OZStorage.getKeyBoardSize(getContext()) > 0 || isAcceptiongText()) || isShowEditTextTooltip()) && getOpenDialogComponent() == null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Empty in the base; subclasses open their own UI here. The touch paths and the prev/next path
	 * all end with this call.
	 */
	protected void Open()
	{

	}

	public MainFrameView getMainFrameView()
	{
		MainFrameView temp = null;
		if (getPageView() != null)
		{
			temp = getPageView().getMainFrameView();
		}
		return temp;
	}

	protected boolean isAcceptiongText()
	{
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return manager.isAcceptingText();
	}

	/**
	 * ページ座標(x,y)に入力可能なコンポーネントがあるか
	 */
	public boolean isExistEnableInputComp(float x, float y)
	{
		// The point is in page coordinates and is tested against the bounds from the last draw. A
		// component that was never drawn has zero-size bounds, which RectF.contains never hits.
		return getVisibility() == View.VISIBLE && isEnabled() && getCompRect().contains(x, y);
	}

	/**
	 * ページのスクロール位置が変わった時の通知
	 */
	public void onChangedOffset(float x, float y, boolean update)
	{
		if (update)
		{
			repaint();
		}
	}

	/**
	 * OZPageViewからのタッチ（ページ座標 rawX,rawY）。押下は click、離した時は Open する。
	 */
	public boolean onTouchEvent(float x, float y, float rawX, float rawY, boolean isUp, boolean isApplyMinusScroll, boolean canMemoSelect, boolean scrolling)
	{
		// Touches are not consumed while scrolling, or when the point is outside the visible,
		// enabled bounds.
		if (scrolling || !isExistEnableInputComp(rawX, rawY))
		{
			return false;
		}
		// A synthetic event is built at the local x,y: a release becomes ACTION_UP and is passed
		// with click false, and a press becomes ACTION_DOWN with click true. It is recycled in the
		// finally block even if onTouch throws.
		MotionEvent event = MotionEvent.obtain(0, 0, isUp ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN, x, y, 0);
		try
		{
			return onTouch(event, getPageView(), !isUp, false, false);
		}
		finally
		{
			event.recycle();
		}
	}

	/**
	 * Touch Event処理関数 <br>
	 * <br>
	 * 
	 * OZPageView.onTouchEvent関数内で、HitTestで選択された場合に呼び出される<br>
	 * 
	 * @param event
	 *            MotionEvent
	 * @param pageView
	 *            MotionEventが発生したOZPageView
	 * @return 常にtrue
	 */
	public boolean onTouch(MotionEvent event, OZPageView pageView, boolean click, boolean selected, boolean stHight)
	{
		// Except for buttons and toggle buttons, a press, selection or highlight is consumed
		// without any action; only a plain release reaches the switch below.
		if (getComponentType() != BUTTON && getComponentType() != TOGGLEBUTTON && (click || selected || stHight))
		{
			return true;
		}

		addStatus(STATUS_CLICK);

		boolean flag = false;

		switch (getComponentType())
		{
			case BUTTON:
			{
				ICButtonWnd btn = ((ICButtonWnd) this);
				// isDown drives the pressed look on repaint. Open runs only on release, and for
				// plain buttons the click flag is cleared right away.
				btn.isDown = click;

				if (!click && !selected && !stHight)
				{
					Open();
				}
				repaint();

				removeStatus(STATUS_CLICK);
				flag = true;
				break;
			}
			case TOGGLEBUTTON:
			{
				ICToggleButtonWnd btn = ((ICToggleButtonWnd) this);
				btn.isDown = click;
				// Toggle buttons record the press time and keep the click flag set after Open.
				if (btn.isDown)
				{
					btn.isDownLastTime = System.currentTimeMillis();
				}
				if (!click && !selected && !stHight)
				{
					Open();
				}
				repaint();

				flag = true;
				break;
			}
			case RADIOBUTTON:
			case CHECKBOX:
			case COMBOBOX:
			case VOICERECORDER:
			case DATETIMEPICKER:
			{
				// flag makes flushEditText run after Open for the selection, numeric, video and
				// attachment types; edit box, sign pad and image picker skip it.
				flag = true;
				if (this instanceof ICDateTimePickerWnd)
				{
					((ICDateTimePickerWnd) this).isClickedDateTimePicker = true;
				}
				Open();
				break;
			}
			case EDITBOX:
			case SIGNPAD:
			case IMAGEPICKER:
			{
				if (this instanceof ICDateTimePickerWnd)
				{
					((ICDateTimePickerWnd) this).isClickedDateTimePicker = true;
				}
				Open();
				break;
			}
			case NUMERICUPDOWN:
			case VIDEOPLAYER:
			case ATTACHMENT:
			{
				flag = true;
				Open();
				break;
			}
			default:
			{
				// Unknown types drop the click flag before Open, so Open does not see a click.
				removeStatus(STATUS_CLICK);
				Open();
				break;
			}
		}

		if (flag)
		{
			flushEditText();
		}

		return true;
	}

	/**
	 * Programmatic click. Unlike onTouch, it always opens, refreshes properties first except for
	 * radio buttons, flushes edit text for plain buttons too, and clears a button's click flag
	 * only after Open.
	 */
	public void onTouchDirect()
	{
		addStatus(STATUS_CLICK);
		if (getComponentType() != RADIOBUTTON)
		{
			initProp();
		}

		boolean flag = true;

		switch (getComponentType())
		{
			case BUTTON:
			{
				Open();
				removeStatus(STATUS_CLICK);
				break;
			}
			case RADIOBUTTON:
			case CHECKBOX:
			case COMBOBOX:
			case VOICERECORDER:
			case DATETIMEPICKER:
			{
				if (this instanceof ICDateTimePickerWnd)
				{
					((ICDateTimePickerWnd) this).isClickedDateTimePicker = true;
				}
				Open();
				break;
			}
			case EDITBOX:
			case SIGNPAD:
			case IMAGEPICKER:
			{
				flag = false;
				if (this instanceof ICDateTimePickerWnd)
				{
					((ICDateTimePickerWnd) this).isClickedDateTimePicker = true;
				}
				Open();
				break;
			}
			case NUMERICUPDOWN:
			case TOGGLEBUTTON:
			case VIDEOPLAYER:
			case ATTACHMENT:
			{
				Open();
				break;
			}
			default:
			{
				removeStatus(STATUS_CLICK);
				Open();
				flag = false;
				break;
			}
		}

		if (flag)
		{
			flushEditText();
		}
	}

	/**
	 * キー入力処理
	 * 
	 * @return 処理した場合、または戻る・ESC・TABキーの場合はtrue
	 */
	public boolean onKeyPress(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// While STATUS_KEY_INPUT_IGNORE is set, all handlers are bypassed, but back, escape and
		// tab are still reported as consumed below.
		if (!isStatus(STATUS_KEY_INPUT_IGNORE))
		{
			// Back and escape act on key release; all other keys act on key press.
			if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && event.getAction() == KeyEvent.ACTION_UP)
			{
				handled = OnESCKeyPress(event);
			}
			else if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_TAB:
					{
						// Tab moves only on the first press, not on auto-repeat, and only toward a
						// neighbour that exists: shift+tab needs a previous field and tab needs a
						// next one.
						if (event.getRepeatCount() == 0 && ((event.isShiftPressed() && isShowPrevBtn()) || (!event.isShiftPressed() && isShowNextBtn())))
						{
							handled = OnTabKeyPress(event);
						}
						break;
					}
					case KeyEvent.KEYCODE_FORWARD_DEL:
					case KeyEvent.KEYCODE_DEL:
					{
						handled = OnDelKeyPress(event);
						break;
					}
					case KeyEvent.KEYCODE_ENTER:
					{
						handled = OnEnterKeyPress(event);
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
		if (handled)
		{
			// After a handled key, input is ignored for 200 ms, so a click produced by the same
			// action is not processed twice.
			setKeyInputIgnore(200);
		}
		// Back, escape and tab are always reported as consumed, even when no handler handled them.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_TAB)
		{
			return true;
		}
		return handled;
	}

	protected void setKeyInputIgnore(int delay)
	{
		// A delay of 0 or less leaves the flag set until it is removed elsewhere.
		addStatus(STATUS_KEY_INPUT_IGNORE);
		if (delay > 0)
		{
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					removeStatus(STATUS_KEY_INPUT_IGNORE);
				}
			}, delay);
		}
	}

	/**
	 * The key hooks return false in the base, so onKeyPress handles nothing until a subclass
	 * overrides them.
	 */
	protected boolean OnESCKeyPress(KeyEvent event)
	{
		return false;
	}

	protected boolean OnEnterKeyPress(KeyEvent event)
	{
		return false;
	}

	protected boolean OnDelKeyPress(KeyEvent event)
	{
		return false;
	}

	protected boolean OnTabKeyPress(KeyEvent event)
	{
		return false;
	}

	/**
	 * 次または前のフィールドに対してのクリック処理 <br>
	 * <br>
	 * 
	 * @param componentId
	 *            クリック処理を行う次または前フィールドComponentID保存変数
	 * @param isNext
	 *            true:次 false:前
	 */
	protected void showPrevNextComp(String componentId, boolean isNext)
	{
		// Marks this component as leaving by prev/next. closeInputComponentDialog then does not
		// pull focus back to the page, and the next component's ableOpenInputComponentDialog lets
		// it open.
		addStatus(STATUS_CALL_PREVNEXT);
		showPrevNextComp(componentId, isNext, 0);
	}

	protected void showPrevNextComp(String componentId, final boolean isNext, long delay)
	{
		// Edit boxes keep their focus. Other types move focus to the page view, which therefore
		// must already be found.
		if (getComponentType() != EDITBOX)
		{
			this.getPageView().requestFocus();
		}
		// A positive delay posts the native click; otherwise the click runs at once on the calling
		// thread.
		if (delay > 0)
		{
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					nativePrevNextComponentClick(isNext);
				}
			}, delay);
		}
		else
		{
			nativePrevNextComponentClick(isNext);
		}
	}

	/**
	 * call SetFocus event
	 */
	protected void OnCallSetFocus()
	{
		// Marks the open dialog's component, not this one, so that its close skips the page-view
		// focus request.
		if (getOpenDialogComponent() != null)
		{
			getOpenDialogComponent().addStatus(STATUS_CALL_SETFOCUS);
		}
	}

	/**
	 * 確定ボタン押下処理
	 */
	protected boolean OnConfirmClick(Object event)
	{
		// The confirm and next hooks do nothing in the base and report true; chooseConfirmAction
		// picks between them.
		return true;
	}

	/**
	 * 次へボタン押下処理 <br>
	 * <br>
	 * 
	 * コンポーネントクラスはこのメソッドをoverrideすることができる。<br>
	 * 
	 * @param event
	 *            MotionEven
	 */
	protected boolean OnNextClick(Object event)
	{
		return true;
	}

	protected void createEmptyComponent()
	{
		// Empty components skip native and page work: repaint, getPageView, getCustomUIJSONString
		// and getValueMeaningCode all check this flag.
		mIsEmpty = true;
	}

	protected void disposeEmptyComponent()
	{
	}

	protected boolean setCustomResource(final View v, final String iResName)
	{
		// Returns true only when the name resolves and setting the background does not throw; a
		// null view or an unknown name returns false.
		final int resId = OZStorage.getCustomID(iResName);
		if (v != null && resId != -1)
		{
			try
			{
				v.setBackgroundResource(resId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	protected boolean isCustomID(String resName)
	{
		return resName != null && OZStorage.getCustomID(resName) != -1;
	}

	/**
	 * True if any name resolves; a null or empty array gives false.
	 */
	protected boolean isCustomID(String[] resNames)
	{
		if (resNames != null)
		{
			for (int loop = 0; loop < resNames.length; loop++)
			{
				if (isCustomID(resNames[loop]))
				{
					return true;
				}
			}
		}
		return false;
	}

	protected void setComponentTextGravity(int align)
	{
		m_gravity = align;
	}

	/**
	 * 次フィールドComponentIDを設定
	 * 
	 * @param nextId
	 *            セットする次フィールドComponentID
	 */
	protected void setNextCompId(String nextId)
	{
		m_nextCompId = nextId;
	}

	protected void setPrevCompId(String prevId)
	{
		m_prevCompId = prevId;
	}

	public void setPreviewPosition(int previewPos)
	{
		m_previewPos = previewPos;
	}

	public int getPreviewPosition()
	{
		return m_previewPos;
	}

	/**
	 * このフィールドの前フィールドComponentIDを取得
	 */
	public String getPrevCompId()
	{
		return m_prevCompId;
	}

	public String getNextCompId()
	{
		return m_nextCompId;
	}

	/**
	 * 前、次ボタンの有効無効設定
	 * 
	 * @param enable
	 *            trueは有効
	 */
	protected void setShowPrevNextBtn(boolean enable)
	{
		m_prevNextBtn = enable;
	}

	public boolean isEnablePrevNext()
	{
		return m_prevNextBtn;
	}

	public boolean isShowNextBtn()
	{
		// A next button needs prev/next enabled and a non-empty next id; isShowPrevBtn applies the
		// same rule to the previous id.
		if (isEnablePrevNext() && (this.getNextCompId() != null && "".equals(this.getNextCompId()) == false))
		{
			return true;
		}
		return false;
	}

	public boolean isShowPrevBtn()
	{
		if (isEnablePrevNext() && (getPrevCompId() != null && "".equals(getPrevCompId()) == false))
		{
			return true;
		}
		return false;
	}

	protected boolean isShowPrevNextBtn()
	{
		return (isShowPrevBtn() || isShowNextBtn());
	}

	/**
	 * コンポーネント状態の追加 <br>
	 * <br>
	 * 
	 * STATUS定数を用いる<br>
	 * 
	 * @param status
	 *            StatusBitFlag
	 */
	protected void addStatus(int status)
	{
		// Flags combine by OR, so adding one keeps the others.
		m_status = m_status | status;
	}

	/**
	 * コンポーネント状態の設定 <br>
	 * <br>
	 * 
	 * STATUS定数を用いる<br>
	 * 
	 * @param status
	 *            StatusBitFlag
	 */
	protected void setStatus(int status)
	{
		// Replaces every flag at once; closeInputComponentDialog passes STATUS_NONE to clear them
		// all.
		m_status = status;
	}

	/**
	 * コンポーネント状態の解除 <br>
	 * <br>
	 * 
	 * STATUS定数を用いる<br>
	 * 
	 * @param status
	 *            StatusBitFlag
	 */
	protected void removeStatus(int status)
	{
		m_status &= ~status;
	}

	public int getStatus()
	{
		return m_status;
	}

	/**
	 * コンポーネント状態の判定 <br>
	 * <br>
	 * 
	 * STATUS定数を用いる<br>
	 * 
	 * @param status
	 *            StatusBitFlag
	 */
	public boolean isStatus(int status)
	{
		// Every bit of status must be set; for example, isStatus(STATUS_CLICK | STATUS_SETFOCUS)
		// needs both flags. STATUS_NONE always yields true.
		return (m_status & status) == status;
	}

	public boolean isStatus(int[] stList)
	{
		// Any-of check: true if one entry matches; a null or empty array gives false.
		if (stList != null)
		{
			for (int loop = 0; loop < stList.length; loop++)
			{
				if (isStatus(stList[loop]))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 表示側OZPageViewの無効化抑止の設定
	 */
	public void setNotInvalidate(boolean isNotInvalidate)
	{
		if (getPageView() != null)
		{
			getPageView().isNotInvalidate(isNotInvalidate);
		}
	}

	/**
	 * 表示側OZPageViewの再描画要求(インタフェース) <br>
	 * <br>
	 * 
	 * コンポーネントの値(Value)を変更した場合、変更後の値を表示させるためにこのメソッドをコールする。
	 */
	public void repaint()
	{
		// Does nothing for empty components, or before a page view has been found.
		if (isEmptyComponent() == false && getPageView() != null)
		{
			getPageView().repaint();
		}
	}

	/**
	 * 親のOZPageViewを取得するためのインタフェース <br>
	 * <br>
	 * 
	 * @return OZPageViewクラス
	 */
	public OZPageView getPageView()
	{
		// Looks for the page view among the children of this view's grandparent, which must be a
		// ViewGroup, and caches the first OZPageView found. Empty components never search and
		// return the cached value.
		if (!isEmptyComponent() && m_pageview == null && getParent() != null)
		{
			ViewParent vp = getParent().getParent();
			if (vp != null)
			{
				ViewGroup vg = (ViewGroup) vp;
				int cCount = vg.getChildCount();
				for (int loop = 0; loop < cCount; loop++)
				{
					View child = vg.getChildAt(loop);
					if (child instanceof OZPageView)
					{
						m_pageview = (OZPageView) child;
						break;
					}
				}
			}
		}
		return m_pageview;
	}

	public void beginIgnoreScrollEvent()
	{
		OZPageView pageView = getPageView();
		if (pageView != null)
		{
			pageView.beginIgnoreScrollEvent();
		}
	}

	public void endIgnoreScrollEvent()
	{
		OZPageView pageView = getPageView();
		if (pageView != null)
		{
			pageView._isIgnoreScrollEvent = 0;
		}
	}

	/**
	 * 初期化ボタンの生成
	 * 
	 * @param isDisable
	 *            無効状態で生成する場合true
	 * @return
	 */
	protected OZButton getInitButton(boolean isDisable)
	{
		OZButton tempBtn = null;
		final String resPath;
		// The text type uses the cancel image and starts hidden (GONE). The icon type uses the
		// empty-button image for the given state and is clickable only when enabled.
		if (!m_isIconType)
		{
			resPath = BG_DEF_CANCELBTN;
			tempBtn = getOZButtonFromResouce(getCancelButtonCustomBGResourceId(), resPath, null, m_isIconType);
			tempBtn.setVisibility(View.GONE);
		}
		else
		{
			resPath = getInitButtonDefaultBGPath(isDisable);
			tempBtn = getOZButtonFromResouce(getCancelButtonCustomBGResourceId(), resPath, null, m_isIconType);
			tempBtn.setClickable(!isDisable);
		}

		// The text fallback uses the prev/next colors, so a disabled init button gets dark gray
		// text.
		if (tempBtn.isResource() == false && m_isIconType == false)
		{
			tempBtn.setText(OZAndroidResource.getResource(TEXT_RES_INITBTN));
			tempBtn.setTextColor(getPrevNextButtonTextColor(isDisable));
		}
		setOZButtonCommonInit(tempBtn);
		return tempBtn;
	}

	protected OZButton getInitButton()
	{
		// Always uses the enabled look, and its text fallback is black rather than a prev/next
		// color.
		final String resPath = !m_isIconType ? BG_DEF_CANCELBTN : BG_DEF_EMPTYBTN_ENABLE;
		OZButton tempBtn = this.getOZButtonFromResouce(getCancelButtonCustomBGResourceId(), resPath, null, m_isIconType);
		if (tempBtn.isResource() == false && m_isIconType == false)
		{
			tempBtn.setText(OZAndroidResource.getResource(TEXT_RES_INITBTN));
			tempBtn.setTextColor(Color.BLACK);
		}
		setOZButtonCommonInit(tempBtn);
		return tempBtn;
	}

	protected String[] getPrevButtonCustomBGResourceId(boolean isDisable)
	{
		// The disabled state uses a separate custom resource name; getPrevButton() passes disabled
		// when no previous field exists.
		return new String[] { !isDisable ? CUSTOM_BG_RES_PREVBTN_ENABLE : CUSTOM_BG_RES_PREVBTN_DISABLE };
	}

	protected String getPrevButtonDefaultBGPath(boolean isDisable)
	{
		if (isDisable == false)
		{
			return !m_isIconType ? BG_DEF_PREVBTN_ENABLE : BG_DEF_PREVBTN_ENABLE2;
		}
		else
		{
			return !m_isIconType ? BG_DEF_PREVBTN_DISABLE : BG_DEF_PREVBTN_DISABLE2;
		}
	}

	/**
	 * 前へボタンの生成
	 * 
	 * @param isDisable
	 *            無効状態で生成する場合true
	 * @return
	 */
	protected OZButton getPrevButton(boolean isDisable)
	{
		OZButton tempBtn = getOZButtonFromResouce(getPrevButtonCustomBGResourceId(isDisable), getPrevButtonDefaultBGPath(isDisable), null, m_isIconType);
		if (tempBtn.isResource() == false && m_isIconType == false)
		{
			tempBtn.setText(OZAndroidResource.getResource(TEXT_RES_PREVBTN));
			tempBtn.setTextColor(getPrevNextButtonTextColor(isDisable));
		}
		setOZButtonCommonInit(tempBtn);
		return tempBtn;
	}

	public OZButton getPrevButton()
	{
		return getPrevButton(!isShowPrevBtn());
	}

	public OZButton getNextButton()
	{
		return getNextButton(!isShowNextBtn());
	}

	protected String[] getNextButtonCustomBGResourceId(boolean isDisable)
	{
		return new String[] { !isDisable ? CUSTOM_BG_RES_NEXTBTN_ENABLE : CUSTOM_BG_RES_NEXTBTN_DISABLE };
	}

	protected String getNextButtonDefaultBGPath(boolean isDisable)
	{
		if (isDisable == false)
		{
			return !m_isIconType ? BG_DEF_NEXTBTN_ENABLE : BG_DEF_NEXTBTN_ENABLE2;
		}
		else
		{
			return !m_isIconType ? BG_DEF_NEXTBTN_DISABLE : BG_DEF_NEXTBTN_DISABLE2;
		}
	}

	/**
	 * 次へボタンの生成
	 * 
	 * @param isDisable
	 *            無効状態で生成する場合true
	 * @return
	 */
	protected OZButton getNextButton(boolean isDisable)
	{
		OZButton tempBtn = getOZButtonFromResouce(getNextButtonCustomBGResourceId(isDisable), getNextButtonDefaultBGPath(isDisable), null, m_isIconType);
		if (tempBtn.isResource() == false && m_isIconType == false)
		{
			tempBtn.setText(OZAndroidResource.getResource(TEXT_RES_NEXTBTN));
			tempBtn.setTextColor(getPrevNextButtonTextColor(isDisable));
		}
		setOZButtonCommonInit(tempBtn);
		return tempBtn;
	}

	protected String[] getConfirmButtonCustomBGResourceId()
	{
		// Without prev/next buttons, the confirm resource meant for that layout is tried first,
		// with the normal one as fallback.
		if (isShowPrevNextBtn())
		{
			return new String[] { CUSTOM_BG_RES_CONFIRMBTN };
		}
		return new String[] { CUSTOM_BG_RES_CONFIRMBTNDISABLEPREVNEXT, CUSTOM_BG_RES_CONFIRMBTN };
	}

	protected String getConfirmButtonDefaultBGPath()
	{
		return !m_isIconType ? BG_DEF_CONFIRMBTN : BG_DEF_CONFIRMBTN2;
	}

	/**
	 * 確定ボタンの生成
	 * 
	 * @return
	 */
	protected OZButton getConfirmButton()
	{
		OZButton tempBtn = getOZButtonFromResouce(getConfirmButtonCustomBGResourceId(), getConfirmButtonDefaultBGPath(), null, m_isIconType);

		if (tempBtn.isResource() == false && m_isIconType == false)
		{
			tempBtn.setText(OZAndroidResource.getResource(60014));
			tempBtn.setTextColor(Color.WHITE);
		}

		setOZButtonCommonInit(tempBtn);
		return tempBtn;
	}

	protected String getCompleteButtonDefaultBGPath()
	{
		return !m_isIconType ? BG_DEF_CONFIRMBTN : BG_DEF_CONFIRMBTN2;
	}

	/**
	 * シグネチャボードのCompleteButton生成 <br>
	 * <br>
	 * 
	 * @return もじ「確定」確定ボタン
	 */
	protected OZButton getCompleteButton()
	{
		OZButton tempBtn = getOZButtonFromResouce(getConfirmButtonCustomBGResourceId(), getCompleteButtonDefaultBGPath(), null, m_isIconType);

		if (tempBtn.isResource() == false && m_isIconType == false)
		{
			tempBtn.setText(OZAndroidResource.getResource(TEXT_RES_COMPLETEBTN));
			tempBtn.setTextColor(Color.WHITE);
		}
		setOZButtonCommonInit(tempBtn);
		return tempBtn;
	}

	protected int getPrevNextButtonTextColor(boolean isDisable)
	{
		// White when enabled, dark gray 0xFF393B38 when disabled.
		return !isDisable ? Color.WHITE : 0xFF393B38;
	}

	/**
	 * フィールドコンポーネントの表示状態を取得する。 <br>
	 * 
	 * @return true は表示 false は非表示
	 */
	public boolean isShow()
	{
		return false;
	}

	protected RadioButton getCheckedRadioBtn(ListView listView)
	{
		// Searches only the rows currently attached to the ListView, and only radio buttons placed
		// directly in a LinearLayout row. Returns the first checked one, or null if none is
		// checked.
		int childCount = listView.getChildCount();
		for (int loop = 0; loop < childCount; loop++)
		{
			View child = listView.getChildAt(loop);
			if (child instanceof LinearLayout)
			{
				LinearLayout row = (LinearLayout) child;
				for (int idx = 0; idx < row.getChildCount(); idx++)
				{
					if (row.getChildAt(idx) instanceof RadioButton)
					{
						RadioButton radio = (RadioButton) row.getChildAt(idx);
						if (radio.isChecked())
						{
							return radio;
						}
					}
				}
			}
		}
		return null;
	}

	public RectF getCompRect()
	{
		// The same RectF is returned on every call and overwritten with the current bounds, so a
		// caller that needs to keep it must copy it.
		if (mBounds == null)
		{
			mBounds = new RectF();
		}
		mBounds.set(m_left, m_top, m_right, m_bottom);
		return mBounds;
	}

	/**
	 * 基底Drawメソッド<br>
	 */
	protected void realDraw(Canvas canvas,
		float left,
		float top,
		float right,
		float bottom,
		float scale,
		int lineWidth,
		Typeface typeface)
	{
		// The base only records the bounds, so hit testing follows the last draw; subclasses add
		// the actual drawing.
		setComponentBounds(left, top, right, bottom, scale);
	}

	/**
	 * OZPageViewのOZInputComponentのRect取得用<br>
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setComponentBounds(float left, float top, float right, float bottom, float scale)
	{
		m_left = left;
		m_top = top;
		m_right = right;
		m_bottom = bottom;
		m_scale = scale;
	}

	/**
	 * フィールドで利用するPaintクラスの取得 <br>
	 * 
	 * @return コンポーネントで利用すべきPaintクラス
	 */
	protected Paint getRealDrawPaint()
	{
		return realDraw_paint;
	}

	protected int getRealDraw_Int(int flag)
	{
		return 0;
	}

	protected boolean getRealDraw_Bool(int flag)
	{
		return false;
	}

	protected OZInputComponent getSelf()
	{
		return this;
	}

	/**
	 * コンポーネントの書式のtypeを取得します。<br>
	 * 
	 * @return コンポーネントの書式のtype
	 */
	public int getRealComponentType()
	{
		return nativeGetCompType();
	}

	public int getComponentType()
	{
		return m_inputControlType;
	}

	protected boolean isDummyWnd()
	{
		// True when the constructor type differs from the native component type.
		return getComponentType() != getRealComponentType();
	}

	public String getCompId()
	{
		return m_compId;
	}

	protected void setButtonType(boolean isText)
	{
		// true selects icon-type buttons: icon asset paths, tinting, and no text fallbacks.
		m_isIconType = isText;
	}

	protected void setButtonAlign(int align)
	{
		m_buttonAlign = align;
	}

	protected void setComponentTextColor(int color)
	{
		// Swaps the first and third bytes and forces full alpha; for example, 0x123456 becomes
		// 0xFF563412.
		color = 0xFF000000 | ((0xFF & color) << 16) | (0xFF00 & color) | ((0xFF0000 & color) >> 16);
		m_textColor = color;
	}

	protected void setComponentBackGroundColor(int color, boolean isOpacity)
	{
		// Applies the same byte swap. Alpha is set to opaque only when isOpacity is true and is
		// left at 0 otherwise.
		color = ((0xFF & color) << 16) | (0xFF00 & color) | ((0xFF0000 & color) >> 16);
		m_bgColor = isOpacity ? color | 0xFF000000 : color;
	}

	protected void setComponentBackGroundColor(int color)
	{
		setComponentBackGroundColor(color, true); // DEF : true
	}

	protected void setComponentColor(int bgColor, int textColor, int bgAlpha, boolean isTransparent)
	{
		// The background is stored without alpha; the separate alpha is bgAlpha, or 0 when
		// transparent.
		setComponentTransparent(isTransparent);
		setComponentBackGroundColor(bgColor, false);
		setComponentTextColor(textColor);
		setComponentBackGroundAlpha(!isTransparent ? bgAlpha : 0);
	}

	protected void setComponentColor(int bgColor, int textColor)
	{
		setComponentBackGroundColor(bgColor);
		setComponentTextColor(textColor);
	}

	protected void setComponentBackGroundAlpha(int alpha)
	{
		m_bg_alpha = alpha;
	}

	protected void setComponentTransparent(boolean isTransparent)
	{
		m_isTransparent = isTransparent;
	}

	public int getComponentBackGroundColor()
	{
		return m_bgColor;
	}

	public int getComponentBackGroundAlpha()
	{
		return m_bg_alpha;
	}

	public boolean isComponentTransparent()
	{
		return m_isTransparent;
	}

	public int getComponentTextColor()
	{
		return m_textColor;
	}

	public int getComponentGravity()
	{
		return m_gravity;
	}

	protected void setIsEform(boolean b)
	{
		m_isEform = b;
	}

	public boolean isEform()
	{
		return m_isEform;
	}

	protected void setComponentEnabled(boolean enabled)
	{
		m_isEnabled = enabled;
	}

	protected void setComponentFocus(boolean isFocus)
	{
		m_isFocus = isFocus;
	}

	protected void setComponentId(String compId)
	{
		m_compId = compId;
	}

	public boolean getComponentEnabled()
	{
		return m_isEnabled;
	}

	protected void setEnableInitBtn(boolean isEnable)
	{
		m_isEnableInitBtn = isEnable;
	}

	protected boolean isEnableInitBtn()
	{
		return m_isEnableInitBtn;
	}

	public void setInputRender(boolean isInputRender)
	{
		this.mIsInputRender = isInputRender;
	}

	public boolean isInputRender()
	{
		return mIsInputRender;
	}

	protected void setTextBold(boolean isBold)
	{
		this.m_isBold = isBold;
	}

	public boolean isTextBold()
	{
		return m_isBold;
	}

	public void UpdateValue()
	{
		// Uses postInvalidate, which Android allows from any thread; nothing happens before the
		// page view has been found.
		OZPageView pageView = getPageView();
		if (pageView != null)
		{
			pageView.postInvalidate();
		}
	}

	public void removeFromParent()
	{
		if (getParent() != null)
		{
			// Removal waits 200 ms and then checks the parent again, since the view may have been
			// detached in the meantime.
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (getParent() != null)
					{
						((ViewGroup) getParent()).removeView(OZInputComponent.this);
					}
				}
			}, 200L);
		}
	}

	protected void removeKeyboardByDummy()
	{
		// A temporary DummyEditText takes focus so that its window token can be used to hide the
		// soft keyboard. Focus then moves to the page view, which must exist, and the dummy is
		// removed.
		EditText dummy = new DummyEditText(this, getContext());
		addView(dummy);
		dummy.requestFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dummy.getWindowToken(), 0);
		getPageView().requestFocus();
		removeView(dummy);
	}

	/**
	 * 共通式のInputComponentBuilder生成メソッド
	 * 
	 * @return InputComponentDialogのビルダ
	 */
	public OZInputComponentDialogBuilder requestDialogBuilder(Context context)
	{
		OZInputComponentDialogBuilder builder = new OZInputComponentDialogBuilder(this, context);
		return builder;
	}

	protected void setFlushInputControlsConcatPreview()
	{
		// Both flags are set, so a later close runs its native step immediately instead of after
		// _closeDelay.
		setFlushInputControls(true);
		setNoDelayClose(true);
		Handler handle = getHandler();
		if (handle != null)
		{
			handle.removeCallbacks(null, null);
		}
	}

	protected void setFlushInputControls(boolean isFormatParamEqual)
	{
		isFlushInputControls = isFormatParamEqual;
	}

	protected boolean IsFlushInputControls()
	{
		return isFlushInputControls;
	}

	protected void setNoDelayClose(boolean isNoDelayClose)
	{
		this.isNoDelayClose = isNoDelayClose;
	}

	protected boolean isNoDelayClose()
	{
		return isNoDelayClose;
	}

	private void flushEditText()
	{
		// Does nothing until the page view has been found; otherwise it passes a
		// FlushEditTextCallback built for this component to the page view's findComp.
		if (getPageView() != null)
		{
			FlushEditTextCallback callback = new FlushEditTextCallback(this);
			getPageView().findComp(callback, false);
		}
	}

	protected boolean isUpdateWithClose()
	{
		return false;
	}

	public boolean isFindable()
	{
		return true;
	}

	public void onKillFocus()
	{
		nativeOnFocus(false);
	}

	public void onFocus()
	{
		nativeOnFocus(true);
	}

	protected void cancelIgnoreEvent()
	{
		nativeSetIgnoreEvent(false);
	}

	private native void nativeGetInputComponentTitleAlignment();

	public native void nativeOnFocus(boolean flag);

	protected native void nativeFindPrevNextComponent();

	public void closeComponent()
	{
		closeInputComponentDialog();
	}

	protected void InternalUpdateInputComponent(boolean isUpdate)
	{
		if (isUpdate)
		{
			nativeUpdateIC();
		}
	}

	protected void InternalCloseInputComponentRun()
	{
		nativeOnCloseInputComponent();
	}

	public native void nativeUpdateIC();

	public native void nativeUpdateThumbnail();

	public void onCloseInputComponent(boolean isUpdate)
	{
		// Runs at most once: it requires input rendering and is blocked by _isDispose afterwards.
		// The native side is marked disposed first, then the value update runs (unless the
		// subclass updates during close), and then the possibly delayed close.
		if (isInputRender() && !_isDispose)
		{
			nativeSetDispose();
			if (isUpdateWithClose() == false)
			{
				InternalUpdateInputComponent(isUpdate);
			}
			InternalCloseInputComponent(isUpdate);
			_isDispose = true;
		}
	}

	protected void InternalCloseInputComponent(boolean isUpdate)
	{
		// A negative _closeDelay or the no-delay flag runs the native close immediately; otherwise
		// it is posted after _closeDelay ms, which defaults to 50.
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				InternalCloseInputComponentRun();
			}
		};

		// NO DELAY
		if (_closeDelay < 0 || isNoDelayClose())
		{
			runnable.run();
		}
		else
		{
			postDelayed(runnable, _closeDelay);
		}
	}

	public void onCloseInputComponent(boolean isUpdate, int delay)
	{
		// The override affects only this call. For example, a delay of -1 closes synchronously,
		// and the previous delay is restored afterwards.
		int oldD = _closeDelay;
		_closeDelay = delay;
		onCloseInputComponent(isUpdate);
		_closeDelay = oldD;
	}

	private native void nativeOnCloseInputComponent();

	/**
	 * InputComponent Dialog クローズ処理 <br>
	 */
	protected void closeInputComponentDialog()
	{
		dialogCloseAction = true;
		// Focus returns to the page view only on the UI thread, and not while moving to another
		// field by prev/next or a set-focus call. This check must come before setStatus, which
		// clears those flags.
		if (!_isDispose && !isStatus(STATUS_CALL_PREVNEXT) && !isStatus(STATUS_CALL_SETFOCUS) && OZStorage.isUIThread())
		{
			this.getPageView().requestFocus();
		}
		setStatus(STATUS_NONE);

		// For edit box, sign pad and image picker dialogs, the orientation saved at open is
		// restored. It is read from the registered open component, which need not be this one.
		if (getOpenDialogComponent() != null)
		{
			switch (getOpenDialogComponent().getComponentType())
			{
				case EDITBOX:
				case SIGNPAD:
				case IMAGEPICKER:
					((Activity) getContext()).setRequestedOrientation(getOpenDialogComponent().backup_screen_orientation);
					break;
			}
		}

		if (getPageView() != null)
		{
			// The open component is unregistered before the native close runs.
			getPageView().setOpenComponent(null);
		}

		/** 写真選択のためにギャラリーを開いている場合は閉じない */
		if (getComponentType() == IMAGEPICKER && ICImagePickerWnd.isStartGallayForNotClosePopup)
		{
			return;
		}
		/** ネイテブ側終了処理を呼んで状態を戻す */
		onCloseInputComponent(true);
	}

	protected void closeInputComponentDialogUIThread()
	{
		OZStorage.workUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				closeInputComponentDialog();
			}
		});
	}

	protected void openInputComponentDialog(OZInputComponent component)
	{
		dialogCloseAction = false;
		// Reopening the component already registered is ignored, and any other open dialog is
		// closed first, so at most one component is registered at a time.
		if (isShowingMyDialog())
		{
			return;
		}
		if (getOpenDialogComponent() != null)
		{
			getOpenDialogComponent().closeInputComponentDialog();
		}
		// The current requested orientation is saved on the component before the lock is applied,
		// so that closeInputComponentDialog can restore it.
		if (component != null && (component.getComponentType() == IMAGEPICKER || component.getComponentType() == SIGNPAD || component.getComponentType() == EDITBOX))
		{
			// 表示中は画面の向きを固定する
			component.backup_screen_orientation = ((Activity) getContext()).getRequestedOrientation();
			((Activity) getContext()).setRequestedOrientation(OZStorage.getLockScreenOrientation((Activity) getContext()));
		}
		if (getPageView() != null)
		{
			getPageView().setOpenComponent(component);
		}
	}

	private native void nativeSetDispose();

	private native void nativeSetDoNotUpdate(boolean val);

	private native void nativeSetIgnoreEvent(boolean val);

	protected void setDispose()
	{
		// Marks the component disposed without the update and close steps, so a later
		// onCloseInputComponent does nothing.
		nativeSetDispose();
		_isDispose = true;
	}

	protected void setDoNotUpdate(boolean doNotUpdate)
	{
		nativeSetDoNotUpdate(doNotUpdate);
	}

	public String getDescription()
	{
		return this.m_descriptionText;
	}

	public void setDescriptionText(String text)
	{
		this.m_descriptionText = text;
	}

	protected boolean supportDescription()
	{
		return false;
	}

	protected void initDescriptionProp()
	{
		if (supportDescription())
		{
			nativeGetDescriptionText();
		}
	}

	protected native void nativeGetDescriptionText();

	protected void initTooltipProp()
	{
		nativeGetTooltipText();
	}

	protected native void nativeGetTooltipText();

	protected native void nativeGetToolbarButtonJson();

	public void setTooltipText(String text)
	{
		this.m_tooltipText = text;
	}

	public String getTooltip_2()
	{
		return m_tooltipText;
	}

	public boolean hasTooltip()
	{
		// Relies on init having set an empty string; after setTooltipText(null), this call throws
		// a NullPointerException.
		return !m_tooltipText.equalsIgnoreCase("");
	}

	public boolean isEmptyComponent()
	{
		return mIsEmpty;
	}

	public void setAutoCloseAtItemClick(boolean isAutoClose)
	{
		this.mIsAutoCloseAtItemClick = isAutoClose;
	}

	public boolean isAutoCloseAtItemClick()
	{
		return mIsAutoCloseAtItemClick;
	}

	private native void nativeOnEFormCustomEvent(int focusCode, int otherCode);

	protected boolean isShowingMyDialog()
	{
		return getOpenDialogComponent() == this;
	}

	public OZInputComponent getOpenDialogComponent()
	{
		if (getPageView() != null)
		{
			return getPageView().getOpenComponent();
		}
		return null;
	}

	protected boolean showingInputComponentDialog()
	{
		// Returns true both when no dialog is open and when the open one cannot be closed; the
		// base canCloseInputComponentDialog always returns false. ableOpenInputComponentDialog
		// handles the no-dialog case before calling this.
		OZInputComponent openDialogComponent = getOpenDialogComponent();
		if (null != openDialogComponent)
		{
			return openDialogComponent.canCloseInputComponentDialog() == false;
		}
		return true;
	}

	protected boolean canCloseInputComponentDialog()
	{
		return false;
	}

	public void addViewbutton(LinearLayout view, OZButton btn)
	{
		// Sign pad buttons get an extra LinearLayout wrapper, and auto-sized buttons take the
		// computed button text size.
		if (getComponentType() == SIGNPAD == false)
		{
			view.addView(btn);
		}
		else
		{
			LinearLayout btnv = new LinearLayout(getContext());
			btnv.addView(btn);
			view.addView(btnv);
		}
		if (btn.isAutoTextSize())
		{
			btn.setTextSize(getOZInputComponentButtonTextSize());
		}
	}

	public void chooseConfirmAction(final Object mark)
	{
		// The native action type picks the handler: 0 confirms, 1 moves to the next field, and any
		// other value does nothing.
		switch (getOkbuttonActiontype())
		{
			case 0:
			{
				OnConfirmClick(mark);
				break;
			}
			case 1:
			{
				OnNextClick(mark);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	protected void initPrevNextProp()
	{
		if (isEnablePrevNext())
		{
			nativeFindPrevNextComponent();
		}
	}

	protected void setOZButtonCommonInit(OZButton btn)
	{
		if (btn != null)
		{
			// Buttons without a custom image lose their padding and take the density-scaled
			// background size; custom-image buttons use the image's intrinsic size.
			if (!btn.isResource())
			{
				btn.setPadding(0, 0, 0, 0);
				setOZButtonLayout(btn);
			}
			else
			{
				btn.setLayoutParams(new LinearLayout.LayoutParams(btn.getBackground().getIntrinsicWidth(), btn.getBackground().getIntrinsicHeight()));
			}
		}
	}

	protected void setOZButtonOnClickListener(OZButton btn, View.OnClickListener listener)
	{
		OZStorage.setOZButtonOnClickListener(btn, listener);
	}

	protected void setOZButtonOnClickListener(OZButton btn, View.OnClickListener listener, boolean isEnable)
	{
		OZStorage.setOZButtonOnClickListener(btn, listener, isEnable);
	}

	protected void setPrevButtonOnClickListener(OZButton btn, View.OnClickListener listener)
	{
		// The previous button is enabled only when a previous field exists, and the next button
		// below follows the same rule for the next field.
		setOZButtonOnClickListener(btn, listener, isShowPrevBtn());
	}

	protected void setNextButtonOnClickListener(OZButton btn, View.OnClickListener listener)
	{
		setOZButtonOnClickListener(btn, listener, isShowNextBtn());
	}

	protected boolean isShowEditTextTooltip()
	{
		// True when the bottom layout manager exists and currently has a positive height.
		return getMainFrameView() != null
		&& getMainFrameView().getBottomLayoutManager() != null && getMainFrameView().getBottomLayoutManager().getHeight() > 0;
	}

	// 文字の枠に収まらないかの判定
	protected boolean isCheckMultiLine(TextView tView, String text, int boundWidth)
	{
		// Measures with the view's own paint and returns true when the single-line width exceeds
		// boundWidth; for example, 130 against 120.
		int realW = (int) (tView.getPaint().measureText(text));
		return realW > boundWidth;
	}

	public native boolean nativeEnableInputAll();

	public native void nativeCallFocusEvent(boolean flag, boolean flag2);

	protected native void nativeOnClick(boolean flag);

	/**
	 * DIALOG Orientation変更処理
	 * 
	 * @param componentDialog
	 */
	protected void onDialogChangeOrientation(Dialog componentDialog)
	{
		// Handles only a dialog that is showing, looking up its form view by id 9999.
		if (componentDialog != null && componentDialog.isShowing())
		{
			onChangeOrientation(componentDialog.findViewById(9999));
		}
	}

	protected void onChangeOrientation(final View form)
	{
		// A missing form, title (id 11221) or view with id 11220 ends the work, and without the
		// view with id 11100 nothing is scheduled.
		if (form == null)
			return;
		/** タイトルビュー */
		final TextView porttops = (TextView) form.findViewById(11221);
		if (porttops == null)
			return;
		final View vbtn = porttops.getRootView().findViewById(11100);
		final View vbcis = porttops.getRootView().findViewById(11220);
		if (vbtn != null)
		{
			if (vbcis == null)
			{
				return;
			}
			ViewTreeObserver button_alivecheck = porttops.getViewTreeObserver();
			if (button_alivecheck.isAlive())
			{
				// The check waits for the next global layout, so the title has its new width; the
				// listener removes itself so that it runs only once.
				button_alivecheck.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						porttops.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						onDialogChangeOrientationResult(isCheckMultiLine(porttops, porttops.getText().toString(), porttops.getWidth()), form, vbtn, vbcis);
					}
				});
			}
		}
	}

	protected void onDialogChangeOrientationResult(boolean b,
		View dialog,
		final View target,
		View sub)
	{
		// When the title would wrap, sub is hidden but keeps its space, and target is shown on the
		// next message-loop pass. Otherwise target is removed from the layout and sub is shown.
		if (b)
		{
			sub.setVisibility(android.view.View.INVISIBLE);
			post(new Runnable()
			{
				@Override
				public void run()
				{
					target.setVisibility(android.view.View.VISIBLE);
				}
			});
		}
		else
		{
			target.setVisibility(android.view.View.GONE);
			sub.setVisibility(android.view.View.VISIBLE);
		}
	}

	private native OZReportCustomUIListener nativeCallIsUserCustomUI();

	public boolean isUseCustomUI()
	{
		// The listener is fetched from native code on every call and replaces the cached one.
		mCustomUIListener = nativeCallIsUserCustomUI();
		return getCustomUIListener() != null;
	}

	public native void nativeOnClickCustomUI();

	public native boolean nativeTryUseCustomUI();

	public void clearCustomUIListener()
	{
		mCustomUIListener = null;
	}

	public OZReportCustomUIListener getCustomUIListener()
	{
		return mCustomUIListener;
	}

	private native int nativeGetOkbuttonActiontype();

	protected int getOkbuttonActiontype()
	{
		return nativeGetOkbuttonActiontype();
	}

	private native int nativeGetValueMeaningCode();

	public int getValueMeaningCode()
	{
		// Empty components report 0 without a native call.
		if (isEmptyComponent())
		{
			return 0;
		}
		return nativeGetValueMeaningCode();
	}

	private native float nativeGetCompHeight();

	private native float nativeGetCompWidth();

	private native int nativeGetCompType();

	private native String nativeGetCustomUIJSONString();

	/**
	 * ツールバーボタン情報（ボタン、種別、クリックリスナー）
	 */
	public static class ToolbarButtonInfo
	{
		public View mView;
		public int mButtonType;
		public View.OnClickListener mOnClickListener;

		/**
		 * Pairs a toolbar view with its INTPUTCOMPONENT_TOOLBAR_BUTTON_* code and click listener;
		 * addToolbarButtons matches infos by that code.
		 */
		public ToolbarButtonInfo(View btn, int type, View.OnClickListener listener)
		{
			mView = btn;
			mButtonType = type;
			mOnClickListener = listener;
		}

		public ToolbarButtonInfo(OZInputComponent comp, View btn, int type, View.OnClickListener listener)
		{
			// The component argument is not kept.
			this(btn, type, listener);
		}
	}

	/**
	 * InputComponentダイアログのビルダ。タイトル、説明、コンテナ(ID)ごとのビュー、ボタンを縦に並べる。
	 */
	public static class OZInputComponentDialogBuilder
	{
		private final Context mContext;
		private final android.app.AlertDialog.Builder mBuilder;
		private final LinearLayout mRoot;
		private final TextView mTitle;
		private final TextView mDescription;
		/**
		 * Horizontal rows keyed by id. SparseArray iterates keys in ascending order, so
		 * createCustomView stacks lower ids above higher ones; 11210 comes before 11230.
		 */
		private final android.util.SparseArray<LinearLayout> mContainers = new android.util.SparseArray<LinearLayout>();
		private boolean mUseCustomView;
		private int mMinWidth;

		public OZInputComponentDialogBuilder(Context context)
		{
			mContext = context;
			mBuilder = new android.app.AlertDialog.Builder(context);
			mRoot = new LinearLayout(context);
			mRoot.setOrientation(LinearLayout.VERTICAL);
			mTitle = new TextView(context);
			mDescription = new TextView(context);
			// Starts from the default title size of 18, which setTitleTextSize may override.
			mTitle.setTextSize(getDefaultTitleTextSize());
		}

		public OZInputComponentDialogBuilder(OZInputComponent comp, Context context)
		{
			// The component argument is not kept.
			this(context);
		}

		private LinearLayout container(int containerId)
		{
			// A container is created the first time its id is used.
			LinearLayout c = mContainers.get(containerId);
			if (c == null)
			{
				c = new LinearLayout(mContext);
				c.setOrientation(LinearLayout.HORIZONTAL);
				mContainers.put(containerId, c);
			}
			return c;
		}

		public void addView(View view, int containerId)
		{
			container(containerId).addView(view);
		}

		public void addView(View view, int containerId, int index)
		{
			LinearLayout c = container(containerId);
			// The index is clamped to the range 0 to child count: a negative index inserts first,
			// a too-large one appends, and 0 puts the view before any existing children.
			c.addView(view, Math.min(Math.max(index, 0), c.getChildCount()));
		}

		public void addButton(OZButton button, int containerId, View.OnClickListener listener)
		{
			// The listener is set directly on the button, replacing any earlier one.
			button.setOnClickListener(listener);
			addView(button, containerId);
		}

		public void addButton(OZButton button, int containerId, int index, View.OnClickListener listener)
		{
			button.setOnClickListener(listener);
			addView(button, containerId, index);
		}

		public void addPrevNextButton(OZButton prev, OZButton next, int prevContainerId, int nextContainerId, View.OnClickListener prevListener, View.OnClickListener nextListener)
		{
			addButton(prev, prevContainerId, prevListener);
			addButton(next, nextContainerId, nextListener);
		}

		public void addPrevNextButton(OZButton prev, OZButton next, int prevContainerId, int nextContainerId, int prevIndex, int nextIndex, View.OnClickListener prevListener, View.OnClickListener nextListener)
		{
			addButton(prev, prevContainerId, prevIndex, prevListener);
			addButton(next, nextContainerId, nextIndex, nextListener);
		}

		public void setTitle(String title) { mTitle.setText(title); }
		public void setDescription(String description) { mDescription.setText(description); }
		public void setTitleTextSize(float size) { mTitle.setTextSize(size); }
		public void setTitleTextColor(int color) { mTitle.setTextColor(color); }
		public void setTitleTextAlign(int gravity) { mTitle.setGravity(gravity); }
		public int getDefaultTitleTextSize() { return 18; }
		public void setUseCustomTitle(int type) { }
		public void setUseCustomView(boolean use) { mUseCustomView = use; }
		public void setMinWidth(int width) { mMinWidth = width; }
		public android.app.AlertDialog.Builder getBuilder() { return mBuilder; }

		public View createCustomView()
		{
			// The root is filled only on the first call, and later calls return it unchanged. The
			// title and description are added only if they have text at that moment.
			if (mRoot.getChildCount() == 0)
			{
				mRoot.setMinimumWidth(mMinWidth);
				if (mTitle.getText().length() > 0) mRoot.addView(mTitle);
				if (mDescription.getText().length() > 0) mRoot.addView(mDescription);
				for (int i = 0; i < mContainers.size(); i++) mRoot.addView(mContainers.valueAt(i));
			}
			return mRoot;
		}

		public Dialog create()
		{
			// The custom view is attached only when requested, when any container exists, or when
			// a title is set; otherwise the plain AlertDialog.Builder result is returned.
			if (mUseCustomView || mContainers.size() > 0 || mTitle.getText().length() > 0)
			{
				mBuilder.setView(createCustomView());
			}
			return mBuilder.create();
		}
	}
}
