/*
 * Provides a single-line EditText that refuses typing and touch focus unless it is built as an
 * input field. It carries a companion TextView, not attached to any layout, which callers place as
 * its title. The enabled state sets the colour of both views, and the text size depends on screen
 * density.
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import oz.main.OZStorage;

public class OZEditText extends EditText {
	TextView tv;
	boolean m_isInputType = false;
	
	public OZEditText(Context context) {
		this(context, false);
	}
	
	public OZEditText(Context context, boolean isInputType) {
		super(context);
		m_isInputType = isInputType;
		// Non-input fields get no keyboard type and no touch focus, so they only display their
		// text.
		if(!m_isInputType) {
			this.setInputType(InputType.TYPE_NULL);
			this.setFocusableInTouchMode(false);
		}
		
		this.setSingleLine(true);
		
		OZUtilView.setEditTextDefaultSetting(this);
		this.setPrivateImeOptions("defaultInputmode=english");
		
		this.tv = new TextView(context);
		
		// Text is 16sp at a scaled density of 1 or less, and 12sp on denser screens.
		float size = 16;
		if(OZStorage.m_scaledDensity <= 1) {
			size = 16;
		} else {
			size = 12;
		}
		tv.setTextSize(size);
		this.setTextSize(size);
		tv.setEnabled(true);
		tv.setTextColor(Color.BLACK);
	}
	
	public TextView getTextView() {
		return tv;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Enabling gives non-input fields back their touch focus only. Disabling applies the null
		// input type again. Both views turn black or light gray together.
		if(enabled) {
			if(!m_isInputType) {
				this.setFocusableInTouchMode(true);
			}
			tv.setTextColor(Color.BLACK);
			this.setTextColor(Color.BLACK);
		} else {
			if(!m_isInputType) {
				this.setInputType(InputType.TYPE_NULL);
				this.setFocusableInTouchMode(false);
			}
			tv.setTextColor(Color.LTGRAY);
			this.setTextColor(Color.LTGRAY);
		}
	}
	
	public void setTitleText(String title) {
		tv.setText(title);
	}
}
