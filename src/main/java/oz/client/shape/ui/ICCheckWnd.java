/*
 * Presents a form check box whose value is kept in two fields: m_isChecked, the value being
 * edited, and m_isCheckedOrigin, the last value committed. onClick chooses the path. When
 * isEform() is false, or when neither highlight nor the prev/next dialog applies, it flips the
 * value and reports it through nativeOnCheck at once. With highlight on, it draws a red frame and
 * takes focus. When the component is reached by prev/next with dialog type 1, it builds a popup
 * holding a one-row ListView from ItemsAdapter. Confirm, Enter, Tab, prev and next commit by
 * calling nativeOnCheck and then copying m_isChecked into m_isCheckedOrigin, while Cancel and ESC
 * report the origin value and restore it.
 */
package oz.client.shape.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oz.main.OZPageView;
import oz.main.OZStorage;

public class ICCheckWnd extends OZInputComponent 
{
	/**
	 * Compared with DIALOG_AT_PREV_NEXT; only the value 1 leads to the popup ListView, and only
	 * while the component is in STATUS_PREVNEXT.
	 */
	int m_dialogType;
	boolean m_isChecked;
	/**
	 * Last committed value. Every commit path (confirm, Enter, Tab, prev, next) copies m_isChecked
	 * here after nativeOnCheck, and Cancel and ESC copy it back, so this is what a discarded edit
	 * returns to.
	 */
	boolean m_isCheckedOrigin;

	String m_checkBoxText;
	boolean m_isHighlight = false;
	/**
	 * Touch-down point and movement flag, written by ItemsAdapter.setTouch. A move of more than 5
	 * px on either axis sets m_isMoved, which changes what the delayed release and cancel handlers
	 * do.
	 */
	float m_moveX,m_moveY;
	boolean m_isMoved;
	/**
	 * Popup list built in onClick; checkCheckBox and toggle request focus on it after a change,
	 * and skip that while it is null.
	 */
	ListView lv;
	/**
	 * The open popup, or null. The dismiss listener nulls it, and the status reset at the end of
	 * onClick tests it to tell whether a popup is still showing.
	 */
	Dialog mPopupDlg;
	final int DIALOG_AT_PREV_NEXT = 1;
	
	ViewParent vp;
	
	/**
	 * Set only when onClick takes the highlight path. Together with m_isHighlight it gates the red
	 * frame, the release of native focus, and the result of canCloseInputComponentDialog.
	 */
	boolean m_isDrawRect = false; 
	
	public ICCheckWnd(Context context) 
	{
		super(context,53);
		this.bringToFront();
		// The paint is created once and reset on every realDraw call, so settings from an earlier
		// draw do not carry into the frame.
		realDraw_paint = this.createPaintGraphicType();
	}
	
	private boolean isHighlightMode(){
		return m_isHighlight && m_isDrawRect;
	}
	
	protected boolean supportDescription()
	{
		return true;
	}

	@Override	
	protected boolean canCloseInputComponentDialog(){
		return isHighlightMode();
	}
	
	/**
	 * Dismisses the popup if there is one, then releases native focus only while the highlight
	 * frame is active, and finally lets the base class close its own state.
	 */
	@Override
	protected void closeInputComponentDialog() {

		if(mPopupDlg != null) {
			mPopupDlg.dismiss();
			mPopupDlg = null;
		}
		
		if (isHighlightMode()){
			nativeOnFocus(false);
		}
		super.closeInputComponentDialog();
	}

	@Override
	protected boolean OnNextClick(Object objTag) {
		
		// The value is committed before moving on, so the next component starts from the new
		// value.
		nativeOnCheck(m_isChecked);
		m_isCheckedOrigin = m_isChecked;
		
		this.showPrevNextComp(this.getNextCompId(), false);
		closeInputComponentDialog();
		return true;
	}
	
	@Override
	protected boolean OnTabKeyPress(KeyEvent event) {

		// Shift+Tab moves to the previous component and plain Tab to the next; in both cases the
		// current value is committed first.
		boolean isGoBackward = event.isShiftPressed();
		
		nativeOnCheck(m_isChecked);
		m_isCheckedOrigin = m_isChecked;
		
		showPrevNextComp(isGoBackward?this.getPrevCompId():this.getNextCompId(),isGoBackward);
		closeInputComponentDialog();
		return true;
	}
	
	@Override
	protected boolean OnESCKeyPress(KeyEvent event) {
		
		// Discards the edit: the native side gets the committed value back and m_isChecked is
		// reset to it. mPopupDlg is not nulled here; the dismiss listener does that.
		nativeOnCheck(m_isCheckedOrigin);
		m_isChecked = m_isCheckedOrigin;
		endIgnoreScrollEvent();
		if (mPopupDlg != null)
			mPopupDlg.dismiss();
		
		return true;
	}

	@Override
	protected boolean OnEnterKeyPress(KeyEvent event) {
		nativeOnCheck(m_isChecked);
		m_isCheckedOrigin = m_isChecked;
		endIgnoreScrollEvent();
		closeInputComponentDialog();
		return true;
	}
	
	@Override
	protected boolean OnConfirmClick(Object objTag){
		
		nativeOnCheck(m_isChecked);
		m_isCheckedOrigin = m_isChecked;
		endIgnoreScrollEvent();
		// Assumes mPopupDlg is set, as it is while the popup's confirm button is showing.
		mPopupDlg.dismiss();

		return true;
	}

	protected void onConfigurationChanged(Configuration newConfig)
	{
		if(mPopupDlg != null)
		{			
			// Only the two fixed orientations trigger a relayout, and only for a popup whose
			// component has a tooltip.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if(hasTooltip())
					onDialogChangeOrientation(mPopupDlg);
			}
		}

		super.onConfigurationChanged(newConfig);
	}
	
	protected void setComponentChecked(boolean isChecked) {
		// Loading a value sets both fields, so a later cancel returns to this loaded value.
		m_isChecked = isChecked;
		m_isCheckedOrigin = isChecked;
	}
	
	public void setComponentText(String checkBoxText) {
		m_checkBoxText = checkBoxText;
	}

	public void setCheckBoxType(int dialogType) {
		m_dialogType = dialogType;
	}

	protected void setUseHighlight(boolean isHighlight) {
		m_isHighlight = isHighlight;
	}
	
	@Override
	protected void realDraw(Canvas canvas, float x, float y, float x2,float y2, float scaleFactor, int style, Typeface typeface) {

		// The frame appears only in highlight mode and never after the component is disposed.
		if (!isHighlightMode() || _isDispose)
			return;
		
		canvas.save();
		canvas.clipRect(x, y, x2, y2);
		realDraw_paint.reset();
		realDraw_paint.setAntiAlias(false);
		realDraw_paint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the rectangle edge and the canvas is clipped to the same
		// bounds, so only its inner half shows. With scaleFactor 2 the stroke is 6 px wide and
		// about 3 px stay visible.
		realDraw_paint.setStrokeWidth(scaleFactor * 3f);
		realDraw_paint.setColor(Color.RED);
		canvas.clipRect(new RectF(x,y,x2,y2));
		canvas.drawRect(new RectF(x,y,x2,y2), realDraw_paint);
		canvas.restore();
	}
	
	protected void Open(){
		
		super.Open();
		
		// With the keyboard open, the click waits 200 ms while scroll events are ignored; the
		// runnable lifts that ignore before calling onClick.
		if(isOpenKeyboard()){
			
			this.removeKeyboardByDummy();
			this.beginIgnoreScrollEvent();
			
			postDelayed(new Runnable(){
				@Override
				public void run() {
					ICCheckWnd.this.endIgnoreScrollEvent();
					ICCheckWnd.this.onClick(ICCheckWnd.this.getPageView());
				}
			}, 200);
		}
		else
			this.onClick(this.getPageView());
	}

	/**
	 * Walks the tree depth first. At the first level that holds a TextView, it searches that same
	 * level for a CheckBox, flips it together with m_isChecked, and returns. Nested ViewGroups met
	 * before such a TextView are searched recursively.
	 */
	public void checkCheckBox(ViewGroup vg) {
		int i = vg.getChildCount();
		for (int j = 0; j < i; j++) {
			View v = vg.getChildAt(j);

			if (v instanceof TextView) {
				for (int k = 0; k < i; k++) {
					View v2 = vg.getChildAt(k);
					if (v2 instanceof CheckBox) {
						CheckBox cb = (CheckBox) v2;
						if (cb.isChecked()) {
							cb.setChecked(false);
							m_isChecked = false;
						} else {
							cb.setChecked(true);
							m_isChecked = true;
						}
						if(lv!=null)
							lv.requestFocus();
						return;
					}
				}
			} else if (v instanceof ViewGroup) {
			
				ViewGroup newvg = (ViewGroup) v;
				checkCheckBox(newvg);
			}
		}
	}

	/**
	 * A CheckBox is flipped directly. Any other view is taken to sit two levels below a ListView,
	 * which is then searched with checkCheckBox. The local lv in the else branch hides the field,
	 * but checkCheckBox still focuses the field.
	 */
	public void toggle(View view)
	{
		if (view instanceof CheckBox) {
			CheckBox cb = (CheckBox) view;
			boolean isChecked = cb.isChecked();
			cb.setChecked(!isChecked);
			m_isChecked = !isChecked;
			if (lv != null)
				lv.requestFocus();
		} else {
			// vp keeps the grandparent of the last non-CheckBox view passed in.
			vp = view.getParent().getParent();
			if (vp instanceof ListView) {
				ListView lv = (ListView) vp;
				checkCheckBox(lv);
			}
		}
	}
	
	public void onClick(OZPageView pageView)
	{
		// A disabled component keeps its value; when no popup is open it also drops its status and
		// highlight flags.
		if(!this.getComponentEnabled())
		{
			if (mPopupDlg == null)
			{
				setStatus(STATUS_NONE);
				m_isHighlight = false;
				m_isDrawRect = false;
			}
			return;			
		}

		if(isEform() == false)
		{
			// Another component's open dialog is closed before the value flips. If the open dialog
			// belongs to this component, it is closed after the flip instead; otherwise
			// onCloseInputComponent(true) runs.
			OZInputComponent ic = getOpenDialogComponent();
			if(ic != null && ic!=this)
				ic.closeInputComponentDialog();

			m_isChecked = !m_isChecked;
			nativeOnCheck(m_isChecked);
		
			//ic!=null;다른객체 닫아야되고.
			//ic==this; this객체 닫아야되고.
			if(ic==this)
				closeInputComponentDialog();
			else
				onCloseInputComponent(true);
			
			pageView.invalidate();
		}
		else				
		{
			// Let A be highlight on without STATUS_CLICK, and B be STATUS_PREVNEXT with dialog
			// type 1. With neither, the value flips at once; otherwise B leads to the popup and A
			// alone to the highlight frame. For example, highlight on, status CLICK and type 0
			// give neither, so a tap toggles.
			if(!(m_isHighlight && !isStatus(STATUS_CLICK)) && (isStatus(STATUS_PREVNEXT) && m_dialogType == DIALOG_AT_PREV_NEXT) == false)
			{
				OZInputComponent ic = getOpenDialogComponent();
				if(ic != null && ic!=this)
					ic.closeInputComponentDialog();

				m_isChecked = !m_isChecked;
				nativeOnCheck(m_isChecked);

				//ic!=null;다른객체 닫아야되고.
				//ic==this; this객체 닫아야되고.
				if(ic==this)
					closeInputComponentDialog();
				else
					onCloseInputComponent(true);
				
				pageView.invalidate();
			}
			else
			{
				if ((!isStatus(STATUS_PREVNEXT) || m_dialogType != DIALOG_AT_PREV_NEXT))
				{
					// Returns before the reset at the end of the method, so the highlight flags
					// stay set and realDraw keeps painting the frame.
					m_isDrawRect  = true;
					
					openInputComponentDialog(this);
					nativeOnFocus(true);
					pageView.invalidate();
					return;
				}

				if (m_dialogType == DIALOG_AT_PREV_NEXT && isStatus(STATUS_PREVNEXT))
				{
					// A click while the popup is already shown does nothing here. If no dialog may
					// open, onCloseInputComponent(false) runs unless this component owns the open
					// dialog.
					if (mPopupDlg == null && ableOpenInputComponentDialog())
					{
						openInputComponentDialog(this);
						nativeOnFocus(true);

						// Opening can leave the component disabled or invisible; then focus is
						// released and the dialog closed before any popup is built.
						if (isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE}))
						{
							nativeOnFocus(false);
							closeInputComponentDialog();
							return;
						}

						lv = new ListView(this.getContext());
						lv.setFocusable(true);
						lv.setFocusableInTouchMode(true);

						// The adapter shows a single row: the check box followed by
						// m_checkBoxText.
						ItemsAdapter adapter = new ItemsAdapter(this,getContext(), m_checkBoxText);

						lv.setAdapter(adapter);
						lv.setBackgroundColor(Color.WHITE);
						lv.setScrollingCacheEnabled(false);
						ColorDrawable listDiv = new ColorDrawable(Color.GRAY);
						lv.setDivider(listDiv);
						lv.setDividerHeight(1);

						initProp();

						List<ToolbarButtonInfo> toolButtons = new ArrayList<ToolbarButtonInfo>();
						
						OZInputComponentDialogBuilder builder = new OZInputComponentDialogBuilder(this,getContext());
						builder.setUseCustomView(true);
						builder.setTitle(this.getTooltip_2());
						builder.setDescription(this.getDescription());
						builder.setMinWidth(OZStorage.DpToPx(getContext(), 550, true, true, true));
						builder.addView(lv,12000);
						
						toolButtons.add(new OZInputComponent.ToolbarButtonInfo(this,this.getCancelButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_CANCEL, 
							new View.OnClickListener() {
								public void onClick(View view)
								{
									// The Cancel button performs the same discard as ESC.
									nativeOnCheck(m_isCheckedOrigin);
									m_isChecked = m_isCheckedOrigin;
									endIgnoreScrollEvent();
									mPopupDlg.dismiss();
								}
							}
						));
						
						View.OnClickListener mOnConfirmListener1 = new View.OnClickListener() {
							public void onClick(View view) {
								OnConfirmClick(view);
							}
						};
						
						toolButtons.add(new OZInputComponent.ToolbarButtonInfo(this,this.getConfirmButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_OK, 
							mOnConfirmListener1
						));
						
						if (this.isEnablePrevNext()) {
							nativeFindPrevNextComponent();
							if (this.isShowPrevNextBtn()) {
								toolButtons.add(new OZInputComponent.ToolbarButtonInfo(this,this.getPrevButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV, 
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if(isShowPrevBtn() && v.isClickable()){
												// Clicks are turned off before acting, so a second
												// tap on the same button fails the isClickable check
												// and is ignored.
												v.setClickable(false);

												nativeOnCheck(m_isChecked);
												m_isCheckedOrigin = m_isChecked;
												
												showPrevNextComp(getPrevCompId(), true);
												closeInputComponentDialog();
											}
										}
									}
								));
								
								toolButtons.add(new OZInputComponent.ToolbarButtonInfo(this,this.getNextButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT, 
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if(isShowNextBtn() && v.isClickable()){
												v.setClickable(false);

												nativeOnCheck(m_isChecked);
												m_isCheckedOrigin = m_isChecked;
												
												showPrevNextComp(getNextCompId(), false);
												closeInputComponentDialog();
											}
										}
									}
								));
							}
						}

						this.addToolbarButtons(builder, toolButtons);

						mPopupDlg = builder.create();
						
						// Runs however the popup closes. It clears mPopupDlg and the scroll
						// ignore, drops the highlight if it was drawn, and tells the base class
						// the component has closed.
						DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) 
							{
								mPopupDlg = null;
								endIgnoreScrollEvent();
								
								if (m_isDrawRect) {
									nativeOnFocus(false);
									m_isHighlight = false;
									m_isDrawRect = false;
								}

								onCloseInputComponent(false);
							}
						};
						mPopupDlg.setOnDismissListener(dismissListener);
						mPopupDlg.show();
						// Applied right after show; onConfigurationChanged repeats the same call
						// on rotation.
						this.onDialogChangeOrientation(mPopupDlg);
					}
					else if(this.ableOpenInputComponentDialog() == false)
					{
						OZInputComponent ic = getOpenDialogComponent();
						if(ic != this)
							onCloseInputComponent(false);
					}
				}
			}
		}

		// Reached by every path that does not return early. Once no popup is open, the status
		// returns to STATUS_NONE and the highlight flags clear.
		if (mPopupDlg == null)
		{
			setStatus(STATUS_NONE);
			m_isHighlight = false;
			m_isDrawRect = false;
		}
	}

	public native void nativeOnCheck(boolean isChecked);

	/**
	 * Adapter for the popup's single row; it shares the edited value and the touch fields with the
	 * outer window through wnd.
	 */
	class ItemsAdapter extends BaseAdapter {

		Drawable background;
		String items;
		final ICCheckWnd wnd;
		private float defaultSize = 10;
		private int defaultMargin = 0;

		public ItemsAdapter(ICCheckWnd parent, Context context,
				String comboBoxText) {
			this.wnd = parent;
			items = comboBoxText;
			defaultSize = OZStorage.getDefaultSizeFromDPI(wnd.getContext());
			defaultMargin = OZStorage.getDefaultMarginFromDPI(wnd.getContext());
		}

		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Handles touches on the row's check box or text. On press, it records the point and, 150
		 * ms later, checks the box and sets m_isChecked. On release, 150 ms later, it clears the
		 * box and m_isChecked if the finger did not move and the box is checked. A press at t and
		 * a release at t+50 run at t+150 and t+200.
		 */
		final void setTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				wnd.m_moveX = event.getX();
				wnd.m_moveY = event.getY();
				wnd.postDelayed(new Runnable() {

					public void run() {

						if (v instanceof CheckBox) {
							CheckBox cb = (CheckBox) v;
							CheckBox cb2 = (CheckBox) ((LinearLayout) cb
									.getParent()).getChildAt(0);

							cb2.setChecked(true);
							wnd.m_isChecked = true;

						} else if (v instanceof TextView) {
							CheckBox cb = (CheckBox) ((LinearLayout) ((LinearLayout) v
									.getParent()).getChildAt(0)).getChildAt(0);
							cb.setChecked(true);
							wnd.m_isChecked = true;
						}
					}

				}, 150);
				wnd.m_isMoved = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				wnd.postDelayed(new Runnable() {

					public void run() {
						if (v instanceof CheckBox) {
							CheckBox current = (CheckBox) v;

							CheckBox cb = (CheckBox) (((LinearLayout) ((LinearLayout) ((LinearLayout) current
									.getParent()).getParent()).getChildAt(0)).getChildAt(0));

							CheckBox cb2 = (CheckBox) ((LinearLayout) cb
									.getParent()).getChildAt(0);

							// After movement the box is set back to checked and m_isChecked is
							// left unchanged; in the text branch below, a release after movement
							// clears the box instead.
							if (!wnd.m_isMoved && current.isChecked()) {
								cb2.setChecked(false);
								wnd.m_isChecked = false;

							} else if (wnd.m_isMoved)
								cb2.setChecked(true);

						} else {
							LinearLayout current = ((LinearLayout) ((LinearLayout) ((LinearLayout) v
									.getParent()).getParent()).getChildAt(0));

							CheckBox cb = (CheckBox) ((LinearLayout) current
									.getParent()).getChildAt(0);

							if (cb.isChecked() && !wnd.m_isMoved) {
								cb.setChecked(false);
								wnd.m_isChecked = false;
							} else if (wnd.m_isMoved)
								cb.setChecked(false);
						}
					}

				}, 150);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Movement threshold: a press at (100, 40) followed by a move to (103, 47) gives
				// dy 7 > 5, so m_isMoved becomes true even though dx is only 3.
				if (Math.abs(event.getX() - wnd.m_moveX) > 5
						|| Math.abs(event.getY() - wnd.m_moveY) > 5) {
					wnd.m_isMoved = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				wnd.postDelayed(new Runnable() {

					public void run() {
						if (v instanceof CheckBox) {
							CheckBox current = (CheckBox) v;

							CheckBox cb = (CheckBox) (((LinearLayout) ((LinearLayout) ((LinearLayout) current
									.getParent()).getParent()).getChildAt(0)).getChildAt(0));

							CheckBox cb2 = (CheckBox) ((LinearLayout) cb
									.getParent()).getChildAt(0);

							if (!wnd.m_isMoved && current.isChecked()) {
								cb2.setChecked(false);
								wnd.m_isChecked = false;

							} else if (wnd.m_isMoved)
								cb2.setChecked(true);

						} else if (v instanceof TextView) {
							
							LinearLayout current = ((LinearLayout) ((LinearLayout) ((LinearLayout) v
									.getParent()).getParent()).getChildAt(0));
							
							CheckBox cb = (CheckBox) ((LinearLayout) current
									.getParent()).getChildAt(0);
							
							// On cancel from the text view, the box is cleared whenever it is
							// checked, whether or not the finger moved.
							if(cb.isChecked()){
								cb.setChecked(false);
								wnd.m_isChecked = false;
							}
						}
					}
				}, 150);
			}

		}

		/**
		 * A fresh row is built on each call and convertView is ignored. The check box sits at
		 * index 0 and the weighted text view at index 1, the order that the touch handlers'
		 * getChildAt(0) calls depend on.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ll;

			ll = new LinearLayout(wnd.getContext());
			ll.setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, 0);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			TextView tv = new TextView(wnd.getContext());
			tv.setText(items);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
			tv.setTextColor(Color.BLACK);
			tv.setSingleLine(false);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams tvLlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			tvLlp.topMargin = defaultMargin;
			tvLlp.bottomMargin = defaultMargin;
			CheckBox checkBox = new CheckBox(wnd.getContext());
			ll.addView(checkBox, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			ll.addView(tv, tvLlp);
			background = tv.getBackground();

			tv.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					setTouch(v, event);
					// Returning true consumes the event, so the CheckBox's own click toggle does
					// not run and only setTouch changes the state.
					return true;
				}
			});
			checkBox.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					setTouch(v, event);
					return true;
				}
			});

			// The row starts from the edited value, not the committed one.
			checkBox.setChecked(wnd.m_isChecked);
        	return (ll);
			
		}
	}
}
