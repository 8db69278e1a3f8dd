/*
 * Scrollable panel of MHT save options: a font spinner, a font-size spinner and two password
 * fields. init() must run before showDialog() and before any get or set call. It builds the font
 * list once from .ttf files in /system/fonts/ and creates the controls, and showDialog() lays them
 * out in a font section and a security section. Callers use the integer IDs 1 to 4, and spinner
 * values pass as strings that are mapped to and from list positions. addComponentText() can add
 * one more font size to the list at run time.
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import oz.resource.OZAndroidResource;

/**
 * mht 포멧 저장
 */
public class OZMHTOptionView extends ScrollView 
{
	Context m_context;
	
	/**
	 * IDs 1 and 2 address the spinners; 3 and 4 address the password fields.
	 */
	private static final int i_ctrlFont 			= 1;
	private static final int i_ctlFontSize 	= 2;
	private static final int i_ctrlPassword1 	= 3;
	private static final int i_ctrlPassword2 	= 4;
	
	OZSpinner m_ctrlFont 		= null;
	OZSpinner m_ctlFontSize = null;
	OZEditText m_ctrlPassword1 = null;
	OZEditText m_ctrlPassword2 = null;
	LinearLayout mhtLayout;
	
	/**
	 * Font names where index i matches spinner position i, with a blank entry at position 0 placed
	 * before the scanned names.
	 */
	List fontNames = null;
	/**
	 * Spinner positions of m_ctlFontSize are indexes into this array, so its order must match the
	 * adapter built from it.
	 */
	String[] fontSize = new String[] { "", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"  };
	
	public OZMHTOptionView(Context context) {
		super(context);
		
		this.m_context = context;
		setBackgroundColor(Color.rgb(0xDE, 0xDE, 0xDE));
		
		mhtLayout = new LinearLayout(m_context);
		mhtLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mhtLayout);
	}

	/**
	 * 문자열 정보를 설정한다.
	 * @param id 문자열 설정할 컴포넌트 ID
	 * @param selected 설정할 문자열
	 */
	public void setComponentText(int id, String selected) {
		// For a spinner id, this selects the first entry equal to selected and leaves the
		// selection unchanged if none matches; for example, "12" selects position 5 of the size
		// list. selected must not be null here because equals is called on it. Password ids set
		// the text directly.
		int i;
		switch(id){
		case i_ctrlFont				: 
			for(i=0; i<fontNames.size(); i++) {
				if(selected.equals(fontNames.get(i))) {
					m_ctrlFont.setSelection(i);
					break;
				}
			}
			break;
		case i_ctlFontSize			: 
			for(i=0; i<fontSize.length; i++) {
				if(selected.equals(fontSize[i])) {
					m_ctlFontSize.setSelection(i);
					break;
				}
			}
			break;
		case i_ctrlPassword1		: m_ctrlPassword1.setText(selected); break;
		case i_ctrlPassword2		: m_ctrlPassword2.setText(selected); break;
		}
	}
	
	/**
	 * 문자열 정보를 리턴한다.
	 * @param id 문자열을 가져오고자 하는 컴포넌트 ID
	 * @return 문자열
	 */
	public String getComponentText(int id) {
		switch(id){
		// Turns the spinner's selected position back into the string at that index.
		case i_ctrlFont				: return (String)fontNames.get(m_ctrlFont.getSelectedItemPosition());
		case i_ctlFontSize					: return fontSize[m_ctlFontSize.getSelectedItemPosition()];
		case i_ctrlPassword1			: return m_ctrlPassword1.getText().toString();
		case i_ctrlPassword2			: return m_ctrlPassword2.getText().toString();
		default								: return "";
		}
	}
	
	/**
	 * 문자열 정보를 추가한다.
	 * @param id 문자열을 추가하고자 하는 컴포넌트 ID
	 * @param fontSizeNewTitle 새로 추가할 문자열
	 */
	public void addComponentText(int id, String fontSizeNewTitle) {
		// Only the font-size id changes anything; the font id case is empty.
		switch(id){
		case i_ctrlFont 	: 
			break;
		case i_ctlFontSize	: 
			// Copies the array into one that is one slot longer and puts the new title last.
			// Adding "100" to the current 17 sizes places it at position 17.
			String[] newTitle = new String[fontSize.length +1];
			for(int i = 0; i < fontSize.length; i++){
				newTitle[i] = fontSize[i];
			}
			
			newTitle[fontSize.length] = fontSizeNewTitle;
			fontSize = newTitle;
			
			// A new adapter and a new spinner replace the object held in m_ctlFontSize, so later
			// get and set calls use the new spinner.
			ArrayAdapter adapter = OZUtilView.getArrayAdapterDefaultSetting(m_context, fontSize);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_ctlFontSize = new OZSpinner(m_context);
			m_ctlFontSize.setAdapter(adapter);
			break;
		}
	}
	
	public native boolean nativeOnOK();
	
	public void init() {		
		// The directory scan runs only while fontNames is null, so repeated init() calls reuse the
		// list but still recreate every control.
		if(fontNames == null) {
			fontNames = new ArrayList();
			fontNames.add("");
			File file = new File("/system/fonts/");
			File[] files = file.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					// The name is lowercased before the test, so both "Serif.TTF" and "Serif.ttf"
					// pass; all other files are left out.
					if ((filename.toLowerCase().endsWith(".ttf"))) {
						return true;
					}
					return false;
				}
			});
			
			int i = 0;
			// The order in which listFiles returns the files sets the spinner order after the
			// blank entry.
			int len = files.length;
			String name;
			for(i=0;i<len;i++){
				name = files[i].getName();
				// The extension is matched case-insensitively, so its four characters are cut
				// from the end of the name whatever their case.
				name = (String) name.subSequence(0, name.length() - 4);
				
				fontNames.add(name);
			}
		}
		
		ArrayAdapter adapter = OZUtilView.getArrayAdapterDefaultSetting(m_context, fontNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_ctrlFont = new OZSpinner(m_context);
		m_ctrlFont.setAdapter(adapter);
		m_ctrlFont.setTitleText(OZAndroidResource.getResource("excel.option.dlg.label29")); 
		
		// Reuses the adapter variable for the font-size spinner, built from the current fontSize
		// array.
		adapter = OZUtilView.getArrayAdapterDefaultSetting(m_context, fontSize);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_ctlFontSize = new OZSpinner(m_context);
		m_ctlFontSize.setAdapter(adapter);
		
		m_ctlFontSize.setTitleText(OZAndroidResource.getResource("excel.option.dlg.labe130")); // 글자 크기
		
		m_ctrlPassword1 = new OZEditText (m_context);
		m_ctrlPassword1.setTitleText(OZAndroidResource.getResource("mht.save.option.user.password")); // 사용자 암호
		
		m_ctrlPassword2 = new OZEditText (m_context);
		m_ctrlPassword2.setTitleText(OZAndroidResource.getResource("mht.save.option.user.password.confirm")); // 사용자 암호 확인
	}
	
	/**
	 * The font section holds both spinners, split by a component separator. The security section
	 * holds both password fields, split the same way.
	 */
	public void showDialog() {
		OZTextView fontLabel = new OZTextView(m_context);
		fontLabel.setText(OZAndroidResource.getResource("excel.option.dlg.label29")); // 글꼴
		mhtLayout.addView(fontLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout fontLayout = new OZLinearLayout(m_context, true); 
		mhtLayout.addView(fontLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		fontLayout.addView(OZUtilView.getSpinner(m_context, m_ctrlFont), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		OZUtilView.addComponentSeperaterView(m_context, fontLayout);
		
		fontLayout.addView(OZUtilView.getSpinner(m_context, m_ctlFontSize), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout seperater = new OZLinearLayout(m_context, false);
		mhtLayout.addView(seperater, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(m_context, mhtLayout);
		
		OZTextView securityLabel = new OZTextView(m_context);
		securityLabel.setText(OZAndroidResource.getResource("mht.save.option.security")); // 보안
		mhtLayout.addView(securityLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		OZLinearLayout securityLayout = new OZLinearLayout(m_context, true);
		mhtLayout.addView(securityLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// The English IME hint is set here, when the field is placed, rather than in init().
		m_ctrlPassword1.setPrivateImeOptions("defaultInputmode=english");
		securityLayout.addView(OZUtilView.getEditBox(m_context, m_ctrlPassword1), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		OZUtilView.event(m_ctrlPassword1, true, m_context);
		
		OZUtilView.addComponentSeperaterView(m_context, securityLayout);
		
		m_ctrlPassword2.setPrivateImeOptions("defaultInputmode=english");
		securityLayout.addView(OZUtilView.getEditBox(m_context, m_ctrlPassword2), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		OZUtilView.event(m_ctrlPassword2, true, m_context);
	}
}
