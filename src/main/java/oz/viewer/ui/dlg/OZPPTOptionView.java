/*
 * Builds a scrolling grey panel holding one checkbox for saving as a table, and lets callers read,
 * set and enable that checkbox by a numeric component ID. init must run first, because it creates
 * m_ctrlSaveAsTable, which stays null until then and which showDialog and the three accessors all
 * dereference. showDialog then adds a caption, a row layout, and the checkbox wrapped by
 * OZUtilView.getCheckBox. nativeOnOK is implemented in native code.
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import oz.resource.OZAndroidResource;

public class OZPPTOptionView extends ScrollView  {
	
	Context m_context;
	
	/**
	 * ID 2 is the only component ID the accessors act on; any other ID reads as false or is
	 * ignored.
	 */
	private final int i_ctrlSaveAsTable = 2;
	
	LinearLayout pptLayout;
	
	OZCheckBox m_ctrlSaveAsTable = null;
	
	public OZPPTOptionView(Context context) {
		super(context);
		m_context = context;
		setBackgroundColor(Color.rgb(222, 222, 222));
		
		pptLayout = new LinearLayout(context);
		pptLayout.setOrientation(LinearLayout.VERTICAL);
		addView(pptLayout);
	}
	
	public void showDialog() {
		OZTextView totalMemoryText = new OZTextView(m_context);
		totalMemoryText.setText(OZAndroidResource.getResource("hangul.option.dlg.table.save.type"));
		
		pptLayout.addView(totalMemoryText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Save As Table
		OZLinearLayout ctrlSaveAsTableLayout = new OZLinearLayout(m_context, true);
		pptLayout.addView(ctrlSaveAsTableLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		ViewGroup savaAsTableView = OZUtilView.getCheckBox(m_context, m_ctrlSaveAsTable);
		// The view ID is set on the checkbox itself, not on the wrapper returned by getCheckBox,
		// and throws if init was skipped.
		m_ctrlSaveAsTable.setId(OZOnCheckedChangeListener.PPT_CHECK2);
		ctrlSaveAsTableLayout.addView(savaAsTableView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public native boolean nativeOnOK();
	public void init() {
		m_ctrlSaveAsTable = new OZCheckBox(m_context);
		m_ctrlSaveAsTable.setText(OZAndroidResource.getResource("IDC_CHECK_CSV_SAVEASTABLE"));
	}
	
	/**
	 * Returns false for every ID except 2.
	 */
	public boolean getComponentChecked(final int d_componentID) {
		switch(d_componentID) {
		case i_ctrlSaveAsTable:
			return m_ctrlSaveAsTable.isChecked();
		}
		
		return false;
	}
	
	/**
	 * Calls with unknown IDs fall through the switch and change nothing, as in setComponentEnable.
	 */
	public void setComponentChecked(final int d_componentID, boolean checked) {
		switch(d_componentID) {
		case i_ctrlSaveAsTable:
			m_ctrlSaveAsTable.setChecked(checked);
			break;
		}
	}
	
	public void setComponentEnable(final int d_componentID, boolean enable) {
		switch(d_componentID) {
		case i_ctrlSaveAsTable:
			m_ctrlSaveAsTable.setEnabled(enable);
			break;
		}
	}
}
