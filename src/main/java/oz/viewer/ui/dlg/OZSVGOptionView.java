/*
 * Builds a scrolling grey panel with one checkbox for an SVG save option, addressed by component
 * ID 3 through the read, set and enable methods. init must run before showDialog or any accessor,
 * because it creates m_ctrlSaveMultiPage, which is null until then. showDialog adds a caption, a
 * row holding the checkbox wrapped by OZUtilView.getCheckBox, and a trailing OZLinearLayout.
 * Unlike the PPT panel, no view ID is assigned to the checkbox. nativeOnOK is implemented in
 * native code.
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import oz.resource.OZAndroidResource;

public class OZSVGOptionView extends ScrollView {
	
	Context m_context;
	
	LinearLayout svgLayout;
	
	boolean flag = false;
	
	OZCheckBox m_ctrlSaveMultiPage = null;
	
	/**
	 * ID 3 is the only component ID the accessors act on.
	 */
	private final int i_ctrlSaveMultiPage = 3;
	
	public OZSVGOptionView(Context context) {
		super(context);
		m_context = context;
		setBackgroundColor(Color.rgb(222, 223, 222));
		
		svgLayout = new LinearLayout(context);
		svgLayout.setOrientation(LinearLayout.VERTICAL);
		addView(svgLayout);
	}
	
	public void init() {
		m_ctrlSaveMultiPage = new OZCheckBox(m_context);
		m_ctrlSaveMultiPage.setText(OZAndroidResource.getResource("svg.save.option.save.one.file"));
	}
	
	public void showDialog() {
		OZTextView totalMemoryText = new OZTextView(m_context);
		OZLinearLayout totalMemoryLayout = new OZLinearLayout(m_context, true);
		
		totalMemoryText = new OZTextView(m_context);
		totalMemoryText.setText(OZAndroidResource.getResource("svg.save.option.saveoption"));
		
		svgLayout.addView(totalMemoryText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		OZLinearLayout pageUnitUseMemoryLayout = new OZLinearLayout(m_context, true);
		svgLayout.addView(pageUnitUseMemoryLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Receives the checkbox made in init, or null if init has not run.
		ViewGroup m_ctrlSaveMultiPageView = OZUtilView.getCheckBox(m_context, m_ctrlSaveMultiPage);
		
		pageUnitUseMemoryLayout.addView(m_ctrlSaveMultiPageView, hp);
		
		// An empty layout appended after the checkbox row, built with false where the other rows
		// pass true.
		OZLinearLayout lastLayout = new OZLinearLayout(m_context, false);
		svgLayout.addView(lastLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public native boolean nativeOnOK();
	
	/**
	 * Returns false for every ID other than 3, and throws for ID 3 if init was never called.
	 */
	public boolean getComponentChecked(final int d_componentID) {
		switch(d_componentID) {
		case i_ctrlSaveMultiPage:
			return m_ctrlSaveMultiPage.isChecked();
		}
		
		return false;
	}
	
	/**
	 * Unknown IDs are ignored, as in setComponentEnable.
	 */
	public void setComponentChecked(final int d_componentID, boolean checked) {
		switch(d_componentID) {
		case i_ctrlSaveMultiPage:
			m_ctrlSaveMultiPage.setChecked(checked);
			break;
		}
	}
	
	public void setComponentEnable(final int d_componentID, boolean enable) {
		switch(d_componentID) {
		case i_ctrlSaveMultiPage:
			m_ctrlSaveMultiPage.setEnabled(enable);
			break;
		}
	}
}
