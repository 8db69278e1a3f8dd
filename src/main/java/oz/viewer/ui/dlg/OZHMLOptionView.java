/*
 * Builds a scrollable options panel holding one save-as-table checkbox, read and set through an
 * integer type code. The constructor creates the checkbox via init(), so the accessors work at
 * once. showDialog() must still be called to add a label and the checkbox to the layout.
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import oz.resource.OZAndroidResource;

public class OZHMLOptionView extends ScrollView {
	// HML option Component
	private final static int i_ctrlSaveAsTable = 1;

	Context m_context;
	LinearLayout hmlLayout;

	OZCheckBox m_ctrlSaveAsTable = null;

	public OZHMLOptionView(Context context) {
		super(context);
		m_context = context;
		setBackgroundColor(Color.rgb(222, 222, 222));

		hmlLayout = new LinearLayout(context);
		hmlLayout.setOrientation(LinearLayout.VERTICAL);
		addView(hmlLayout);

		init();
	}

	public boolean getComponentChecked(int type) {
		switch (type) {
		case i_ctrlSaveAsTable:
			return m_ctrlSaveAsTable.isChecked();
		default:
			break;
		}
		return false;
	}

	public void init() {
		m_ctrlSaveAsTable = new OZCheckBox(m_context);
		m_ctrlSaveAsTable.setText(OZAndroidResource.getResource("IDC_CHECK_CSV_SAVEASTABLE"));
	}

	public native boolean nativeOnOK();

	public void setComponentChecked(int type, boolean value) {
		switch (type) {
		case i_ctrlSaveAsTable:
			m_ctrlSaveAsTable.setChecked(value);
			break;
		}
	}

	public void setComponentEnable(int type, boolean value) {
		// 사용여부
		switch (type) {
		case i_ctrlSaveAsTable:
			m_ctrlSaveAsTable.setEnabled(value);
			break;
		}
	}

	/**
	 * Each call adds another label and row to the layout, so it should run once.
	 */
	public void showDialog() {
		// 타입
		OZTextView labelView = new OZTextView(m_context);
		labelView.setText(OZAndroidResource.getResource("hangul.option.dlg.table.save.type"));
		hmlLayout.addView(labelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// hmlLayout의 서브 레이아웃
		OZLinearLayout htmlCheckLayout = new OZLinearLayout(m_context, true);
		hmlLayout.addView(htmlCheckLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		htmlCheckLayout.addView(OZUtilView.getCheckBox(m_context, m_ctrlSaveAsTable), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

	}
}
