/*
 * Implements a pop-up list picker: item texts are kept in a ComboDatas list with per-item selected
 * and oldSelected flags, and an ItemsAdapter shows them as radio-button rows in a ListView inside
 * a dialog. Texts are staged with addComponentText and committed by addComponentTextFlush. onClick
 * builds and shows the dialog. Item taps change the flags through setDataSelected, and the clear
 * button's state is kept in step with whether anything is selected. Confirm, Enter, Tab and Next
 * first send the selected indices to native code and then call UpdateValue. Cancel and ESC copy
 * oldSelected back into selected instead. mPopupDlg holds the open dialog and is reset to null
 * when the dialog closes.
 */
package oz.client.shape.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oz.main.OZStorage;
import oz.util.OZButton;

public class ICComboWnd extends OZInputComponent implements AdapterView.OnItemClickListener
{
	/**
	 * These ids let later handlers find the clear button and the list again through the dialog's
	 * findViewById.
	 */
	private static final int ID_BTN_EMPTY = 3000001;
	private static final int ID_LISTVIEW = 3000002;
	
	private ComboDatas mData = null;
	private boolean mIsAllowedEmpty;	
	private boolean mIsMultiSelectable;

	/**
	 * Texts staged by addComponentText; null means nothing has been staged since the last flush.
	 */
	private ArrayList mTmpData;
	/**
	 * The popup while it is shown, otherwise null; onClick will not open another while this is
	 * set, and the dismiss listener clears it.
	 */
	Dialog mPopupDlg;
	
	public ICComboWnd(Context context) 
	{
		super(context, 55);
		mData = new ComboDatas();
		// Multi-select is on by default until setMultiSelectable turns it off.
		mIsMultiSelectable = true;
	}
	
	protected void addComponentText(String pText) 
	{
		if(mTmpData == null)
			mTmpData = new ArrayList();
				
		mTmpData.add(pText);
	}
	
	/**
	 * Replaces every item with the staged texts. If nothing was staged, the data is flagged empty
	 * and gets one blank row. For example, adding "A" and "B" and then flushing gives two items;
	 * flushing again with nothing added gives the empty flag plus one blank item. Setting the
	 * staging list to null makes the next addComponentText start a new list.
	 */
	protected void addComponentTextFlush() 
	{
		mData.clear();
		
		if(mTmpData == null)
			mData.setEmpty();
		else
			mData.addData(mTmpData);
		
		mTmpData = null;
	}
	
	/**
	 * Shared commit path: native code learns the selection before UpdateValue runs, and the dialog
	 * closes last.
	 */
	private void confirm()
	{
		onSelectedChange();		
		UpdateValue();
		endIgnoreScrollEvent();
		closeInputComponentDialog();
	}
	
	@Override
	protected void closeInputComponentDialog() 
	{
		// Setting the field to null here keeps the later onClick check from treating the dialog as
		// still open.
		if( mPopupDlg != null )
		{
			mPopupDlg.dismiss();
			mPopupDlg = null;
		}
		
		super.closeInputComponentDialog();
	}
	
	private void emptyBtnOnClick()
	{
		emptyBtnOnClick(findEmptyBtn());
	}
	
	/**
	 * Deselects every item and sets the clear button's enabled flag to false. pBtn is null when no
	 * popup is open; the icon update is then skipped, and updateListView also does nothing.
	 */
	final void emptyBtnOnClick(android.view.View pBtn)
	{
		setEmpty();
		
		if(pBtn != null)
			emptyBtnUpdate(pBtn);
		
		updateListView();
	}
	
	private void emptyBtnUpdate()
	{
		emptyBtnUpdate(findEmptyBtn());
	}
	
	private void emptyBtnUpdate(android.view.View pBtn)
	{
		// No update when clearing is not allowed, because the button was never added, or when
		// there is no dialog. Otherwise the button's clickability and icon follow the enabled
		// flag.
		if(isAllowEmpty() == false || pBtn == null)
			return;
		
		boolean enableinitbtn = isEnableInitBtn();		
		pBtn.setClickable(enableinitbtn);
		
		if(enableinitbtn)
			changeDrawable((OZButton)pBtn,"resource/default_btn_empty@2x.png", m_isIconType);
		else
			changeDrawable((OZButton)pBtn,"resource/default_btn_empty_d@2x.png", m_isIconType);
	}
	
	/**
	 * Returns null while no popup is open, so callers must check for null.
	 */
	private android.view.View findDialogView(int pViewId)
	{
		if(mPopupDlg != null)
			return mPopupDlg.findViewById(pViewId);
		
		return null;
	}
	
	private android.view.View findEmptyBtn()
	{
		return findDialogView(ID_BTN_EMPTY);
	}
	
	private ListView findListView()
	{
		return (ListView)findDialogView(ID_LISTVIEW);
	}
	
	public ComboDatas getDatas()
	{
		return mData;
	}

	/**
	 * Receives the string built by toSelectedString, such as "0,2", or "-1" when nothing is
	 * selected.
	 */
	private native void nativeOnSelchange(String strIdx);
	
	@Override
	protected boolean OnConfirmClick(Object arg) 
	{
		confirm();		
		return true;
	}
	
	@Override
	protected boolean OnDelKeyPress(android.view.KeyEvent keyEvent) 
	{
		// Returns false when clearing is not allowed, so the key is reported as not handled.
		if(isAllowEmpty())
		{
			emptyBtnOnClick();
			tryAutoConfirm();
			return true;
		}
		
		return false;
	}
	
	@Override
	protected boolean OnESCKeyPress(android.view.KeyEvent keyEvent) 
	{
		// Discards the changes made in the dialog by restoring the oldSelected flags before the
		// value is refreshed.
		getDatas().restoreSelected();
		UpdateValue();
		endIgnoreScrollEvent();
		closeInputComponentDialog();
		return true;
	}
	
	@Override
	protected boolean OnEnterKeyPress(android.view.KeyEvent keyEvent) 
	{
		onSelectedChange();		
		UpdateValue();
		endIgnoreScrollEvent();
		closeInputComponentDialog();
		return true;
	}

	@Override
	protected boolean OnNextClick(Object arg) 
	{
		onSelectedChange();		
		UpdateValue();
		showPrevNextComp(getNextCompId(), false);		
		closeInputComponentDialog();
		return true;
	}
	
	@Override
	protected boolean OnTabKeyPress(android.view.KeyEvent keyEvent) 
	{
		// Shift+Tab moves to the previous component and plain Tab to the next; in both cases the
		// selection is committed first.
		boolean isReverse = keyEvent.isShiftPressed();		
		onSelectedChange();		
		UpdateValue();
		showPrevNextComp(isReverse ? getPrevCompId() : getNextCompId(), isReverse);		
		closeInputComponentDialog();
		return true;
	}
	
	@Override
	protected void Open() 
	{
		super.Open();
		
		// When the keyboard is open, it is removed and scroll events are ignored; after 200 ms the
		// ignoring ends and the list opens. Otherwise the list opens at once.
		if(isOpenKeyboard())
		{
			removeKeyboardByDummy();
			beginIgnoreScrollEvent();
			postDelayed(new Runnable() 
			{
				public void run() 
				{
					endIgnoreScrollEvent();
					onClick();
				}
			}, 200);
		}
		else
			onClick();
	}
	
	/**
	 * Opens the list popup, with several early exits. The first is a disabled component. The
	 * second is a popup that is already open or a dialog that may not be opened; in that case,
	 * during input rendering, the open state of another component is closed. Whenever an exit
	 * leaves no popup, the status is reset to STATUS_NONE.
	 */
	final void onClick()
	{
		if(getComponentEnabled() == false)
		{
			if(mPopupDlg == null)			
				setStatus(STATUS_NONE);
			
			return;
		}
		
		if(mPopupDlg != null || !ableOpenInputComponentDialog())
		{			
			if(isInputRender() && !ableOpenInputComponentDialog() && getOpenDialogComponent() != this)
			{
				onCloseInputComponent(false);		
			}
			
			if(mPopupDlg == null)			
				setStatus(STATUS_NONE);

			return;
		}
		
		// Only one input dialog is open at a time, so any other component's dialog is closed
		// first.
		if(getOpenDialogComponent() != null)
			getOpenDialogComponent().closeInputComponentDialog();
		
		nativeOnFocus(true);
		
		// Focus is reported to native code before this check; a disabled or invisible component
		// then loses focus and stays closed.
		if(isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE}))
		{
			onKillFocus();
			closeInputComponentDialog();
			return;
		}
		
		openInputComponentDialog(this);
		
		ListView listview = new ListView(getContext());
		listview.setId(ID_LISTVIEW);
		listview.setAdapter(new ItemsAdapter());		
		listview.setBackgroundColor(0xffffffff);
		listview.setScrollingCacheEnabled(false);
		listview.setDivider(new ColorDrawable(0xff888888));
		listview.setDividerHeight(1);
		listview.setOnItemClickListener(this);
		initProp();
		
		final List buttons = new ArrayList();
		final OZInputComponentDialogBuilder builder = new OZInputComponentDialogBuilder(getContext());
		builder.setUseCustomView(true);
		builder.setTitle(getTooltip_2());
		builder.setDescription(getDescription());
		builder.setMinWidth(OZStorage.DpToPx(getContext(), 550.0f, true, true, true));
		builder.addView(listview, 12000);
		
		if(isAllowEmpty())
		{
			// The clear button starts enabled only when at least one item is selected.
			setEnableInitBtn(!getDatas().isNotSelected());
			
			android.view.View emptyBtn = getInitButton(!isEnableInitBtn());
			emptyBtn.setId(ID_BTN_EMPTY);
			buttons.add(new ToolbarButtonInfo(emptyBtn, INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR, new android.view.View.OnClickListener()
			{
				public void onClick(android.view.View v)
				{
					emptyBtnOnClick(v);				
					tryAutoConfirm();
				}
			}));
		}
		
		buttons.add(new ToolbarButtonInfo(getCancelButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_CANCEL, new android.view.View.OnClickListener()
		{
			public void onClick(android.view.View v)
			{
				getDatas().restoreSelected();
				UpdateValue();
				endIgnoreScrollEvent();
				closeInputComponentDialog();
			}
		}));			

		// Auto-close can be on only in single-select mode (see isAutoCloseAtItemClick). Tapping an
		// item then confirms, so no OK button is added.
		if(!isAutoCloseAtItemClick())
		{
			buttons.add(new ToolbarButtonInfo(getConfirmButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_OK, new android.view.View.OnClickListener()		
			{
				public void onClick(android.view.View v)
				{
					confirm();
				}
			}));		
		}
		
		if(isEnablePrevNext() && isShowPrevNextBtn())
		{
			android.view.View.OnClickListener prevClick = new android.view.View.OnClickListener()
			{
				public void onClick(android.view.View v)
				{
					if(!isShowPrevBtn() || !v.isClickable())
						return;
					
					// Making the button unclickable on the first tap makes later taps return early
					// at the check above while the move to the other component runs.
					v.setClickable(false);					
					onSelectedChange();					
					UpdateValue();
					showPrevNextComp(getPrevCompId(), true);					
					closeInputComponentDialog();
				}
			};
			
			android.view.View.OnClickListener nextClick = new android.view.View.OnClickListener()
			{
				public void onClick(android.view.View v)
				{
					if(!isShowNextBtn() || !v.isClickable())
						return;
					
					v.setClickable(false);					
					onSelectedChange();					
					UpdateValue();
					showPrevNextComp(getNextCompId(), false);					
					closeInputComponentDialog();
				}
			};
			
			buttons.add(new ToolbarButtonInfo(getPrevButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV, prevClick));
			buttons.add(new ToolbarButtonInfo(getNextButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT, nextClick));			
		}
		
		addToolbarButtons(builder, buttons);
		
		mPopupDlg = builder.create();
		// Whatever closes the dialog, this listener resets the field and the status.
		mPopupDlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{				
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				mPopupDlg = null;
				setStatus(STATUS_NONE);
			}
		});
		
		mPopupDlg.show();
		onDialogChangeOrientation(mPopupDlg);
		
		// Resets the status if the field was already cleared by the time show and the orientation
		// adjustment return.
		if(mPopupDlg == null)
			setStatus(STATUS_NONE);
	}	
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) 
	{	
		// The open popup is laid out again only for a portrait or landscape change, and only when
		// a tooltip exists.
		if(mPopupDlg != null && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
				newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) && hasTooltip())
		{
			onDialogChangeOrientation(mPopupDlg);
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, android.view.View itemView, int position, long id) 
	{
		setDataSelected(position);
		updateListView();

		// The clear button must be enabled exactly when something is selected, so equality between
		// the enabled flag and "nothing selected" means they are out of step. For example,
		// deselecting the last item while the button is enabled gives true == true, which disables
		// it.
		boolean nonselect = getDatas().isNotSelected();
	
		// not nonselect -> nonselect, nonselect -> not selected
		if(isEnableInitBtn() == nonselect)
		{
			setEnableInitBtn(!nonselect);
			emptyBtnUpdate();
		}
		
		tryAutoConfirm_NoIcon();
	}
	
	final void onSelectedChange()
	{
		// Skipped when the data is flagged empty, so the blank placeholder row is never reported
		// as a selection.
		if(!getDatas().isEmpty())
			nativeOnSelchange(getDatas().toSelectedString());
	}

	protected void setAllowedEmpty(boolean pIsAllowedEmpty) 
	{
		mIsAllowedEmpty = pIsAllowedEmpty;
	}
	
	protected void setComponentGravity(int pGravity)
	{
		setComponentTextGravity(pGravity);
	}
	
	protected void setComponentSelectIndex(int pValue) 
	{		
		// Setting oldSelected as well makes this index what cancel restores.
		getDatas().setSelected(pValue, true, true);
	}
	
	/**
	 * Tap rules, traced by the number selected. With none selected, the tapped item becomes
	 * selected. With one selected and empty not allowed, tapping it does nothing; tapping another
	 * moves the selection in single mode or adds it in multi mode, so multi mode can never drop
	 * its last item. With one selected and empty allowed, multi mode toggles; single mode clears
	 * and reselects only if a different item was tapped. With more than one selected, multi mode
	 * toggles and single mode keeps only the tapped item.
	 */
	private void setDataSelected(int pIndex)
	{
		boolean isMultiSelectable = isMultiSelectable();
		boolean isAllowEmpty = isAllowEmpty();
		int selectedCount = getDatas().getSelectedCount();
		
		if(selectedCount == 1)
		{
			if(!isAllowEmpty)
			{
				if(getDatas().isSelected(pIndex))
					return;
				
				if(!isMultiSelectable)
					getDatas().setNotSelected();
			}
			else
			{
				// 멀티 콤보일 때는 이런 코드가 필요없다.
				if(isMultiSelectable)
				{
					getDatas().toggleSelected(pIndex);
					return;
				}
				
				boolean selected = getDatas().isSelected(pIndex);
				
				// 기존에 선택되었던 것을 hovering clear
				getDatas().setNotSelected();
				
				// 기존에 선택되었던 것
				if(selected)
					return;
			}
		}
		else if(selectedCount > 1)
		{
			if(isMultiSelectable)
			{
				getDatas().toggleSelected(pIndex);
				return;
			}
			
			getDatas().setNotSelected();
		}
		
		getDatas().setSelected(pIndex, true);
	}
	
	private void setEmpty()
	{
		getDatas().setNotSelected();
		setEnableInitBtn(false);
	}

	public void setMultiSelectable(boolean pIsMutiSelectable) 
	{
		mIsMultiSelectable = pIsMutiSelectable;
	}

	@Override
	protected boolean supportDescription() 
	{
		return true;
	}
	
	final void tryAutoConfirm()
	{
		// The Object passed to chooseConfirmAction carries no data here; both helpers confirm only
		// when auto-close applies.
		if(isAutoCloseAtItemClick())
			chooseConfirmAction(new Object());
	}
	
	private void tryAutoConfirm_NoIcon()
	{
		if(isAutoCloseAtItemClick())
			chooseConfirmAction(new Object());
	}
	
	private void updateListView()
	{
		// Rebuilds the visible rows from the current flags; does nothing when no popup is open.
		ListView listview = findListView();
		
		if(listview == null)
			return;
		
		ItemsAdapter adapter = (ItemsAdapter)listview.getAdapter();
		adapter.notifyDataSetChanged();
	}	
	
	public boolean isAllowEmpty()
	{
		return mIsAllowedEmpty;
	}
	
	@Override
	public boolean isAutoCloseAtItemClick()
	{
		// Multi-select always needs an explicit OK, because auto-close is forced off there.
		return super.isAutoCloseAtItemClick() && !isMultiSelectable();
	}
	
	public boolean isMultiSelectable() 
	{
		return mIsMultiSelectable;
	}

	/**
	 * An ordered list of ComboData items whose positions are the indices reported to native code.
	 * mEmpty marks the case where the only row is a blank placeholder.
	 */
	class ComboDatas
	{
		private boolean mEmpty;
		private ArrayList mDatas;
		
		public ComboDatas()
		{
			mDatas = new ArrayList();
		}
		
		public void addData(String pText)
		{
			if(pText == null)
				return;
			
			ComboData item = new ComboData();
			item.text = pText;
			addData(item);
		}
		
		public void addData(Collection pDatas)
		{
			if(pDatas == null)
				return;
			
			// Every element is cast to String, and null texts are skipped by addData(String).
			for(Iterator i = pDatas.iterator(); i.hasNext(); addData((String)i.next()));
		}
		
		public void addData(ComboData pData)
		{
			if(pData != null)
				mDatas.add(pData);
		}
		
		public void clear()
		{
			mDatas.clear();
			// Also clears the empty flag; setEmpty must be called after clear to set it again.
			mEmpty = false;
		}
		
		public ComboData getData(int pIndex)
		{
			// Any out-of-range index, -1 included, gives null instead of throwing, so callers
			// treat it as "no item".
			if(pIndex > -1 && size() > pIndex)
				return (ComboData)mDatas.get(pIndex);
			else
				return null;
		}
		
		public int getSelectedCount()
		{
			int result = 0;
			int size = size();
			
			for(int i = 0; i < size; i++)
			{
				ComboData data = getData(i);
				
				if(data != null && data.selected)
					result++;
			}
			
			return result;
		}
		
		public String getText(int pIndex)
		{
			ComboData data = getData(pIndex);
			
			if(data != null)
				return data.text;
			else
				return null;
		}
		
		public boolean isChanged()
		{
			int size = size();
			
			for(int i = 0; i < size; i++)
			{
				ComboData data = getData(i);
				
				if(data != null && data.isChanged())
					return true;
			}
			
			return false;
		}
		
		public boolean isEmpty()
		{
			return mEmpty;
		}
		
		public boolean isNotSelected()
		{
			int size = size();		
			for(int i = 0; i < size; i++)
			{
				ComboData data = getData(i);			
				if(data != null && data.selected)
					return false;
			}
			
			return true;
		}
		
		public boolean isSelected(int pIndex)
		{
			ComboData data = getData(pIndex);

			if(data != null)
				return data.selected;
			else
				return false;
		}
		
		public void restoreSelected()
		{
			// In this class, oldSelected is written only by the three-argument setSelected.
			int size = size();
			
			for(int i = 0; i < size; i++)
			{
				ComboData data = getData(i);
				
				if(data != null)
					data.selected = data.oldSelected;
			}
		}
		
		public void setEmpty()
		{
			// The single blank row keeps the list from being empty.
			mEmpty = true;
			addData("");
		}
		
		public void setNotSelected()
		{
			int size = size();
			
			for(int i = 0; i < size; i++)
			{
				ComboData data = getData(i);
				
				if(data != null)
					data.selected = false;
			}
		}
		
		public void setSelected(int pIndex, boolean pValue)
		{
			ComboData data = getData(pIndex);
			
			if(data != null)
				data.selected = pValue;
		}
		
		public void setSelected(int pIndex, boolean pValue, boolean pOldValue)
		{
			ComboData data = getData(pIndex);
			
			if(data != null)
			{
				data.selected = pValue;
				data.oldSelected = pOldValue;
			}
		}
		
		public int size()
		{
			return mDatas.size();
		}
		
		/**
		 * Lists the selected indices in ascending order, joined by commas. For example, four items
		 * with 1 and 3 selected give "1,3"; with none selected, the result is "-1".
		 */
		public String toSelectedString()
		{
			StringBuilder sb = new StringBuilder();

			int size = size();
			boolean useComma = false;

			for(int i = 0; i < size; i++)
			{
				ComboData data = getData(i);
				
				if(data != null && data.selected)
				{				
					if(useComma)
						sb.append(',');
					else
						useComma = true;
					
					sb.append(i);
				}
			}
			
			// 아이템선택 안했을때 -1로 반환
			if(useComma == false)
				sb.append(-1);
			
			return sb.toString();
		}
		
		public void toggleSelected(int pIndex)
		{
			ComboData data = getData(pIndex);
			
			if(data != null)
				data.selected = !data.selected;
		}
	}

	class ItemsAdapter extends BaseAdapter
	{
		private static final int ID_RADIO = 0x00FFFFF2;
		private static final int ID_TEXT = 0x00FFFFF1;
		
		private float defaultSize = 10.0f;
		private int defaultMargin = 0;
		
		public ItemsAdapter()
		{
			defaultSize = OZStorage.getDefaultSizeFromDPI(ICComboWnd.this.getContext());
			defaultMargin = OZStorage.getDefaultMarginFromDPI(ICComboWnd.this.getContext());
		}

		/**
		 * Each row holds a radio button followed by text that takes the remaining width. The radio
		 * button is also made non-focusable and non-clickable. The background shows a color only
		 * while pressed and otherwise keeps the row's original background.
		 */
		private android.view.View createView()
		{
			LinearLayout root = new LinearLayout(ICComboWnd.this.getContext());

			root.setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, 0);	
			
			root.setOrientation(LinearLayout.HORIZONTAL);
			
	        StateListDrawable bg = new StateListDrawable();
	        bg.addState(new int[]{-android.R.attr.state_pressed}, root.getBackground());
	        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xfff5d050));
	        root.setBackground(bg);
			
			TextView text = new TextView(ICComboWnd.this.getContext());
			
			// focus, clickable false해야 listview의 onItemClick이 수월하게 작동됨
			text.setFocusable(false);
			text.setClickable(false);			

			text.setTextColor(0xff000000);
			text.setId(ID_TEXT);
			text.setSingleLine(false);
			text.setGravity(Gravity.CENTER_VERTICAL | ICComboWnd.this.getComponentGravity());
			
			RadioButton chkbox = new RadioButton(ICComboWnd.this.getContext());
			chkbox.setFocusable(false);
			chkbox.setClickable(false);
			
			chkbox.setId(ID_RADIO);
			chkbox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; weight 1 gives the text all leftover
			// width.
			LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(-1, -1, 1.0f);
			textParam.topMargin = defaultMargin;
			textParam.bottomMargin = defaultMargin;
			
			LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(-2, -1);
			
			root.addView(chkbox, btnParam);
			root.addView(text, textParam);
			return root;
		}
		
		@Override
		public int getCount() 
		{		
			return ICComboWnd.this.getDatas().size();
		}

		@Override
		public Object getItem(int position) 
		{
			return ICComboWnd.this.getDatas().getData(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) 
		{	
			// Recycled rows were all built by createView, so updateView finds the same child ids
			// in them.
			if(convertView == null)
				convertView = createView();
				
			updateView(convertView, position);
			return convertView;
		}
		
		private void updateView(android.view.View view, int pPos)
		{
			TextView text = (TextView)view.findViewById(ID_TEXT);
			
			if(text != null)
			{
				text.setText(ICComboWnd.this.getDatas().getText(pPos));
				// The size is in pixels, taken from the DPI-based default computed in the
				// constructor.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
			}
						
			RadioButton btn = (RadioButton)view.findViewById(ID_RADIO);
			
			if(btn != null)
				btn.setChecked(ICComboWnd.this.getDatas().isSelected(pPos));
		}
	}
}
