/*
 * Holds display metrics, padding values and the viewer language in static fields, with static
 * helpers that turn them into pixel sizes, locales, drawables and layout decisions. Many helpers
 * branch on m_scaledDensity, so it needs its real value before they are used. workUIThread hands
 * work to the main looper through a lazily created Handler and can block the caller until the
 * OZStorage$WrapRunnable wrapper reports completion. The reflection helpers call methods that may
 * be missing on older API levels and turn any failure into null.
 */
package oz.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

import oz.util.OZButton;

public class OZStorage {
	/**
	 * Used with m_height by getDialogSize, which starts from the smaller of the two.
	 */
	static public int m_width = 100;
	static public int m_height = 100;
	static public int m_screenWidth = 100;
	static public int m_screenHeight = 100;
	/**
	 * Converted to a scale factor by getDensityDPI, which divides it by 160.
	 */
	static public int m_dpi = 72;
	static public float m_xdpi = (float) 72;
	static public float m_ydpi = (float) 72;
	/**
	 * Threshold value for most size, drawable and image-path choices below, such as at most 1.5 or
	 * above 3.
	 */
	static public float m_scaledDensity = (float) 1.0;
	static public int CAMERA_POSITION_PORTRAIT_TOP = 0x1;
	static public int CAMERA_POSITION_LANDSCAPE_TOP = 0x2;

	/**
	 * Base unit for getPadding and getPaddingInt.
	 */
	public static float padding_1;
	public static int padding_20;
	public static int padding_5;
	public static int padding_10;
	public static int padding_3;

	static public String tmpCacheDir = "";

	static public String m_helpURL = "";

	/**
	 * User language string returned by getLanguage; an empty value means no user language is set.
	 */
	static public String m_strLan = "";
	static public String Language = "";

	/**
	 * Returns the default display's size in pixels, or null for a null context.
	 */
	static public Point getScreenSize(Context context) {
		if(null != context) {
			final DisplayMetrics dDispMetrics = getDisplayMetrics(context);

			Point ptTarget = null;

			if(null != dDispMetrics) {
				ptTarget = new Point(dDispMetrics.widthPixels, dDispMetrics.heightPixels);
			}

			return ptTarget;
		}

		return null;
	}

	static public Point m_SignPadiconMargin = new Point(210, 60);
	static public Point m_SignPadPrevNexticonMargin = new Point(210, 60);
	static public Point m_ImagePickericonMargin = new Point(210, 60);
	static public Point m_ImagePickerPrevNexticonMargin = new Point(210, 60);
	static public Point m_ImagePickerFlashButtonMargin = new Point(50, 50);

	static public HashMap DEVICE_CAMERA_POSITION_PRIORITY = new HashMap();

	public static boolean IsDisplayPortrait(Context ctx) {
		if (null == ctx)
			return false;

		return (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	public static boolean IsDisplayLandscape(Context ctx) {
		if (null == ctx)
			return false;

		return (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * Compares by prefix against the upper-cased Build.MODEL, so entries must be upper case; entry
	 * "ABC-" matches model "abc-12". A null array, or an empty one, gives false.
	 */
	public static boolean isDeviceIncludedInModels(String[] models) {
		if (null == models)
			return false;

		String deviceModel = android.os.Build.MODEL.toUpperCase();

		for (int i = 0; i < models.length; i++) {
			if (deviceModel.startsWith(models[i]))
				return true;
		}
		return false;
	}

	static public void workUIThread(Runnable runnable) {

		// Runs the task on the main thread immediately and blocks until it has finished.
		workUIThread(runnable, 0, true);
	}

	/**
	 * Chinese, Korean and Japanese match on language code alone, so a zh_TW viewer matches
	 * Locale.CHINESE. English matches unless the viewer language is Chinese, Korean or Japanese.
	 * Any other argument, Locale.US included, must equal the viewer locale exactly.
	 */
	static public boolean isViewerLanguageEquals(Locale locale) {

		Locale viewerLOcale = getViewerLocale();

		if ((Locale.CHINESE.equals(locale)) || (Locale.KOREAN.equals(locale)) || (Locale.JAPANESE.equals(locale))) {
			if (viewerLOcale.getLanguage().equals(locale.getLanguage())) {
				return true;
			} else {
				return false;
			}
		} else if (Locale.ENGLISH.equals(locale)) {
			if (viewerLOcale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
				return true;
			} else if (viewerLOcale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
				return false;
			} else if (viewerLOcale.getLanguage().equals(Locale.KOREAN.getLanguage())) {
				return false;
			} else if (viewerLOcale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
				return false;
			} else {
				return true;
			}
		} else {
			return viewerLOcale.equals(locale);
		}
	}

	/**
	 * The result is always one of KOREA, JAPAN, CHINA, TAIWAN or US. Any other system default
	 * becomes US. A set user language then overrides it only when it names one of those five
	 * locales.
	 */
	static public Locale getViewerLocale() {

		Locale mLocale = Locale.getDefault();

		if (!mLocale.equals(Locale.KOREA) && !mLocale.equals(Locale.JAPAN) && !mLocale.equals(Locale.CHINA) && !mLocale.equals(Locale.TAIWAN) && !mLocale.equals(Locale.US)) {
			mLocale = Locale.US;
		}

		if (IsUserLanguage() == false) {
			return mLocale;
		}

		// "ko/KR" becomes "ko_kr"; its language part "ko" and its case-insensitive match with
		// "ko_KR" select Locale.KOREA. A string without a separator, or one that matches nothing,
		// keeps the default.
		String strLan = getLanguage().replaceAll("/", "_").toLowerCase();

		if (strLan.contains("_") == false) {
			return mLocale;
		}

		String strLang = strLan.substring(0, strLan.indexOf("_"));

		if (Locale.CHINESE.getLanguage().equals(strLang)) {
			if (Locale.CHINA.toString().equalsIgnoreCase(strLan) == true) {
				mLocale = Locale.CHINA;
			} else if (Locale.TAIWAN.toString().equalsIgnoreCase(strLan) == true) {
				mLocale = Locale.TAIWAN;
			}
		} else if (Locale.KOREAN.getLanguage().equals(strLang)) {
			if (Locale.KOREA.toString().equalsIgnoreCase(strLan) == true) {
				mLocale = Locale.KOREA;
			}
		} else if (Locale.JAPANESE.getLanguage().equals(strLang)) {
			if (Locale.JAPAN.toString().equalsIgnoreCase(strLan) == true) {
				mLocale = Locale.JAPAN;
			}
		} else if (Locale.ENGLISH.getLanguage().equals(strLang)) {
			if (Locale.US.toString().equalsIgnoreCase(strLan) == true) {
				mLocale = Locale.US;
			}
		}

		return mLocale;
	}

	/**
	 * True only when m_strLan is non-null and non-empty.
	 */
	static public boolean IsUserLanguage() {

		if (getLanguage() == null) {
			return false;
		}

		if ("".equals(getLanguage())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * On the main thread the runnable runs at once and delayMillis is ignored. From any other
	 * thread it is wrapped and posted to the main looper after the delay. With isSynchronous, the
	 * caller then polls the wrapper's flag every 10 ms until the task has run. A null runnable
	 * does nothing.
	 */
	static public void workUIThread(Runnable runnable, long delayMillis, boolean isSynchronous) {
		if (null != runnable) {
			if (!isUIThread()) {
				OZStorage$WrapRunnable wr = new OZStorage$WrapRunnable(runnable);

				// The Handler is created on first use, or created again if it is not bound to the
				// main looper.
				if (null == UIThreadHandler || UIThreadHandler.getLooper() != Looper.getMainLooper()) {
					UIThreadHandler = new Handler(Looper.getMainLooper());
				}
				UIThreadHandler.postDelayed(wr, delayMillis);

				if (isSynchronous) {
					// Polling ends only once the main thread has run the posted task; an
					// interruption is logged and polling goes on.
					while (wr.isComplete == false) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				runnable.run();
			}
		}
	}

	private static Handler UIThreadHandler = null;

	public static boolean isUIThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	static public int getpixels(int value) {
		// Scales by m_scaledDensity and rounds half up for positive values: 10 at density 2.75
		// gives (int)(27.5 + 0.5) = 28.
		int pixel = (int) (value * m_scaledDensity + 0.5f);
		return pixel;
	}

	static public native void nativeSetAndroidApi(int api);

	static public float getScreenDPI() {
		return m_xdpi;
	}

	static public float getDensityDPI() {
		// m_dpi relative to 160, so m_dpi 480 gives 3.0.
		return (float) m_dpi / 160.0f;
	}

	static public float getPadding(float _value) {
		return padding_1 * _value;
	}

	static public int getPaddingInt(float _value) {
		// Truncates toward zero: with padding_1 at 3, a value of 2.5 gives 7.5 and then 7.
		return (int) getPadding(_value);
	}

	/**
	 * Starts from a new TextView's default text size in pixels and multiplies it by 1.5 when
	 * m_scaledDensity is 1.5 or less.
	 */
	static public float getDefaultSizeFromDPI(Context context) {
		float textFontSize = 0f;

		TextView textView = new TextView(context);
		textFontSize = textView.getTextSize();

		LinearLayout.LayoutParams defaultPadding = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		float sizeRate = 1.0f;

		if (m_scaledDensity <= 1.5f) {
			sizeRate = 1.5f;
		}

		textFontSize *= sizeRate;

		return textFontSize;
	}

	static public int getDefaultMarginFromDPI(Context context) {
		return getDefaultMarginFromDPI(context, 30);
	}

	static public int getDefaultMarginFromDPI(Context context, int marginDP) {

		int layoutPadding = 0;

		LinearLayout.LayoutParams defaultPadding = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		float sizeRate = 1.0f;

		// New LayoutParams carry zero margins. Above density 1.5 the result is therefore 0; at 1.5
		// or less it is marginDP divided by the display density and rounded, so 30 at density 1.5
		// gives 20.
		layoutPadding = (defaultPadding.topMargin + defaultPadding.bottomMargin) / 2;

		if (m_scaledDensity <= 1.5f) {
			if (layoutPadding == 0) {
				layoutPadding += (int) PxToDp(context, marginDP, false);
			} else {
				sizeRate = 1.5f;
				layoutPadding *= sizeRate;
			}
		}

		return layoutPadding;
	}

	static public int getDialogSize(Context context) {

		// Round-trips the smaller stored dimension through dp, then caps it at the display width
		// less 60 dp. With m_width 1080, m_height 1920, density 3 and a 1080 px wide display, 1080
		// becomes 360 dp and then 1080 px, and is capped to 1080 - 180 = 900.
		int size = Math.min(m_width, m_height);

		if (null != context) {
			size = DpToPx(context, PxToDp(context, size, true), true, true, true);
		}

		return size;
	}

	static public boolean isAPILevelAndOver(int target) {

		// True when the running SDK_INT is at least target.
		if (target <= Build.VERSION.SDK_INT) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null both below the API level and when the reflective call fails.
	 */
	static public Object excuteMethodIfAPILevelAndOver(int api, Class _class, String methodName, Class[] parameterTypes, Object[] args, Object object) {
		if (isAPILevelAndOver(api) == true) {
			return executeMethod(_class, methodName, parameterTypes, args, object);
		}

		return null;
	}

	/**
	 * getMethod finds public methods, inherited ones included. object may be null for a static
	 * method. Any lookup or invocation failure gives null, which callers cannot tell apart from a
	 * method that returns null or void.
	 */
	static public Object executeMethod(Class _class, String methodName, Class[] parameterTypes, Object[] args, Object object) {
		try {
			Method method = _class.getMethod(methodName, parameterTypes);
			return method.invoke(object, args);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvocationTargetException e) {
		}

		return null;
	}

	static public Object executeMethod(String className, String methodName, Class[] parameterTypes, Object[] args, Object object) {
		try {
			// An unknown class name also gives null.
			Class _class = Class.forName(className);
			return executeMethod(_class, methodName, parameterTypes, args, object);
		} catch (ClassNotFoundException e) {

		}

		return null;
	}

	static public boolean hasPermanentMenuKey(Context context) {
		// API 10 and below report true and 11 to 13 report false. From 14 on,
		// ViewConfiguration.hasPermanentMenuKey is called by reflection, and every failure path
		// there ends in true.
		if (Build.VERSION.SDK_INT <= 10) {
			return true;
		} else if (Build.VERSION.SDK_INT < 14) {
			return false;
		} else {
			try {
				ViewConfiguration viewConfig = ViewConfiguration.get(context);
				Method methodHasPermanentMenuKey = viewConfig.getClass().getMethod("hasPermanentMenuKey");
				return ((Boolean) methodHasPermanentMenuKey.invoke(viewConfig)).booleanValue();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return true;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return true;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return true;
			} catch (NullPointerException e) {

			}
		}

		return true;
	}
	/**
	 * 
	 * @param context 컨텍스트
	 * @return 상태바 높이
	 */
	static public int getStatusBarHeight(Context context) {
		int result = 0;

		if (null != context) {
			String mResourceName = "status_bar_height";
			String mResourceScope = "dimen";
			String mResourcePackage = "android";
			// Looks up the framework's status_bar_height dimen by name. The result stays 0 for a
			// null context or when no such resource exists, where the id is 0.
			int mResourceID = context.getResources().getIdentifier(mResourceName, mResourceScope, mResourcePackage);
			if (mResourceID > 0) {
				result = context.getResources().getDimensionPixelSize(mResourceID);
			}
		}

		return result;
	}
	/**
	 * 
	 * @param context 컨텍스트
	 * @return 키보드 높이
	 */
	static public int getKeyBoardSize(Context context) {
		int result = 0;

		if (null == context)
			return result;

		// The context must be an Activity. The keyboard height is estimated as screen height minus
		// the bottom of the visible window frame, floored at 0: a 1920 px screen with visible
		// bottom 1200 gives 720.
		Rect rect = getWindowVisibleDisplayFrame(context);

		result = getScreenSize(context).y - rect.bottom;

		if (result < 0)
			result = 0;

		return (result);
	}

	/**
	 * Metrics of the default display taken through the WindowManager, or null for a null context.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		if(null != context) {
			DisplayMetrics dDispMetrics = new DisplayMetrics();

			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

			wm.getDefaultDisplay().getMetrics(dDispMetrics);

			return dDispMetrics;
		}

		return null;
	}

	/**
	 * Returns the display density, meaning pixels per dp, or 1 when there is no context.
	 * _isHorizontal has no effect on the result.
	 */
	public static float DpPerPx(Context context, boolean _isHorizontal) {
		if(null != context) {
			DisplayMetrics dDispMetrics = getDisplayMetrics(context);

			if(null != dDispMetrics) {
				return dDispMetrics.density;
			}
		}

		return 1.f;
	}

	public static float PxToDp(Context context, int _target, boolean _isHorizontal) {
		float pxPerDP = DpPerPx(context, _isHorizontal);

		// Integer pixels divided by density, rounded to a whole dp: 100 px at density 2.625 gives
		// round(38.1) = 38.
		float target = Math.round(_target/pxPerDP);

		return target;
	}

	public static int DpToPx(Context context, float _target, boolean _isHorizontal) {
		float dpPerPX = DpPerPx(context, _isHorizontal);

		// 38 dp at density 2.625 gives round(99.75) = 100 px.
		int target = Math.round(_target*dpPerPX);

		return target;
	}

	public static int DpToPx(Context context, float _target, boolean _isHorizontal, boolean _checkLimit, boolean _bAddMargin) {
		int target = DpToPx(context, _target, _isHorizontal);

		// With _checkLimit, the result is capped at the display width (horizontal) or height, less
		// 60 dp when _bAddMargin is set. 500 dp at density 2 is 1000 px; on a 1080 px wide display
		// the limit is 1080 - 120 = 960.
		if(_checkLimit) {
			DisplayMetrics dDispMetrics = getDisplayMetrics(context);

			int m_nRealWidth = 0;
			int m_nRealHeight = 0;

			if(_isHorizontal) {
				m_nRealWidth = dDispMetrics.widthPixels;
			}
			else {
				m_nRealHeight = dDispMetrics.heightPixels;
			}

			final int PADDING = DpToPx(context, 60.f, _isHorizontal);

			// Only the dimension chosen by _isHorizontal is filled in, so the non-zero one is
			// picked as the base.
			int limit = _bAddMargin ? (m_nRealWidth != 0 ? m_nRealWidth : m_nRealHeight) - PADDING : (m_nRealWidth != 0 ? m_nRealWidth : m_nRealHeight);

			if(limit < target) {
				target = limit;
			}
		}

		return target;
	}

	/**
	 * The context is cast to Activity, so it must be one; a null context gives null.
	 */
	public static Rect getWindowVisibleDisplayFrame(Context context) {
		if (null != context) {
			Rect rect = new Rect();
			((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			return rect;
		}
		return null;
	}


	public static boolean isSmallDevice(Context context) {
		// Uses a 550 dp threshold.
		return isSmallDevice(context, 550.0f);
	}

	/**
	 * 
	 * @param context 컨텍스트
	 * @param inchSizeOfDevice 기준 크기(dp)
	 * @return 화면 너비(가로 모드에서는 높이)가 기준 크기보다 작은지 여부
	 */
	public static boolean isSmallDevice(Context context, float inchSizeOfDevice) {
		// Uses the height in landscape and the width otherwise, in dp. Outside landscape the
		// status bar height in dp is added to the threshold. A 1080 px wide portrait screen at
		// density 3 is 360 dp; with a 24 dp status bar the threshold becomes 574, so the device
		// counts as small.
		boolean isLandscape = IsDisplayLandscape(context);
		Point startPoint = getScreenSize(context);
		float restrictedInpx = 0;
		float realLast = isLandscape ? startPoint.y : startPoint.x;
		realLast = realLast / DpPerPx(context, true);

		if (isLandscape == false) {
			int statusBarHeight = getStatusBarHeight(context);
			restrictedInpx += PxToDp(context, statusBarHeight, false);
			inchSizeOfDevice += restrictedInpx;
		}
		if (realLast >=inchSizeOfDevice) {
			return false;
		}

		return true;
	}

	public static int getButtonSizeWithScreen(Drawable drawable) {
		int returnValue = 0;

		// Keeps the drawable's intrinsic height at density 3 or less, adds half of it up to 5, and
		// doubles it above 5. It then adds twice (int)(1 + 10 × density). A height of 48 at
		// density 3 gives 48 + 2 × 31 = 110.
		returnValue = drawable.getIntrinsicHeight();

		int paddingValue = (int)(1 + (10.0f * m_scaledDensity ));
		if (m_scaledDensity <= 3.0) {
			//do Nothing
		} else if (m_scaledDensity <= 5.0) {
			returnValue += (returnValue / 2);
		} else {
			returnValue *= 2;
		}

		paddingValue *= 2;

		returnValue += paddingValue;

		return returnValue;
	}

	public static int getBitmapDensity() {
		// 120 below or at density 1.5 and above 3; otherwise 0, which is Bitmap.DENSITY_NONE.
		if (m_scaledDensity <= 1.5f || m_scaledDensity > 3.0f) {
			return 120;
		} else {
			return 0;
		}
	}

	public static Drawable getDrawable(InputStream is) {

		int density = getBitmapDensity();

		return getDrawable(is, density);
	}

	public static Drawable getDrawable_Toolbar(InputStream is) {

		int density = getBitmapDensity();

		// Toolbar images use density 80 at m_scaledDensity 1.5 or less, and otherwise match
		// getDrawable.
		if (m_scaledDensity <= 1.5f) {
			density = 80;
		}

		return getDrawable(is, density);
	}

	private static Drawable getDrawable(InputStream is, int density) {
		// Decodes the whole stream, tags the bitmap with the given density and wraps it in a
		// BitmapDrawable.
		Bitmap bitmap = BitmapFactory.decodeStream(is);

		bitmap.setDensity(density);

		return new BitmapDrawable(bitmap);
	}

	public static Drawable getDrawableFromAssetsPath(Context context, String assetsPath) {

		if (context == null) {
			return null;
		}
		if (assetsPath == null) {
			return null;
		}

		try {
			// The asset path is first adjusted for density by getImagePath. An asset that cannot
			// be opened is logged and gives null.
			InputStream in = context.getResources().getAssets().open(getImagePath(assetsPath));
			return getDrawable(in);
		} catch (IOException e) {
			Log.w("OZViewer", String.format("Failed getDrawable from assets(%s)", assetsPath));
			return null;
		}
	}

	public static String getImagePath(String assetPath) {
		if (m_scaledDensity <= 1.5) {
			assetPath = assetPath.replace("@1.5", "").replace("@2x", "");
		}
		return assetPath;
	}

	public static Drawable getResourceDrawable(Drawable drawable) {

		// Makes a new ARGB_8888 bitmap with the drawable's intrinsic width and height. Its density
		// is 0 at m_scaledDensity 3 or less and 240 above.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		int density = 0;

		if (m_scaledDensity <= 3.0) {
			//do Nothing
		} else {
			density = 240;

		}

		bitmap.setDensity(density);

		return new BitmapDrawable(bitmap);
	}

	public static void setOZButtonOnClickListener(OZButton oz_button, View.OnClickListener onClickListener) {
		if ( oz_button != null ) {
			// The clickable state is read before the listener is set and put back afterwards, so
			// attaching a listener leaves clickability unchanged.
			boolean isClickable = oz_button.isClickable();

			oz_button.setOnClickListener(onClickListener);
			oz_button.setClickable(isClickable);
		}
	}

	public static void setOZButtonOnClickListener(OZButton oz_button, View.OnClickListener onClickListener, boolean setClickable) {
		if ( oz_button != null ) {
			// The listener is attached only when setClickable is true. Otherwise the button is
			// just made unclickable and keeps whatever listener it had.
			oz_button.setClickable(setClickable);

			if ( setClickable ) {
				oz_button.setOnClickListener(onClickListener);
			}
		}
	}

	public static void refitTextView(TextView textBox) {
		if(textBox == null)
		{
			return;
		}
		int width = textBox.getWidth();

		// A view not yet laid out has width 0, so it is measured with unspecified specs,
		// measure(0, 0), to obtain a width.
		if(width == 0)
		{
			if(textBox.getMeasuredWidth() == 0)
			{
				textBox.measure(0, 0);
			}
			width = textBox.getMeasuredWidth();
		}

		int textBoxWidth = (int) textBox.getPaint().measureText(textBox.getText().toString());

		// The text is shrunk only when its drawn width reaches the usable width: the box width
		// less compound padding and an 8 × density margin. The smallest allowed size is 1 px.
		if(textBoxWidth >= width - textBox.getCompoundPaddingLeft() - textBox.getCompoundPaddingRight() - (int)( getDensityDPI() * 8.0f))
		{
			refitTextView(textBox, textBox.getText().toString(), width, 1.0f);
		}
	}

	public static void refitTextView(TextView textBox, String text,int textBoxWidth, float minTextSize){
		// Does nothing for a non-positive width, null or empty text, a null view, or a negative
		// minimum size.
		if(textBoxWidth > 0 && text != null && !text.isEmpty() && textBox != null){

			if(minTextSize < 0){
				return;
			}

			int width = textBoxWidth - textBox.getCompoundPaddingLeft() - textBox.getCompoundPaddingRight()
					- (int)( getDensityDPI() * 8.0f);
			int availWidth = width;

			Paint testPaint = textBox.getPaint();

			if(null == testPaint) {
				testPaint = new Paint();
			}
			float trySize = textBox.getTextSize();

			// Binary search between the current size, the upper bound, and minTextSize, the lower
			// bound, until they are within 0.5 px. A size whose text reaches availWidth becomes
			// the new upper bound; any other becomes the new lower bound. From 40 and 1 the first
			// try is 20.5. The final lower bound is applied in pixels.
			while((trySize - minTextSize) > 0.5f)
			{
				float mid = (trySize + minTextSize) / 2;
				testPaint.setTextSize(mid);
				if (testPaint.measureText(text) >= availWidth) {
					trySize = mid;
				} else {
					minTextSize = mid;
				}
			}

			textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
		}
	}

	public static String getLanguage() {

		return m_strLan;
	}

	public static int getBottomBarHeight(Context activity) {
		// Reads the framework's navigation_bar_height dimen in pixels, or 0 when the resource does
		// not exist.
		Resources resources = activity.getResources();
		int id = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		if (id > 0) {
			return resources.getDimensionPixelSize(id);
		}
		return 0;
	}
	/**
	 * 
	 * @return 커스텀 아이디값, 없거나 숫자가 아니면 -1
	 */
	public static int getCustomID(String fieldName) {
		int returnVal = -1;
		String securityVal = _getCustomID(fieldName);
		// The "-1" default skips parsing. A property "12" gives 12, and a non-numeric one such as
		// "abc" gives -1.
		if("-1".equals(securityVal) == false) {
			try {
				returnVal = Integer.parseInt(securityVal);
			}catch(NumberFormatException e) {
				returnVal = -1;
			}
		}
		return returnVal;
	}

	public static String _getCustomID(String fieldName) {
		// Reads a JVM system property and returns "-1" when it is unset.
		return	System.getProperty(fieldName, "-1");
	}

	public static String getExternalStorageDirectoryPath(Context context){
		// A null context is logged and gives the shared external storage root. From API 29 (Q) on,
		// the app-specific external files directory is used; before that, the shared root.
		if(context == null){
			Log.e("OZViewer", "context is null");
			return Environment.getExternalStorageDirectory().getPath();
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			return context.getExternalFilesDir(null).toString();
		}else{
			return Environment.getExternalStorageDirectory().getPath();
		}
	}

	public static int getLockScreenOrientation(Activity activity)
	{
		int rotation =activity.getWindowManager().getDefaultDisplay().getRotation();
		Point display = getScreenSize(activity);
		int orientaionLock;
		final int DEFAULT = 0;
		final int LANDSCAPE = 8;
		final int PORTRAIT = 1;
		final int REVERSE_PORTRAIT = 9;
		// && binds tighter than ||, so this reads (upright and tall) or (sideways and wide). Those
		// cases use the first table and all others the second. A phone that is tall when upright,
		// turned to ROTATION_90, gives DEFAULT.
		if( (rotation == Surface.ROTATION_0  || rotation == Surface.ROTATION_180)
				&& display.y > display.x
				|| (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
				&& display.x > display.y) {
			switch (rotation) {
				case Surface.ROTATION_0:
					orientaionLock = PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientaionLock = DEFAULT;
					break;
				case Surface.ROTATION_180:
					orientaionLock = REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientaionLock = LANDSCAPE;
					break;
				default:
					orientaionLock = PORTRAIT;
					break;
			}
		} else {
			switch (rotation) {
				case Surface.ROTATION_0:
					orientaionLock = DEFAULT;
					break;
				case Surface.ROTATION_90:
					orientaionLock = REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientaionLock = LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientaionLock = PORTRAIT;
					break;
				default:
					orientaionLock = DEFAULT;
					break;
			}
		}
		return orientaionLock;
	}


	/**
	 * 
	 * @param event 터치이벤트
	 * @return 펜을 사용했는지 체크
	 */
	public static boolean checkUsingStylusPen(MotionEvent event) {
		// Reads the tool type of the pointer behind this action. For pointer down or up that is
		// the pointer that changed; for other actions getActionIndex gives 0, the first pointer.
		int pointerIndex = event.getActionIndex();
		return (event.getToolType(pointerIndex) == MotionEvent.TOOL_TYPE_STYLUS);
	}

}
