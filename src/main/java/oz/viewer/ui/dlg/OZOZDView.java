/*
 * Shows and edits save options as a scrolling panel of two masked password fields and three check
 * boxes, and exchanges their values with native code. The m_ fields are the shared state:
 * UpdateData(false) fills them from the native accessors, showDialog copies them into the widgets,
 * and UpdateData(true) reads the widgets back into the fields and pushes them to native code. init
 * must run before showDialog, settingInit or UpdateData(true), because only init creates the
 * widgets they use. isEnableSaveImage only takes effect if it is called before showDialog.
 */
package oz.viewer.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;

/**
 * A scroll view whose single child, ozdLayout, holds every row that showDialog adds.
 */
public class OZOZDView extends ScrollView {

	Context m_context;

	/**
	 * Hold the values shown in the widgets; they start empty or false until UpdateData(false)
	 * loads them from native code.
	 */
	String m_password1 = "";
	String m_password2 = "";
	boolean m_isMemo;
	boolean m_isSaveAll;
	boolean m_isSaveImage;
	/**
	 * Defaults to true, so the save-image box stays enabled unless isEnableSaveImage(false) is
	 * called first.
	 */
	boolean m_isEnableSaveImage = true;

	EditText u_passwordEdit1 = null;
	EditText u_passwordEdit2 = null;
	OZCheckBox memoCheck = null;
	OZCheckBox saveAllCheck = null;
	OZCheckBox saveImageCheck = null;
	
	LinearLayout ozdLayout = null;
	
	public int m_saveFileType = 0;

	Dialog optionDialog = null;
	
	/** Native Method Area Start **/
	public native boolean nativeOnApply();

	/**
	 * Each of these native accessors is called with isControl 1 and a placeholder argument to read
	 * a value, or with 0 and a value to store it, in which case UpdateData ignores the result.
	 */
	public native String nativePassword1(int isControl, String auString);

	public native String nativePassword2(int isControl, String auString);

	public native boolean nativeIsMemo(int isControl, boolean aisMemo);

	public native boolean nativeIsSaveAll(int isControl, boolean aisSaveAll);

	public native boolean nativeIsSaveImage(int isControl, boolean aisSaveImage);
	/** Native Method Area  Finish**/
	
	public OZOZDView(Context context) {
		super(context);

		m_context = context;

		// All content goes into this vertical layout because a ScrollView takes only one direct
		// child.
		ozdLayout = new LinearLayout(m_context);
		ozdLayout.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.rgb(222, 222, 222));
		this.addView(ozdLayout);
	}
	
	private void addTitleView(ViewGroup viewGroup, String title) {
		// Both listeners passed here do the same thing: they hide ozdLayout.
		OZUtilView.addTitleView(viewGroup, title,
				new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ozdLayout.setVisibility(View.GONE);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ozdLayout.setVisibility(View.GONE);
					}
				});
	}
	
	/**
	 * With false, loads every value from native code into the fields; with true, copies the widget
	 * states into the fields and then writes each one back to native code.
	 */
	public void UpdateData(boolean UpdateOK) {
		
		if (!UpdateOK) {
			m_password1 = nativePassword1(1, "");
			m_password2 = nativePassword2(1, "");
			m_isMemo = nativeIsMemo(1, false);
			m_isSaveAll = nativeIsSaveAll(1, false);
			m_isSaveImage = nativeIsSaveImage(1, false);
		} else {
			// Needs init to have run first, or these widget references are still null.
			m_password1 = u_passwordEdit1.getText().toString();
			m_password2 = u_passwordEdit2.getText().toString();
			m_isMemo = memoCheck.isChecked();
			m_isSaveAll = saveAllCheck.isChecked();
			m_isSaveImage = saveImageCheck.isChecked();

			nativePassword1(0, m_password1);
			nativePassword2(0, m_password2);
			nativeIsMemo(0, m_isMemo);
			nativeIsSaveAll(0, m_isSaveAll);
			nativeIsSaveImage(0, m_isSaveImage);
		}

	}

	/**
	 * Only creates and styles the widgets; it does not add them to the layout, which showDialog
	 * does.
	 */
	public void init() {
		u_passwordEdit1 = new EditText(m_context);
		OZUtilView.setEditTextDefaultSetting(u_passwordEdit1);

		u_passwordEdit2 = new EditText(m_context);
		OZUtilView.setEditTextDefaultSetting(u_passwordEdit2);
		
		// A scaled density of 1.0 or less gives size 16, and anything higher gives 12; for
		// example, 1.0 gives 16 and 2.0 gives 12.
		if (OZStorage.m_scaledDensity <= 1.0) {
			u_passwordEdit1.setTextSize(16);
			u_passwordEdit2.setTextSize(16);
		} else {
			u_passwordEdit1.setTextSize(12);
			u_passwordEdit2.setTextSize(12);
		}

		memoCheck = new OZCheckBox(m_context);
		saveAllCheck = new OZCheckBox(m_context);
		saveImageCheck = new OZCheckBox(m_context);

	}
	
	/**
	 * Only stored here; showDialog applies it to the save-image box, so a later call does not
	 * change a panel that is already built.
	 */
	public void isEnableSaveImage(boolean enable){
		m_isEnableSaveImage=enable;
	}

	
	public void setOptionDialog(Dialog dialog) {
		optionDialog = dialog;
	}
	 
	/**
	 * Hides the soft keyboard for both password fields using their window tokens; it needs the
	 * widgets from init.
	 */
	public void settingInit() {
		InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(u_passwordEdit1.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(u_passwordEdit2.getWindowToken(), 0);
	}
	
	/**
	 * Builds the panel from the current m_ values in this order: the title, the password rows, the
	 * option check boxes, then a bottom spacer. It adds new views on every call.
	 */
	public void showDialog() {

		/**********************************************************************************/
		// 상단메뉴
		/**********************************************************************************/
		addTitleView(ozdLayout, OZAndroidResource.getResource(61079));
		
		/**********************************************************************************/
		// 암호
		/**********************************************************************************/
		LinearLayout passwordLayout = new OZLinearLayout(m_context, false);
		ozdLayout.addView(passwordLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		u_passwordEdit1.setSingleLine(true);
		
		u_passwordEdit1.setPrivateImeOptions("defaultInputmode=english");
		// An empty stored password shows no text; either way the field gets the masked text
		// input type.
		if (m_password1 == null || "".equals(m_password1)) {
			u_passwordEdit1.setText("");
        	u_passwordEdit1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
        	u_passwordEdit1.setText(m_password1);
        	u_passwordEdit1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
		u_passwordEdit1.setHint(OZAndroidResource.getResource("password.label.text"));
		u_passwordEdit1.setHintTextColor(Color.GRAY);
		// Touch focus starts off, so the keyboard does not open on its own; the touch listener
		// turns it on when the user touches the field.
		u_passwordEdit1.setFocusableInTouchMode(false);
		u_passwordEdit1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				u_passwordEdit1.setFocusableInTouchMode(true);
				// Returning false lets the touch go on to the field's own handling, so the same
				// tap still focuses it.
				return false;
			}
		});
		
		passwordLayout.addView(u_passwordEdit1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		u_passwordEdit1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action counts as handled; any other action returns false so the
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					handled = true;
				}
				// Turns touch focus off again after any editor action, so the next touch has to
				// re-enable it.
				u_passwordEdit1.setFocusableInTouchMode(false);
				return handled;
			}
		});

		u_passwordEdit2.setSingleLine(true);
		
		u_passwordEdit2.setPrivateImeOptions("defaultInputmode=english");
		// Same rule as the first field: empty or null shows no text, otherwise the stored value
		// is shown; both cases are masked.
		if (m_password2 == null || "".equals(m_password2)) {
			u_passwordEdit2.setText("");
        	u_passwordEdit2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
        	u_passwordEdit2.setText(m_password2);
        	u_passwordEdit2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
		u_passwordEdit2.setHint(OZAndroidResource.getResource("dlg.ozz.verify.password"/*"비밀번호 재입력"*/));
		u_passwordEdit2.setHintTextColor(Color.GRAY);
		// Uses the same delayed-focus rule as the first field.
		u_passwordEdit2.setFocusableInTouchMode(false);
		
		u_passwordEdit2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				u_passwordEdit2.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		passwordLayout.addView(u_passwordEdit2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		u_passwordEdit2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					handled = true;
				}
				u_passwordEdit2.setFocusableInTouchMode(false);
				return handled;
			}
		});

		OZUtilView.addSeperaterView(m_context, passwordLayout);

		 

		/**********************************************************************************/
		// 설정
		/**********************************************************************************/
		LinearLayout optionLayout = new OZLinearLayout(m_context,true);

		ozdLayout.addView(optionLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// 메모추가 가능
		memoCheck.setChecked(m_isMemo);
		memoCheck.setText(OZAndroidResource.getResource("memo.add.possible.text"));
		optionLayout.addView(OZUtilView.getCheckBox(m_context, memoCheck),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		OZUtilView.addComponentSeperaterView(m_context, optionLayout);

		// 모든 페이지 저장
		saveAllCheck.setChecked(m_isSaveAll);
		saveAllCheck.setText(OZAndroidResource.getResource("IDC_CHK_OZZ_OPTION_SAVEL_ALL"));
		
		ViewGroup vgSaveAllCheck=OZUtilView.getCheckBox(m_context, saveAllCheck);
		// The ID is set on the box itself after it has been wrapped, and it matches a constant
		// from the change listener class.
		saveAllCheck.setId(OZOnCheckedChangeListener.OZD_CHECK2); // 구분용 ID 설정
		optionLayout.addView(vgSaveAllCheck,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		OZUtilView.addComponentSeperaterView(m_context, optionLayout);

		// 이미지/템플릿 저장
		saveImageCheck.setChecked(m_isSaveImage);
		saveImageCheck.setText(OZAndroidResource.getResource("IDC_CHK_OZZ_OPTION_SAVE_IMAGE"));
		// When disabled, the box still shows m_isSaveImage, but it cannot be toggled.
		saveImageCheck.setEnabled(m_isEnableSaveImage);
		
		ViewGroup vgSaveImageCheck=OZUtilView.getCheckBox(m_context, saveImageCheck);
		saveImageCheck.setId(OZOnCheckedChangeListener.OZD_CHECK3); // 구분용 ID 설정
		optionLayout.addView(vgSaveImageCheck,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		// An empty text view 30 pixels high leaves blank space below the options.
		LinearLayout layoutSpear= new OZLinearLayout(m_context, false);
		ozdLayout.addView(layoutSpear, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView ts=new TextView(m_context);
		layoutSpear.addView(ts, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 30));
	}
	
}
