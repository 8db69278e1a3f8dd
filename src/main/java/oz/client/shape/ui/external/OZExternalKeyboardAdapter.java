/*
 * Builds and shows the dialog for an editable text box driven by an external keyboard; subclasses
 * supply the content view and may override the optional hooks. show() calls create(), which sends
 * the focus script and then has dialogBuilderInit() fetch the edit window through script 2 and
 * read its tooltip and prev/next flags. The dialog is built either with the window's own dialog
 * builder or from a subclass dialog returned by createCustomDialog(). Prev/next clicks run the
 * text box's move scripts, and dismissing the dialog goes through requestDismiss(), which sends
 * script 4, notifies the listener and ends editing.
 */
package oz.client.shape.ui.external;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.FrameLayout;

import oz.api.OZRTextBoxCmd;
import oz.api.OZRTextBoxCmdImpl;
import oz.client.shape.ui.ICEditWnd;
import oz.client.shape.ui.OZInputComponent;
import oz.util.OZButton;

public abstract class OZExternalKeyboardAdapter {
	private OZRTextBoxCmdImpl mTextbox;
	private OnDismissRequestListener mOnDismissRequestListener;
	
	/**
	 * The command must be an OZRTextBoxCmdImpl, since it is cast here and every script call
	 * depends on that type.
	 */
	public OZExternalKeyboardAdapter(OZRTextBoxCmd textboxCmd) {
		mTextbox = (OZRTextBoxCmdImpl) textboxCmd;
	}
	
	/**
	 * Returns null when context is null or script 2 yields no edit window. Any dialog built here
	 * gets the dismiss listener, so closing it reaches requestDismiss().
	 */
	private Dialog dialogBuilderInit(Context context) {
		if (context==null)
			return null;
		
		ICEditWnd wnd = null;
		// script 2 returns the edit component
		Object[] ret = mTextbox.script(OZRTextBoxCmdImpl.SCRIPT_STRS[2], null);
		if (ret == null || ret[0] == null)
			return null;
		
		wnd = (ICEditWnd)ret[0];
		
		OZInputComponent.OZInputComponentDialogBuilder dialogBuilder = wnd.requestDialogBuilder(context);
		String tooltip = wnd.getTooltip_2();
		boolean enablePrevNext = wnd.isEnablePrevNext();
		boolean showPrevBtn = wnd.isShowPrevBtn();
		boolean showNextBtn = wnd.isShowNextBtn();
		
		Dialog dialog;
		if (isDefaultDialogBuilder())
			dialog = makeDialog(context, dialogBuilder, tooltip, enablePrevNext, showPrevBtn, showNextBtn, wnd.getPrevButton(), wnd.getNextButton());
		else
			dialog = makeDialog(context, tooltip, enablePrevNext, showPrevBtn, showNextBtn);
		
		if (dialog != null) {
			dialog.setOnDismissListener(getOnDialogDismiss());
			
			DialogInterface.OnKeyListener onKeyListener = getOnKeyListener();
			if (onKeyListener != null)
				dialog.setOnKeyListener(onKeyListener);
		}
		
		return dialog;
	}
	
	/**
	 * Custom path: the base createCustomDialog() returns null, so this path yields no dialog
	 * unless a subclass overrides it. The content is wrapped in a FrameLayout that is handed to
	 * initCustomDialog() rather than attached here, so the subclass must place it in the dialog.
	 */
	private Dialog makeDialog(Context context, String tooltip, boolean enablePrevNext, boolean enablePrevButton, boolean enableNextButton) {
		Dialog dialog = createCustomDialog(context);
		if (dialog == null)
			return null;
		
		View prevBtn = getPrevButton(context);
		if (prevBtn != null)
			prevBtn.setOnClickListener(getOnPrevClick());
		
		View nextBtn = getNextButton(context);
		if (nextBtn != null)
			nextBtn.setOnClickListener(getOnNextClick());
		
		FrameLayout container = new FrameLayout(context);
	
		// write UI & add to parent
		View contentView = getContentView(context, tooltip, enablePrevNext, enablePrevButton, enableNextButton);
		if (contentView != null)
			container.addView(contentView);
		
		initCustomDialog(context, dialog, tooltip, enablePrevNext, enablePrevButton, enableNextButton, container, prevBtn, nextBtn);
		
		return dialog;
	}
	
	/**
	 * Builder path: the content goes into a FrameLayout at slot 12000 and the tooltip becomes the
	 * title. Prev/next buttons are added only when the window enables them, the subclass allows
	 * them and at least one side is shown.
	 */
	private Dialog makeDialog(Context context, OZInputComponent.OZInputComponentDialogBuilder dialogBuilder, String tooltip, boolean enablePrevNext, boolean enablePrevButton, boolean enableNextButton, OZButton prevBtn, OZButton nextBtn) {
		FrameLayout groupView = new FrameLayout(context);
		
		// write UI
		View contentView = getContentView(context, tooltip, enablePrevNext, enablePrevButton, enableNextButton);
		boolean isExistTooltip = (tooltip != null && !tooltip.isEmpty()) && isEnableShowTooltip();
		boolean isExistPrevNext = enablePrevNext && isEnableShowPrevNextButton() && (enablePrevButton||enableNextButton);
		
		/** set dialog value **/
		if (isExistTooltip) {
			dialogBuilder.setTitle(tooltip);
			dialogBuilder.setTitleTextColor(getTooltipColor());
			
		}
		
		dialogBuilder.setUseCustomView(true);
		
		if (contentView != null) {
			contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			groupView.addView(contentView);
		}
		
		dialogBuilder.addView(groupView, 12000);
		
		if (isExistPrevNext) {
			/** Button : prev, next **/
			View buttonPrev = getPrevButton(context);
			View buttonNext = getNextButton(context);
			
			// With no subclass buttons, the window's own buttons go into slots 11210 and 11230;
			// otherwise the subclass buttons take those slots and the window's buttons are left
			// unused.
			if (buttonPrev==null && buttonNext==null) {
				dialogBuilder.addPrevNextButton(prevBtn, nextBtn, 11210, 11230, getOnPrevClick(), getOnNextClick());
			} else {
				if (buttonPrev != null) {
					dialogBuilder.addView(buttonPrev, 11210);
					buttonPrev.setOnClickListener(getOnPrevClick());
				}
				
				if (buttonNext != null) {
					dialogBuilder.addView(buttonNext, 11230);
					buttonNext.setOnClickListener(getOnNextClick());
				}
			}
		} else {
			// The value 240 is passed when only a tooltip is shown, and 0 when neither a tooltip
			// nor buttons are.
			if (isExistTooltip)
				dialogBuilder.setUseCustomTitle(240);
			else
				dialogBuilder.setUseCustomTitle(0);
		}
		
		Dialog dialog = dialogBuilder.create();
		
		// add custom UI for top bar & button bar [START]
		View view;
		
		if ((view=dialog.findViewById(10000)) != null)
			view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
		
		if (dialog.findViewById(11000) != null) {
			if (isExistTooltip) {
				// Measuring these views here gives the width comparison below real sizes to work
				// with.
				dialog.findViewById(11120).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				if (dialog.findViewById(11200) != null) {
					dialog.findViewById(11210).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
					dialog.findViewById(11230).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				}
			} else if (isExistPrevNext) {
				dialog.findViewById(11210).setBackgroundColor(0xe6ffffff);
				dialog.findViewById(11230).setBackgroundColor(0xe6ffffff);
			}
			
			dialog.findViewById(11000).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		
		if (isExistTooltip || isExistPrevNext) {
			if (isExistPrevNext) {
				int contentSizeW = 0;
				if (contentView != null) {
					groupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
					contentSizeW = groupView.getMeasuredWidth();
				}
				
				int btnSizeW = dialog.findViewById(11210).getMeasuredWidth() + dialog.findViewById(11230).getMeasuredWidth();
				int titleBarWidth = dialog.findViewById(11220).getMeasuredWidth();
				
				// Example: content 600 wide, buttons 100 each and view 11220 300 wide leave a
				// space of 100, so with a tooltip view 11100 is hidden. Content 400 wide gives
				// -100, and 11220 turns INVISIBLE, which keeps its layout space.
				int space = contentSizeW - btnSizeW - titleBarWidth;
				if (isExistTooltip) {
					dialog.findViewById(10000).setBackgroundColor(0xe6ffffff);
					if (space < 0)
						dialog.findViewById(11220).setVisibility(View.INVISIBLE);
					else
						dialog.findViewById(11100).setVisibility(View.GONE);
				} else {
					dialog.findViewById(11100).setVisibility(View.GONE);
				}
			} else {
				dialog.findViewById(11000).setBackgroundColor(0xe6ffffff);
			}
		}
		// add custom UI for top bar & button bar [END]
		
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Together with the cleared dim flag, the transparent window background leaves the screen
		// behind undimmed and gives only the dialog's own views a background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		return dialog;
	}
	
	/** allow collaboration focus when(focus change, dismiss) (default:false) **/
	public boolean allowFocusSubscreenIgnore() {
		return false;
	}
	
	/**
	 * Does nothing unless useFocusEvent() is overridden to true. Script 5 returns whether this is
	 * the first focus; script 3 then receives a flag that is true only when
	 * allowFocusSubscreenIgnore() returns true and this is not the first focus.
	 */
	public void callFocusEvent() {
		if (!useFocusEvent() || getTextBoxCmd()==null)
			return;
		
		Object[] res = ((OZRTextBoxCmdImpl)getTextBoxCmd()).script(OZRTextBoxCmdImpl.SCRIPT_STRS[5], null);
		boolean isFirstFocus = (Boolean)res[0];
		
		// focus request
		((OZRTextBoxCmdImpl)getTextBoxCmd()).script(OZRTextBoxCmdImpl.SCRIPT_STRS[3], new Object[] {allowFocusSubscreenIgnore() && !isFirstFocus});
	}

	/** [Use Builder] **
	**       start builder       **/
	public Dialog create(Context context) {
		// Focus is requested before the dialog is built.
		callFocusEvent();
		return dialogBuilderInit(context);
	}
	
	protected Dialog createCustomDialog(Context context) {
		return null; /* NOP */
	}
	
	public abstract View getContentView(Context context, String tooltip, boolean hasPrevNextButton, boolean enablePrevButton, boolean enableNextButton);
	
	public View getNextButton(Context context) {
		return null; /* NOP */
	}

	public DialogInterface.OnDismissListener getOnDialogDismiss() {
		return new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				requestDismiss();
			}
		};
	}
	
	public DialogInterface.OnKeyListener getOnKeyListener() {
		return null; /* NOP */
	}
	
	public View.OnClickListener getOnNextClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getTextBoxCmd() != null)
					((OZRTextBoxCmdImpl)getTextBoxCmd()).script(OZRTextBoxCmdImpl.SCRIPT_STRS[OZRTextBoxCmdImpl.SCRIPT_TBETOOLTIP_MOVENEXTEDIT], null);
			}
		};
	}
	
	public View.OnClickListener getOnPrevClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getTextBoxCmd() != null)
					((OZRTextBoxCmdImpl)getTextBoxCmd()).script(OZRTextBoxCmdImpl.SCRIPT_STRS[OZRTextBoxCmdImpl.SCRIPT_TBETOOLTIP_MOVEPREVIOUSEDIT], null);
			}
		};
	}
	
	public View getPrevButton(Context context) {
		return null; /* NOP */
	}
	
	public OZRTextBoxCmd getTextBoxCmd() {
		return mTextbox;
	}
	
	public int getTooltipColor() {
		return Color.BLACK;
	}
	
	protected void initCustomDialog(Context context, Dialog dialog, String tooltip, boolean hasPrevNextButton, boolean enablePrevButton, boolean enableNextButton, View container, View prevBtn, View nextBtn) {}
	
	/**
	 * Returning false switches dialogBuilderInit() to the createCustomDialog() path.
	 */
	public boolean isDefaultDialogBuilder() {
		return true;
	}
	
	public boolean isEnableShowPrevNextButton() {
		return true;
	}
	
	public boolean isEnableShowTooltip() {
		return true;
	}
	
	public void requestDismiss() {
		requestDismiss(false);
	}
	
	/**
	 * Order: script 4 is sent (its flag forced false on a forced dismiss), then the listener is
	 * notified, then endEdit() ends editing on the text box.
	 */
	public void requestDismiss(boolean isForceDismiss) {
		if (useFocusEvent() && getTextBoxCmd() != null)
			((OZRTextBoxCmdImpl)getTextBoxCmd()).script(OZRTextBoxCmdImpl.SCRIPT_STRS[4], new Object[] {allowFocusSubscreenIgnore() && !isForceDismiss});
		
		if (mOnDismissRequestListener != null)
			mOnDismissRequestListener.onDismissRequest(isForceDismiss);
		
		if (getTextBoxCmd() != null)
			getTextBoxCmd().endEdit();
		
	}
	
	public void setOnDismissRequestListener(OnDismissRequestListener onDismissRequestListener) {
		mOnDismissRequestListener = onDismissRequestListener;
	}
	
	/** Create Instance && Show Dialog **/
	public Dialog show(Context context) {
		// create() returns null when there is no context, no edit window or no custom dialog; in
		// that case nothing is shown and null is returned.
		Dialog dialog = create(context);
		if (dialog != null)
			dialog.show();
		
		return dialog;
	}
	
	/**
	 * use focus event (default:false)
	 */
	public boolean useFocusEvent() {
		return false;
	}
}
