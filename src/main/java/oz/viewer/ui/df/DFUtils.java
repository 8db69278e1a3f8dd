/*
 * Static helpers for the DF UI: button drawables built from asset images, debug toasts and logs,
 * screen size and unit conversions, and listener and progress wiring on views found in a Dialog.
 * Images flow from getImageDrawable, which reads an asset named by DFManager.imageStore, through
 * getBitmapDrawableFromRes into createButtonDrawable. createVoiceButtonDrawable then layers that
 * image over oval backgrounds and selects a layer by pressed state.
 */
package oz.viewer.ui.df;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import oz.main.OZStorage;
import oz.util.drawable.FitBitmapDrawable;
import oz.viewer.ui.df.view.DFProgressbar;

public class DFUtils {
	public static final String TAG = "DFUtils";
	/**
	 * USEC gates the toasts shown by c and USED gates the log lines written by d; both are public
	 * and can be changed at runtime.
	 */
	public static boolean USEC = true;
	public static boolean USED = true;

	public static void c(Context context, String msg) {
		if(USEC) {
			final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.show();

			// Cancelling after 500 ms keeps the toast shorter than LENGTH_SHORT would.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					toast.cancel();
				}
			}, 500);
		}
	}

	public static Drawable createButtonDrawable(Context context, int drawable, float ratio) {
		// The id must be inside imageStore and resolve to a BitmapDrawable; otherwise the lookup
		// yields null or the cast fails before a button drawable is made.
		return createButtonDrawable(context, DFUtils.getBitmapDrawableFromRes(context, drawable), ratio);
	}

	public static Drawable createButtonDrawable(Context context, BitmapDrawable srcDrawable, float ratio) {
		Bitmap buttonBitmap = srcDrawable.getBitmap();

		return new FitBitmapDrawable(buttonBitmap, ratio);
	}

	public static Button createCustomButton(
			Context ctx, 
			int id, 
			String caption,
			GradientDrawable icon, 
			OnClickListener clickListener) {
		Button btn = new Button(ctx);
		// The id is set only when positive and the caption only when non-null, but the background
		// is always replaced by icon.
		if(id > 0)
			btn.setId(id);
		if(caption != null)
			btn.setText(caption);
		btn.setBackground(icon);

		if(clickListener != null) {
			btn.setOnClickListener(clickListener);
		}

		return btn;
	}

	/**
	 * The alphas are 25, 128 and 102 out of 255, so the normal fill is a faint white, the pressed
	 * fill a half-opaque grey and the stroke about 40% white.
	 */
	private static final int COLOR_VOICE_BTN_BG			= Color.argb(  25, 255, 255, 255);
	private static final int COLOR_VOICE_BTN_PRESSED	= Color.argb( 128, 208, 208, 208);
	private static final int COLOR_VOICE_BTN_STROKE		= Color.argb( 102, 255, 255, 255);
	private static final int COLOR_VOICE_BTN_BORDER_WIDTH = 1;
	public static Drawable createVoiceButtonDrawable(Context context, int drawable) {
		final float bitmapratio = 0.4f;

		Drawable drawablePressed = createButtonDrawable(context, drawable, bitmapratio);
		// Each layer gets its own instance because a Drawable holds a single set of bounds and
		// state.
		Drawable drawableNormal = createButtonDrawable(context, drawable, bitmapratio);

		GradientDrawable dwNormal = new GradientDrawable();
		GradientDrawable dwPressed = new GradientDrawable();

		dwNormal.setShape(GradientDrawable.OVAL);
		dwNormal.setColor(COLOR_VOICE_BTN_BG);
		dwNormal.setStroke(COLOR_VOICE_BTN_BORDER_WIDTH, COLOR_VOICE_BTN_STROKE);

		dwPressed.setShape(GradientDrawable.OVAL);
		dwPressed.setColor(COLOR_VOICE_BTN_PRESSED);
		dwPressed.setStroke(COLOR_VOICE_BTN_BORDER_WIDTH, COLOR_VOICE_BTN_STROKE);

		LayerDrawable layerPressed = new LayerDrawable(new Drawable[] { dwPressed, drawablePressed });
		LayerDrawable layerNormal = new LayerDrawable(new Drawable[] { dwNormal, drawableNormal });

		StateListDrawable stateDrawable = new StateListDrawable();
		// States are matched in the order added: the first requires enabled and pressed, the
		// second enabled and not pressed (the negated attribute), so a disabled button matches
		// neither and draws nothing.
		stateDrawable.addState(new int[] {
				android.R.attr.state_enabled, 
				android.R.attr.state_pressed
		}, layerPressed);

		stateDrawable.addState(new int[] { 
				android.R.attr.state_enabled, 
				-(android.R.attr.state_pressed) 
		}, layerNormal);

		return stateDrawable;
	}

	public static void d(String s) {
		if(USED)
			Log.d("<###### " + TAG, s);
	}

	public static BitmapDrawable getBitmapDrawableFromRes(Context ctx, int imageid) {
		return (BitmapDrawable)getImageDrawable(ctx, imageid);
	}

	public static GradientDrawable getGDNormal() {
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(Color.TRANSPARENT);
		normal.setStroke(1, Color.WHITE);
		normal.setCornerRadius(10f);

		return normal;
	}

	public static GradientDrawable getGDPressed() {
		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(Color.argb(179, 255, 255, 255));
		pressed.setStroke(3, Color.WHITE);
		pressed.setCornerRadius(10f);

		return pressed;
	}

	public static Drawable getImageDrawable(Context ctx, int imageid) {
		// Ids at or past the table length, and assets that fail to open, give null.
		if(imageid < DFManager.imageStore.length) {
			try {
				InputStream is = ctx.getResources().getAssets().open("resource/df/" + DFManager.imageStore[imageid]);
				return OZStorage.getDrawable(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static Point getScreenSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		return size;
	}

	// Screens with a diagonal under 6.9 inches count as mobile
	public static boolean isMobile(Context context) {
		if(context != null) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Dividing by the float dpi gives inches per side; 1080x1920 pixels at 440 dpi gives
			// 2.45 and 4.36 inches, a 5.0 inch diagonal, so this returns true. The context must be
			// an Activity, and null returns false.
			double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
			double screenInches = Math.sqrt(x+y);

			return !(screenInches >= 6.9);
		}

		return false;
	}

	public static int pxToDp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;

		// Densities 1.0, 1.5 and 2.0 become 4.0, 3.0 and 4.0, and any other density is used
		// unchanged; 100 px at density 1.5 gives 100 / 3.0, truncated to 33.
		if		(density == 1.0)	density *= 4.0;
		else if	(density == 1.5)	density *= 2.0;
		else if	(density == 2.0)	density *= 2.0;

		int dp = (int) (px / density);

		return dp;
	}

	public static void setOnClick(Dialog dlg, int resid, OnClickListener listener) {
		if(dlg != null) {
			// A null dialog or a missing view makes these setters do nothing.
			setOnClick(dlg.findViewById(resid), listener);
		}
	}

	private static void setOnClick(View view, OnClickListener listener) {
		if(view != null)
			view.setOnClickListener(listener);
	}

	public static void setOnTouch(Dialog dlg, int resid, OnTouchListener listener) {
		if(dlg != null) {
			setOnTouch(dlg.findViewById(resid), listener);
		}
	}

	private static void setOnTouch(View view, OnTouchListener listener) {
		if(view != null)
			view.setOnTouchListener(listener);
	}

	public static void setProgress(Dialog dialog, int resid, int current, int total)  {
		if(dialog != null) {
			DFUtils.setProgress(dialog.findViewById(resid), current, total);
			
		}
	}

	private static void setProgress(View view, int current, int total)  {
		if(view != null) {
			// Only DFProgressbar views receive progress; any other view type is skipped.
			if(view instanceof DFProgressbar) {
				((DFProgressbar)view).setProgressAndMax( current, total );
			}
		}
	}

	public static int toDP(Context ctx, float dp) {
		// The result is truncated: 0.4 dp at density 1.5 is 0.6 px and becomes 0.
		return (int)toDP_F(ctx, dp);
	}

	public static float toDP_F(Context ctx, float dp) {
		// Zero returns early without reading display metrics.
		if(dp == 0)
			return 0;

		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	public static float toSP(Context ctx, float sp) {
		if(sp == 0)
			return 0;

		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
	}

	public static void tryCloseEditTextKeyboard(EditText et) {
		// The keyboard is hidden only while this EditText holds focus.
		if(et != null && et.isFocused()) {
			InputMethodManager imm = (InputMethodManager)et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
}
