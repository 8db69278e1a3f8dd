/*
 * Implements a page input component that holds a list of string choices and lets the user pick one
 * from a popup dialog, where each choice is a label beside a radio button. Choices arrive one at a
 * time through addComponentText and become the dialog's rows in m_selectData once
 * addComponentTextFlush runs. Two indexes are kept. m_selectedIndex is the committed choice and
 * m_newSelectedIndex the pending one that touches change. Confirm, Enter, Tab, Next and the
 * prev/next buttons commit the pending index and report it through nativeOnSelchange, while Cancel
 * and Escape restore the committed one. onTouch uses the native toggle-button type and the status
 * flags to decide whether to only highlight, jump to the next component, or open the list dialog.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.main.OZPageView;
import oz.main.OZStorage;
import oz.util.OZButton;

public class ICToggleButtonWnd extends OZInputComponent {
	/**
	 * View id given to the clear toolbar button, so OnDelKeyPress can find that button inside the
	 * open dialog.
	 */
	private static final int ID_BTN_EMPTY = 3000001;
	/**
	 * These values are compared with nativeGetToggleButtonType() in onTouch. Type 3 always opens
	 * the list. Type 1 opens it only when the component was reached by prev/next. Type 2 is the
	 * only type that lets a prev/next arrival take the highlight-only branch.
	 */
	private static final int TOGGLEBUTTONTYPE_DIALOG = 3;
	private static final int TOGGLEBUTTONTYPE_DIALOG_AT_PREV_NEXT = 1;
	private static final int TOGGLEBUTTONTYPE_DIRECT = 0;
	private static final int TOGGLEBUTTONTYPE_ENSUREVISIBLE_PREV_NEXT = 2;

	/**
	 * Choice labels shown by ItemsAdapter; an index into this array equals a row's view ids and
	 * the selection indexes.
	 */
	String[] m_selectData;
	/**
	 * When true, the pending selection can be cleared to -1 by touching the selected row again, by
	 * the clear button, or by the Delete key.
	 */
	boolean m_isAllowedEmpty;
	boolean m_isLeft;
	/**
	 * When false, a plain touch outside the dialog types goes to nativeOnClickToNext without
	 * opening the list; when true, only a touch with STATUS_CLICK set does.
	 */
	private boolean m_isPrevNextDialog;
    int m_height;
    int m_width;
    /**
     * Non-null only while the list dialog is showing; onTouch refuses to build a second one, and
     * the dismiss listener clears it.
     */
    Dialog mPopupDlg;
    public native int nativeGetToggleButtonType();

    public native void nativeOnSelchange(int selindex);
    /**
     * Buffers one choice, creating the list on first use; the choice only becomes a row once
     * addComponentTextFlush runs.
     */
    protected void addComponentText(String value) {
		if (data == null) data = new ArrayList();
		data.add(value);
	}

    public ICToggleButtonWnd(Context context_) {
        super(context_, 87);
        setBackgroundColor(Color.TRANSPARENT);
        // This paint is reused: realDraw resets it before drawing the highlight frame.
        realDraw_paint = createPaintGraphicType();
        data = null;
    }

    protected void addComponentTextFlush() {
        try{
            // With no buffered strings the list becomes one empty string, so the adapter still has
            // a row. Adding "A" then "B" gives {"A","B"}. Clearing data lets the next batch start
            // fresh.
            m_selectData = (data == null) ? new String[]{""} : (String[]) data.toArray(new String[0]);
            data=null;
        }catch (Exception e){

        }

    }

    /**
     * Runs after a row touch. It closes the dialog through chooseConfirmAction when items
     * auto-close, and makes the clear button usable again because a choice now exists.
     */
    final void OnSelectListItem(int id) {
		if (this.isAutoCloseAtItemClick()) {
			chooseConfirmAction(new Object());
		}

		if (m_isAllowedEmpty) {
			initBtn.setClickable(true);
			changeDrawable(initBtn , "resource/default_btn_empty@2x.png" , m_isIconType );
		}
	}

	/**
	 * Builds one horizontal row per choice, a TextView plus a RadioButton that both carry the row
	 * position as their id; toggle and checkRadioButton rely on those ids.
	 */
	static class ItemsAdapter extends BaseAdapter {
		public ItemsAdapter(ICToggleButtonWnd wnd_, Context context_, String[] items_) {
			wnd = wnd_;
			items = items_;
		}	

		String[] items;
		final ICToggleButtonWnd wnd;

		/**
		 * Background of the most recently built label, put back on a row after the pressed colour.
		 */
		Drawable __draw;

		/**
		 * On down, records the start point and after 150 ms paints the row yellow, unless a move
		 * of more than 5 px on either axis was seen meanwhile. For example, down at (100,40) then
		 * a move to (103,47) gives dy 7 > 5, so no highlight. Up runs actionUp after 150 ms, and
		 * cancel restores the background after 150 ms.
		 */
		final void setTouch(final View view_, MotionEvent event_) {
			if (event_.getAction() == MotionEvent.ACTION_DOWN) {
				wnd.m_moveX = event_.getX();
				wnd.m_moveY = event_.getY();
				wnd.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!wnd.m_isMoved) {
							((ViewGroup)view_.getParent()).setBackgroundColor(0xFFF5D050);
						}						
					}
				}, 150L);
				// Reset after scheduling; the runnable reads the flag 150 ms later, so moves in
				// that window still suppress the highlight.
				wnd.m_isMoved = false;				
			} else if (event_.getAction() == MotionEvent.ACTION_UP) {
				wnd.postDelayed(new Runnable() {
					@Override
					public void run() {
						actionUp(view_);						
					}
				}, 150L);
			} else if (event_.getAction() == MotionEvent.ACTION_MOVE) {
				if (Math.abs(event_.getX() - wnd.m_moveX) > 5 || Math.abs(event_.getY() - wnd.m_moveY) > 5) {
					wnd.m_isMoved = true;
				}
			} else if (event_.getAction() == MotionEvent.ACTION_CANCEL) {
				wnd.postDelayed(new Runnable() {
					@Override
					public void run() {
						((ViewGroup)view_.getParent()).setBackgroundDrawable(__draw);						
					}
				}, 150L);				
			}	
		}

		/**
		 * Updates the pending index through toggle, restores the row background, then reports the
		 * touched id.
		 */
		final void actionUp(View view_) {
			wnd.toggle(view_);
			((ViewGroup)view_.getParent()).setBackgroundDrawable(__draw);
			TextView tv = (TextView)view_;
			int id = tv.getId();
			wnd.OnSelectListItem(id);
		}

		@Override
		public int getCount() {
			return items.length;
		}

		/**
		 * Rows are identified by position, so the item is the position itself rather than the
		 * label string.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call builds and wires a new row.
			LinearLayout ll = new LinearLayout(wnd.getContext());
			ll.setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, 0);
			ll.setOrientation(LinearLayout.HORIZONTAL);


			TextView item = new TextView(wnd.getContext());
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setText(items[position]);
			ll.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
			item.setTextColor(Color.BLACK);
			// The position becomes the view id, which toggle reads back as the new pending index.
			item.setId(position);
			item.setSingleLine(false);
			item.setGravity(Gravity.CENTER_VERTICAL | wnd.getComponentGravity());

			RadioButton rb = new RadioButton(wnd.getContext());
			rb.setId(position);
			rb.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			ll.addView(rb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));

			__draw = item.getBackground();

			item.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setTouch(v, event);
					// Returning true consumes the event, so the widgets' own click and check
					// handling does not run; selection comes only from setTouch.
					return true;
				}				
			});

			rb.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v_, MotionEvent event) {
					setTouch(v_, event);
					return true;
				}		
			});

			// The check mark follows the pending index, so a row rebuilt while scrolling shows the
			// current unconfirmed choice.
			if (position == wnd.m_newSelectedIndex)
			    rb.setChecked(true);
			else
				rb.setChecked(false);
			return ll;
		}

	}

	/**
	 * Sets the pending index from the touched view's id. When empty is allowed, touching the
	 * already-pending id clears it: pending 2, touch 2 gives -1, while touch 1 gives 1. It then
	 * fixes the radio buttons across the list and, when cleared, disables the clear button in a
	 * posted runnable.
	 */
	public void toggle(View v) {
	    RadioButton rb = null;
        if (v instanceof RadioButton) {
            rb = (RadioButton)v;
            rb.setChecked(true);
        }
        if (m_isAllowedEmpty && v.getId() == m_newSelectedIndex) {
            m_newSelectedIndex = -1;
            if (rb != null) {
            	rb.setChecked(false);
            }
        }
        else m_newSelectedIndex = v.getId();
	    // The view's parent is the row layout and the row's parent is the ListView; the radio
	    // sweep runs only when that holds.
	    ViewParent vp = v.getParent().getParent();
        if (vp instanceof ListView) {
            ListView lv = (ListView)vp;
            checkRadioButton(lv);
        }
        if (m_newSelectedIndex == -1 && initBtn != null) {
        	post(new Runnable() {
				@Override
				public void run() {
					initBtn.setClickable(false);
					changeDrawable(initBtn , "resource/default_btn_empty_d@2x.png" , m_isIconType);
				}
			});
        }
    }

	 ListView lv;

	private RadioButton findRadioBtn(View v) {
		ViewGroup vg = (ViewGroup)v;
		int cnt = vg.getChildCount();
		for (int i = 0; i < cnt; i++) {
			View c = vg.getChildAt(i);
			if (c instanceof RadioButton) {
				RadioButton rb = (RadioButton)c;
				if (rb.isChecked()) {
					return rb;
				}
			} else {
				findRadioBtn(c);
			}
		}

		return null;
	}

	/**
	 * Walks the tree recursively. A RadioButton met directly is unchecked unless its id equals the
	 * pending index. A TextView looks among its siblings for the radio with the same id and checks
	 * it exactly when that id is pending. Any other child is treated as a group and descended
	 * into. With pending 1, row 0's radio is unchecked and row 1's is checked.
	 */
	public void checkRadioButton(ViewGroup vg) {
	    int vgCnt = vg.getChildCount();
        for (int i = 0; i < vgCnt; i++) {
            View childAt = vg.getChildAt(i);
            if (childAt instanceof RadioButton) {
                RadioButton rb = (RadioButton)childAt;
                if (rb.isChecked()) {
					if (m_newSelectedIndex != rb.getId()) {
						rb.setChecked(false);
					}
				}
            }
			else if(childAt instanceof TextView) {
				TextView tv=(TextView)childAt;
				for(int j=0;j<vgCnt;j++){
					View  view=vg.getChildAt(j);
					if(view instanceof  RadioButton){
						RadioButton rb = (RadioButton)view;
						if(tv.getId()==rb.getId()){
							if(m_newSelectedIndex!=rb.getId()){
								if(rb.isChecked()){
									rb.setChecked(false);
								}
							}
							else{
								rb.setChecked(true);
							}
						}
					}
				}
			}else {
                checkRadioButton((ViewGroup)childAt);
            }
        }
	}

	@Override
	public void removeFromParent() {
		super.removeFromParent();
		// Drops any buffered choices that were not yet flushed.
		data = null;
	}
	ArrayList data = null;

	boolean isDown = false;
	long isDownLastTime;

	private String m_text = "";
	private String[] m_text_tokens;
	/**
	 * Re-tokenizes only when the text actually changed, using the reverse flag derived from the
	 * current gravity.
	 */
	protected void setComponentText(String text, boolean isTextBold) {
		String prevText = m_text;
		m_text = text;
		setTextBold(isTextBold);
		if (prevText == null || !prevText.equals(text))
			m_text_tokens = getTextToken(m_text,isReverseTextToken(getComponentGravity()));
	}
	/**
	 * Tokens depend only on the reverse flag, so they are rebuilt only when the new gravity flips
	 * it.
	 */
	protected void setComponentGravity(int gravity) {
		boolean prevIsReverse = isReverseTextToken(getComponentGravity());
		setComponentTextGravity(gravity);
		boolean newIsReverse = isReverseTextToken(getComponentGravity());

		if (prevIsReverse != newIsReverse)
			m_text_tokens = getTextToken(m_text, newIsReverse );
	}
	@Override
	protected boolean supportDescription() {
		return true;
	}
    /**
     * Pending choice, where -1 means empty; m_selectedIndex below is the committed choice it falls
     * back to on cancel.
     */
    int m_newSelectedIndex;
    int m_selectedIndex;

    /**
     * Touch-tracking state shared by every adapter row through the wnd reference.
     */
    boolean m_isMoved;
    float m_moveX;
    float m_moveY;

    /**
     * Highlight mode needs both flags: m_isHighlight from setUseHighlight and m_isDrawRect from
     * onTouch. Both are cleared on dismiss and whenever onTouch ends with no dialog open.
     */
    boolean m_isHighlight = false;
    boolean m_isDrawRect = false;
    protected void setUseHighlight(boolean isHighlight) {
        m_isHighlight = isHighlight;
    }
    
    
    private boolean isHighlightMode() {
        return m_isHighlight && m_isDrawRect;
    }

    public void onTouch(OZPageView Webview) {
		if (getComponentEnabled()) {
			if (isDown) isDown = false;
			boolean _isNextTouch = isStatus(STATUS_CLICK);
			int toggleButtonType = nativeGetToggleButtonType();
			// For example, type 1 with STATUS_PREVNEXT gives true, type 1 without it gives false,
			// and type 3 always gives true.
			boolean isNextDialog = (toggleButtonType == TOGGLEBUTTONTYPE_DIALOG_AT_PREV_NEXT && isStatus(STATUS_PREVNEXT) || toggleButtonType == TOGGLEBUTTONTYPE_DIALOG);


			// In highlight mode, the first plain touch only takes focus and draws the red frame;
			// returning early keeps the list closed until a later touch.
			if (m_isHighlight && !isNextDialog && !isStatus(STATUS_CLICK) && !(isStatus(STATUS_PREVNEXT) && toggleButtonType != TOGGLEBUTTONTYPE_ENSUREVISIBLE_PREV_NEXT)) {
				m_isDrawRect = true;
				openInputComponentDialog(this);
				nativeOnFocus(true);
				Webview.invalidate();
				removeStatus(STATUS_SETFOCUS);
				return;
			}

			// Jump path, taken when the component is not a dialog type and has no set-focus
			// status. It closes another component's dialog, overlays a button view on its own rect
			// when input rendering, and asks native code to move on.
			if (!isNextDialog && !isStatus(STATUS_SETFOCUS) && (_isNextTouch || !m_isPrevNextDialog)) {
				if (getOpenDialogComponent() != null && (getOpenDialogComponent() != this)) {
					getOpenDialogComponent().closeInputComponentDialog();
				}
				if(isInputRender()){
					try {
						OZButtonView obv=new OZButtonView(getContext());
						obv.setRect(m_left, m_top, m_right, m_bottom);
						addView(obv);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				nativeOnClickToNext();
				closeInputComponentDialog();
			} else if (mPopupDlg == null && ableOpenInputComponentDialog() && Webview != null) {
				if (getOpenDialogComponent() != null) {
					getOpenDialogComponent().closeInputComponentDialog();
				}
				this.nativeOnFocus(true);
				// Focus is taken first and then handed back if the component turns out disabled or
				// invisible.
				if (isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE})){
					nativeOnFocus(false);
					this.closeInputComponentDialog();
					return;
				}

				openInputComponentDialog(this);
				lv = new ListView(getContext());

				ItemsAdapter items = new ItemsAdapter(this, getContext(), m_selectData);
				lv.setAdapter(items);

				lv.setBackgroundColor(Color.WHITE);
				lv.setScrollingCacheEnabled(false);

				// 設定分隔線
				ColorDrawable devideColor = new ColorDrawable(Color.GRAY);
				lv.setDivider(devideColor);
				lv.setDividerHeight(1);
				// Scrolls the list so the pending choice is in view.
				lv.setSelection(m_newSelectedIndex);

				initProp();
				List<ToolbarButtonInfo> toolbarbuttons = new ArrayList<ToolbarButtonInfo>();
				OZInputComponentDialogBuilder builder = new OZInputComponentDialogBuilder(getContext());
				builder.setUseCustomView(true);
				builder.setTitle(getTooltip_2());
				builder.setDescription(getDescription());
				int width=OZStorage.DpToPx(getContext(), 550 , true, true ,true);
				builder.setMinWidth(width);
				builder.addView(lv, 12000);
				// The clear button starts enabled only when something is committed.
				if (m_isAllowedEmpty) {
					if (m_selectedIndex != -1) {
						setEnableInitBtn(true);
					}
					else {
						setEnableInitBtn(false);
					}
					initBtn = getInitButton(!isEnableInitBtn());	
					initBtn.setId(ID_BTN_EMPTY);
					View.OnClickListener action_empty = new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							// Unchecks whichever radio is checked in the list and empties the
							// pending choice.
							RadioButton rb = getCheckedRadioBtn(lv);
							if (rb != null) {
								rb.setChecked(false);
							}
							m_newSelectedIndex = -1;

							v.setClickable(false);
							changeDrawable((OZButton)v , "resource/default_btn_empty_d@2x.png" , m_isIconType);
							if (isAutoCloseAtItemClick()) {
								chooseConfirmAction(new Object());
							}

						}
					};
					ToolbarButtonInfo btn = new ToolbarButtonInfo(initBtn , INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR , action_empty);
					toolbarbuttons.add(btn);
				}

				this.nativeFindPrevNextComponent();

				View.OnClickListener action_Cancel = new View.OnClickListener() {
					@Override
					public void onClick(View v_) {

						// Cancel throws away the pending choice before closing.
						m_newSelectedIndex = m_selectedIndex;
						UpdateValue();
						endIgnoreScrollEvent();
						closeInputComponentDialog();
					}				
				};
				ToolbarButtonInfo btn = new ToolbarButtonInfo(getCancelButton() , INTPUTCOMPONENT_TOOLBAR_BUTTON_CANCEL , action_Cancel);
				toolbarbuttons.add(btn);

				// 點選項目即自動關閉時不顯示ConfirmBtn
				if (!isAutoCloseAtItemClick()) {
					View.OnClickListener action_confirm = new View.OnClickListener() {
						@Override
						public void onClick(View v_) {
							confirm();						
						}				
					};
					ToolbarButtonInfo btn_confirm = new ToolbarButtonInfo(getConfirmButton() , INTPUTCOMPONENT_TOOLBAR_BUTTON_OK , action_confirm);
					toolbarbuttons.add(btn_confirm);
				}

				if (this.isEnablePrevNext() && this.isShowPrevNextBtn()) {
					// 有上一筆下一筆的開關才顯示
					View.OnClickListener action_prev = new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							if (!isShowPrevBtn() || !v.isClickable())
								return;

							// Disabled at once so a second tap before the dialog closes cannot
							// navigate twice.
							v.setClickable(false);

							// Commits and reports the pending choice before moving to the previous
							// component.
							m_selectedIndex = m_newSelectedIndex;
							nativeOnSelchange(m_newSelectedIndex);
							UpdateValue();
							showPrevNextComp(getPrevCompId(), true);
							closeInputComponentDialog();
						}
					};

					View.OnClickListener action_next = new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							if (!isShowNextBtn() || !v.isClickable())
								return ;

							v.setClickable(false);

							m_selectedIndex = m_newSelectedIndex;
							nativeOnSelchange(m_newSelectedIndex);
							UpdateValue();
							showPrevNextComp(getNextCompId() , false);						
							closeInputComponentDialog();
						}
					};

					ToolbarButtonInfo btn_p = new ToolbarButtonInfo(getPrevButton() , INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV, action_prev);
					ToolbarButtonInfo btn_n = new ToolbarButtonInfo(getNextButton() , INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT, action_next);
					toolbarbuttons.add(btn_p);
					toolbarbuttons.add(btn_n);
				}

				this.addToolbarButtons(builder, toolbarbuttons);

				mPopupDlg = builder.create();
				mPopupDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog_) {
						// When dialogCloseAction is false, dismissal still commits the pending
						// choice through confirm, first telling the page view to cancel a pending
						// next-component move.
						if (!dialogCloseAction) {
							if (getNextCompId() != null) {
								OZPageView wv = (OZPageView)getParent();
								wv.cancelNextComponent();
							}

							confirm();
						}
						nativeOnFocus(false);
						repaint();
						mPopupDlg = null;
						setStatus(STATUS_NONE);
						m_isHighlight = false;
						m_isDrawRect = false;
					}
				});
				mPopupDlg.show();
				onDialogChangeOrientation(mPopupDlg);

			} else {
				if (isInputRender() && !ableOpenInputComponentDialog() && getOpenDialogComponent() != this) {
					onCloseInputComponent(false);
				}
			}
		}
		// Resets status whenever no dialog remains, which covers the highlight-only, jump and
		// early-return paths.
		if (mPopupDlg == null) {
			setStatus(STATUS_NONE);
			m_isHighlight = false;
			m_isDrawRect = false;
		}
	}
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Re-lays out the open dialog on a portrait or landscape change, but only when a tooltip
		// exists.
		if (mPopupDlg != null && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			if(hasTooltip()){
				onDialogChangeOrientation(mPopupDlg);
            }
		}
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Shared commit sequence: copy pending to committed, notify native code, refresh the value,
	 * stop ignoring scroll, close.
	 */
	private void confirm() {
		m_selectedIndex = m_newSelectedIndex;
		nativeOnSelchange(m_newSelectedIndex);
		UpdateValue();

		endIgnoreScrollEvent();
		closeInputComponentDialog();
	}

	protected void setAllowedEmpty(boolean isAllowedEmpty) {
		m_isAllowedEmpty = isAllowedEmpty;
	}

	protected void setPrevNextDialog(boolean isPrevNextDialog) {
		m_isPrevNextDialog = isPrevNextDialog;
	}

	/**
	 * Setting both indexes leaves no pending change.
	 */
	protected void setComponentSelectIndex(int index) {
		m_selectedIndex = index;
		m_newSelectedIndex = index;
	}

	private native void nativeOnClickToNext();

	@Override
	protected boolean OnConfirmClick(Object obj) {
		confirm();
		return true;
	}

	@Override
	protected boolean OnESCKeyPress(KeyEvent event_) {
		// Escape behaves like the Cancel button.
		m_newSelectedIndex = m_selectedIndex;
		UpdateValue();

		endIgnoreScrollEvent();
		closeInputComponentDialog();
		return true;
	}

	@Override
	protected boolean OnEnterKeyPress(KeyEvent event_) {
		m_selectedIndex = m_newSelectedIndex;
		nativeOnSelchange(m_newSelectedIndex);
		UpdateValue();

		endIgnoreScrollEvent();
		closeInputComponentDialog();
		return true;
	}

	@Override
	protected boolean OnTabKeyPress(KeyEvent event_) {
		// Shift+Tab commits and moves to the previous component; plain Tab moves to the next.
		boolean isShiftDown = event_.isShiftPressed();

		m_selectedIndex = m_newSelectedIndex;
		nativeOnSelchange(m_newSelectedIndex);
		UpdateValue();

		showPrevNextComp(isShiftDown ? getPrevCompId() : getNextCompId(), isShiftDown);
		closeInputComponentDialog();
		return true;
	}

	@Override
	protected boolean OnNextClick(Object obj) {
		m_selectedIndex = m_newSelectedIndex;
		nativeOnSelchange(m_newSelectedIndex);
		UpdateValue();

		showPrevNextComp(getNextCompId(), false);
		closeInputComponentDialog();
		return true;
	}

	@Override
	protected boolean OnDelKeyPress(KeyEvent event_) {
		// Clears the pending choice even when no dialog is open; returns false when empty is not
		// allowed, so the key is not consumed.
		if (m_isAllowedEmpty) {
			RadioButton rb = (mPopupDlg != null) ? getCheckedRadioBtn(lv) : null;
			if (rb != null) {
				rb.setChecked(false);
			}

			m_newSelectedIndex = -1;

			View v = (mPopupDlg != null) ? mPopupDlg.findViewById(ID_BTN_EMPTY) : null;
			if (v != null) {
				v.setClickable(false);
				changeDrawable((OZButton)v , "resource/default_btn_empty_d@2x.png" , m_isIconType);
			}
			return true;
		}
		return false;
	}
	@Override
	protected void Open() {
		super.Open();
		// When the keyboard is up, it is hidden and scroll events are ignored for 200 ms, then the
		// touch is replayed.
		if (isOpenKeyboard()) {
			removeKeyboardByDummy();

			// 收起鍵盤期間忽略scrollEvent，延遲後再處理觸控
			beginIgnoreScrollEvent();

			postDelayed(new Runnable() {
				@Override
				public void run() {
					endIgnoreScrollEvent();
					onTouch(getPageView());
				}
			}, 200L);
			return;
		}
		onTouch(getPageView());
	}

	@Override
	protected void closeInputComponentDialog() {
		if (mPopupDlg != null) {
			mPopupDlg.dismiss();
			mPopupDlg = null;
		}

        // In highlight mode, focus was taken without a dialog, so it is released here.
        if (isHighlightMode()) {
            nativeOnFocus(false);
        }

		super.closeInputComponentDialog();

		// 隱藏鍵盤
		if(!isInputRender()){
			// The keyboard is removed after 50 ms only if no dialog was reopened in the meantime.
			postDelayed(new Runnable() {
				@Override
				public void run() {
                    if (mPopupDlg == null)
                        removeKeyboardByDummy();
				}
			}, 50L);
		}
	}

	@Override
	protected boolean canCloseInputComponentDialog() {
        // A dialog close request is honoured only in highlight mode.
        return isHighlightMode();
	}

    @Override
    protected void realDraw(Canvas canvas, float fleft, float ftop, float fright, float fbottom, float line_width, int horizontalOffset, Typeface font_) {
        if (isHighlightMode() && !_isDispose) {
            canvas.save();
            canvas.clipRect(fleft, ftop, fright, fbottom);

            realDraw_paint.reset();
            realDraw_paint.setAntiAlias(false);
            realDraw_paint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the edge and is three times the line width, and the clip
            // cuts off the outer half. With line_width 1, the stroke is 3 px and 1.5 px shows
            // inside the component.
            realDraw_paint.setStrokeWidth(line_width * 3);
            int substitute_color = Color.RED;
            realDraw_paint.setColor(substitute_color);

            canvas.clipRect(new RectF(fleft, ftop, fright, fbottom));

            canvas.drawRect(new RectF(fleft, ftop, fright, fbottom), realDraw_paint);

            canvas.restore();
        }
    }




}
