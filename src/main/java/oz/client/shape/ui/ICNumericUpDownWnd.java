/*
 * A numeric up/down input component that opens a popup with a plus button, a number field and a
 * minus button. The buttons step the value by a fixed increment, clamped to a minimum and maximum,
 * and the confirmed text is handed to native code through nativeOnClick. The setters store the
 * text, bounds, step and allow-empty flag before opening. onClick builds the dialog, its views and
 * a DecimalFormat, and the dismiss listener clears all of them again. confirm normalizes the field
 * text before reporting it, and the key and toolbar handlers call it before closing or moving to a
 * neighboring component.
 */
package oz.client.shape.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;
import oz.util.OZButton;
import oz.viewer.ui.dlg.OZUtilView;

public class ICNumericUpDownWnd extends OZInputComponent {

	/**
	 * When true, an empty field is kept and reported as empty. When false, empty text falls back
	 * to m_textClone, or is shown as "0" in the field.
	 */
	boolean m_isAllowedEmpty;
	String m_text;
	/**
	 * m_dUpDownValue is the step added or subtracted by one plus or minus press.
	 */
	double m_dMaxValue, m_dMinValue, m_dUpDownValue;

	/**
	 * Guards against a second dialog. onClick sets it false on opening, and it returns to true on
	 * dismiss or when the status check aborts the opening.
	 */
	boolean isClosedPopup = true;

	// info dialog
	Dialog mPopupDlg;

	/**
	 * Created in onClick and set back to null by the dismiss listener, so PlusMinusAction and
	 * confirm may only run while the dialog is open.
	 */
	EditText numberEdit;
	
	OZButton OZButtonPlus, OZButtonMinus;
	
	/**
	 * Built in onClick with up to as many optional fraction digits as the longest fraction among
	 * the current, step, max and min values.
	 */
	DecimalFormat _numberFormat = null;
	
	/**
	 * Snapshot of the text from setComponentText. It is the fallback for empty or unparseable
	 * input, and m_text is restored to it on dismiss.
	 */
	String m_textClone;

	public ICNumericUpDownWnd(Context context) {
		super(context, 60);
		setBackgroundColor(Color.TRANSPARENT);
		bringToFront();
	}
	
	protected void setComponentText(String s) {
		// Both copies get the same value, so m_text can be edited by stepping while m_textClone
		// keeps the original.
		m_text = s;
		m_textClone = s;
	}

	protected void setUpDownValue(double value) {
		m_dUpDownValue = value;
	}

	protected void setMaxValue(double value) {
		m_dMaxValue = value;
	}

	protected void setMinValue(double value) {
		m_dMinValue = value;
	}

	@Override
	protected boolean supportDescription() {
		return true;
	}

	protected void setAllowedEmpty(boolean isAllowed) {
		m_isAllowedEmpty = isAllowed;
	}

	// 값을 최소/최대 범위로 제한하고 +/- 버튼의 클릭 가능 여부를 갱신
	private double CheckMaxMinValue(double dValue) {
		// Max is checked before min, so a value at or above max leaves the plus button
		// unclickable. For example, with max 10 a value of 10 disables plus and returns 10. If min
		// equals max, both buttons end up disabled.
		if (m_dMaxValue <= dValue) {
			if (OZButtonPlus != null) {
				OZButtonPlus.setClickable(false);
			}
			dValue = m_dMaxValue;
		} else {
			if (OZButtonPlus != null) {
				OZButtonPlus.setClickable(true);
			}
		}
		if (m_dMinValue >= dValue) {
			if (OZButtonMinus != null) {
				OZButtonMinus.setClickable(false);
			}
			dValue = m_dMinValue;
		} else {
			if (OZButtonMinus != null) {
				OZButtonMinus.setClickable(true);
			}
		}
		return dValue;
	}

	/**
	 * Reads the live field text rather than m_text, so a typed value is stepped from where the
	 * user left it.
	 */
	final void PlusMinusAction(boolean isPlus) {
		double tmpUpDownValue = m_dUpDownValue;

		m_text = numberEdit.getText().toString();

		// 공백허용일때 최소값부터 시작
		if (m_isAllowedEmpty && "".equals(m_text)) {
			// Both branches start from the minimum, so the first press on an empty field gives min
			// plus or minus the step, then clamps. With min 0 and step 1, a plus press gives 1 and
			// a minus press gives 0.
			if (isPlus) {
				m_text = m_dMinValue + "";
			}
			else {
				m_text = m_dMinValue + "";
			}
		}
		// Without allow-empty, an empty field steps from the original value instead.
		if ("".equals(m_text)) {
			m_text = m_textClone;
		}
		// 지정된 값으로부터
		double dValue = Double.parseDouble(m_text);
		// 최대값을 넘으면
		if (m_dMaxValue < dValue) {
			dValue = m_dMaxValue;
		}
		// 최소값을 넘으면
		else if (m_dMinValue > dValue) {
			dValue = m_dMinValue;
		}
		// + 증가값
		if (isPlus) {
			dValue += tmpUpDownValue;
		}
		// - 증가값
		else {
			dValue -= tmpUpDownValue;
		}

		// The second clamp also sets which buttons can still be pressed. For example, 9 plus step
		// 3 becomes 10 with plus disabled.
		dValue = CheckMaxMinValue(dValue);
		// 리턴값 제작
		m_text = _numberFormat.format(dValue);
		numberEdit.setText(m_text);
	}

	@Override
	protected boolean OnESCKeyPress(KeyEvent keyEvent) {
		// Escape skips confirm, so the edited text is not reported. The dismiss listener then puts
		// m_text back to m_textClone.
		UpdateValue();
		endIgnoreScrollEvent();
		mPopupDlg.dismiss();
		return true;
	}

	@Override
	protected boolean OnEnterKeyPress(KeyEvent keyEvent) {
		confirm();
		endIgnoreScrollEvent();
		closeInputComponentDialog();
		return true;
	}

	@Override
	protected boolean OnTabKeyPress(KeyEvent keyEvent) {
		// Shift+Tab confirms and moves to the previous component, and plain Tab moves to the next
		// one.
		boolean isShiftTab = keyEvent.isShiftPressed();
		confirm();
		showPrevNextComp(isShiftTab ? getPrevCompId() : getNextCompId(),
				isShiftTab);
		closeInputComponentDialog();
		return true;
	}

	@Override
	protected boolean OnConfirmClick(Object clicked) {
		confirm();
		endIgnoreScrollEvent();
		mPopupDlg.dismiss();
		return true;
	}

	@Override
	protected boolean OnNextClick(Object clicked) {
		confirm();
		showPrevNextComp(getNextCompId(), false);
		closeInputComponentDialog();
		return true;
	}
	
	@Override
	protected boolean OnDelKeyPress(KeyEvent keyEvent){
		// The key is consumed only when empty is allowed. Otherwise false leaves it to the default
		// handling.
		if(m_isAllowedEmpty){
			numberEdit.setText("");
			// The minus button is re-enabled because an empty field steps from the minimum, and
			// the clear button is disabled since there is nothing left to clear.
			OZButtonMinus.setClickable(true);
			if(initBtn != null){
				initBtn.setClickable(false);
				changeDrawable(initBtn, "resource/default_btn_empty_d@2x.png", m_isIconType);
			}
			return true;
		}
		return false;
	}

	@Override
	protected void Open() {
		super.Open();
		if (isOpenKeyboard()) {
			removeKeyboardByDummy();
			// Scroll events stay ignored until a handler calls endIgnoreScrollEvent.
			beginIgnoreScrollEvent();
			// 키보드가 내려간 뒤에 다이얼로그를 연다
			postDelayed(new Runnable() {

				@Override
				public void run() {
					onClick();
				}
			}, 200);
			return;
		}
		onClick();
	}

	@Override
	protected void closeInputComponentDialog() {
		// Nulling mPopupDlg lets onClick open a new dialog. It also stops the dismiss listener's
		// own call back into this method from dismissing twice.
		if (mPopupDlg != null) {
			mPopupDlg.dismiss();
			mPopupDlg = null;
		}
		super.closeInputComponentDialog();
	}

	private EditText getNumericEditText(){
		EditText editText = new EditText(this.getContext());
		// Without allow-empty, an empty m_text is shown as "0" so that stepping and parsing have a
		// number.
		editText.setText(m_isAllowedEmpty? m_text
				: m_text.equals("") ? "0": m_text);
		editText.setGravity(Gravity.CENTER);
		editText.setFocusableInTouchMode(true); // popup뜨고 soft키보드 자동으로 올리려면
		editText.setFocusable(false);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL); //signed decimal number
		if(m_isAllowedEmpty){
			editText.addTextChangedListener(new TextWatcher(){ 
		          public void afterTextChanged(Editable editable) {}
		          public void beforeTextChanged(CharSequence s, int start,
		                  int count, int after) {
		        	  if (initBtn == null) {
		        		  return;
		        	  }
		        	  // This pattern means the whole text is about to be replaced by nothing, so
		        	  // the clear button is disabled. Any other edit enables it, and the drawable
		        	  // is only swapped when the button was disabled.
		        	  if (start == 0 && count == s.length() && after == 0) {
		        		  initBtn.setClickable(false);
		      			  changeDrawable(initBtn, "resource/default_btn_empty_d@2x.png", m_isIconType);
		        	  }
		        	  else{
		        		  if(initBtn.isClickable()){
		        			  return;
		        		  }
		        		  initBtn.setClickable(true);
		        		  changeDrawable(initBtn, "resource/default_btn_empty@2x.png", m_isIconType);
		        	  }
		          }
		          public void onTextChanged(CharSequence s, int start, int before,
		                  int count) {}
			});
		}

		// Touching the field enables the clear button. Returning false lets the EditText still
		// handle the touch itself.
		editText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (initBtn != null) {
					initBtn.setClickable(true);
					changeDrawable(initBtn, "resource/default_btn_empty@2x.png", m_isIconType);
				}
				return false;
			}
		});
		
		editText.setOnEditorActionListener(new OnEditorActionListener(){ //엔터 나오면 키보드 지워버리기
	        public boolean onEditorAction (TextView v, int actionId, KeyEvent event){
	            // Only Done and Search hide the keyboard and consume the action. All other actions
	            // return false.
	            int result = actionId & EditorInfo.IME_MASK_ACTION;
	            switch(result){
	                case EditorInfo.IME_ACTION_DONE:
	                	InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                	imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	                     break;
	                case EditorInfo.IME_ACTION_SEARCH:
	                	imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                    break;
	                default:
	                    // Return true if you have consumed the action, else false.
	                    return false;
	            }
	            return true;
				}
		 });
		
		return editText;
	}
	
	private OZButton getPlusButton(){
		// Fixed 25dip text with automatic sizing turned off; getMinusButton builds its button the
		// same way.
		OZButton button = new OZButton(this.getContext());
		button.setText("+");
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		button.setAutoTextSize(false);
		return button;
	}
	
	private OZButton getMinusButton(){
		OZButton button = new OZButton(this.getContext());
		button.setText("-");
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		button.setAutoTextSize(false);
		return button;
	}
	
	final void confirm(){
		String number = numberEdit.getText().toString();
		// && binds tighter than ||, so the fallback to m_textClone applies to empty text only
		// without allow-empty, but always applies to a lone "." or "-".
		if(!m_isAllowedEmpty && number.equals("") || number.equals(".") || number.equals("-")){
			number = m_textClone;
		}
		// Empty text reaches here only when allow-empty kept it, or when the fallback itself is
		// empty, and it is reported unchanged.
		if (number.equalsIgnoreCase("")) {
			nativeOnClick(number);
			UpdateValue();
			return;
		}
		// Out-of-range input reports the bound itself, as an integer string when whole. A max of
		// 10.0 sends "10", while a max of 2.5 sends "2.5".
		if (Double.parseDouble(number) > m_dMaxValue) {
			if (m_dMaxValue % 1 != 0)
				nativeOnClick(Double.toString(m_dMaxValue));
			else
				nativeOnClick(Integer.toString((int) m_dMaxValue));
		} else if (Double.parseDouble(number) < m_dMinValue) {
			if (m_dMinValue % 1 != 0)
				nativeOnClick(Double.toString(m_dMinValue));
			else
				nativeOnClick(Integer.toString((int) m_dMinValue));
		} else if (Double.parseDouble(number) % 1 > 0
				|| Double.parseDouble(number) % 1 < 0) {
			// 소수점 이하가 있을 때: 앞쪽 0 정리 후 부호 복원
			String refinedNum = number.replaceAll("-", "").replaceAll("^0{2,}", "");
			// Fractional input is tidied with the sign removed and then restored. For example,
			// "-007.50" becomes "7.50", then "-7.50", then "-7.5". Likewise "00.25" becomes ".25"
			// and then "0.25".
			if(refinedNum.startsWith(".")){
				refinedNum = "0".concat(refinedNum);
			}
			if(number.startsWith("-")){
				refinedNum = "-".concat(refinedNum);
			}
			// 끝에 0삭제
			while(refinedNum.endsWith("0")){
				refinedNum = refinedNum.substring(0, refinedNum.length() - 1);
			}
			nativeOnClick(refinedNum);
		} else {
			// Whole values are reported in integer form, so "12.0" or "012" becomes "12".
			if ((int)Double.parseDouble(number) % 1 == 0) {
				nativeOnClick(Integer.toString((int) Double
						.parseDouble(number)));
			}
		}
		// UpdateValue runs on every path after the value is reported.
		UpdateValue();
	}

	public void onClick() {
		if (getComponentEnabled() && nativeEnableInputAll() && isEform()) {

			// Opens only when no dialog exists, the guard flag says closed and the base class
			// permits a dialog.
			if (mPopupDlg == null && isClosedPopup && ableOpenInputComponentDialog()) {
				openInputComponentDialog(this);
				isClosedPopup = false;
				nativeOnFocus(true);

				// The status check happens after opening, so a disabled or invisible component
				// undoes the focus and dialog and resets the flag.
				if (isStatus(new int[]{STATUS_DISABLE, STATUS_INVISIBLE})) {
					nativeOnFocus(false);
					closeInputComponentDialog();
					isClosedPopup = true;
					return;
				}
				
				// 현재값, 증감값, 최대값, 최소값 중 가장 긴 소수점 자릿수
				int scopeSize = 4;
				// Fraction digit counts, kept in this order: current text, step, max and min. For
				// example, "1.25", 0.5, 100.0 and 0.0 give 2, 1, 1 and 1, so after sorting
				// maxScope is 2 and the pattern is "0.##".
				int[] scopes = new int[scopeSize];
				{
					String[] value = OZUtilView.split(m_text, ".");
					if (value.length > 1) {
						scopes[0] = value[1].length();
					}

					value = OZUtilView.split(Double.toString(this.m_dUpDownValue), ".");
					if (value.length > 1) {
						scopes[1] = value[1].length();
					}

					value = OZUtilView.split(Double.toString(this.m_dMaxValue), ".");
					if (value.length > 1) {
						scopes[2] = value[1].length();
					}

					value = OZUtilView.split(Double.toString(this.m_dMinValue), ".");
					if (value.length > 1) {
						scopes[3] = value[1].length();
					}
				}
				
				Arrays.sort(scopes);
				
				int maxScope = scopes[scopeSize-1];
				StringBuffer buf = new StringBuffer();
				buf.append("0.");
				for(int i = 0; i < maxScope; i++){
					buf.append("#");
				}
				_numberFormat = new DecimalFormat(buf.toString());

				 // Fresh views are created on every opening, before initProp, because the dismiss
				 // listener discards the previous ones.
				 OZButtonPlus = getPlusButton();
				 OZButtonMinus = getMinusButton();
				 numberEdit = getNumericEditText();
				
				initProp();

				List<ToolbarButtonInfo> toolbarbutons = new ArrayList<ToolbarButtonInfo>();
				OZInputComponentDialogBuilder builder = new OZInputComponentDialogBuilder(
						this, this.getContext());
				
				builder.setTitle(getTooltip_2());
				builder.setDescription(getDescription());
				
				int minWidth = OZStorage.DpToPx(getContext(), 550, true, true, true);
				builder.setMinWidth(minWidth);
				
				// The buttons and the field share the container id 12000, and that id is looked up
				// after show to pad the container.
				builder.addButton(OZButtonPlus, 12000, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PlusMinusAction(true);
					}
				});
				
				builder.addView(numberEdit, 12000);

				builder.addButton(OZButtonMinus, 12000, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PlusMinusAction(false);
					}
				});
				
				// With icon type or previous/next navigation enabled, the actions go into a custom
				// toolbar. Otherwise standard positive and negative dialog buttons are used.
				if (m_isIconType || isEnablePrevNext()) {
					if(m_isAllowedEmpty) { 
						// The clear button starts enabled only when there is text to clear.
						if(!"".equals(m_text)){
							setEnableInitBtn(true);
						}
						else{
							setEnableInitBtn(false);
						}
						initBtn = getInitButton(!isEnableInitBtn());
						
						View.OnClickListener initListener = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								numberEdit.setText("");
								OZButtonMinus.setClickable(true);
								v.setClickable(false);
								changeDrawable((OZButton)v, "resource/default_btn_empty_d@2x.png", m_isIconType);
							}
						};
						toolbarbutons.add(new ToolbarButtonInfo(this, initBtn, INTPUTCOMPONENT_TOOLBAR_BUTTON_CLEAR, initListener));
					}
					builder.setUseCustomView(true);
					
					View.OnClickListener cancelListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							closeInputComponentDialog();
						}
					};
					toolbarbutons.add(new ToolbarButtonInfo(this, getCancelButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_CANCEL, cancelListener));
					
					View.OnClickListener confirmListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							confirm();
							closeInputComponentDialog();
						}
					};
					toolbarbutons.add(new ToolbarButtonInfo(this, getConfirmButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_OK, confirmListener));

					if (isEnablePrevNext() && isShowPrevNextBtn()) {
						View.OnClickListener prevListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!isShowPrevBtn() || !v.isClickable()) {
									return;
								}
								// Each of the previous and next buttons makes itself unclickable
								// before committing, so a repeated tap returns at the clickability
								// check.
								v.setClickable(false);
								confirm();
								showPrevNextComp(getPrevCompId(), true);
								closeInputComponentDialog();
							}
						};
						View.OnClickListener nextListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!isShowNextBtn() || !v.isClickable()) {
									return;
								}
								v.setClickable(false);
								confirm();
								showPrevNextComp(getNextCompId(), false);
								closeInputComponentDialog();
							}
						};
						toolbarbutons.add(new ToolbarButtonInfo(this, getPrevButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV, prevListener));
						toolbarbutons.add(new ToolbarButtonInfo(this, getNextButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT, nextListener));
					}
				} else {
					// Without a tooltip, a fixed title and info icon are used.
					if (!hasTooltip()) {
						builder.getBuilder().setTitle("NumericUpDown");
						builder.getBuilder().setIcon(android.R.drawable.ic_dialog_info);
						builder.setUseCustomTitle(0);
					} else {
						builder.setUseCustomTitle(240);
					}
					builder
							.getBuilder()
							.setPositiveButton(
									OZAndroidResource
											.getResource(60014),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											confirm();
										}
									});
					builder.getBuilder()
							.setNegativeButton(
									OZAndroidResource
											.getResource(60015),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Cancel calls UpdateValue without confirm, so the
											// edited text is not reported to native code.
											UpdateValue();
											String number = numberEdit.getText().toString();
											try {
												double dValue = Double.parseDouble(number);
												dValue = CheckMaxMinValue(dValue);
											} catch (NumberFormatException e) {
											}
											endIgnoreScrollEvent();
										}
									});
					builder.getBuilder().setView(builder.createCustomView());
				}
				
				addToolbarButtons(builder, toolbarbutons);

				mPopupDlg = builder.create();

				// The listener resets every per-dialog field and restores m_text, so a stepped
				// value that confirm did not report is dropped.
				mPopupDlg
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {

								_numberFormat = null;
								OZButtonPlus = null;
								OZButtonMinus = null;
								numberEdit = null;
								
								mPopupDlg = null;
								isClosedPopup = true;
								
								m_text = m_textClone;
								
								//input된 값 지우고 blur하기
								nativeOnFocus(false);
								closeInputComponentDialog();
							}
						});
				mPopupDlg.show();

					// The view with id 9999 takes focus once the dialog is shown.
					View content = mPopupDlg.findViewById(9999);
					content.setFocusable(true);
					content.setFocusableInTouchMode(true);
					content.requestFocus();

				mPopupDlg.findViewById(12000).setPadding(OZStorage.padding_5,
						OZStorage.padding_5, OZStorage.padding_5, OZStorage.padding_5);
				
				onDialogChangeOrientation(mPopupDlg);

				// With allow-empty and empty text, both buttons start enabled. Otherwise the text,
				// with "" read as "0", is only used to set the buttons' clickability, and m_text
				// keeps its value apart from that substitution.
				if (m_isAllowedEmpty && m_text.equals("")) {
					OZButtonMinus.setClickable(true);
					OZButtonPlus.setClickable(true);
				} else {
					if (m_text.equals("")) {
						m_text = "0";
					}
					CheckMaxMinValue(Double.parseDouble(m_text));
				}
			}
			else if (isInputRender() && !ableOpenInputComponentDialog() && getOpenDialogComponent() != this) {
				onCloseInputComponent(false);
			}
		}
		
		// Whenever no dialog is open after the attempt, the status goes back to STATUS_NONE.
		if(mPopupDlg == null){
			setStatus(STATUS_NONE);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		if (mPopupDlg != null) {
			// The dialog layout is only reapplied for landscape or portrait changes.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				onDialogChangeOrientation(mPopupDlg);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives the normalized text from confirm, or a bound when the input was out of range.
	 */
	public native void nativeOnClick(String content);
}
