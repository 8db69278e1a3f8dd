/*
 * Holds the Word save option checkboxes in a gray scroll view with one vertical column. The
 * constructor builds only that column. init() must then create the checkboxes before
 * getComponentChecked, setComponentChecked, setComponentEnable or showDialog touch them, since the
 * fields stay null until then. showDialog appends title rows, the table checkbox, a separator and
 * the edit-area checkbox to the column. The index methods map the constants 1 to 3 onto the three
 * checkbox fields.
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;

public class OZWordOptionView extends ScrollView {
	// order of controls
	private final int i_ctrlSaveAsXml = 1;	
	/**
	 * Together with the value 1 above, these indices pick a checkbox in the get, set and enable
	 * methods. Being final with constant initializers, they are constant variables and can serve
	 * as case labels.
	 */
	private final int i_ctrlSaveAsTable = 2;
	private final int i_ctrlPageBand = 3;

	/**
	 * A ScrollView takes a single direct child, so every row that showDialog adds goes into this
	 * column.
	 */
	LinearLayout wordLayout;
	/**
	 * All three checkboxes stay null until init() runs.
	 */
	OZCheckBox	m_ctrlSaveAsXml				= null;	//구조적으로 저장하기 
	OZCheckBox	m_ctrlSaveAsTable			= null; //표구조해석 저장하기
	OZCheckBox	m_ctrlPageBand              = null;		//편집영역 저장하기

//----------------------------------- CONSTRUCTOR/DESTRUCTOR ----------------------------------------
	/**
	 * constructor
	 * @param context
	 */
	Context m_context;
	/**
	 * Builds only the container. The checkboxes are made later in init(), which needs m_context,
	 * so the field is stored first.
	 */
	public OZWordOptionView(Context context) {
		super(context);
		m_context = context;
		
		this.setBackgroundColor(Color.rgb(222, 222, 222));
		
		wordLayout = new LinearLayout(context);
		wordLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(wordLayout);
	}

	/**
	 * get status of specified component
	 * @param iComp
	 * @return
	 */
	public boolean getComponentChecked(int iComp) {
		OZCheckBox ctrl = null;
		// An index outside 1 to 3 yields false. A valid index called before init() dereferences a
		// null field.
		switch(iComp) {
		case i_ctrlSaveAsXml:
			ctrl = m_ctrlSaveAsXml;
			break;
		case i_ctrlSaveAsTable:
			ctrl = m_ctrlSaveAsTable;
			break;
		case i_ctrlPageBand:
			ctrl = m_ctrlPageBand;
			break;
		default:
			return false;
		}
		
		return ctrl.isChecked();
	}
	/**
	 * Recreates all three checkboxes on each call. Only the structured-save box starts checked.
	 */
	public void init() {
		m_ctrlSaveAsXml	        = new OZCheckBox(m_context);
		m_ctrlSaveAsXml.setChecked(true);
		m_ctrlSaveAsXml.setText(OZAndroidResource.getResource("word.save.option.save.type.label"));		// 구조적으로 저장
		m_ctrlSaveAsTable	= new OZCheckBox(m_context);
		m_ctrlSaveAsTable.setText(OZAndroidResource.getResource("IDC_CHECK_CSV_SAVEASTABLE")); 			// 표구조 해석 저장
		// The second constructor argument is 11 only when the language is "ja_jp" (ignoring case)
		// and the scaled density is above 1. For example, ja_JP at density 2.0 gets 11, while
		// ja_jp at 1.0 or ko_kr at any density gets 14.
		if(OZStorage.m_strLan.equalsIgnoreCase("ja_jp") && !(OZStorage.m_scaledDensity <= 1)) {
			
			m_ctrlPageBand = new OZCheckBox(m_context, 11);				// 편집영역 저장-일어 tv
		
		}else {
			m_ctrlPageBand = new OZCheckBox(m_context, 14);										// 편집영역 저장/기본  tv
		}
		// The label is set after the branch, so both constructor choices get the same text.
		m_ctrlPageBand.setText(OZAndroidResource.getResource("word.save.option.save.band.label"));  // 편집영역 저장
	}
	public native boolean nativeOnOK();
	/**
	 * set status of specified component
	 * @param iComp
	 * @param bChecked
	 */
	public void setComponentChecked(int iComp, boolean bChecked) {
		OZCheckBox ctrl = null;
		
		// For index 1 the box is checked and the method returns, whatever bChecked is. Indices 2
		// and 3 take bChecked as given. Any other index changes nothing.
		switch(iComp) {
		case i_ctrlSaveAsXml:
			ctrl = m_ctrlSaveAsXml;
			ctrl.setChecked(true);
			return;
			
		case i_ctrlSaveAsTable:
			ctrl = m_ctrlSaveAsTable;
			break;
		case i_ctrlPageBand:
			ctrl = m_ctrlPageBand;
			break;
		default:
			return;
		}

		ctrl.setChecked(bChecked);
	}
	
	/**
	 * Uses the same index mapping as setComponentChecked. An unknown index is ignored, and a valid
	 * one needs init() to have run first.
	 */
	public void setComponentEnable(int iComp, boolean bEnabled) {
		OZCheckBox ctrl = null;
		
		switch(iComp) {
		case i_ctrlSaveAsXml:
			ctrl = m_ctrlSaveAsXml;
			break;
			
		case i_ctrlSaveAsTable:
			ctrl = m_ctrlSaveAsTable;
			break;
		case i_ctrlPageBand:
			ctrl = m_ctrlPageBand;
			break;
		default:
			return;
		}

		ctrl.setEnabled(bEnabled);
	}
	
	/**
	 * Appends rows to wordLayout without clearing it, so each call adds another set. It reads
	 * m_ctrlSaveAsTable and m_ctrlPageBand, so init() must come first.
	 */
	public void showDialog(){
		
		OZTextView 			te = new OZTextView(m_context);
		OZLinearLayout 		ll = null;
		OZLinearLayout 		tableLayout = null;
		
		//표구조 저장방식
		te.setText(OZAndroidResource.getResource("hangul.option.dlg.table.save.type"));
		wordLayout.addView(te, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		ll = new OZLinearLayout(m_context, true);
		wordLayout.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// 표를 table로 삽입
		ViewGroup chk  = OZUtilView.getCheckBox(m_context, m_ctrlSaveAsTable);
		// The id comes from the OZOnCheckedChangeListener constants, so code keyed on WORD_CHECK2
		// can recognise this box.
		m_ctrlSaveAsTable.setId(OZOnCheckedChangeListener.WORD_CHECK2);
		ll.addView(chk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// This row holds only the separator that divides the table section from the edit-area
		// section.
		tableLayout = new OZLinearLayout(m_context, false);
		wordLayout.addView(tableLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// 구분선
		OZUtilView.addSeperaterView(m_context, tableLayout);
		
		// 편집영역  저장
		te = new OZTextView(m_context);
		te.setText(OZAndroidResource.getResource("word.save.option.save.band.title"));
		wordLayout.addView(te, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		ll = new OZLinearLayout(m_context, true);
		wordLayout.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// 편집영역 저장 체크박스
		chk  = OZUtilView.getCheckBox(m_context, m_ctrlPageBand);
		// Same id scheme as above, with WORD_CHECK3 for the edit-area box.
		m_ctrlPageBand.setId(OZOnCheckedChangeListener.WORD_CHECK3);
		ll.addView(chk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
	}
}
