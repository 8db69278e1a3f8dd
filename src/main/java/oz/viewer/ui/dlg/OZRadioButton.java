/*
 * A radio button with black text sized by OZStorage.m_scaledDensity. It carries a caller-assigned
 * string ID and turns its text light grey while disabled.
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.widget.RadioButton;

import oz.main.OZStorage;

public class OZRadioButton extends RadioButton {
	
	String m_id;
	
	public OZRadioButton(Context context) {
		super(context);
		setTextColor(Color.BLACK);
		// At a scaled density of 1.0 or less the text size is 16; above 1.0 it is 12.
		if (OZStorage.m_scaledDensity <= 1.0) {
			setTextSize(16);
		}
		else {
			setTextSize(12);
		}
	}
	
	public void setUserId(String id) {
		m_id = id;
	}
	
	public String getUserId() {
		return m_id;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Re-enabling restores black text, but the dark-grey highlight set on disabling stays.
		if (enabled) {
			setTextColor(Color.BLACK);
		}
		else {
			setTextColor(Color.LTGRAY);
			setHighlightColor(Color.DKGRAY);
		}
	}
}
