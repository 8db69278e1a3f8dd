/*
 * Hosts a live camera preview for barcode scanning, drawn under a viewfinder overlay, with a
 * result box at the bottom and a format label at the top. SurfaceHolder callbacks drive the
 * lifecycle: surfaceCreated runs init, which opens the camera and creates an OZCaptureHandler.
 * surfaceChanged tracks the surface size, either to notice the soft keyboard or to rebuild the
 * camera when the width changes, and surfaceDestroyed tears everything down. Decoded results come
 * back through handleDecode, which passes the text through the ICEditWnd filter and then stores
 * it, shows a message, or schedules a restart through CaptureViewHandler. onClick restarts a
 * stopped preview or refocuses a running one, and touches also refocus, limited to once per
 * second.
 */
package oz.util.barcode.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import jp.ralnovio.abookplus.R;

import oz.client.shape.ui.ICEditWnd;
import oz.main.MainFrameView;
import oz.main.OZStorage;
import oz.resource.OZAndroidResource;
import oz.util.BeepManager;
import oz.util.OZButton;
import oz.util.barcode.Result;
import oz.util.barcode.client.android.camera.CameraManager;

/**
 * The view is its own SurfaceHolder callback, registered in the constructor, and its own click
 * listener, which CaptureViewHandler also calls directly with a null view.
 */
public final class OZCaptureView extends FrameLayout implements SurfaceHolder.Callback, OnClickListener {
	private static final String TAG = "OZViewerBarcode";
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	AmbientLightManager ambientLightManager;
	SurfaceHolder mHolder;
	/**
	 * Message codes used with the capture handler: decodeOrStoreSavedBitmap sends
	 * decode_succeeded, and restartPreviewAfterDelay sends restart_preview.
	 */
	public static final int return_scan_result = 1;
	public static final int decode = R.id.LinearLayout;
	public static final int decode_failed = R.id.LinearLayout1;
	public static final int decode_succeeded = R.id.RelativeLayout1;
	public static final int launch_product_query = 2;
	public static final int quit = 3;
	public static final int restart_preview = 4;
	SurfaceView m_surfaceView;
	private ViewfinderView viewfinderView;
	private LinearLayout resultView;
	CameraManager cameraManager;
	TextView barcodeFormat_tv;
	/**
	 * One of "Auto", "ON" or "OFF", persisted by LoadAndSaveToProps and cycled by the flash
	 * button.
	 */
	String flashMode = "Auto";
	EditText resultEdit;
	boolean isShowKeyboard = false;
	/**
	 * Stays true until the first surfaceChanged after creation records the baseline size;
	 * surfaceCreated and surfaceDestroyed reset it. flashBtn also only builds its button while it
	 * is true.
	 */
	private boolean isFirst = true;
	String result_value = "";
	/**
	 * Time of the last refocus in milliseconds, shared by onClick and onTouchEvent so that both
	 * obey the same one-second throttle.
	 */
	private long last_refocus = 0;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this view.
	 */
	CaptureViewHandler mCaptureViewHandler = new CaptureViewHandler();
	private OZCaptureHandler handler;
	/**
	 * A result that arrived while no capture handler existed, delivered once initCamera has
	 * created one.
	 */
	private Result savedResultToShow;
	private Collection decodeFormats;
	private Map decodeHints;
	private String characterSet;
	private TextView statusView;
	/**
	 * The last known surface size, compared in surfaceChanged to tell a keyboard resize from a
	 * width change.
	 */
	private int m_width;
	private int m_height;
	String[] m_resultBarcode;
	Dialog m_dialog;
	// Set while a decode result is being handled so that further results are ignored
	private boolean mIgnoreDecode = false;
	Button flash;
	ICEditWnd m_editText;

	/**
	 * The context must be an Activity, because it is cast for the timer, the beep manager and
	 * later for the error dialog. m_editText is assigned before resultView() runs, because that
	 * method reads its m_isMultiLine and m_text.
	 */
	public OZCaptureView(Context context, Dialog dialog, String[] resultBarcode, ICEditWnd editText) {
		super(context);
		m_dialog = dialog;
		m_resultBarcode = resultBarcode;
		m_editText = editText;

		inactivityTimer = new InactivityTimer((Activity) context);
		beepManager = new BeepManager((Activity) context);
		ambientLightManager = new AmbientLightManager(context);
		m_surfaceView = new SurfaceView(context);
		m_surfaceView.bringToFront();
		viewfinderView = new ViewfinderView(context, null);
		// The surface is added first and the viewfinder second, so the overlay draws on top of the
		// preview; the result panel is anchored to the bottom.
		addView(m_surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(viewfinderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		resultView = resultView();
		addView(resultView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mHolder = m_surfaceView.getHolder();
		// Registering here means init runs only once a surface exists. The push-buffers type is
		// the legacy setting the old Camera API needs for preview on early Android versions.
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Resetting the flag makes the next surfaceChanged only record the baseline size instead
		// of reading it as a keyboard change.
		isFirst = true;
		init();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.e("surface", String.valueOf(width) + " " + String.valueOf(height));
		// For example, a baseline of 1080x1920 followed by 1080x1100 shows the keyboard, while
		// 1920x1080 hides it and also rebuilds the camera.
		if (isFirst) {
			m_width = width;
			m_height = height;
			isFirst = false;
			return;
		}
		// Same width with a smaller height means the soft keyboard was shown
		if (m_width == width && m_height > height) {
			showKeyboard();
		}
		else {
			hideKeyboard();
		}

		// When the width changes, the handler must quit before the driver closes. init is posted
		// so that it runs after this callback returns, not while the surface is mid-change.
		if (m_width != width) {
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			cameraManager.closeDriver();
			post(new Runnable() {
				@Override
				public void run() {
					init();
				}
			});
		}
		m_width = width;
		m_height = height;

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
		isFirst = true;
	}

	// Loads the flash mode from the cache file, or saves it when isSave is set or the file is missing
	final void LoadAndSaveToProps(boolean isSave) {
		Properties prop = new Properties();

		File propFile = new File(this.getContext().getCacheDir(), "oz_camera.properties");
		FileInputStream fis = null;
		FileOutputStream fos = null;
		if (propFile.exists() && isSave == false) {
			try {
				fis = new FileInputStream(propFile);
				prop.load(fis);

				flashMode = prop.getProperty("FlashMode");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					fis.close();
				}
				catch (Exception e) {
				}
			}
		}
		else {
			try {
				prop.setProperty("FlashMode", flashMode);

				fos = new FileOutputStream(propFile);
				prop.save(fos, "Camera Flash mode");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					fos.close();
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Adds a full-size red label anchored to the top. handleDecode fills it with "Type : ..." and
	 * onClick clears it. Each init call adds a new label, and the field points to the newest one.
	 */
	private void barcodeFormat() {
		barcodeFormat_tv = new TextView(getContext());
		barcodeFormat_tv.setTextColor(Color.RED);
		barcodeFormat_tv.setTextSize(getButtonTextSize());
		barcodeFormat_tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		addView(barcodeFormat_tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	/**
	 * Builds the flash button only when a camera with flash exists and before the baseline size is
	 * recorded. It loads the saved mode first: ON and OFF set the torch directly, while Auto
	 * leaves the decision to ambientLightManager.
	 */
	private void flashBtn() {
		if (cameraManager == null) {
			return;
		}
		if (cameraManager.isCameraFlash() == false) {
			return;
		}

		if (!isFirst) {
			return;
		}
		flash = new Button(getContext());
		flash.setBackgroundColor(0xa0000000);
		flash.setTextColor(Color.WHITE);
		LoadAndSaveToProps(false);
		if (flashMode.equals("ON")) {
			cameraManager.setTorch(true);
		}
		else if (flashMode.equals("OFF")) {
			cameraManager.setTorch(false);
		}

		ambientLightManager.setFlashMode(flashMode);
		flash.setText("FLASH : " + flashMode);
		flash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cameraManager != null) {
					if (cameraManager.isCameraFlash() == false) {
						return;
					}
					// Cycles Auto -> ON -> OFF -> Auto
					if (flashMode.equals("Auto")) {
						flashMode = "ON";
						if (cameraManager != null) {
							cameraManager.setTorch(true);
						}
					}
					else if (flashMode.equals("ON")) {
						flashMode = "OFF";
						if (cameraManager != null) {
							cameraManager.setTorch(false);
						}
					}
					else if (flashMode.equals("OFF")) {
						flashMode = "Auto";
					}
					LoadAndSaveToProps(true);
					flash.setText("FLASH : " + flashMode);

					ambientLightManager.setFlashMode(flashMode);
				}
			}
		});

		// Two empty TextViews act as spacers: one 15 px tall above the button and one 15 px wide
		// to its right, keeping the button off the top-right corner.
		LinearLayout flashBox = new LinearLayout(getContext());
		flashBox.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(getContext());
		tv.setHeight(15);
		LinearLayout flashZoomBox = new LinearLayout(getContext());
		flashZoomBox.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv2 = new TextView(getContext());
		tv2.setWidth(15);
		flashZoomBox.addView(flash);
		flashZoomBox.addView(tv2);
		flashBox.addView(tv);
		flashBox.addView(flashZoomBox);

		addView(flashBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

	}

	/**
	 * The bt_height divisor is 1 for density d ≤ 1, d for 1 < d < 2, d/1.8 for 2 ≤ d < 4, and
	 * d/1.8/1.2 otherwise. The result is the OZButton text size × 1.5 / d / bt_height. For
	 * example, with a text size of 42 and d = 3, bt_height is 1.667 and the result is 63 / 3 /
	 * 1.667 = 12.6.
	 */
	private float getButtonTextSize() {

		float width = new OZButton(getContext()).getTextSize();
		float height = OZStorage.getDensityDPI();
		float bt_height = OZStorage.getDensityDPI() > 1.0f ? (OZStorage.getDensityDPI() < 2.0f ? OZStorage.getDensityDPI() : (OZStorage.getDensityDPI() < 4.0f ? OZStorage.getDensityDPI()
				/ 1.8f : OZStorage.getDensityDPI() / 1.8f / 1.2f)) : 1.0f;
		float test = (width * 1.5f) / height / bt_height;

		return test;
	}

	/**
	 * Returns null when the context is null.
	 */
	private DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = null;
		if (context != null) {
			metrics = new DisplayMetrics();
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(metrics);
		}
		return metrics;
	}

	/**
	 * DENSITY_NONE stops the drawable from being rescaled by screen density. If the stream does
	 * not decode, the bitmap is null and setDensity throws; resultView's catch absorbs that.
	 */
	private Drawable getDrawable(InputStream is) {
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		Drawable ret = new BitmapDrawable(bitmap);
		return ret;
	}

	private String getImagePath(String path) {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		if (dm.scaledDensity <= 1.5)
			return path.replace("@1.5", "").replace("@2x", "");
		else
			return path;
	}

	/**
	 * The viewfinder is hidden while the keyboard is up; hideKeyboard shows it again through
	 * resetStatusView.
	 */
	private void showKeyboard() {
		resultEdit.setCursorVisible(true);
		changeView();

		isShowKeyboard = true;
	}

	private void hideKeyboard() {
		resultEdit.setCursorVisible(false);
		resetStatusView();
		isShowKeyboard = false;
	}

	private void changeView() {
		viewfinderView.setVisibility(ViewGroup.INVISIBLE);
	}

	/**
	 * If the keyboard is showing, this asks the IME to hide it, and the resulting surfaceChanged
	 * then calls hideKeyboard; otherwise the state is reset directly.
	 */
	private void downKeyboard() {
		if (isShowKeyboard) {
			InputMethodManager imm = (InputMethodManager) resultEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(resultEdit.getWindowToken(), 0);
		}
		else {
			hideKeyboard();
		}
	}

	/**
	 * Creates a separate CameraManager only to reuse its preview-size selection; it does not touch
	 * the active camera.
	 */
	public Point getPreviewSize(Camera.Parameters parameter, Point point) {
		CameraManager cm = new CameraManager(getContext());

		return cm.getPreviewSize(parameter, point);
	}

	/**
	 * The order matters: the manager is given to the viewfinder before the camera opens, and the
	 * handler is cleared so that initCamera creates a fresh one.
	 */
	protected void init() {
		cameraManager = new CameraManager(getContext());
		viewfinderView.setCameraManager(cameraManager);
		handler = null;
		resetStatusView();

		initCamera();
		beepManager.updatePrefs();
		inactivityTimer.onResume();
		barcodeFormat();
	}

	/**
	 * The handler quits before the driver closes, so no decode runs against a closed camera.
	 * Removing the callback stops further surface events from reaching this view. The dismiss is
	 * wrapped so teardown finishes even if the dialog has already gone.
	 */
	protected void release() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		ambientLightManager.stop();
		cameraManager.closeDriver();
		mHolder.removeCallback(this);
		inactivityTimer.shutdown();
		resultView.setVisibility(View.INVISIBLE);

		try {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
		}
		catch (Throwable e) {
		}
	}

	/**
	 * With no handler, the result is kept for later. Once a handler exists, any pending result is
	 * sent as decode_succeeded and then cleared. initCamera passes nulls, so only a result stored
	 * earlier is delivered.
	 */
	private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
		if (handler == null) {
			savedResultToShow = result;
			return;
		}
		if (result != null) {
			savedResultToShow = result;
		}
		if (savedResultToShow != null) {
			Message message = Message.obtain(handler, decode_succeeded, savedResultToShow);
			handler.sendMessage(message);
		}
		savedResultToShow = null;

	}

	/**
	 * The isOpen check stops a second open when a surface callback arrives after the camera is
	 * already running.
	 */
	private void initCamera() {
		if (mHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			// An IOException from openDriver ends in the exit dialog without creating the handler.
			// Any RuntimeException from either step ends in the exit dialog as well.
			try {
				cameraManager.openDriver(mHolder);

			}
			catch (IOException e) {
				Log.w(TAG, e);
				displayFrameworkBugMessageAndExit(e.getLocalizedMessage());
				return;
			}
			// Creating the handler starts the preview, which can also throw a
			// RuntimeException.
			if (handler == null) {
				handler = new OZCaptureHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
			}
			decodeOrStoreSavedBitmap(null, null);
		}
		catch (RuntimeException re) {
			Log.w(TAG, "Unexpected error initializing camera", re);
			displayFrameworkBugMessageAndExit(re.getLocalizedMessage());
		}
	}

	/**
	 * Both the OK button and cancelling the dialog finish the hosting Activity through
	 * FinishListener.
	 */
	private void displayFrameworkBugMessageAndExit(String exceptionMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TAG);
		builder.setMessage(exceptionMessage);
		builder.setPositiveButton("OK", new FinishListener((Activity) getContext()));
		builder.setOnCancelListener(new FinishListener((Activity) getContext()));
		builder.show();
	}

	/**
	 * The inactivity timer is reset even for calls that are ignored. The flag drops any result
	 * that arrives while one is still being handled, and it is cleared at the end. A null result
	 * comes from the confirm button and clears the result text.
	 */
	public void handleDecode(Result rawResult) {
		inactivityTimer.onActivity();
		if (mIgnoreDecode == false) {
			mIgnoreDecode = true;
		}
		else {
			Log.i(TAG, "ignore DecodeMessage");
			return;
		}

		if (rawResult != null) {
			cameraManager.stopPreview();
			String decodeString = rawResult.getText();
			String barcodeFormatName = rawResult.getBarcodeFormat() == null ? null : rawResult.getBarcodeFormat().name();
			String barcodeFormatName2 = convertBarcodeFormatName(barcodeFormatName);

			// null: rejected, restart scanning; empty: accepted; otherwise: message to show
			String decodeMessage = m_editText.nativeBarcodeOnFilter(decodeString, barcodeFormatName2);
			if (decodeMessage == null) {
				Log.i(TAG, "DecodeMessage is null");
				mCaptureViewHandler.requestRestart();
			}
			else {
				if (decodeMessage.isEmpty()) {
					beepManager.playBeepSoundAndVibrate();

					Log.d(TAG, "Barcode result===" + decodeString + ", timestamp=" + rawResult.getTimestamp() + " barcode name=" + barcodeFormatName);

					// For a single-line field, CR and LF are removed, so "AB\r\nC" becomes "ABC".
					if (decodeString != null && !m_editText.m_isMultiLine) {
						decodeString = decodeString.replaceAll("[\n\r]", "");
					}

					m_editText.nativeOnChange(decodeString);
					// The box shows m_editText.m_text after nativeOnChange, not the raw decoded
					// string, so any change the edit window makes is what appears.
					result_value = m_editText.m_text;
					resultEdit.setText(m_editText.m_text);
					resultEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

					barcodeFormat_tv.setText("Type : " + barcodeFormatName2);
					barcodeFormat_tv.setPadding(0, OZStorage.DpToPx(getContext(), 20, false), 0, 0);

					// The popup's button is relabelled with the barcode.rescan resource; onClick
					// sets it back to barcode.scan when scanning resumes.
					Button button = (Button) ICEditWnd.mPopupDlg.findViewById(65534);
					button.setText(OZAndroidResource.getResource("barcode.rescan"));

				}
				else {
					Log.i(TAG, String.format("DecodeMessage : %s", decodeMessage));
					MainFrameView.AlertDialog("", decodeMessage, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCaptureViewHandler.requestRestart();
						}
					});
				}
			}
		}
		else {
			result_value = "";
			resultEdit.setText(result_value);
		}
		// The viewfinder is hidden after each handled result; restartPreviewAfterDelay shows it
		// again through resetStatusView.
		changeView();
		mIgnoreDecode = false;
	}

	/**
	 * Returns whatever the box shows, which can be the scanning placeholder message when the field
	 * text is empty.
	 */
	public String getBarcodeResult() {
		String result = "";
		if (resultEdit != null) {
			result = resultEdit.getText().toString();
		}
		return result;
	}

	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	CameraManager getCameraManager() {
		return cameraManager;
	}

	private void resetStatusView() {
		viewfinderView.setVisibility(ViewGroup.VISIBLE);
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(restart_preview, delayMS);
		}
		resetStatusView();
	}

	/**
	 * With the preview stopped, a real click (non-null view) clears the field through
	 * nativeOnChange(""). A restart from CaptureViewHandler passes null and keeps the current
	 * text. Either way, the preview restarts and a restart_preview message goes to the capture
	 * handler after one second.
	 */
	@Override
	public void onClick(View v) {
		if (cameraManager.isPreviewing() == false) {
			Button button = (Button) ICEditWnd.mPopupDlg.findViewById(65534);
			button.setText(OZAndroidResource.getResource("barcode.scan"));

			barcodeFormat_tv.setText("");

			if (v != null) {
				m_editText.nativeOnChange("");
			}

			if (m_editText.m_text.isEmpty()) {
				resultEdit.setGravity(Gravity.CENTER);
				resultEdit.setText(OZAndroidResource.getResource("barcode.scanning.msg"));
			}
			else
			{
				resultEdit.setGravity(Gravity.LEFT);
				resultEdit.setText(m_editText.m_text);
			}

			cameraManager.startPreview();
			restartPreviewAfterDelay(1000L);
		}
		else {
			// Refocus at most once per second
			long timeStamp = System.currentTimeMillis();
			// For example, clicks at 5000 ms and 5600 ms refocus only once; a click at 6100 ms
			// refocuses again.
			if (timeStamp - last_refocus > 1000) {
				last_refocus = timeStamp;
				cameraManager.reFocus();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer-index bits, so only the first finger down counts.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			long timeStamp = System.currentTimeMillis();
			if (timeStamp - last_refocus > 1000) {
				last_refocus = timeStamp;
				cameraManager.reFocus();
			}
		}
		return super.onTouchEvent(event);
	}

	@SuppressWarnings("deprecation")
	public LinearLayout resultView() {
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);

		statusView = new TextView(getContext());

		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setWeightSum(1.0f);

		TextView result = new TextView(getContext());
		result.setTextColor(Color.WHITE);
		result.setText("\uacb0\uacfc : ");
		result.setTypeface(null, Typeface.BOLD);

		ScrollView resultSequenceBox = new ScrollView(getContext());
		resultSequenceBox.setFillViewport(true);

		resultEdit = new EditText(getContext());
		resultEdit.setCursorVisible(false);
		resultEdit.setBackgroundColor(0x4d000000);
		resultEdit.setEnabled(false);
		resultEdit.setTextColor(Color.WHITE);
		resultEdit.setTextSize(getButtonTextSize());
		resultEdit.setPadding(OZStorage.DpToPx(getContext(), 5, true), 0, OZStorage.DpToPx(getContext(), 5, true), 0);

		// Both branches use MATCH_PARENT width and WRAP_CONTENT height; only the single-line
		// setting differs.
		if (!m_editText.m_isMultiLine) {
			resultEdit.setSingleLine();
			resultEdit.setLayoutParams(new ScrollView.LayoutParams(-1, -2));
		}
		else {
			resultEdit.setLayoutParams(new ScrollView.LayoutParams(-1, -2));
		}
		resultSequenceBox.addView(resultEdit);
		if (m_editText.m_text.equals("")) {
			resultEdit.setGravity(Gravity.CENTER);
			resultEdit.setText(OZAndroidResource.getResource("barcode.scanning.msg"));
		}
		else {
			resultEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

		Button confirm = new Button(getContext());

		try {
			// If the asset cannot be loaded or decoded, the button keeps its default background.
			InputStream iStream = getResources().getAssets().open(getImagePath("barcode/confirm@1.5.png"));
			confirm.setBackgroundDrawable(getDrawable(iStream));
		}
		catch (Exception ex) {
		}

		confirm.setTextColor(Color.BLACK);
		confirm.setText("\ud655\uc778");

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while the preview runs, where handleDecode(null) clears the result.
				if (cameraManager.isPreviewing()) {
					handleDecode(null);
				}
			}

		});

		Button barcodeKeyboard = m_editText.getBarcodeKeyboardButton();

		barcodeKeyboard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pButton) {
				MainFrameView.toggleSoftKeyboard();
			}

		});

		// A 1 dp thickness shared by the four gray strokes around the result box.
		int dp2px_1 = OZStorage.DpToPx(getContext(), 1, true);

		// Result box framed by 1dp gray strokes
		LinearLayout mainSub_LinearLayout1 = new LinearLayout(getContext());
		mainSub_LinearLayout1.setOrientation(LinearLayout.VERTICAL);

		View mTopStroke = new LinearLayout(getContext());
		((LinearLayout) mTopStroke).setBackgroundColor(0xff808080);
		mainSub_LinearLayout1.addView(mTopStroke, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px_1));

		LinearLayout mainSub_LinearLayout6 = new LinearLayout(getContext());

		View mLeftStroke = new LinearLayout(getContext());
		((LinearLayout) mLeftStroke).setBackgroundColor(0xff808080);

		View mRightStroke = new LinearLayout(getContext());
		((LinearLayout) mRightStroke).setBackgroundColor(0xff808080);

		mainSub_LinearLayout6.addView(mLeftStroke, new LinearLayout.LayoutParams(dp2px_1, LinearLayout.LayoutParams.MATCH_PARENT));
		mainSub_LinearLayout6.addView(resultSequenceBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		mainSub_LinearLayout6.addView(mRightStroke, new LinearLayout.LayoutParams(dp2px_1, LinearLayout.LayoutParams.MATCH_PARENT));
		mainSub_LinearLayout1.addView(mainSub_LinearLayout6, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		View mBottomStroke = new LinearLayout(getContext());
		((LinearLayout) mBottomStroke).setBackgroundColor(0xff808080);
		mainSub_LinearLayout1.addView(mBottomStroke, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px_1));

		LinearLayout mainSub_LinearLayout4 = new LinearLayout(getContext());
		mainSub_LinearLayout4.addView(barcodeKeyboard);
		mainSub_LinearLayout4.setGravity(Gravity.CENTER_VERTICAL);

		int dp2px_10 = OZStorage.DpToPx(getContext(), 10, true);

		mainLayout.setPadding(dp2px_10, 0, dp2px_10, OZStorage.DpToPx(getContext(), 10, false));

		mainLayout.addView(mainSub_LinearLayout1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		mainLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(OZStorage.DpToPx(getContext(), 5, true), LinearLayout.LayoutParams.MATCH_PARENT));

		mainLayout.addView(mainSub_LinearLayout4, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		content.addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return content;
	}

	/**
	 * The guard avoids asking the camera to start a preview that is already running.
	 */
	public void startPreview() {
		if (cameraManager.isPreviewing() == false) {
			cameraManager.startPreview();
		}
	}

	public void stopPreview() {
		cameraManager.stopPreview();
	}

	public void setDecodeFormats(Collection decodeFormats) {
		this.decodeFormats = decodeFormats;
	}

	public void setDecodeHints(Map decodeHints) {
		this.decodeHints = decodeHints;
	}

	public void setText(String text) {
		resultEdit.setText(text);
	}

	public void setEditTextColor(int color) {
		resultEdit.setTextColor(color);
	}

	public void setEditTextEnable(boolean able) {
		resultEdit.setEnabled(able);
	}

	public EditText getResultEdit() {
		return resultEdit;
	}

	public String getResultValue() {
		return result_value;
	}

	/**
	 * Converts the decoder's format enum names into the names the edit window's filter takes,
	 * ignoring case. For example, CODE_128 becomes "CODE128AUTO_MOD103". A null or unlisted name
	 * gives "".
	 */
	private String convertBarcodeFormatName(String name) {
		if (name != null) {
			if (name.equalsIgnoreCase("AZTEC")) {
				return "AZTEC";
			}
			else if (name.equalsIgnoreCase("CODABAR")) {
				return "CODABAR";
			}
			else if (name.equalsIgnoreCase("CODE_39")) {
				return "CODE39";
			}
			else if (name.equalsIgnoreCase("CODE_93")) {
				return "CODE93_MOD47";
			}
			else if (name.equalsIgnoreCase("CODE_128")) {
				return "CODE128AUTO_MOD103";
			}
			else if (name.equalsIgnoreCase("DATA_MATRIX")) {
				return "DATAMATRIX";
			}
			else if (name.equalsIgnoreCase("EAN_8")) {
				return "EAN8";
			}
			else if (name.equalsIgnoreCase("EAN_13")) {
				return "EAN13";
			}
			else if (name.equalsIgnoreCase("ITF")) {
				return "ITF";
			}
			else if (name.equalsIgnoreCase("MAXICODE")) {
				return "MAXICODE";
			}
			else if (name.equalsIgnoreCase("PDF_417")) {
				return "PDF417";
			}
			else if (name.equalsIgnoreCase("QR_CODE")) {
				return "QRCODE";
			}
			else if (name.equalsIgnoreCase("RSS_14")) {
				return "RSS14";
			}
			else if (name.equalsIgnoreCase("RSS_EXPANDED")) {
				return "RSS_EXPANDED";
			}
			else if (name.equalsIgnoreCase("UPC_A")) {
				return "UPCA";
			}
			else if (name.equalsIgnoreCase("UPC_E")) {
				return "UPCE";
			}
			else if (name.equalsIgnoreCase("UPC_EAN_EXTENSION")) {
				return "UPC_EAN_EXTENSION";
			}
		}
		return "";
	}

	/**
	 * requestRestart removes any pending restart first, so repeated requests collapse into a
	 * single onClick(null) 100 ms after the last one.
	 */
	class CaptureViewHandler extends Handler {

		private static final int MESSAGE_RESTART = 0x1;

		CaptureViewHandler() {
			super();
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MESSAGE_RESTART:
				onClick(null);
				break;
			}
		}

		public void requestRestart() {
			this.removeMessages(MESSAGE_RESTART);
			this.sendEmptyMessageDelayed(MESSAGE_RESTART, 100);
		}

	}
}
