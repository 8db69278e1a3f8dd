/*
 * Lets a user pick options in a radio-button form field, either by cycling through the choices in
 * place or through a popup list dialog. onClick chooses the path from mDialogType, the highlight
 * flags and the component status: cycling calls nativeOnCheck, while the dialog path builds a
 * ListView over mRadioGroupDatas through RadioItemAdapter. Row taps update the shared RadioData
 * objects under the group's single-select, unselect and multi-select rules. confirm later sends
 * the selected original indices to native code through nativeOnSelchange. The key handlers and
 * toolbar buttons confirm or cancel, and may move to the previous or next component before closing
 * the dialog.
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
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oz.client.shape.ui.view.OZButtonGroupView;
import oz.main.OZStorage;
import oz.util.OZButton;

public class ICRadioWnd extends OZInputComponent {
	private static final int COLOR_LISTVIEW_TEXT_ENABLE = Color.BLACK;
	private static final int COLOR_LISTVIEW_TEXT_DISABLE = Color.LTGRAY;
	/**
	 * Fill colour of the list selector while a row is pressed; see makeRadioListView.
	 */
	private static final int COLOR_LISTVIEW_HIGHLIGHTING = 0xFFF5D050;
	private static final int COLOR_LISTVIEW_BACKGROUND = Color.WHITE;
	private static final int COLOR_LISTVIEW_LINE = Color.GRAY;
	
	/**
	 * The popup list dialog; null when none is open, and onClick will not build a new one while it
	 * is non-null.
	 */
	Dialog mPopupDlg;
	/**
	 * Source of truth for the choices; the list adapter keeps a reference to it and shares its
	 * RadioData objects, so a selection made in the list changes this group too.
	 */
	RadioGroup mRadioGroupDatas = new RadioGroup(this);
	/**
	 * Set through setSelectedPrevNextComp; they decide whether the prev/next button groups show
	 * their enabled or disabled button, and whether those buttons' listeners act.
	 */
	boolean mSelectedRadioHasPrev;
	boolean mSelectedRadioHasNext;

	/**
	 * Set through setUseHighlight. It only turns into highlight mode once onClick's first branch
	 * also sets m_isDrawRect.
	 */
	private boolean m_isHighlight = false;
	private boolean m_isDrawRect = false;
	
	private static final int TYPE_DIRECT					= 0;	
	private static final int TYPE_DIALOG					= 1;
	private static final int TYPE_DIALOG_AT_PREV_NEXT		= 2;
	private static final int TYPE_ENSUREVISIBLE_AT_PREV_NEXT	= 3;
	private static final int ID_PREV_BTN_GROUP = 1342107089;
	private static final int ID_NEXT_BTN_GROUP = 1342107090;
	/**
	 * Set by setRadioButtonType. onClick compares it with TYPE_DIALOG and TYPE_DIALOG_AT_PREV_NEXT
	 * to choose between the popup dialog and in-place cycling.
	 */
	private int mDialogType;
	
	public ICRadioWnd(Context context) {
		super(context, 52);
		bringToFront();
		
		realDraw_paint = createPaintGraphicType(); 
	}
	
	final void confirm(){
		final Dialog dlg = mPopupDlg;
		// Sends the original indices of all selected items; an empty array means nothing is
		// selected.
		nativeOnSelchange(mRadioGroupDatas.getSelectedRealIndex());
	}

	private boolean isHighlightMode(){
		// Both flags are needed: realDraw draws the red frame, and the dismiss/close paths drop
		// native focus, only while both are true.
		return m_isHighlight && m_isDrawRect;
	}
	
	private native void nativeGetRadioGroupData();
	private native void nativeOnSelchange(int[] indics);
	final native void nativeUpdateSelectedPrevNextComp(final int idx);
	private void setSelectedPrevNextComp(final boolean hasPrev, final boolean hasNext){
		mSelectedRadioHasPrev = hasPrev;
		mSelectedRadioHasNext = hasNext;
	}
	private void updatePrevNextEnable(final OZButtonGroupView prevBtnGroup, final OZButtonGroupView nextBtnGroup){
		// Reads the flags stored by setSelectedPrevNextComp, then refreshes each group so it shows
		// the button that matches its new status.
		updatePrevNextEnable(prevBtnGroup, mSelectedRadioHasPrev);
		updatePrevNextEnable(nextBtnGroup, mSelectedRadioHasNext);
		
		prevBtnGroup.update();
		nextBtnGroup.update();
	}
	
	private static void updatePrevNextEnable(final OZButtonGroupView btnGroup, final boolean enabled){
		// A null group is skipped; this matters when findViewById finds no group in the dialog.
		if(btnGroup != null) btnGroup.setStatus(enabled ? OZButtonGroupView.STATUS_ENABLE : OZButtonGroupView.STATUS_DISABLE);
	}
	
	@Override
	protected boolean OnConfirmClick(Object obj) {
		boolean consumed = true;
		confirm();
		endIgnoreScrollEvent();
		// Dismisses the dialog directly after confirming, unlike the key handlers, which go
		// through closeInputComponentDialog.
		mPopupDlg.dismiss();
		
		return consumed;
	}
	
	@Override
	protected boolean OnDelKeyPress(final KeyEvent event){
		boolean consumed = false;
		// Clears every selection only when the group allows unselecting; otherwise the key is not
		// consumed.
		if(mRadioGroupDatas.canUnSelect()){
			consumed = true;
			mRadioGroupDatas.unSelectAll();
		}
		return consumed;
	}

	@Override
	protected boolean OnESCKeyPress(final KeyEvent event) {
		boolean consumed = true;
		endIgnoreScrollEvent();
		closeInputComponentDialog();

		return consumed;
	}

	@Override
	protected boolean OnEnterKeyPress(KeyEvent event) {
		boolean consumed = true;
		confirm();
		endIgnoreScrollEvent();
		closeInputComponentDialog();
		
		return consumed;
	}

	@Override
	protected boolean OnNextClick(Object obj) {
		boolean consumed = true;
		confirm();
		showPrevNextComp(getNextCompId(), false);
		closeInputComponentDialog();
		
		return consumed;
	}

	@Override
	protected boolean OnTabKeyPress(final KeyEvent event) {
		boolean consumed = true;
		final boolean shiftPressed = event.isShiftPressed();
		confirm();
		// Shift+Tab confirms and moves to the previous component, plain Tab to the next; the
		// boolean tells showPrevNextComp the direction.
		showPrevNextComp((shiftPressed ? getPrevCompId() : getNextCompId()), shiftPressed);
		closeInputComponentDialog();
		
		return consumed;
	}

	@Override
	protected void Open(){
		super.Open();
		
		// With the soft keyboard open, it is removed and scroll events are ignored, and onClick
		// runs 200 ms later; without it, onClick runs at once.
		if(isOpenKeyboard()){
			removeKeyboardByDummy();
			beginIgnoreScrollEvent();
			postDelayed(new Runnable(){
				public void run(){
					onClick();
				}
			}, 200);
			
		}
		else{
			onClick();
		}
	}

	@Override
	protected boolean canCloseInputComponentDialog() {
		// The input dialog may only be closed by the framework while this component is in
		// highlight mode.
		return isHighlightMode();
	}

	@Override
	protected void closeInputComponentDialog() {
		if(mPopupDlg != null){
			// Nulling the reference lets onClick build a fresh dialog next time, since it refuses
			// while mPopupDlg is non-null.
			mPopupDlg.dismiss();
			mPopupDlg = null;
		}
		if(isHighlightMode()) nativeOnFocus(false);
		super.closeInputComponentDialog();
	}
	
	public Dialog createDialog() {
		// Runs before makeRadioListView, which copies the visible items of mRadioGroupDatas into
		// the adapter when it is built.
		initProp();
		
		final List toolbarButtons = new ArrayList();
		final OZInputComponentDialogBuilder builder = new OZInputComponentDialogBuilder(this, getContext());
		builder.setUseCustomView(true);
		builder.setTitle(getTooltip_2());
		builder.setDescription(getDescription());
		builder.setMinWidth(OZStorage.DpToPx(getContext(), 550f, true, true, true));
		
		View listView = makeRadioListView();
		builder.addView(listView, 12000);
		
		final View.OnClickListener cancelClicker = new View.OnClickListener() {								
			public void onClick(View v) {
				closeInputComponentDialog();				
			}
		};
		toolbarButtons.add(new OZInputComponent.ToolbarButtonInfo(this, getCancelButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_CANCEL, cancelClicker));
		
		// An OK button is added unless a tap already finishes the choice. That is the case for
		// single-select groups without unselect when auto-close is on, because the item click
		// handler then confirms by itself.
		if(!isAutoCloseAtItemClick() || mRadioGroupDatas.canUnSelect() || mRadioGroupDatas.canMultiSelect()){				
			final View.OnClickListener confirmClicker = new View.OnClickListener() {								
				public void onClick(View v) {
					chooseConfirmAction(v);
				}
			};
			toolbarButtons.add(new OZInputComponent.ToolbarButtonInfo(this, getConfirmButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_OK, confirmClicker));
		}
		
		// prev/next
		if(isEnablePrevNext()){
			// Passing -1 asks native code for the prev/next state before any selection is made in
			// this dialog; updatePrevNextEnable below then reads the resulting flags.
			nativeUpdateSelectedPrevNextComp(-1);
			
			final OZButtonGroupView prevBtnGroup = new OZButtonGroupView(getContext());
			// Fixed ids let the item click handler find these groups later through
			// mPopupDlg.findViewById.
			prevBtnGroup.setId(ID_PREV_BTN_GROUP);
			final OZButtonGroupView nextBtnGroup = new OZButtonGroupView(getContext());
			nextBtnGroup.setId(ID_NEXT_BTN_GROUP);
			
			final View.OnClickListener prevClicker = new View.OnClickListener() {	
				public void onClick(final View v) {
					// The flag check makes taps on the disabled variant do nothing. Clearing
					// clickable before acting makes a second tap on the same button do nothing,
					// while the dialog is being confirmed and closed.
					if(mSelectedRadioHasPrev && v.isClickable()){
						v.setClickable(false);
						confirm();
						showPrevNextComp(getPrevCompId(), true);
						closeInputComponentDialog();
					}
				}
			};
			
			final OZButton prevBtn = getPrevButton(false);
			prevBtn.setOnClickListener(prevClicker);
			prevBtnGroup.addViewWithStatus(OZButtonGroupView.STATUS_ENABLE, prevBtn);
			
			// Each group holds an enabled and a disabled button that share one listener; setStatus
			// picks which one the group shows.
			final OZButton prevDisabledBtn = getPrevButton(true);
			prevDisabledBtn.setOnClickListener(prevClicker);
			prevBtnGroup.addViewWithStatus(OZButtonGroupView.STATUS_DISABLE, prevDisabledBtn);
			
			final View.OnClickListener nextClicker = new View.OnClickListener() {								
				public void onClick(final View v) {
					if(mSelectedRadioHasNext && v.isClickable()){
						v.setClickable(false);
						confirm();
						showPrevNextComp(getNextCompId(), false);
						closeInputComponentDialog();
					}
				}
			};
			final OZButton nextBtn = getNextButton(false);
			nextBtn.setOnClickListener(nextClicker);
			nextBtnGroup.addViewWithStatus(OZButtonGroupView.STATUS_ENABLE, nextBtn);

			final OZButton nextDisabledBtn = getNextButton(true);
			nextDisabledBtn.setOnClickListener(nextClicker);
			nextBtnGroup.addViewWithStatus(OZButtonGroupView.STATUS_DISABLE, nextDisabledBtn);
			
			updatePrevNextEnable(prevBtnGroup, nextBtnGroup);
			
			toolbarButtons.add(new OZInputComponent.ToolbarButtonInfo(this, prevBtnGroup, INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV, prevClicker));
			toolbarButtons.add(new OZInputComponent.ToolbarButtonInfo(this, nextBtnGroup, INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT, nextClicker));
		}
		
		addToolbarButtons(builder, toolbarButtons);
				
		return builder.create();
		
	}
	
	public void flushInputControls(){
		// Closes the component's input with true, the same call the cycling branch of onClick
		// makes when another component held the dialog.
		onCloseInputComponent(true);
	}
	
	@Override
	protected void initProp(){
		super.initProp();
		
		nativeGetRadioGroupData();
	}
	
	public View makeRadioListView() {
		ListView listView = new ListView(getContext());
		
		RadioItemAdapter adapter = new RadioItemAdapter(this, mRadioGroupDatas);
		listView.setAdapter(adapter);

		listView.setBackgroundColor(COLOR_LISTVIEW_BACKGROUND);
		// Turns off the ListView's scrolling drawing cache.
		listView.setScrollingCacheEnabled(false); 
		
		listView.setDivider(new ColorDrawable(COLOR_LISTVIEW_LINE));
		listView.setDividerHeight(1);
		
		listView.setClickable(true);
		
		StateListDrawable sld = new StateListDrawable();
		// Only a row that is both enabled and pressed gets the highlight colour.
		int[] states = { android.R.attr.state_enabled, android.R.attr.state_pressed };
		sld.addState(states, new ColorDrawable(COLOR_LISTVIEW_HIGHLIGHTING));
		listView.setSelector(sld);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RadioData item = (RadioData) parent.getAdapter().getItem(position);
				// Rows the ListView still lets through (see RadioItemAdapter.isEnabled) but whose
				// item is disabled are ignored here.
				if(!item.isEnable() || !item.isVisible())
					return;
				
				RadioGroup items = ((RadioItemAdapter)parent.getAdapter()).getOriginalItems(); 
				
				// For multi-select groups, or when an already selected item is tapped in an
				// unselectable group, the other items keep their state. In every other case every
				// other item is cleared, which gives single-selection.
				if(items.canMultiSelect() || (items.canUnSelect() && item.isSelected())){
					
				}
				else{
					for(int ii = 0; ii < items.size(); ++ii){
						RadioData d = items.get(ii);
						if(d != item){
							d.setSelected(false);
						}
					}
				}
				
				boolean checkedFlag = false;
				// In unselect or multi-select groups a tap toggles the item. For example, in a
				// multi-select group without unselect where only B is selected, tapping B would
				// clear it, but isLastSelected(B) is true, so B stays selected and at least one
				// item remains chosen.
				if(items.canUnSelect() || items.canMultiSelect()){
					checkedFlag = !item.isSelected();
					if(!items.canUnSelect() && items.canMultiSelect() && !checkedFlag && items.isLastSelected(item)){
						checkedFlag = true;
					}
				}
				else{
					// Plain single-select groups always select the tapped item.
					checkedFlag = true;
				}
				item.setSelected(checkedFlag);
				
				// Auto-close only applies to plain single-select groups: the choice is confirmed
				// at once, and the list is not refreshed because the dialog is leaving.
				if(isAutoCloseAtItemClick() && !items.canUnSelect() && !items.canMultiSelect()){
					chooseConfirmAction(new Object());
					return;
				}
				else{
					if(isEnablePrevNext()){
						int selectedIndex = -1;
						// Finds the position of the first selected item in the full group, or -1
						// if none, so native code can recompute whether a previous or next
						// component exists.
						for(int ii = 0; ii < items.size(); ++ii){
							final RadioData data = items.get(ii);
							if(data == null) continue;
							if(data.isSelected()){
								selectedIndex = ii;
								break;
							}
						}
						nativeUpdateSelectedPrevNextComp(selectedIndex);

						final OZButtonGroupView prevBtnGroup = (OZButtonGroupView)mPopupDlg.findViewById(ID_PREV_BTN_GROUP);
						final OZButtonGroupView nextBtnGroup = (OZButtonGroupView)mPopupDlg.findViewById(ID_NEXT_BTN_GROUP);
						updatePrevNextEnable(prevBtnGroup, nextBtnGroup);
					}
				}
				// Redraws rows so each radio button reflects the updated selected flags.
				adapter.notifyDataSetChanged();
			}
		});
		
		// Scrolls to the first selected visible item; the index is a position in the adapter's
		// visible-only list, which matches the row positions.
		listView.setSelection(adapter.getItems().getFirstSelectedIndex(true));
		return listView;
	}
	
	public native void nativeOnCheck();
	@Override
	public native void nativeOnFocus(boolean gotFocus);
	
	public void onClick(){
		if(!getComponentEnabled()){
			return;
		}
		
		// First tap on a highlight-enabled component that does not use the dialog here: it only
		// takes focus and draws the red frame. It returns before the flags at the end are cleared,
		// so highlight mode stays on after the tap.
		if (m_isHighlight && !isStatus(STATUS_CLICK) && mDialogType != TYPE_DIALOG && !(isStatus(STATUS_PREVNEXT) && mDialogType == TYPE_DIALOG_AT_PREV_NEXT)) {
			m_isDrawRect = true;
			openInputComponentDialog(this);
			nativeOnFocus(true);
			repaint();
			
			return;
		}
		
		// Dialog path: always for TYPE_DIALOG in an eform, and for TYPE_DIALOG_AT_PREV_NEXT only
		// when the component was reached by prev/next.
		if (isEform() && (mDialogType == TYPE_DIALOG || (mDialogType == TYPE_DIALOG_AT_PREV_NEXT && isStatus(STATUS_PREVNEXT)))) {
			boolean ableOpenInputComponentDialog = ableOpenInputComponentDialog();
			// An open dialog or a refusal to open one aborts. In the refusal case, if another
			// component holds the dialog during input rendering, this component's input is closed
			// first.
			if(mPopupDlg != null || !ableOpenInputComponentDialog){
				if(isInputRender() && !ableOpenInputComponentDialog && getOpenDialogComponent() != this) onCloseInputComponent(false);
				return;
			}
			openInputComponentDialog(this);
			nativeOnFocus(true);
			// The component is registered and focused before its status is checked. A disabled or
			// invisible component is then unfocused and closed again, without a dialog.
			if (isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE})) {
				nativeOnFocus(false);
				closeInputComponentDialog();

				return;
			}
			mPopupDlg = createDialog();
			mPopupDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// Drops native focus on dismissal only in highlight mode, matching
					// closeInputComponentDialog.
					if(isHighlightMode()) nativeOnFocus(false);
				}
			});
			mPopupDlg.show();
			onDialogChangeOrientation(mPopupDlg);
		}
		else{
			// その他は選択肢をサイクリックに切り替え
			// 開いている入力フォームを閉じる
			OZInputComponent opend = getOpenDialogComponent();
			// Another component's open dialog is closed first so that only one input is active.
			if(opend != null && opend != this){
				opend.closeInputComponentDialog();
			}
			
			nativeOnCheck();
			if(opend != this){
				onCloseInputComponent(true);
			}
			else{
				closeInputComponentDialog();				
			}
			
			repaint();
		}

		// Reached after the dialog or cycling path, so highlight mode ends and the red frame is no
		// longer drawn.
		m_isHighlight = false;
		m_isDrawRect = false;
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Re-lays out the open dialog only for landscape or portrait changes, and only while it is
		// showing.
		if (mPopupDlg != null && mPopupDlg.isShowing() && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			onDialogChangeOrientation(mPopupDlg);
		}

		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void realDraw(final Canvas canvas, final float absRealX1, final float absRealY1, final float absRealX2, final float absRealY2, final float blurLevel, final int size, final Typeface font) {
    // Draws a red frame, 3 × blurLevel wide, around the component bounds only in highlight mode
    // and not after disposal. The stroke is centred on the edges and clipped to the bounds, so
    // only its inner half shows.
    if (isHighlightMode() && !_isDispose) {
      canvas.save();

      canvas.clipRect(absRealX1, absRealY1, absRealX2, absRealY2);

      realDraw_paint.reset();
      realDraw_paint.setAntiAlias(false);
      realDraw_paint.setStyle(Paint.Style.STROKE);
      realDraw_paint.setStrokeWidth(blurLevel * 3f);
      realDraw_paint.setColor(Color.RED);

      canvas.clipRect(new RectF(absRealX1, absRealY1, absRealX2, absRealY2));
      canvas.drawRect(new RectF(absRealX1, absRealY1, absRealX2, absRealY2), realDraw_paint);

      canvas.restore();
    }
	}
	
	public void setRadioButtonType(int type){
		// TYPE_DIALOG and TYPE_DIALOG_AT_PREV_NEXT pick the dialog path in onClick; any other
		// value falls to the cycling path.
		mDialogType = type;
	}
	
	/**
	 * Rebuilds the group from parallel arrays, which must each have at least texts.length entries.
	 * Each item's index is its array position, and getSelectedRealIndex reports that index back.
	 * clear resets both mode flags before the new ones are set.
	 */
	public void setRadioGroupTextData(String[] texts, boolean[] isEnables, boolean[] isVisibles, boolean[] isSelecteds, boolean canUnSelect, boolean canMultiSelect){
		mRadioGroupDatas.clear();
		mRadioGroupDatas.setCanUnSelect(canUnSelect);
		mRadioGroupDatas.setCanMultiSelect(canMultiSelect);
		for(int ii = 0; ii < texts.length; ++ii){
			mRadioGroupDatas.add(new RadioData(this, texts[ii], isVisibles[ii], isEnables[ii], ii, isSelecteds[ii]));
		}
	}
	
	protected void setUseHighlight(boolean isUse) {
		m_isHighlight = isUse;
	}
	
	@Override
	protected boolean supportDescription() {
		return true;
	}
	
    /**
     * Presents only the visible items of a RadioGroup to the ListView while keeping the full group
     * for selection logic. Both lists hold the same RadioData objects.
     */
    class RadioItemAdapter extends BaseAdapter {
    	private static final int ID_TEXT = 100001;
    	private static final int ID_RADIO = 100002;
    	private static final int VIEW_TYPE_RADIO = 0;

    	final ICRadioWnd owner;
    	private float defaultSize = 10;
    	private RadioGroup mItems;
    	private RadioGroup mOriginalItems;
    	private int defaultMargin = 0;

    	public RadioItemAdapter(ICRadioWnd icRadioWnd, RadioGroup origItems) {
    		this.owner = icRadioWnd;
    		this.mOriginalItems = origItems;
    		// The visible-only copy keeps the group's select modes, so positions in the ListView
    		// index into this list and not the original.
    		mItems = new RadioGroup(icRadioWnd);
    		mItems.setCanMultiSelect(mOriginalItems.canMultiSelect());
    		mItems.setCanUnSelect(mOriginalItems.canUnSelect());
    		for(int ii = 0; ii < mOriginalItems.size(); ++ii){
    			if(mOriginalItems.get(ii).isVisible()){
    				mItems.add(mOriginalItems.get(ii));
    			}
    		}
    		defaultSize = OZStorage.getDefaultSizeFromDPI(icRadioWnd.getContext());
    		defaultMargin = OZStorage.getDefaultMarginFromDPI(icRadioWnd.getContext());
    	}

    	private View createItemView(int viewType) {
    		LinearLayout rowLayout = new LinearLayout(owner.getContext());
            rowLayout.setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, 0);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            

            RadioButton radio = new RadioButton(owner.getContext());
            radio.setId(ID_RADIO);
            // The radio is not clickable or focusable, so taps go to the list row and onItemClick
            // alone changes selection.
            radio.setClickable(false);
            radio.setFocusable(false);
            radio.setFocusableInTouchMode(false);

            //①追加
            rowLayout.addView(radio, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));

            //②追加
            TextView text = new TextView(owner.getContext());
            text.setId(ID_TEXT);
            text.setSingleLine(false);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setFocusable(false);
            text.setFocusableInTouchMode(false);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
            params.topMargin = defaultMargin;
            params.bottomMargin = defaultMargin;

            rowLayout.addView(text, params);

            return rowLayout;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}
		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Uses the item's original index as the row id, so ids stay tied to the source arrays
			// even when invisible items are skipped.
			return mItems.get(position).getIndex();
		}
		/**
		 * 項目のViewタイプを返す。
		 * 
		 * @return viewType
		 */
		@Override
		public int getItemViewType(int position) {
			return VIEW_TYPE_RADIO;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Viewタイプ取得
			int viewType = getItemViewType(position);

			// Rows are created once and then recycled; every call below resets text, colour,
			// checked and enabled state so a reused row shows no stale values.
			if (convertView == null) {
				// レイアウト作成
				convertView = createItemView(viewType);
			}

			if (viewType != VIEW_TYPE_RADIO) {
				return convertView;
			}

			RadioData item = (RadioData) getItem(position);

			//②テキスト設定
			TextView text = (TextView)convertView.findViewById(ID_TEXT);
		    text.setText(item.getText());
			text.setTextColor(item.isEnable() ? COLOR_LISTVIEW_TEXT_ENABLE : COLOR_LISTVIEW_TEXT_DISABLE);	
		    
			//①状態設定
			RadioButton radio = (RadioButton)convertView.findViewById(ID_RADIO);
			radio.setEnabled(item.isEnable());
			radio.setChecked(item.isSelected());
			
			convertView.setEnabled(item.isEnable());
			convertView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        	
			return convertView;
		}
		
        /**
         * Viewのタイプの数を返す。
         * @return viewTypeの個数。
         */
		@Override
        public int getViewTypeCount() {
                return 1;
        }
		
		@Override
		public boolean isEnabled(int position) {
			// Ties row enabling to visibility, not to isEnable, so disabled but visible rows still
			// reach onItemClick, which rejects them there.
			return mItems.get(position).isVisible();
		}
		
		public RadioGroup getItems(){
			return mItems;
		}
		
		public RadioGroup getOriginalItems(){
			return mOriginalItems;
		}
	}
    
    /**
     * One choice. mIndex is its position in the arrays given to setRadioGroupTextData, and
     * mSelected is the only field that changes after construction.
     */
    class RadioData{
    	final ICRadioWnd owner;
    	private String mText;
    	private boolean mEnable;
    	private boolean mVisible;
    	private boolean mSelected;
    	private int mIndex;
    	
    	public RadioData(ICRadioWnd icRadioWnd, String text, boolean isVisible, boolean isEnable, int index, boolean isSelected) {
    		owner = icRadioWnd;
    		mText = text;
    		mVisible  = isVisible;
    		mEnable  = isEnable;
    		mIndex = index;
    		mSelected = isSelected;
		}
    	
    	public boolean isVisible(){
    		return mVisible;
    	}
    	
    	public boolean isEnable(){
    		return mEnable;
    	}
    	
    	public boolean isSelected(){
    		return mSelected;
    	}
    	
    	public void setSelected(boolean selected){
    		mSelected = selected;
    	}
    	
    	public String getText(){
    		return mText;
    	}
    	
    	public int getIndex(){
    		return mIndex;
    	}
    }    
    
    /**
     * Ordered list of RadioData plus the unselect and multi-select modes that the click and key
     * handlers consult.
     */
    class RadioGroup{
    	final ICRadioWnd owner;
    	private List mDatas;
    	private boolean mCanMultiSelect;
    	private boolean mCanUnSelect;
    	
    	public RadioGroup(final ICRadioWnd icRadioWnd) {
    		owner = icRadioWnd;
    		mDatas = new ArrayList();
		}
    	
    	public void clear(){
    		mDatas.clear();
    		mCanUnSelect = false;
    		mCanMultiSelect = false;
    	}
    	
    	public void add(RadioData data){
    		mDatas.add(data);
    	}
    	
    	public RadioData get(int index){
    		return (RadioData)mDatas.get(index);
    	}
    	
    	public int size(){
    		return mDatas.size();
    	}
    	
    	public boolean canUnSelect(){
    		return mCanUnSelect;
    	}

    	public boolean canMultiSelect(){
    		return mCanMultiSelect;
    	}
    	
    	public void setCanMultiSelect(boolean canMultiSelect){
    		mCanMultiSelect = canMultiSelect;
    	}
    	
    	public void setCanUnSelect(boolean canUnSelect){
    		mCanUnSelect = canUnSelect;
    	}
    	
    	/**
    	 * Returns the position of the first selected item, optionally skipping invisible ones, or
    	 * -1 when none qualifies.
    	 */
    	public int getFirstSelectedIndex(boolean isTakeVisible){
    		int selected = -1;
    		
    		for(int ii = 0; ii < size(); ++ii){
    			if(get(ii).isSelected()){
    				if(!isTakeVisible || get(ii).isVisible()){
    					selected = ii;
    	    			break;
    				}
    			}
    		}
    		
    		return selected;
    	}
    	
    	/**
    	 * Collects the original index of each selected item in list order. For example, items with
    	 * indices 0 to 3, where 1 and 3 are selected, give [1, 3]; with no selection it gives an
    	 * empty array.
    	 */
    	public int[] getSelectedRealIndex(){
    		int[] selected = null;
    		
    		Vector v = new Vector();
    		for(int ii = 0; ii < size(); ++ii){
    			if(get(ii).isSelected()){
    				v.add(get(ii).getIndex());
    			}
    		}
    		selected = new int[v.size()];
    		for(int ii = 0; ii < v.size(); ++ii){
    			selected[ii] = ((Integer)v.get(ii)).intValue();
    		}
    		
    		return selected;
    	}
    	
    	/**
    	 * Returns true only when data is selected and is the sole selected item: any other
    	 * selected item, before or after it, makes the result false.
    	 */
    	public boolean isLastSelected(RadioData data){
    		boolean isLastSelected = false;

    		if(data == null || !data.isSelected() || size() <= 0){
    			isLastSelected = false;
    		}
    		else{
    			for(int ii = 0; ii < size(); ++ii){
    				if(get(ii) == data && get(ii).isSelected()){
    	    			isLastSelected = true;    					
    				}
    				else if(get(ii).isSelected()){
    					isLastSelected = false;
    					break;
    				}
    			}
    		}
    		
    		return isLastSelected;
    	}
    	
    	/**
    	 * Only clears the flags; a visible list must be refreshed by its adapter to show the
    	 * change.
    	 */
    	public void unSelectAll(){
    		for(int ii = 0; ii < size(); ++ii){
    			get(ii).setSelected(false);
    		}
    	}
    }
}
