/*
 * Drives the component shown in one dialog step. createComp reads the manager's current connector
 * and builds either an input view (type 0, picked by component ID) or a state screen (types 1 to
 * 3). Each view is paired with an interface object, sized, and placed in the dialog's scroll view.
 * Navigation methods check the connector, dispose the current view, commit its value and then tell
 * the connector to move; button moves are queued through the manager's handler. The current view
 * and interface are shared state, replaced on each build and compared in validInterface, so
 * callbacks from replaced interfaces fail that check.
 */
package oz.viewer.ui.df.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import oz.util.view.animatable.AnimatableScrollView;
import oz.viewer.ui.df.DFHandler;
import oz.viewer.ui.df.DFInfoConnector;
import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.DFUtils;
import oz.viewer.ui.df.view.DFCompView;
import oz.viewer.ui.df.view.DFInputCompAttach;
import oz.viewer.ui.df.view.DFInputCompCheckBox;
import oz.viewer.ui.df.view.DFInputCompDate;
import oz.viewer.ui.df.view.DFInputCompImagePicker;
import oz.viewer.ui.df.view.DFInputCompNumber;
import oz.viewer.ui.df.view.DFInputCompSelectable;
import oz.viewer.ui.df.view.DFInputCompSignPad;
import oz.viewer.ui.df.view.DFInputCompTextBox;
import oz.viewer.ui.df.view.DFInputCompView;
import oz.viewer.ui.df.view.DFInputCompVoice;
import oz.viewer.ui.df.view.DFLayoutHelper;
import oz.viewer.ui.df.view.DFStateCompStatement;
import oz.viewer.ui.df.view.DFStateCompThankyou;
import oz.viewer.ui.df.view.DFStateCompView;
import oz.viewer.ui.df.view.DFStateCompWelcome;
import jp.ralnovio.abookplus.R;

public class DFCompCtrl
{
	/**
	 * Info keys that interfaces pass to the connector's typed getInfo calls to read component
	 * settings; the values shown here are all distinct.
	 */
	public final static int DF_GET_COMP_INFO_SIGNPAD_TEXT = 1;
	public final static int DF_GET_COMP_INFO_SIGNPAD_PEN_THICK = 2;
	public final static int DF_GET_COMP_INFO_SIGNPAD_PEN_COLOR = 3;

	public final static int DF_GET_COMP_INFO_COMBO_LIST = 4;
	public final static int DF_GET_COMP_INFO_COMBONTOGGLE_SELECTION_LIST = 5;
	public final static int DF_GET_COMP_INFO_ALLOW_EMPTY = 6;
	public final static int DF_GET_COMP_INFO_COMBO_MULTISELECTABLE = 7;

	public final static int DF_GET_COMP_INFO_RADIO_TEXT = 8;
	public final static int DF_GET_COMP_INFO_RADIO_CHECKEDVALUE = 9;
	public final static int DF_GET_COMP_INFO_RADIO_ENABLE = 10;
	public final static int DF_GET_COMP_INFO_RADIO_VISIBLE = 11;
	public final static int DF_GET_COMP_INFO_RADIO_CHECKED = 12;
	public final static int DF_GET_COMP_INFO_RADIO_MULTISELECTABLE = 13;

	public final static int DF_GET_COMP_INFO_TOGGLE_LIST = 14;

	public final static int DF_GET_COMP_INFO_NUMERIC_TEXT = 15;
	public final static int DF_GET_COMP_INFO_NUMERIC_INCREMENT = 16;
	public final static int DF_GET_COMP_INFO_NUMERIC_MIN = 17;
	public final static int DF_GET_COMP_INFO_NUMERIC_MAX = 18;

	public final static int DF_GET_COMP_INFO_DATETIME_PATTERN = 19;
	public final static int DF_GET_COMP_INFO_DATETIME_VALUE = 20;
	public final static int DF_GET_COMP_INFO_DATETIME_MIN_DATE = 21;
	public final static int DF_GET_COMP_INFO_DATETIME_MAX_DATE = 22;
	public final static int DF_GET_COMP_INFO_DATETIME_CAPTION_EMPTY = 23;

	public final static int DF_GET_COMP_INFO_VOICE_LIMIT = 24;
	public final static int DF_GET_COMP_INFO_VOICE_READONLY = 25;

	public final static int DF_GET_COMP_INFO_SIGNPAD_COMP_WIDTH = 26;
	public final static int DF_GET_COMP_INFO_SIGNPAD_COMP_HEIGHT = 27;

	public final static int DF_GET_COMP_INFO_IMAGEPICKER_PICK_MODE = 28;
	public final static int DF_GET_COMP_INFO_IMAGEPICKER_IS_CAMERA = 29;
	public final static int DF_GET_COMP_INFO_IMAGEPICKER_IS_SEAL = 30;
	public final static int DF_GET_COMP_INFO_IMAGEPICKER_IS_ID = 31;
	public final static int DF_GET_COMP_INFO_IMAGEPICKER_COMP_RATIO = 32;
	public final static int DF_GET_COMP_INFO_IMAGEPICKER_JPG_QUALITY = 33;
	public final static int DF_GET_COMP_INFO_IMAGEPICKER_SHOW_TOOLBAR = 34;
	public final static int DF_GET_COMP_INFO_IMAGEPICKER_TOOLBAR_FLASH = 35;
	public final static int DF_GET_COMP_INFO_IMAGEPICKER_TOOLBAR_FACING = 36;
	public final static int DF_GET_COMP_INFO_IMAGEPICKER_FLASHMODE = 37;
	public final static int DF_GET_COMP_INFO_IMAGEPICKER_FACINGMODE = 38;

	public final static int DF_GET_COMP_INFO_TEXTBOX_KEYBOARD_TYPE = 39;
	public final static int DF_GET_COMP_INFO_TEXTBOX_IS_MULTILINE = 40;
	public final static int DF_GET_COMP_INFO_TEXTBOX_TEXT_INPUT_MODE = 41;
	public final static int DF_GET_COMP_INFO_TEXTBOX_RETURN_KEY_TYPE = 42;
	public final static int DF_GET_COMP_INFO_TEXTBOX_MAX_LENGTH = 43;

	public final static int DF_GET_COMP_INFO_ATTACHMENT_TEXT_AFTER_INPUT = 44;

	public final static int DF_GET_COMP_INFO_CHECK_CHECKED_VALUE = 45;
	public final static int DF_GET_COMP_INFO_CHECK_UNCHECKED_VALUE = 46;

	public final static int DF_GET_COMP_INFO_TOC_STRING = 47;

	/**
	 * Source of the dialog, connector, handler and speech control; each lookup in this class goes
	 * through it on every call, so the connector used is the manager's current one.
	 */
	private DFManager mManager;
	/**
	 * Current input view and its paired interface, both replaced in createComp and set to null by
	 * clearComp; the interface is also set when a state screen is built.
	 */
	private DFInputCompView mCompView;
	private DFInterfaceBase mCompViewInterface;

	private DFStateCompView mStateView;

	public DFCompCtrl(DFManager manager)
	{
		mManager = manager;
	}

	private void updateQuestion(View contentBase, DFInfoConnector connector)
	{
		// The index label is hidden when the flow is not a list but is still filled; adding 1L
		// makes the sum a long, so a selected index of 0 displays as "1." with English digits.
		TextView txtIdx = (TextView) contentBase.findViewById(R.id.df_view_dialog_content_question_index);

		if(getConnector().getIsNotDFList()){
			txtIdx.setVisibility(View.GONE);
		}else{
			txtIdx.setVisibility(View.VISIBLE);
		}

		txtIdx.setText(String.format(Locale.ENGLISH, "%s.", connector.getSelectedIndex() + 1L));

		TextView txtQuestion = (TextView) contentBase.findViewById(R.id.df_view_dialog_content_question_text);
		txtQuestion.setText(connector.getQuestionText());

		// The description label is written only when the connector says a description is used.
		if(connector.getUseDescription())
		{
			TextView txtQuestionDesc = (TextView) contentBase.findViewById(R.id.df_view_dialog_content_question_desc);
			txtQuestionDesc.setText(connector.getDescription());
		}

	}

	private void updateTitle(Dialog dialog,DFInfoConnector connector){
		if(dialog != null){
			TextView txtTitle = (TextView) dialog.findViewById(R.id.df_view_dialog_title_text);
			txtTitle.setText(connector.getTitle());
		}
	}

	public void OnFocusComp(int ctrlId)
	{
		if(getConnector()!=null){
			getConnector().onFocus();
		}
	}

	public String OnGetValueComp()
	{
		if(getConnector()!=null){
			return getConnector().onGetValue();
		}else{
			return "";
		}
	}

	public void OnKillFocusComp(int ctrlId)
	{
		if(getConnector()!=null){
			getConnector().onKillFocus();
		}
	}

	public void OnMoveNextBtnClick()
	{
		requestOnMove(false);
	}


	public void OnMovePrevBtnClick()
	{
		requestOnMove(true);
	}

	/**
	 * 다음 컴포넌트로 이동 시...
	 * @param ctrlId
	 */
	public void OnNextComp(int ctrlId)
	{
		// Returns without effect when no dialog is shown or the connector refuses to move forward.
		final Dialog dialog = mManager.getDialog();
		if ((dialog == null) || (!canNextComp(ctrlId)))
			return;

		// 이동하기 전에 해제(hide 등의 처리) 처리를 먼저...
		disposeCompView(false);

		mManager.cancelSpeechAndBubble();

		// Commits the view's current value before the connector moves, after first dropping
		// pending MSG_REQUEST_HANDLE_DF_MSG messages from the handler queue.
		OnValueChangedComp(dialog);
		mManager.getDFHandler().removeMessages(DFHandler.MSG_REQUEST_HANDLE_DF_MSG);
		getConnector().onNextComp();
	}

	/**
	 * Backward counterpart of OnNextComp with the same order: check, dispose without removal,
	 * cancel speech and bubble, commit the value, drop pending messages, then move.
	 */
	public void OnPrevComp(int ctrlId)
	{
		final Dialog dialog = mManager.getDialog();
		if ((dialog == null) || (!canPrevComp(ctrlId)))
			return;

		// 이동하기 전에 해제(hide 등의 처리) 처리를 먼저...
		disposeCompView(false);

		mManager.cancelSpeechAndBubble();

		OnValueChangedComp(dialog);
		mManager.getDFHandler().removeMessages(DFHandler.MSG_REQUEST_HANDLE_DF_MSG);

		getConnector().onPrevComp();
	}

	public void OnValueChangedComp(Dialog dialog)
	{
		OnValueChangedComp(dialog, false, null);
	}

	public void OnValueChangedComp(Dialog dialog, String value)
	{
		OnValueChangedComp(dialog, true, value);
	}

	/**
	 * With force the given value is written to the view first, with the second setValue argument
	 * true; either way the view's value-changed callback fires. Without a current input view
	 * nothing happens.
	 */
	public void OnValueChangedComp(Dialog dialog, boolean force, String value)
	{
		if(mCompView!=null){
			if(force){
				mCompView.setValue(value, true);
			}
			mCompView.callOnValueChanged();
		}
	}

	/**
	 * 첨부가 끝났을 때 첨부 컴포넌트의 값을 갱신
	 * @param success
	 * @param value
	 */
	public void attachUpdate(boolean success, String value)
	{
		// Only a successful attachment for a current attach view changes anything: the value is
		// set, the view is refreshed with update(false), and it is then marked complete.
		if (!success || mCompView == null || !(mCompView instanceof DFInputCompAttach))
			return;
		mCompView.setValue(value);
		mCompView.update(false);
		((DFInputCompAttach)mCompView).completeAttach();
	}

	public boolean canNextComp(int ctrlId){
		return getConnector().canNextComp();
	}

	public boolean canPrevComp(int ctrlId){
		return getConnector().canPrevComp();
	}

	public void clearComp(){
		// update 하기 전에 해제(hide 등의 처리) 처리를 먼저...
		disposeCompView(true);
		mCompView = null;
		mCompViewInterface = null;
	}

	public void compUpdate(boolean realNext, boolean next){
		// Reads the current value from the connector, turning null into an empty string, and hands
		// it to the handler's create request with both move flags.
		String value = OnGetValueComp();

		if(value==null){
			value = "";
		}

		mManager.getDFHandler().requestCreateComp(value, realNext, next);
	}

	/**
	 * Needs a shown dialog, since its views are looked up without a null check. Resets the speech
	 * state, builds a fresh content layout with title and question, replaces the component, then
	 * swaps the layout in, animated or directly.
	 */
	public void createComp(final String compValue, boolean realNext, boolean next)
	{
		final Dialog dialog = mManager.getDialog();
		mManager.updateProgress(dialog);
		mManager.getSpeechCtrl().setStopNextSpeech(false);
		mManager.getSpeechCtrl().clearAutoAskAgainStack();
		final DFInfoConnector connector = getConnector();

		// The old content is captured before the new layout is attached, so the direct path below
		// can tell whether anything must be removed.
		ViewGroup oldContentBase = (ViewGroup) dialog.findViewById(R.id.df_view_dialog_content_container);
		ViewGroup contentBase = DFLayoutHelper.createContentBaseLayout(getContext());
		ViewGroup compContainer = (ViewGroup) contentBase.findViewById(R.id.df_view_dialog_content_container);

		updateTitle(dialog,connector);
		updateQuestion(contentBase, connector);

		// The old view is disposed and forgotten before any new interface or view is created.
		clearComp();

		int reconnectedFlag=connector.getType();
		int cID=connector.getCompID();

		// Type 0 picks an input view by component ID and types 1 to 3 pick a state screen; any
		// other type builds nothing, though the new layout is still swapped in below.
		switch(reconnectedFlag){
			case 0:
				// 입력 컴포넌트
				switch(cID){
					// Each case pairs a new interface with its view; the interface takes its ID at
					// construction, and validInterface later compares against that ID.
					case 57 :
						mCompViewInterface = new DFInterfaceSignPad(mManager);
						mCompView = new DFInputCompSignPad(getContext(), (DFInterfaceSignPad) mCompViewInterface);
						mCompView.setValue(compValue);
						break;

					case 53 :
						mCompViewInterface = new DFInterfaceCheckBox(mManager);
						mCompView = new DFInputCompCheckBox(getContext(), (DFInterfaceCheckBox) mCompViewInterface);
						try
						{
							// parseBoolean gives true only for "true" in any letter case, and
							// false for anything else, including null.
							mCompView.setValue(Boolean.valueOf(Boolean.parseBoolean(compValue)));
						}
						catch (Exception e)
						{
						}
						break;

					case 54 :
						mCompViewInterface = new DFInterfaceTextBox(mManager);
						mCompView = new DFInputCompTextBox(getContext(), (DFInterfaceTextBox) mCompViewInterface);
						mCompView.setValue(compValue, true);
						break;

					case 89 :
						mCompViewInterface = new DFInterfaceAttach(mManager);
						mCompView = new DFInputCompAttach(getContext(), (DFInputCompAttach.DFAttachInterface) mCompViewInterface);
						mCompView.setValue(compValue);
						break;

					case 55 :
					case 87 :
					case 81 :
						mCompViewInterface = new DFInterfaceSelectable(mManager,cID);
						mCompView = new DFInputCompSelectable(getContext(), (DFInputCompSelectable.DFSelectableInterface) mCompViewInterface);
						if(cID != 81) {
							mCompView.setValue(compValue);
						}
						break;

					case 58 :
						mCompViewInterface = new DFInterfaceVoice(mManager);
						mCompView = new DFInputCompVoice(getContext(), (DFInputCompVoice.DFVoiceInterface) mCompViewInterface);
						mCompView.setValue(compValue);
						break;

					case 59 :
						mCompViewInterface = new DFInterfaceDate(mManager);
						mCompView = new DFInputCompDate(getContext(), (DFInputCompDate.DFDateInterface) mCompViewInterface);
						break;

					case 60 :
						mCompViewInterface = new DFInterfaceNumber(mManager);
						mCompView = new DFInputCompNumber(getContext(), (DFInterfaceNumber) mCompViewInterface);
						mCompView.setValue(compValue);
						break;

					case 82 :
						mCompViewInterface = new DFInterfaceImage(mManager);
						mCompView = new DFInputCompImagePicker(getContext(), (DFInterfaceImage) mCompViewInterface);
						mCompView.setValue(compValue, true);
						break;
				}

				// An ID with no matching case leaves mCompView null after clearComp, so no view is
				// sized or added.
				if (mCompView != null)
				{
					mCompView.setValue(compValue);
					updateCompView(compContainer);

					compContainer.addView(mCompView);
				}
				break;
			case 1:
			case 2:
			case 3:
				// 상태 화면 (시작/감사/안내문)
				switch(reconnectedFlag){
					case 2:
						mCompViewInterface = new DFInterfaceStateWelcome(mManager);
						mStateView = new DFStateCompWelcome(getContext(), (DFStateCompWelcome.DFWelcomeInterface) mCompViewInterface);
						break;

					case 3:
						mCompViewInterface = new DFInterfaceStateThankyou(mManager);
						mStateView = new DFStateCompThankyou(getContext(), (DFStateCompThankyou.DFThankyouInterface) mCompViewInterface);
						break;

					case 1:
						mCompViewInterface = new DFInterfaceStateStatement(mManager);
						mStateView = new DFStateCompStatement(getContext(), (DFStateCompStatement.DFStatementInterface) mCompViewInterface);
						break;
				}
				// State screens are sized and added to the same container as input views.
				if(mStateView!=null){
					updateCompView(compContainer);
					compContainer.addView(mStateView);
				}

				break;
		}

		DFUtils.d("<< ### compid : " + cID + " getType : " + connector.getType() + " compName : " + connector.getCompName());

		AnimatableScrollView scrollView = (AnimatableScrollView) dialog.findViewById(R.id.df_view_dialog_content_scroll_view);
		// With realNext the scroll view moves to the new layout through doMoveNextView, given 700
		// and the direction flag; otherwise the old content is removed and the new layout is added
		// at once.
		if (realNext)
		{
			scrollView.doMoveNextView(contentBase, 700, next);
		}
		else
		{
			if (oldContentBase != null)
			{
				scrollView.getContentView().removeAllViews();
				scrollView.clearOldView();
			}
			scrollView.addChildInContentView(contentBase);
			// The three move callbacks are called straight away in start, after, finish order,
			// with null passed in place of a previous view.
			mManager.OnStartMove(scrollView, scrollView.getContentView(), contentBase, null,  next);
			mManager.OnAfterMove(scrollView, scrollView.getContentView(), contentBase, null,  next);
			mManager.OnFinishMove( scrollView, scrollView.getContentView(), contentBase, null,  next);
		}
	}

	public void disposeCompView(boolean remove)
	{
		if(mCompView!=null){
			mCompView.dispose(remove);
		}
	}

	/**
	 * 현재 활성화된 컴포턴트 뷰 얻기
	 * @return	활성화된 컴포넌트 뷰
	 */
	public DFCompView getCompView()
	{

		// Chooses by the connector's current type: the state screen for types 1 to 3, the input
		// view for type 0, and null for any other type.
		switch(getConnector().getType()){
			case 1:
			case 2:
			case 3:
				return mStateView;
			case 0:
				return mCompView;
		}


		return null;
	}

	public DFInfoConnector getConnector()
	{
		return mManager.getConnector();
	}

	public Context getContext(){
		return mManager.getContext();
	}

	public void requestOnMove(boolean prev){
		DFHandler handler = mManager.getDFHandler();

		boolean moveRequest = handler.hasMoveRequest();
		// Nothing is requested while the handler already holds a move request; otherwise the
		// connector's permission decides, and the move goes to the handler as a request rather
		// than happening here.
		boolean canMove = (moveRequest)?(false):((prev)?canPrevComp(2):canNextComp(2));

		if (canMove) {
			if(prev){
				handler.requestMovePrevComp(2);
			}else{
				handler.requestMoveNextComp(2);
			}
		}
	}

	public void updateCompView(){
		updateCompView(null);
	}

	public void updateCompView(ViewGroup contnerView){
		if(mCompView!=null){
			Dialog dialog = mManager.getDialog();
			DFInfoConnector connector = getConnector();

			ViewGroup compContainer = contnerView;
			// With no container given, the one inside the dialog is looked up, which needs a shown
			// dialog.
			if(compContainer==null){
				compContainer = (ViewGroup) dialog.findViewById(R.id.df_view_dialog_content_container);
			}

			// Width is the dialog width less 80dp and the container's horizontal padding; for
			// example, a 1000-pixel dialog where 80dp is 200 pixels and the padding is 20 pixels
			// per side gives 760. Height stays -2 except for IDs 57 and 82, which get half the
			// dialog height.
			int pW = mManager.getDialogWidth() - DFUtils.toDP(getContext(), 80.0f) - ((compContainer!=null)?(compContainer.getPaddingLeft()+compContainer.getPaddingRight()):0);
			int pH = -2;
			switch(connector.getCompID()){
				case 57:
				case 82:
					pH = mManager.getDialogHeight()/2;
			}

			mCompView.update(pW, pH);
		}
		if(mStateView!=null){
			Dialog dialog = mManager.getDialog();
			DFInfoConnector connector = getConnector();

			ViewGroup compContainer = contnerView;
			if(compContainer==null){
				compContainer = (ViewGroup) dialog.findViewById(R.id.df_view_dialog_content_container);
			}

			int pW;
			// A laid-out container's own width is preferred; before layout its width is 0, so the
			// dialog-based estimate is used instead.
			if(compContainer!=null && compContainer.getWidth()!=0){
				pW = compContainer.getWidth();
			}else{
				pW = mManager.getDialogWidth() - DFUtils.toDP(getContext(), 80.0f);
			}
			pW -= (compContainer!=null)?(compContainer.getPaddingLeft()+compContainer.getPaddingRight()):0;

			int pH = -2;
			switch(connector.getCompID()){
				case 89:
					// ID 89 replaces the width with a quarter of the dialog width, setting aside
					// the padding subtraction above.
					pW = mManager.getDialogWidth()/4;
					break;

				case 57:
				case 82:
					pH = mManager.getDialogHeight()/2;
			}

			mStateView.update(pW, pH);
		}
	}

	public void updateUI(String value){
		if(mCompView!=null){
			// Writes the value with the flag set and refreshes with update(true); does nothing
			// when there is no input view.
			mCompView.setValue(value, true);
			mCompView.update(true);
		}
	}

	public boolean validInterface(DFInterfaceBase buttonInterface)
	{
		// Accepts an interface only while an input view exists and the given interface has the
		// same ID as the one paired with it.
		return (mCompView != null) && (mCompViewInterface != null) && (mCompViewInterface.getID() == buttonInterface.getID());
	}
}
