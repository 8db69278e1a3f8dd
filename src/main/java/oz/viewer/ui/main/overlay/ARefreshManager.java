/*
 * Builds a horizontal refresh toolbar overlay with a close button, hour, minute and second number
 * fields, and refresh, start and stop image buttons. All the image buttons share one click
 * listener. Two flags, whether refresh is allowed and whether periodic refresh is running, decide
 * in updateView which buttons are enabled and how opaque their icons are. The number fields are
 * looked up again by view id to read and write integers. Construction order matters: the listener
 * must exist before initView creates the buttons, and initView must run before updateView looks
 * them up.
 */
package oz.viewer.ui.main.overlay;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import oz.resource.OZAndroidResource;
import oz.viewer.ui.dlg.OZLinearLayout;
import oz.viewer.ui.dlg.OZUtilView;

public class ARefreshManager extends UserCloseAbleOZOverlayView
{
	private static final String BTN_LABEL_HOUR;
	private static final String BTN_LABEL_MIN;
	private static final int BTN_ID_HOUR;
	private static final int BTN_ID_MIN;
	private static final int BTN_ID_SEC;
	private static final String BTN_LABEL_SEC;

	private static final String BTN_IMAGE_CLOSE = "resource/toolbar_close@2x.png",
	BTN_IMAGE_REFRESH = "resource/toolbar_refresh@2x.png",
	BTN_IMAGE_START = "resource/toolbar_start@2x.png",
	BTN_IMAGE_STOP = "resource/toolbar_stop@2x.png";

	/**
	 * The click listener switches on these same literal ids, so changing a value here needs the
	 * same change there.
	 */
	private static final int BTN_ID_CLOSE = 1000;
	private static final int BTN_ID_REFRESH = 3;
	private static final int BTN_ID_START = 1;
	private static final int BTN_ID_STOP = 2;
	/**
	 * Drawable alpha on the 0–255 scale: 220 for usable buttons and 100 for disabled ones.
	 */
	private static final int IMAGEBUTTON_DISABLE_ALPHA = 100;
	private static final int IMAGEBUTTON_ENABLE_ALPHA = 220;

	private boolean mAllowRefresh;
	private boolean mIsStart;
	private ARefreshManager$RefreshButtonOnClickListener mOnButtonClickListener;
	private LinearLayout mView;

	static
	{
		BTN_LABEL_HOUR = "realtime.dlg.hour.label";
		BTN_LABEL_MIN = "realtime.dlg.min.label";
		BTN_LABEL_SEC = "realtime.dlg.sec.label";
		// These ids are given to the three number fields, not to buttons. findViewById uses them
		// for reads, writes and keyboard hiding.
		BTN_ID_HOUR = 4;
		BTN_ID_MIN = 5;
		BTN_ID_SEC = 6;
	}

	public ARefreshManager(OverlayLayout layout)
	{
		super(layout, 6);
		// 8 is View.GONE.
		this.setHideVisibility(8);
		// Created before initView, because createImageButton hands this listener to every image
		// button.
		this.mOnButtonClickListener = new ARefreshManager$RefreshButtonOnClickListener(this);
		// mAllowRefresh starts false, so this call really changes it and requests a view update.
		this.setAllowRefresh(true);
		this.initView();
		this.updateView();
	}

	/**
	 * Wraps the button in wrap-content params, adds a 20dp left gap when asked, and passes 0.8 to
	 * setImageButtonSize.
	 */
	private void addImageButton(ViewGroup group, int id, String imagePath, boolean hasLeftMargin, boolean isFirst)
	{
		ImageButton button = this.createImageButton(id, imagePath);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		if(hasLeftMargin)
		{
			params.leftMargin = AOverlayUtil.getDP20();
		}

		button.setLayoutParams(params);
		AOverlayUtil.setImageButtonSize(button, 0.8F);
		group.addView(button);
	}

	/**
	 * The number field gets the id, not its 30dp-wide wrapper. The wrapper has a 15dp left margin
	 * and a 5dp right margin, and the unit label is added right after it.
	 */
	private void addTimeEditTextWithLabel(ViewGroup group, int id, String labelKey)
	{
		OZLinearLayout layout = new OZLinearLayout(this.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AOverlayUtil.DpToPx(30), -2);
		params.leftMargin = AOverlayUtil.getDP10() + AOverlayUtil.getDP5();
		params.rightMargin = AOverlayUtil.getDP5();
		layout.setLayoutParams(params);
		EditText text = this.createTimeEditText();
		text.setId(id);
		layout.addView(text, new LinearLayout.LayoutParams(-1, -2));
		group.addView(layout);
		group.addView(this.createLabelView(labelKey));
	}

	/**
	 * Builds a horizontal row (orientation 0) with gravity 19, which is LEFT|CENTER_VERTICAL. From
	 * left to right it holds close, the period label, the hour, minute and second fields, then
	 * refresh, start and stop.
	 */
	private View createContentView()
	{
		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setOrientation(0);
		layout.setGravity(19);
		layout.setPadding(AOverlayUtil.DpToPx(15), AOverlayUtil.getDP10(), AOverlayUtil.DpToPx(15), AOverlayUtil.getDP10());
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		this.addImageButton(layout, BTN_ID_CLOSE, BTN_IMAGE_CLOSE, false, true);
		TextView label = this.createLabelView("realtime.dlg.period.label");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		params.leftMargin = AOverlayUtil.getDP10();
		label.setLayoutParams(params);
		layout.addView(label);
		this.addTimeEditTextWithLabel(layout, BTN_ID_HOUR, BTN_LABEL_HOUR);
		this.addTimeEditTextWithLabel(layout, BTN_ID_MIN, BTN_LABEL_MIN);
		this.addTimeEditTextWithLabel(layout, BTN_ID_SEC, BTN_LABEL_SEC);
		this.addImageButton(layout, BTN_ID_REFRESH, BTN_IMAGE_REFRESH, true, false);
		this.addImageButton(layout, BTN_ID_START, BTN_IMAGE_START, true, false);
		this.addImageButton(layout, BTN_ID_STOP, BTN_IMAGE_STOP, true, false);
		return layout;
	}

	private ImageButton createImageButton(int id, String imagePath)
	{
		return AOverlayUtil.createImageButton(this.getContext(), id, imagePath, IMAGEBUTTON_ENABLE_ALPHA, this.mOnButtonClickListener);
	}

	private TextView createLabelView(String resourceKey)
	{
		TextView label = new TextView(this.getContext());
		label.setText(OZAndroidResource.getResource(resourceKey));
		// -16777216 is 0xFF000000, opaque black.
		label.setTextColor(-16777216);
		return label;
	}

	private EditText createTimeEditText()
	{
		EditText text = new EditText(this.getContext());
		text.setSingleLine();
		text.setTextColor(-16777216);
		// Input type 2 is TYPE_CLASS_NUMBER and gravity 17 is CENTER. Each field starts at "0".
		text.setInputType(2);
		text.setText("0");
		text.setGravity(17);
		text.setPadding(AOverlayUtil.getDP5(), AOverlayUtil.getDP5(), AOverlayUtil.getDP5(), AOverlayUtil.getDP5());
		text.setBackgroundDrawable(null);
		return text;
	}

	/**
	 * Reads a field's text as an int. Text that fails to parse, such as "" or a value beyond int
	 * range, yields 0, while "12" yields 12.
	 */
	private int getEditTextInt(int id)
	{
		String text = ((EditText)this.getView().findViewById(id)).getText().toString();

		int value;
		try
		{
			value = Integer.valueOf(text).intValue();
		}
		catch(Exception e)
		{
			value = 0;
		}

		return value;
	}

	private void hideKeyboard()
	{
		// "input_method" is Context.INPUT_METHOD_SERVICE. The keyboard is asked to hide through
		// the window token of each of the three fields.
		InputMethodManager inputMethodManager = (InputMethodManager)this.getContext().getSystemService("input_method");
		inputMethodManager.hideSoftInputFromWindow(this.getView().findViewById(BTN_ID_HOUR).getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(this.getView().findViewById(BTN_ID_MIN).getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(this.getView().findViewById(BTN_ID_SEC).getWindowToken(), 0);
	}

	private void initView()
	{
		this.mView = new LinearLayout(this.getContext());
		this.mView.setOrientation(1);
		this.mView.setGravity(19);
		// Returning false leaves touches unconsumed, so they pass on to other handlers.
		this.mView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				return false;
			}
		});
		HorizontalScrollView scrollView = new HorizontalScrollView(this.getContext());
		// The scroll view lets the row scroll sideways when it is wider than the screen. The row
		// wraps its width and matches the height.
		scrollView.addView(this.createContentView(), new FrameLayout.LayoutParams(-2, -1));
		scrollView.setBackgroundColor(Color.argb(255, 217, 217, 217));
		// Weight 1 makes the grey scroll area take the height left after the separator view added
		// below it.
		this.mView.addView(scrollView, new LinearLayout.LayoutParams(-1, -1, 1.0F));
		OZUtilView.addComponentSeperaterView(this.getContext(), this.mView);
		this.mView.setVisibility(8);
	}

	private void setEditTextInt(int id, int value)
	{
		((EditText)this.getView().findViewById(id)).setText(String.valueOf(value));
	}

	/**
	 * Adds the root view, filling it, to the frame that the overlay layout returns for id 21120.
	 */
	protected void addToOverlayView(OverlayLayout layout, View view)
	{
		((FrameLayout)layout.findLayout(21120)).addView(view, new FrameLayout.LayoutParams(-1, -1));
	}

	public boolean allowRefresh()
	{
		return this.mAllowRefresh;
	}

	public int getHour()
	{
		return this.getEditTextInt(BTN_ID_HOUR);
	}

	public int getMin()
	{
		return this.getEditTextInt(BTN_ID_MIN);
	}

	public int getSec()
	{
		return this.getEditTextInt(BTN_ID_SEC);
	}

	protected View getView()
	{
		return this.mView;
	}

	public void hide()
	{
		super.hide();
		this.hideKeyboard();
	}

	public boolean isStart()
	{
		return this.mIsStart;
	}

	public void setAllowRefresh(boolean allowRefresh)
	{
		// Setting the same value again is a no-op, so repeated calls request no extra redraws.
		if(this.mAllowRefresh != allowRefresh)
		{
			this.mAllowRefresh = allowRefresh;
			this.requestNeedUpdateView();
		}
	}

	public void setHour(int hour)
	{
		this.setEditTextInt(BTN_ID_HOUR, hour);
	}

	public void setIsStart(boolean isStart)
	{
		if(this.mIsStart != isStart)
		{
			this.mIsStart = isStart;
			this.requestNeedUpdateView();
		}
	}

	public void setMin(int min)
	{
		this.setEditTextInt(BTN_ID_MIN, min);
	}

	public void setSec(int sec)
	{
		this.setEditTextInt(BTN_ID_SEC, sec);
	}

	/**
	 * Worked states: when running, start is disabled (alpha 100), stop is enabled (220) and
	 * refresh is disabled (100). When stopped with refresh allowed, start and refresh are enabled
	 * and stop is disabled. When stopped with refresh not allowed, only refresh changes, to
	 * disabled.
	 */
	protected void updateView()
	{
		View startButton = this.getView().findViewById(BTN_ID_START);
		View stopButton = this.getView().findViewById(BTN_ID_STOP);
		View refreshButton = this.getView().findViewById(BTN_ID_REFRESH);
		boolean start = this.isStart();
		boolean allowRefresh = this.allowRefresh();
		// true ^ start is !start.
		startButton.setEnabled(true ^ start);
		int startAlpha;
		if(start)
		{
			startAlpha = IMAGEBUTTON_DISABLE_ALPHA;
		}
		else
		{
			startAlpha = IMAGEBUTTON_ENABLE_ALPHA;
		}

		AOverlayUtil.setDrawableAlpha(((ImageButton)startButton).getDrawable(), startAlpha);
		stopButton.setEnabled(start);
		int stopAlpha;
		if(start)
		{
			stopAlpha = IMAGEBUTTON_ENABLE_ALPHA;
		}
		else
		{
			stopAlpha = IMAGEBUTTON_DISABLE_ALPHA;
		}

		AOverlayUtil.setDrawableAlpha(((ImageButton)stopButton).getDrawable(), stopAlpha);
		boolean refreshEnabled;
		if(allowRefresh && !start)
		{
			refreshEnabled = true;
		}
		else
		{
			refreshEnabled = false;
		}

		refreshButton.setEnabled(refreshEnabled);
		int refreshAlpha;
		if(!allowRefresh || start)
		{
			refreshAlpha = IMAGEBUTTON_DISABLE_ALPHA;
		}
		else
		{
			refreshAlpha = IMAGEBUTTON_ENABLE_ALPHA;
		}

		AOverlayUtil.setDrawableAlpha(((ImageButton)refreshButton).getDrawable(), refreshAlpha);
	}
}
