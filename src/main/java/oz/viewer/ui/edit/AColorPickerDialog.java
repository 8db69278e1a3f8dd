/*
 * Shows a bottom-anchored panel in a translucent full-screen dialog for choosing a pen color. The
 * panel has a back button, a color swatch and red, green and blue rows, each a 0–255 seek bar
 * beside a read-only number field. show() reads the current pen color (transparent black 0 in
 * eraser mode) and splits it into channels for the rows. Moving a bar writes its field, then
 * rebuilds the color from all three fields. Outside font mode the swatch background and, unless
 * erasing, the base view's pen and bottom-bar comment tool are updated. Dismissing the dialog
 * resets the base view's comment mode.
 */
package oz.viewer.ui.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.IOException;

import oz.main.OZStorage;
import oz.util.OZButton;

public class AColorPickerDialog extends AEditableLinearLayout {

	Dialog mDialogColorPicker;

	SeekBar m_seekbarRed;
	EditText m_editRed;
	SeekBar m_seekbarGreen;
	EditText m_editGreen;
	SeekBar m_seekbarBlue;
	EditText m_editBlue;
	TextView m_tv_Color ;

	public static final int SEEKBAR_RED = 0;
	public static final int SEEKBAR_GREEN = 1;
	public static final int SEEKBAR_BLUE = 2;
	/**
	 * For this type getSeekBar sets the progress to 255 minus the value, and the listener neither
	 * writes a field nor recomputes a color.
	 */
	public static final int SEEKBAR_TRASPARENT = 3;

	/**
	 * Private and never reassigned in this class, so show() always passes false and the listener
	 * takes the swatch-background path.
	 */
	private boolean m_isFontMenu = false;

	public Dialog m_commentTool_dialog;
	int m_dialogWidth;
	int m_dialogHeight;
	/**
	 * dialogWidth later sets the width of the panel inside the full-screen layout.
	 */
	public AColorPickerDialog(Context context, AEditableBaseView baseView, int dialogWidth, int dialogHeight) {
		super(context, baseView);

		m_dialogWidth = dialogWidth;
		m_dialogHeight = dialogHeight;

	}

	/**
	 * The passed EditText is discarded and a new one is returned, so callers must assign the
	 * result to their field. Touch focus is turned off, so the number only changes through the
	 * seek bar.
	 */
	private EditText getEditText(EditText editText, int progress) {
		editText = new EditText(getContext());
		editText.setFocusableInTouchMode(false);
		editText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		editText.setText(Integer.toString(progress));
		editText.setTextSize(18);
		editText.setTextColor(Color.GRAY);
		editText.setBackgroundDrawable(null);
		editText.setPadding(0, OZStorage.padding_5, 0, OZStorage.padding_5);
		editText.setMinimumWidth((int)(36 * OZStorage.padding_1));
		return editText;
	}

	/**
	 * As with getEditText, the seekbar argument is replaced and the new bar returned. The range is
	 * 0 to 255, matching one color channel.
	 */
	private SeekBar getSeekBar(SeekBar seekbar, final int seekbarType, int progress, final boolean isFontMenu) {

		ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
		mShapeDrawable.setIntrinsicHeight((int)(35 * OZStorage.padding_1));
		mShapeDrawable.setIntrinsicWidth((int)(35 * OZStorage.padding_1));

		seekbar = new SeekBar(getContext());
		seekbar.setMax(255);
		if (seekbarType != SEEKBAR_TRASPARENT) {
			// setProgress runs before the listener is attached, so the initial value fires no
			// callback. This matters because the listener parses all three fields, and they do not
			// exist yet at this point: each field is built after its bar, and green and blue come
			// in later rows.
			seekbar.setProgress(progress);
		} else {
			// The value is inverted, e.g. a given 64 puts the thumb at 191.
			seekbar.setProgress(255 - progress);
		}
		seekbar.setLayoutParams(	new LinearLayout.LayoutParams((int)(160 * OZStorage.padding_1), (int)(40 * OZStorage.padding_1)) );
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) { }
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				if(seekbarType == SEEKBAR_RED){
					m_editRed.setText(Integer.toString(progress));
				}else if(seekbarType == SEEKBAR_GREEN){
					m_editGreen.setText(Integer.toString(progress));
				}else if(seekbarType == SEEKBAR_BLUE){
					m_editBlue.setText(Integer.toString(progress));
				}
				
				
				
				if (seekbarType != SEEKBAR_TRASPARENT) {
					// The fields only ever hold text from Integer.toString, so these parses
					// succeed once all three rows exist.
					int red = Integer.parseInt(m_editRed.getText().toString());
					int green = Integer.parseInt(m_editGreen.getText().toString());
					int blue = Integer.parseInt(m_editBlue.getText().toString());				
					
					if(isFontMenu){
						m_tv_Color.setTextColor(Color.argb(255, red, green, blue));
					}else{
						
						// For example, R=255, G=128, B=0 gives 0xFFFF8000; alpha is always forced
						// to 255.
						int color = Color.argb(255, red, green, blue);
						m_tv_Color.setBackgroundColor(color);
						// In eraser mode only the swatch changes; the pen and comment tool keep
						// their colors.
						if(!getBaseView().isCommentEraser()){
							getBaseView().setPenColor(getBaseView().getCommentMode(),color); //펜색변경반영
							// Red and blue swap places here: the same 255/128/0 gives 0xFF0080FF
							// for the comment tool.
							int colorValueRGB = Color.argb(255, blue, green, red);
							getBaseView().getBottomBar().getCommentAble().setColorValue(getBaseView().getCommentMode(), colorValueRGB); //현재 펜모드 컬러변경반영(paint색변경)
						}
					}
				}
			}
		});

		return seekbar;
	}

	/**
	 * Builds one horizontal row of title letter, seek bar and number field. The bar is created
	 * before its field, which is why getSeekBar attaches the listener only after setting the
	 * progress.
	 */
	private LinearLayout getSeekbarLayout(int progress, String title, final int seekbarType, final boolean isFontMenu) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// 제목
		LinearLayout titleLayout = new LinearLayout(getContext());
		TextView titleText = new TextView(getContext());
		titleText.setPadding(OZStorage.padding_5, OZStorage.padding_5, OZStorage.padding_5, OZStorage.padding_5);
		titleText.setText(title);
		titleText.setTextColor(Color.BLACK);
		titleText.setTextSize(26);
		titleLayout.addView(titleText);
		layout.addView(titleLayout);

		// SeekBar
		LinearLayout seekBar_layout = new LinearLayout(getContext());
		seekBar_layout.setLayoutParams( 	new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		seekBar_layout.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout seekbarLayouts = new LinearLayout(getContext());
		seekbarLayouts.setOrientation(LinearLayout.VERTICAL);
		// The field must be assigned here because the listener reaches the fields, not the local
		// row.
		if(seekbarType == SEEKBAR_RED){
			m_seekbarRed = getSeekBar(m_seekbarRed, seekbarType, progress, isFontMenu);
			seekbarLayouts.addView(m_seekbarRed);
		}else if(seekbarType == SEEKBAR_GREEN){
			m_seekbarGreen = getSeekBar(m_seekbarGreen, seekbarType, progress, isFontMenu);
			seekbarLayouts.addView(m_seekbarGreen);
		}else if(seekbarType == SEEKBAR_BLUE){
			m_seekbarBlue = getSeekBar(m_seekbarBlue, seekbarType, progress, isFontMenu);
			seekbarLayouts.addView(m_seekbarBlue);
		}
		seekBar_layout.addView(seekbarLayouts);
		layout.addView(seekBar_layout);

		// EditText
		LinearLayout editText_layout = new LinearLayout(getContext());
		editText_layout.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		editText_layout.setGravity(Gravity.CENTER_VERTICAL);
		if(seekbarType == SEEKBAR_RED){
			m_editRed = getEditText(m_editRed, progress);
			editText_layout.addView(m_editRed);
		}else if(seekbarType == SEEKBAR_GREEN){
			m_editGreen = getEditText(m_editGreen, progress);
			editText_layout.addView(m_editGreen);
		}else if(seekbarType == SEEKBAR_BLUE){
			m_editBlue = getEditText(m_editBlue, progress);
			editText_layout.addView(m_editBlue);
		}

		layout.addView(editText_layout);

		return layout;
	}

	/**
	 * Loads an asset image as the button background. When fromAsset is set, the image is tinted
	 * with a new TextView's default text color; SRC_ATOP keeps the image's alpha and replaces its
	 * color. If the asset is missing, the IOException is swallowed and the button is left
	 * unchanged.
	 */
	protected void changeDrawable(OZButton tv, final String resImageNameForDraw, boolean fromAsset) {
		try {
			Drawable d = OZStorage.getDrawable(getContext().getResources().getAssets().open(OZStorage.getImagePath(resImageNameForDraw)));
			if(fromAsset){
				TextView tview = new TextView(getContext());
				int colorResId = tview.getTextColors().getDefaultColor();
				d.setColorFilter(new PorterDuffColorFilter(colorResId, PorterDuff.Mode.SRC_ATOP));
			}
			tv.setBackgroundDrawable(d, fromAsset);
		} catch (IOException e) {
		}
	}


	/**
	 * Builds a new dialog on each call and stores it in m_commentTool_dialog.
	 */
	public void show() {

		m_commentTool_dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
		FrameLayout	transparent_layout = new FrameLayout(getContext());
		transparent_layout.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Returning true makes the full-screen layout consume touches that the panel does not
		// handle.
		transparent_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Bottom padding is 1.5 times the icon height, e.g. an 80 px icon gives 120 px, lifting
		// the panel by that much. If the asset cannot be opened it stays 0.
		int toolbarHeight = 0; 
		try {
			Bitmap bm = BitmapFactory.decodeStream(getContext().getAssets().open("resource/memo_icon_setting@2x.png"));
			toolbarHeight = (int)(bm.getHeight() * 1.5f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		transparent_layout.setPadding(0, 0, 0, toolbarHeight);
		
		// A final local so the anonymous listeners below can reach the dialog.
		final Dialog fDialog = m_commentTool_dialog;

		// 대화 상자의 배경을 채운다. 핵심 뷰
		AEditableBorderLinearLayout bLayout = new AEditableBorderLinearLayout(getContext(), null);
		bLayout.setBackgroundColor(0);
		bLayout.setOrientation(LinearLayout.VERTICAL);
		bLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		bLayout.setPadding(0, OZStorage.padding_5, 0, OZStorage.padding_5);

		//--------------------------------------------------------
		// 0. 되돌리기 버튼
		//--------------------------------------------------------
		final OZButton m_bt_reDraw = new OZButton(getContext());
		Drawable d = null;
		try {
			d = OZStorage.getDrawable(getContext().getResources().getAssets().open(OZStorage.getImagePath("resource/default_btn_prev_icon@2x.png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_bt_reDraw.setBackgroundDrawable(d);
		// Dismisses on finger release. Returning false lets the button's own touch handling go on.
		m_bt_reDraw.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					fDialog.dismiss(); // 다이얼로그를 닫는다.
				}
				return false;
			}
		});

		LinearLayout buttonContainer = new LinearLayout(getContext());
		buttonContainer.addView(m_bt_reDraw);
		buttonContainer.setGravity(Gravity.LEFT);
		bLayout.addView(buttonContainer);

		//--------------------------------------------------------
		// 1. 선택색관련뷰
		//--------------------------------------------------------
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (220 * OZStorage.padding_1), LayoutParams.WRAP_CONTENT, 1);
		m_tv_Color = new TextView(getContext());
		m_tv_Color.setText("ABCDEF");

		m_tv_Color.setTextSize(30);
		m_tv_Color.setGravity(Gravity.CENTER);		

		// In eraser mode the color stays 0, so all three bars start at 0.
		int color = 0x00000000; 
		if(!getBaseView().isCommentEraser()){
			color = getBaseView().getPenColor(getBaseView().getCommentMode());
		}
		
		// The sample text is fully transparent; it still gives the swatch its size, and only the
		// font path would give it a visible color.
		m_tv_Color.setTextColor(0x00000000);
		// ORing with 0xFF000000 makes the swatch opaque, e.g. a pen color of 0x00336699 displays
		// as 0xFF336699.
		m_tv_Color.setBackgroundColor(color|0xFF000000);

		bLayout.addView(m_tv_Color, params);

		TextView space = new TextView(getContext());
		space.setLayoutParams( new LinearLayout.LayoutParams(5, OZStorage.padding_10));
		bLayout.addView(space);

		// Channel split: 0xFF3366CC gives R 0x33 = 51, G 0x66 = 102 and B 0xCC = 204. Rows are
		// added red, green, blue, so all fields exist before a user can move any bar.
		bLayout.addView(getSeekbarLayout((color & 0x00ff0000) >> 16, "R", SEEKBAR_RED,m_isFontMenu));
		bLayout.addView(getSeekbarLayout((color & 0x0000ff00)>>8, "G", SEEKBAR_GREEN, m_isFontMenu));
		bLayout.addView(getSeekbarLayout(color & 0x000000ff, "B", SEEKBAR_BLUE, m_isFontMenu));

		// dialog_view 을 레이아웃에 채운다.
		transparent_layout.addView(bLayout, new FrameLayout.LayoutParams(
				m_dialogWidth, /* width */
				LayoutParams.WRAP_CONTENT, /* height */
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

		// The panel is placed m_dialogWidth wide, centred horizontally and anchored to the bottom
		// above the padding.
		fDialog.setContentView(transparent_layout);

		// Keeps the soft keyboard hidden; the fields are not touch-focusable in any case.
		fDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		fDialog.show();
		// On dismissal, the mode becomes prevCommentMode when not erasing, otherwise CT_ERASER2 -
		// 1.
		fDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!getBaseView().isCommentEraser()){
					getBaseView().setCommentMode(getBaseView().prevCommentMode);
				}else{
					getBaseView().setCommentMode(getBaseView().CT_ERASER2-1);
				}

			}
		});

	}

}
