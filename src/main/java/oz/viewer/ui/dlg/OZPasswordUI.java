/*
 * Fills a caller-supplied Dialog with a password prompt: a title bar, a label and masked input
 * row, a separator, and OK and Cancel buttons. The constructor builds the title first, then ui(),
 * then attaches the whole column to this frame. OK passes the typed text to
 * m_frame.nativeOnPasswordConfirm. On true it dismisses the dialog and then reports
 * nativeOnPasswordOK; on false it clears the field and leaves the dialog open for another try.
 * Cancel dismisses and then calls nativeOnPasswordCancel.
 */
package oz.viewer.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import oz.main.MainFrameView;
import oz.main.OZStorage;
import oz.resource.OZAndroidResource;

public class OZPasswordUI extends FrameLayout {
	
	MainFrameView m_frame;
	
	/**
	 * Base title width, scaled by OZStorage.getDensityDPI() in addTitleView; with a factor of 1.5
	 * the title becomes 600 wide and (int)(35*1.5) = 52 high.
	 */
	int WIDTHSIZE = 400;
	
	LinearLayout alertLayout;
	
	Dialog m_dialog;
	
	Context m_context;
	
	EditText passwordEdit = null;
	
	public OZPasswordUI(Context context, Dialog dialog, MainFrameView frame) {
		super(context);
		m_context = context;
		m_dialog = dialog;
		m_frame = frame;
		
		alertLayout = new LinearLayout(context);
		alertLayout.setBackgroundColor(Color.WHITE);
		alertLayout.setOrientation(LinearLayout.VERTICAL);
		
		addTitleView(context, alertLayout);
		
		// Runs after addTitleView so that, in the vertical alertLayout, the input row and buttons
		// stack below the title.
		ui();
		
		addView(alertLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, (float) 1));
	}
	
	private void addTitleView(Context context, ViewGroup parentLayout) {
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setBackgroundColor(Color.rgb(85, 119, 152));
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		parentLayout.addView(titleLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView titleTextView = new TextView(context);
		titleTextView.setText("  " + OZAndroidResource.getResource("password.confirm.label"));
		titleTextView.setTextColor(Color.rgb(245, 245, 245));
		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		
		int width = (int) (WIDTHSIZE * OZStorage.getDensityDPI());
		int height = (int) (35 * OZStorage.getDensityDPI());
		titleLayout.addView(titleTextView, new LinearLayout.LayoutParams(width, height));
		
		TextView seperaterView = new TextView(context);
		seperaterView.setBackgroundColor(Color.WHITE);
		// A 1-pixel-high white view that serves as the divider under the title bar.
		parentLayout.addView(seperaterView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
	}
	
	private void ui() {
		LinearLayout findLayout = new LinearLayout(m_context);
		findLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView textView = new TextView(m_context);
		textView.setTextColor(Color.BLACK);
		textView.setText("  " + OZAndroidResource.getResource("password.label"));
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		passwordEdit = new EditText(m_context);
		passwordEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Both flags are needed: the password variation only masks characters when combined with
		// the text class.
		passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		
		// Both children request FILL_PARENT width, so LinearLayout hands out the negative excess
		// by weight. For parent width W the label gets W-0.7W = 0.3W and the field 0.7W, which is
		// the reverse of the weights.
		findLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, (float) 0.7));
		findLayout.addView(passwordEdit, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, (float) 0.3));
		
		alertLayout.addView(findLayout);
		
		OZUtilView.addSeperaterTopMarginZeroView(m_context, alertLayout);
		
		LinearLayout buttonLayout = new LinearLayout(m_context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		Button okButton = new Button(m_context);
		okButton.setText(" " + OZAndroidResource.getResource(60014) + " ");
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a true result closes the dialog.
				boolean bPasswordOK = m_frame.nativeOnPasswordConfirm(1, passwordEdit.getText().toString());
				
				if (bPasswordOK) {
					// The dialog is dismissed before the frame is told that the password
					// succeeded.
					m_dialog.dismiss();
					m_frame.nativeOnPasswordOK(bPasswordOK);
				}
				else {
					// On a rejected password the input is emptied for re-entry, and nothing else
					// is reported to the frame.
					passwordEdit.setText("");
				}
			}
		});
		
		Button cancelButton = new Button(m_context);
		cancelButton.setText(" " + OZAndroidResource.getResource(60015) + " ");
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialog.dismiss();
				m_frame.nativeOnPasswordCancel();
			}
		});
		
		// Equal weights with equal FILL_PARENT widths split the row evenly between OK and Cancel.
		buttonLayout.addView(okButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, (float) 0.5));
		buttonLayout.addView(cancelButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, (float) 0.5));
		
		alertLayout.addView(buttonLayout);
	}
}
