/*
 * Builds a scrollable options panel for saving in a separator-delimited text form. The panel holds
 * a separator spinner with an "Other" edit box, an indent checkbox, an output path box with a
 * browse button, and a pair of encoding radio buttons. The constructor only creates the empty
 * vertical container. init() must then create the controls, and showDialog() must place them and
 * wire their listeners, in that order, since showDialog reads the fields init() fills. Callers
 * read and write each control through the get/setComponent methods using small integer type codes,
 * and the two native methods supply a default file format and the OK action.
 */
package oz.viewer.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import oz.resource.OZAndroidResource;

public class OZHDMOptionView extends ScrollView 
{
    OZSaveView ozView = null;

	Dialog browser;

	OZSpinner m_ctlComboSeparator;
	OZEditText m_ctlEditOther;
	OZCheckBox m_ctrlIdent;
	/**
	 * Static, so one path box is shared by every instance, and each init() call replaces it.
	 */
	static OZEditText m_ctrlPath;
	Button m_ctrlBrowse;

	/**
	 * Holds an extension including its leading dot, taken from the last path set through
	 * setComponentText or chosen when the browse dialog opens; it stays null until one of those
	 * runs.
	 */
	public String m_format;

	// 타입 여부
	private final int i_ctlComboSeparator = 1;
	/**
	 * Type codes 1 to 6 pick a control in the get/setComponent switches. A code with no matching
	 * case falls through to false, an empty string or no action.
	 */
	private final int i_ctlEditOther = 2;
	private final int i_ctrlIdent = 3;
	private final int i_ctrlPath = 4;
	// CodePage는 라디오 버튼으로 선택한다.
	OZRadioButton m_ctlComboPageEncodingAnsi;
	OZRadioButton m_ctlComboPageEncodingUnicode;
	/**
	 * Only the checked and enabled accessors handle these two radio-button codes; the text
	 * accessors ignore them.
	 */
	private final int i_ctlComboPageEncodingAnsi = 5;
	private final int i_ctlComboPageEncodingUnicode = 6;

	/**
	 * Labels shown in the spinner. Index 6, "Other", is the only label with no entry in
	 * seperate_value. Both arrays share their order, so an index found in either one selects the
	 * same item.
	 */
	String[] seperate = { "tab", "space", "|", "/", "~", "comma", "Other" };
	String[] seperate_value = { "\t", " ", "|", "/", "~", "," };
	Context m_context;
	LinearLayout csvLayout;

	/**
	 * Leaves all controls null, so init() must run before any get/setComponent call or
	 * showDialog().
	 */
	public OZHDMOptionView(Context context, OZSaveView ozSaveView) {
		super(context);
		this.m_context = context;
		setBackgroundColor(Color.rgb(222, 222, 222));

		ozView = ozSaveView;

		csvLayout = new LinearLayout(context);
		csvLayout.setOrientation(LinearLayout.VERTICAL);
		addView(csvLayout);

	}

	// FileBrowser 대화상자 사이즈 설정
	final void dialogSizeSetting(Dialog _dialog) {
		// Sizes the dialog to the screen's shorter side minus 30 pixels wide and the full height
		// minus 100 pixels; on a 1080 by 1920 display that gives 1050 by 1820. A null dialog is
		// ignored.
		if (_dialog == null) {
			return;
		}
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		final DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		final int i_displayWidth = dm.widthPixels;

		int i_min = (i_displayWidth > dm.heightPixels) ? dm.heightPixels : i_displayWidth;
		WindowManager.LayoutParams p_dlgSize = _dialog.getWindow().getAttributes();
		p_dlgSize.width = i_min - 30;
		p_dlgSize.height = dm.heightPixels - 100;
		_dialog.getWindow().setAttributes(p_dlgSize);
	}

	// TEXT 변경 EVENT
	private void event(final EditText edit, final int type) {
		// 포커스 얻기
		edit.setOnTouchListener(new View.OnTouchListener() {
			// On touch down, only an edit box registered with type i_ctlEditOther gets its cursor
			// moved to the end of its text. Returning false lets the normal touch handling still
			// run.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					EditText ctrlEditBox = (EditText) v;
					switch (type) {
					case i_ctlEditOther:
						ctrlEditBox.setSelection(ctrlEditBox.getText().length());
						break;
					}
				}
				return false;
			}
		});
		// 입력 완료 시 포커스 해제
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int id, KeyEvent event) {
				// Clearing focus when the keyboard action key is pressed ends editing; returning
				// false keeps the default editor action as well.
				edit.clearFocus();
				return false;
			}
		});
	}

	/**
	 * Returns false for codes without a checkable control, so a false result does not tell whether
	 * the code was valid.
	 */
	public boolean getComponentChecked(int type) {
		switch (type) {
		case i_ctlComboPageEncodingAnsi:
			return m_ctlComboPageEncodingAnsi.isChecked();
		case i_ctlComboPageEncodingUnicode:
			return m_ctlComboPageEncodingUnicode.isChecked();
		case i_ctrlIdent:
			return m_ctrlIdent.isChecked();
		default:
			break;
		}
		return false;
	}

	public boolean getComponentEnable(int type) {
		// 사용가능 여부
		switch (type) {
		case i_ctlComboPageEncodingAnsi:
			return m_ctlComboPageEncodingAnsi.isEnabled();
		case i_ctlComboPageEncodingUnicode:
			return m_ctlComboPageEncodingUnicode.isEnabled();
		case i_ctlComboSeparator:
			return m_ctlComboSeparator.isEnabled();
		case i_ctlEditOther:
			return m_ctlEditOther.isEnabled();
		case i_ctrlIdent:
			return m_ctrlIdent.isEnabled();
		case i_ctrlPath:
			return m_ctrlPath.isEnabled();
		default:
			break;
		}
		return false;
	}

	/**
	 * Returns the spinner label rather than the separator character, so selecting "comma" yields
	 * "comma", not ","; unknown codes yield an empty string.
	 */
	public String getComponentText(int type) {
		String value = "";
		// 값
		switch (type) {
		case i_ctlComboSeparator:
			value = seperate[m_ctlComboSeparator.getSelectedItemPosition()];
			break;
		case i_ctlEditOther:
			// 사용자 지정을 원한다면, 텍스트 박스에 적힌 글자를 넘겨준다
			value = m_ctlEditOther.getText().toString();
			return value;
		case i_ctrlIdent:
			value = m_ctrlIdent.getText().toString();
			break;
		// Backslashes become forward slashes, so C:\out\a.txt is returned as C:/out/a.txt.
		case i_ctrlPath:
			/*
			 * 구분자로 치환
			 */
			value = m_ctrlPath.getText().toString().replace("\\", "/");
			return value;
		default:
			break;
		}
		return value;
	}

	/**
	 * Creates every control but adds none to a layout, which is left to showDialog(). The ANSI
	 * radio button starts checked and the Unicode one unchecked.
	 */
	public void init() {
		m_ctlComboSeparator = new OZSpinner(m_context);
		m_ctlComboSeparator.setTitleText(OZAndroidResource.getResource("txt.dlg.seperator.label"));
		ArrayAdapter<String> _arrayAdapter;
		_arrayAdapter = OZUtilView.getArrayAdapterDefaultSetting(m_context, seperate);
		_arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_ctlComboSeparator.setAdapter(_arrayAdapter);

		m_ctlEditOther = new OZEditText(m_context);
		m_ctlEditOther.setTitleText(OZAndroidResource.getResource("txt.dlg.userdefined.label"));
		m_ctrlIdent = new OZCheckBox(m_context);
		m_ctrlIdent.setText(OZAndroidResource.getResource("IDC_CHECK_INDENT"));
		m_ctrlPath = new OZEditText(m_context);
		m_ctrlBrowse = new Button(m_context);
		m_ctrlBrowse.setText("...");

		m_ctlComboPageEncodingAnsi = new OZRadioButton(m_context);
		m_ctlComboPageEncodingAnsi.setTextColor(Color.BLACK);
		// The distinct ids 11 and 12 let the RadioGroup built in showDialog() keep only one of the
		// two buttons checked.
		m_ctlComboPageEncodingAnsi.setId(11);
		m_ctlComboPageEncodingAnsi.setChecked(true);
		m_ctlComboPageEncodingAnsi.layout(10, 0, 0, 0);
		m_ctlComboPageEncodingAnsi.setText(OZAndroidResource.getResource(61181));
		m_ctlComboPageEncodingUnicode = new OZRadioButton(m_context);
		m_ctlComboPageEncodingUnicode.setTextColor(Color.BLACK);
		m_ctlComboPageEncodingUnicode.setId(12);
		m_ctlComboPageEncodingUnicode.setText(OZAndroidResource.getResource(61182));
		m_ctlComboPageEncodingUnicode.setChecked(false);

	}

	/**
	 * Implemented in native code. The browse handler treats a null or empty result as no format
	 * and otherwise puts a dot in front of it.
	 */
	public native String nativeGetFormat();

	public native boolean nativeOnOK();

	public void setComponentChecked(int type, boolean value) {
		switch (type) {
		case i_ctlComboPageEncodingAnsi:
			m_ctlComboPageEncodingAnsi.setChecked(value);
			break;
		case i_ctlComboPageEncodingUnicode:
			m_ctlComboPageEncodingUnicode.setChecked(value);
			break;
		case i_ctrlIdent:
			m_ctrlIdent.setChecked(value);
			break;
		}
	}

	/**
	 * Enabling or disabling the path also does the same to the browse button, so through this
	 * method the two change together.
	 */
	public void setComponentEnable(int type, boolean value) {
		// 사용여부
		switch (type) {
		case i_ctlComboPageEncodingAnsi:
			m_ctlComboPageEncodingAnsi.setEnabled(value);
			break;
		case i_ctlComboPageEncodingUnicode:
			m_ctlComboPageEncodingUnicode.setEnabled(value);
			break;
		case i_ctlComboSeparator:
			m_ctlComboSeparator.setEnabled(value);
			break;
		case i_ctlEditOther:
			m_ctlEditOther.setEnabled(value);
			break;
		case i_ctrlIdent:
			m_ctrlIdent.setEnabled(value);
			break;
		case i_ctrlPath:
			m_ctrlPath.setEnabled(value);
			m_ctrlBrowse.setEnabled(value);
			break;
		}
	}

	/**
	 * A null value throws for the separator and path codes, since those branches call methods on
	 * it.
	 */
	public void setComponentText(int type, String value) {
		// 아이템
		switch (type) {
		case i_ctlComboSeparator:
			// list에 같은 항목이 있으면 배열의 인덱스 지정
			boolean bFlag = false;
			// Tries the labels first, then the raw separator characters, both case-insensitively.
			// "TAB" selects index 0 by its label, and "," selects index 5, "comma", by its
			// character.
			for (int i = 0; i < seperate.length; i++) {
				if (value.equalsIgnoreCase(seperate[i])) {
					m_ctlComboSeparator.setSelection(i);
					bFlag = true;
					break;
				}
			}

			if (!bFlag) {
				// seperate_value의 기본 separator 리스트를 비교
				for (int i = 0; i < seperate_value.length; i++) {
					if (value.equalsIgnoreCase(seperate_value[i])) {
						m_ctlComboSeparator.setSelection(i);
						bFlag = true;
						break;
					}
				}
			}

			// Anything unmatched, such as ";", selects "Other" at index 6 and is placed in the
			// edit box, which is then enabled.
			if (!bFlag) {
				m_ctlComboSeparator.setSelection(6);
				m_ctlEditOther.setText(value);
				m_ctlEditOther.setEnabled(true);
			}
			break;
		case i_ctlEditOther:
			m_ctlEditOther.setText(value);
			break;
		case i_ctrlIdent:
			m_ctrlIdent.setText(value);
			break;
		case i_ctrlPath:
			/*
			 * 구분자로 치환
			 */
			String sValue = value.replace("\\", "/");

			/*
			 * 파일포맷 추출
			 */
			int i_Pos = sValue.lastIndexOf(".");
			// The extension runs from the last dot, so a/b.txt sets m_format to ".txt". A value
			// with no dot leaves the previous m_format unchanged.
			if (i_Pos != -1)
				m_format = sValue.substring(i_Pos);

			m_ctrlPath.setText(sValue);
			break;
		}
	}

	/**
	 * Call it once after init(). m_ctrlPath and m_ctrlBrowse are added directly to a new row, and
	 * Android rejects adding a view that already has a parent.
	 */
	public void showDialog() {
		// 타입
		OZTextView labelView = new OZTextView(m_context);
		labelView.setText(OZAndroidResource.getResource("save.type.label"));
		csvLayout.addView(labelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// csvLayout의 서브 레이아웃
		OZLinearLayout hdmLayout = new OZLinearLayout(m_context, true);
		csvLayout.addView(hdmLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 타입
		hdmLayout.addView(OZUtilView.getSpinner(m_context, m_ctlComboSeparator), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		hdmLayout.addView(OZUtilView.getEditBox(m_context, m_ctlEditOther), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 포커스 얻기
		event(m_ctlEditOther, 1);

		// 내어쓰기
		hdmLayout.addView(OZUtilView.getCheckBox(m_context, m_ctrlIdent), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 내장 이벤트
		m_ctlComboSeparator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 기타(Other) 선택한 경우
				if (m_ctlComboSeparator.getSelectedItemPosition() == 6) {
					m_ctlEditOther.setEnabled(true);
				} else {
					m_ctlEditOther.setText("");
					m_ctlEditOther.setEnabled(false);
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 구분선
		OZLinearLayout seperater = new OZLinearLayout(m_context, false);
		csvLayout.addView(seperater, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(m_context, seperater);

		// 화일 경로 처리
		labelView = new OZTextView(m_context);
		labelView.setText(OZAndroidResource.getResource("save.path.label"));
		csvLayout.addView(labelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// csvLayout의 서브 레이아웃
		OZLinearLayout editText_browser = new OZLinearLayout(m_context, false);
		csvLayout.addView(editText_browser, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout layout = new LinearLayout(m_context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(m_ctrlPath, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.15));
		layout.addView(m_ctrlBrowse, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.85));
		editText_browser.addView(layout);

		// 브라우저 눌렀을 경우
		m_ctrlBrowse.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch down builds a fresh dialog and reassigns browser; returning false
				// lets the button's own touch handling continue.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					browser = new Dialog(m_context);
					browser.requestWindowFeature(Window.FEATURE_NO_TITLE);

					// Picks the extension in order: ".txt" by default, replaced by a dot plus a
					// non-empty native format, replaced in turn by a non-empty m_format. For
					// example, a native "abc" with a null m_format gives ".abc". The result is
					// stored back in m_format, so the next opening reuses it.
					String ext = ".txt";
					// format 지정
					if (nativeGetFormat() != null && !nativeGetFormat().equals("")) {
						ext = "." + nativeGetFormat();
					}
					if (m_format != null && !m_format.equals(""))
						ext = m_format;

					/*
					 * 기존에 입력한 확장자를 사용함
					 */
					m_format = ext;

					browser.setContentView(new OZFileBrowserView(m_context, browser, m_ctrlPath, ext, false, true, ozView, false), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F));
					dialogSizeSetting(browser);
					browser.show();
				}
				return false;
			}
		});

		// 이벤트
		event(m_ctrlPath, 1);

		// 구분선
		OZLinearLayout seperater2 = new OZLinearLayout(m_context, false);
		csvLayout.addView(seperater2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(m_context, seperater2);

		// Code Page 선택
		labelView = new OZTextView(m_context);
		labelView.setText(OZAndroidResource.getResource("encoding.label.text"));
		csvLayout.addView(labelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// csvLayout의 서브 레이아웃
		OZLinearLayout pageEncodingLayout = new OZLinearLayout(m_context, true);
		csvLayout.addView(pageEncodingLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		RadioGroup radioGroup = new RadioGroup(m_context);
		radioGroup.addView(m_ctlComboPageEncodingAnsi, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// 구분선
		OZUtilView.addComponentSeperaterView(m_context, radioGroup);

		radioGroup.addView(m_ctlComboPageEncodingUnicode, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		pageEncodingLayout.addView(radioGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
