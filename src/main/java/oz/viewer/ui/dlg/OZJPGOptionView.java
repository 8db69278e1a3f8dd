/*
 * Scrollable panel with two numeric text fields for JPG export, a print ratio and a compression
 * quality, each in its own labelled section. The constructor calls init() itself, so both fields
 * exist right after construction. showDialog() must still be called to place them and to attach
 * their touch and editor-action listeners through event(). getComponentText() clamps the typed
 * text into range and writes the result back into the field.
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import oz.resource.OZAndroidResource;

/**
 * JPG 포멧 저장
 */
public class OZJPGOptionView extends ScrollView 
{
	Context m_context;
	/**
	 * IDs taken by setComponentText and getComponentText.
	 */
	private final int i_editPrintRatio = 1;
	private final int i_editCompressionQuality = 2;
	OZEditText  m_editPrintRatio;
	OZEditText m_editCompressionQuality;
	LinearLayout jpgLayout;
	
	public OZJPGOptionView(Context context) {
		super(context);
		
		this.m_context = context;
		setBackgroundColor(Color.rgb(0xDE, 0xDE, 0xDE));
		
		jpgLayout = new LinearLayout(m_context);
		jpgLayout.setOrientation(LinearLayout.VERTICAL);
		addView(jpgLayout);
		
		init();
	}

	/**
	* EditText에 Touch 및 Enter 이벤트 설정 
	* @param editText 해당 EditText
	*/
	private void event(final EditText editText){
		// Turns the field white while it is pressed and restores the standard background on
		// release. Returning false lets the EditText still handle the touch, so focus and the
		// cursor keep working.
		editText.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_DOWN == event.getAction()){
					editText.setBackgroundColor(Color.WHITE);
				} else if(MotionEvent.ACTION_UP == event.getAction()){
					editText.setBackgroundDrawable(OZUtilView.getComponentBackground(m_context));
				}
				
				return false;
			}
		});
		
		// When the keyboard action key is pressed, this restores the background and hides the soft
		// keyboard. Returning false leaves the default action handling in place.
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {	
				editText.setBackgroundDrawable(OZUtilView.getComponentBackground(m_context));
				
				if(v != null) {
					InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return false;
			}
		});

	}
	
	/**
	 * 문자열 정보를 설정한다.
	 * @param id 문자열 설정할 컴포넌트 ID
	 * @param title 설정할 문자열
	 */
	public void setComponentText(int id, String title) {
		// Writes title into the chosen field as given, with no clamping; unknown ids are ignored.
		switch(id){
		case i_editPrintRatio			: m_editPrintRatio.setText(title); break;
		case i_editCompressionQuality	: m_editCompressionQuality.setText(title); break;
		}
	}
	
	/**
	 * 문자열 정보를 리턴한다.
	 * @param id 문자열을 가져오고자 하는 컴포넌트 ID
	 * @return 문자열
	 */
	public String getComponentText(int id) {
		// Returned when the text does not parse as a number or when the id is unknown. An unknown
		// id returns "100" without touching either field.
		String title = "100";
		String text;
		
		int num;
		switch(id){
		case i_editPrintRatio: 
			text = m_editPrintRatio.getText().toString();
			try {
				// Clamped to 10..1000 and then truncated: "250.7" gives "250", "5" gives "10", and
				// "abc" fails to parse and keeps "100".
				double ratio = Double.parseDouble(text);
				if(ratio < 10) ratio = 10;
				else if(ratio > 1000) ratio = 1000;
				num = (int) ratio;
				title = Integer.toString(num);
				
			} catch(Exception e) { 
				// 숫자가 아니면 기본값 100을 사용한다.
			}
			// The result replaces what the user typed, so the field shows exactly what is
			// returned.
			m_editPrintRatio.setText(title);
			break;
		case i_editCompressionQuality	:
			text = m_editCompressionQuality.getText().toString();
			try {
				// Clamped to 0..100 and then truncated: "-3" gives "0", "150" gives "100", and
				// "75.9" gives "75".
				double quality = Double.parseDouble(text);
				if(quality < 0) quality = 0;
				else if(quality >100.0) quality = 100;
				num = (int) quality;
				title = Integer.toString(num);
			} catch(Exception e) { 
				// 숫자가 아니면 기본값 100을 사용한다.
			}
			m_editCompressionQuality.setText(title);
			break;
		}
		
		return title;
	}
	
	public native boolean nativeOnOK();
	
	/**
	 * Called from the constructor; a second call would replace both fields and lose their text.
	 */
	public void init() {
		m_editPrintRatio = new OZEditText (m_context);
		m_editPrintRatio.setTitleText(OZAndroidResource.getResource("jpg.option.dlg.ratio.label")); // 배율
		
		m_editCompressionQuality = new OZEditText (m_context);
		
		m_editCompressionQuality.setTitleText(OZAndroidResource.getResource("jpg.option.dlg.quality.label")); // 압축률
	}
	
	/**
	 * Adds the ratio section, a separator and the quality section in that order. Each field gets
	 * its listeners right after it is added.
	 */
	public void showDialog() {
		OZTextView ratioLabel = new OZTextView(m_context);
		ratioLabel.setText(OZAndroidResource.getResource("jpg.option.dlg.save.tab.ratio")); // 저장할 이미지 크기
		jpgLayout.addView(ratioLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		OZLinearLayout ratioLayout = new OZLinearLayout(m_context, true);
		jpgLayout.addView(ratioLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		ratioLayout.addView(OZUtilView.getEditBox(m_context, m_editPrintRatio), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		event(m_editPrintRatio);
		
		OZUtilView.addSeperaterView(m_context, jpgLayout);
		
		OZTextView qualityLabel = new OZTextView(m_context);
		qualityLabel.setText(OZAndroidResource.getResource("jpg.option.dlg.save.tab.quality")); // 이미지 품질
		jpgLayout.addView(qualityLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout qualityLayout = new OZLinearLayout(m_context, true);
		jpgLayout.addView(qualityLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		qualityLayout.addView(OZUtilView.getEditBox(m_context, m_editCompressionQuality), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		event(m_editCompressionQuality);
	}
}
