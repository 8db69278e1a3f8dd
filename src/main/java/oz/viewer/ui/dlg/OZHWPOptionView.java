/*
 * Builds a scrollable panel of five check boxes that hold save options for the HWP format, grouped
 * under labelled sections split by divider rows. The constructor creates only the vertical
 * container. init() must run next to create the boxes, and showDialog() then places them. Calling
 * showDialog(), setComponentChecked() or getComponentChecked() before init() reaches null fields.
 * Callers reach each box through the integer IDs 1 to 5 rather than holding the widgets.
 * nativeOnOK() has no Java body and is implemented in native code through JNI.
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import oz.resource.OZAndroidResource;

/**
 * hwp 포멧 저장
 */
public class OZHWPOptionView extends ScrollView 
{
	/**
	 * Kept so that init() and showDialog() can create every child view with the same context.
	 */
	Context m_context;
	/**
	 * IDs taken by setComponentChecked and getComponentChecked; each one maps to exactly one check
	 * box field below.
	 */
	private static final int i_ctrlSaveAsTable = 1;
	private static final int i_ctrlKeepSize = 2;
	private static final int i_ctrlVertRelToPara = 3;
	private static final int i_ctrlBackBand = 4;
	private static final int i_ctrlPageBand = 5;
	/**
	 * Each box stays null until init() runs.
	 */
	OZCheckBox m_ctrlSaveAsTable = null;
	OZCheckBox m_ctrlKeepSize = null;
	OZCheckBox m_ctrlVertRelToPara = null;
	OZCheckBox m_ctrlBackBand = null;
	OZCheckBox m_ctrlPageBand = null;
	/**
	 * The only direct child of this ScrollView, since a ScrollView holds a single child, so every
	 * section row is appended here instead.
	 */
	LinearLayout hwpLayout;
	
	public OZHWPOptionView(Context context) {
		super(context);
		
		this.m_context = context;
		setBackgroundColor(Color.rgb(0xDE, 0xDE, 0xDE));
		
		hwpLayout = new LinearLayout(m_context);
		hwpLayout.setOrientation(LinearLayout.VERTICAL);
		addView(hwpLayout);
	}

	/**
	 * Sets the checked state of the box chosen by id; for example, setComponentChecked(4, true)
	 * checks the background-band box. An id outside 1 to 5 matches no case and does nothing.
	 */
	public void setComponentChecked(int id, boolean bCheck) {
		switch(id){
		case i_ctrlSaveAsTable	: m_ctrlSaveAsTable.setChecked(bCheck); break;
		case i_ctrlKeepSize		: m_ctrlKeepSize.setChecked(bCheck); break;
		case i_ctrlVertRelToPara: m_ctrlVertRelToPara.setChecked(bCheck); break;
		case i_ctrlBackBand		: m_ctrlBackBand.setChecked(bCheck); break;
		case i_ctrlPageBand		: m_ctrlPageBand.setChecked(bCheck); break;
		}
	}
	
	/**
	 * Reads the checked state of the box chosen by id. Unknown ids return false, so a caller
	 * cannot tell an unknown id from an unchecked box.
	 */
	public boolean getComponentChecked(int id) {
		switch(id){
		case i_ctrlSaveAsTable	: return m_ctrlSaveAsTable.isChecked();
		case i_ctrlKeepSize		: return m_ctrlKeepSize.isChecked();
		case i_ctrlVertRelToPara: return m_ctrlVertRelToPara.isChecked();
		case i_ctrlBackBand		: return m_ctrlBackBand.isChecked();
		case i_ctrlPageBand		: return m_ctrlPageBand.isChecked();
		default					: return false;
		}
	}
	
	public native boolean nativeOnOK();
	
	/**
	 * Creates the five boxes and sets their captions from resource keys, but does not attach them.
	 * Calling it again replaces the boxes and drops their checked states.
	 */
	public void init() {
		m_ctrlSaveAsTable = new OZCheckBox(m_context);
		m_ctrlSaveAsTable.setText(OZAndroidResource.getResource("IDC_CHECK_CSV_SAVEASTABLE")); // 저장시 표로
		
		m_ctrlKeepSize = new OZCheckBox(m_context);
		m_ctrlKeepSize.setText(OZAndroidResource.getResource("IDC_CHECK_HWP_KEEPSIZE")); // 그림 크기 유지
		
		m_ctrlVertRelToPara = new OZCheckBox(m_context);
		m_ctrlVertRelToPara.setText(OZAndroidResource.getResource("IDC_CHECK_HWP_VERTRELTO_PARA")); // 상대 위치 문단 적용
		
		m_ctrlBackBand = new OZCheckBox(m_context);
		m_ctrlBackBand.setText(OZAndroidResource.getResource("hangul.option.dlg.back.save")); // 배경 밴드 표로 저장
		
		m_ctrlPageBand = new OZCheckBox(m_context);
		m_ctrlPageBand.setText(OZAndroidResource.getResource("hangul.option.dlg.hf.save")); // 머리글/꼬리글 밴드 표로 저장
	}
	
	/**
	 * Appends four sections in order: save-as-table, the IDC_STATIC_HAN97 section with the
	 * keep-size box, vertical-relative-to-paragraph, and the band section. Each box goes through
	 * OZUtilView.getCheckBox, and whatever that returns is what gets added. Every call appends a
	 * full new set of rows.
	 */
	public void showDialog() {
		OZTextView saveAsTableLabel = new OZTextView(m_context);
		saveAsTableLabel.setText(OZAndroidResource.getResource("hangul.option.dlg.table.save.type")); // 표로 저장
		hwpLayout.addView(saveAsTableLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout saveAsTableLayout = new OZLinearLayout(m_context, true);
		hwpLayout.addView(saveAsTableLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		saveAsTableLayout.addView(OZUtilView.getCheckBox(m_context, m_ctrlSaveAsTable), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// Each divider is its own OZLinearLayout created with false and filled by
		// addSeperaterView; the same variable is reused for the later dividers.
		OZLinearLayout seperater = new OZLinearLayout(m_context, false);
		hwpLayout.addView(seperater, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(m_context, seperater);
		
		OZTextView han97Label = new OZTextView(m_context);
		han97Label.setText(OZAndroidResource.getResource("IDC_STATIC_HAN97"));
		hwpLayout.addView(han97Label, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout keepSizeLayout = new OZLinearLayout(m_context, true);
		hwpLayout.addView(keepSizeLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		keepSizeLayout.addView(OZUtilView.getCheckBox(m_context, m_ctrlKeepSize), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		seperater = new OZLinearLayout(m_context, false);
		hwpLayout.addView(seperater, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(m_context, seperater);
		
		OZTextView vertLabel = new OZTextView(m_context);
		vertLabel.setText(OZAndroidResource.getResource("IDC_STATIC_VERTRELTO_PARA"));
		hwpLayout.addView(vertLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout vertRelToLayout = new OZLinearLayout(m_context, true);
		hwpLayout.addView(vertRelToLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		vertRelToLayout.addView(OZUtilView.getCheckBox(m_context, m_ctrlVertRelToPara), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		seperater = new OZLinearLayout(m_context, false);
		hwpLayout.addView(seperater, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(m_context, seperater);
		
		OZTextView bandLabel = new OZTextView(m_context);
		bandLabel.setText(OZAndroidResource.getResource("IDC_STATIC_BAND")); // 머리글/꼬리글, 배경 밴드 표로 변환
		hwpLayout.addView(bandLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout bandLayout = new OZLinearLayout(m_context, true);
		hwpLayout.addView(bandLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		bandLayout.addView(OZUtilView.getCheckBox(m_context, m_ctrlBackBand), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// The band section is the only one that holds two boxes in one group, split by a component
		// separator rather than a full divider row.
		OZUtilView.addComponentSeperaterView(m_context, bandLayout);
		
		bandLayout.addView(OZUtilView.getCheckBox(m_context, m_ctrlPageBand), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
