/*
 * Shows a white dialog body with a coloured title bar, an ID field, a password field and OK/Cancel
 * buttons for document security credentials. The constructor builds everything at once:
 * addTitleView() and then ui() append rows to alertLayout, which is then added to this
 * FrameLayout. Both buttons end the same way, by dismissing the supplied Dialog and removing the
 * "document_password_dialog" entry from the root frame. What they send to MainFrameView depends on
 * OZGlobalMessage.SEC_SEMI_SECURITY, which is read at click time.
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
import oz.main.RootFrame;
import oz.resource.OZAndroidResource;

/**
 * ID 및 Password 설정 다이얼로그
 */
public class OZIDPasswordUI extends FrameLayout {
	Context m_context;
	/**
	 * The hosting dialog; either button dismisses it.
	 */
	Dialog m_dialog;
	/**
	 * Receives the typed credentials or the password-modify command.
	 */
	MainFrameView m_frame;
	/**
	 * Vertical column that holds the title, the input rows and the button row, in the order they
	 * are appended.
	 */
	LinearLayout alertLayout;
	/**
	 * Base title width, multiplied by the factor from OZStorage.getDensityDPI() when the title
	 * label is sized.
	 */
	int WIDTHSIZE = 400;
	
	/**
	* 생성자 
	* @param context 컨텍스트 
	* @param dialog 다이얼로그 
	* @param frame 메인프레임
	*/
	public OZIDPasswordUI(Context context, Dialog dialog, MainFrameView frame) {
		super(context);
		
		m_context = context;
		
		this.m_dialog = dialog;
		this.m_frame = frame;
		
		alertLayout = new LinearLayout(m_context);
		alertLayout.setBackgroundColor(Color.WHITE);
		alertLayout.setOrientation(LinearLayout.VERTICAL);
		
		addTitleView(m_context, alertLayout);
		
		ui();
		
		addView(alertLayout, 
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
	}
	
	/**
	 * Adds a title bar and a one-pixel white rule under it to parent. The label size is scaled:
	 * with a factor of 1.5 the width is (int)(400 * 1.5) = 600 and the height is (int)(35 * 1.5) =
	 * 52, because the cast drops the .5.
	 */
	private void addTitleView(Context context, ViewGroup parent) {
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setBackgroundColor(Color.rgb(0x55, 0x77, 0x98));
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		parent.addView(titleLayout, 
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView titleLabel = new TextView(context);
		// The two leading spaces act as left padding for the title text.
		titleLabel.setText("  " + OZAndroidResource.getResource("security.dlg.security.label"));
		titleLabel.setTextColor(Color.rgb(0xF5, 0xF5, 0xF5));
		titleLabel.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.addView(titleLabel, 
			new LinearLayout.LayoutParams((int)(WIDTHSIZE * OZStorage.getDensityDPI()), 
				(int)(35f * OZStorage.getDensityDPI())));
		
		// A TextView used only as a 1 px high white line.
		TextView staticline = new TextView(context);
		staticline.setBackgroundColor(Color.WHITE);
		parent.addView(staticline, 
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}
	
	/**
	 * Both are assigned in ui() and read only inside the button click handlers, which run after
	 * construction has finished.
	 */
	EditText idEdit 		= null;
	EditText passwordEdit 	= null;
	
	/**
	 * Builds the ID row, the password row, a separator and the button row, in that vertical order.
	 */
	private void ui() {
		LinearLayout idLayout = new LinearLayout(m_context);
		idLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView idLabel = new TextView(m_context);
		idLabel.setTextColor(Color.BLACK);
		idLabel.setText("  " + OZAndroidResource.getResource("security.dlg.user.id.label"));
		idLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		idEdit = new EditText(m_context);
		idEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		idEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		// Asks keyboards that honour this private option to start in English mode.
		idEdit.setPrivateImeOptions("defaultInputmode=english");
		
		idLayout.addView(idLabel, 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.7f));
		idLayout.addView(idEdit, 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.3f));
		alertLayout.addView(idLayout);
		
		LinearLayout passwordLayout = new LinearLayout(m_context);
		passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView passwordLabel = new TextView(m_context);
		passwordLabel.setTextColor(Color.BLACK);
		passwordLabel.setText("  " + OZAndroidResource.getResource("security.dlg.user.pwd.label"));
		passwordLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		passwordEdit = new EditText(m_context);
		passwordEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The password variation masks characters as they are typed.
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordLayout.addView(passwordLabel, 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.7f));
		passwordLayout.addView(passwordEdit, 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.3f));
		alertLayout.addView(passwordLayout);
		
		OZUtilView.addSeperaterTopMarginZeroView(m_context, alertLayout);
		
		LinearLayout btnLayout = new LinearLayout(m_context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		Button OKButton = new Button(m_context);
		// Captions come from the numeric resource ids 60014 and 60015, padded with one space on
		// each side.
		OKButton.setText(" " + OZAndroidResource.getResource(60014) + " ");
		OKButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read on every click, not at construction. In semi-security mode the
				// typed ID and password go to setDocumentSecurityPwd; otherwise no text is passed
				// and WORD_PASSWORD_MODIFY is sent with "true".
				if(oz.global.st.OZGlobalMessage.SEC_SEMI_SECURITY) {
					m_frame.setDocumentSecurityPwd(
						idEdit.getText().toString(), 
						passwordEdit.getText().toString());
				} else {
					// Any exception from executeWord is caught and dropped, so the closing steps
					// below still run.
					try {
						m_frame.executeWord(RootFrame.WORD_PASSWORD_MODIFY, "true");
					} catch (Exception e) {
						
					}
				}
				
				// Both closing steps run on every path: first the dialog closes, then the root
				// frame drops its entry under this key.
				m_dialog.dismiss();
				m_frame.getRootFrame().removeDialog("document_password_dialog");
			}
		});
		
		Button CancelButton = new Button(m_context);
		CancelButton.setText(" " + OZAndroidResource.getResource(60015) + " ");
		CancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In semi-security mode this behaves like OK and still passes the typed values.
				// Otherwise the command carries "false" instead of "true".
				if(oz.global.st.OZGlobalMessage.SEC_SEMI_SECURITY) {
					m_frame.setDocumentSecurityPwd(
						idEdit.getText().toString(), 
						passwordEdit.getText().toString());
				} else {
					try {
						m_frame.executeWord(RootFrame.WORD_PASSWORD_MODIFY, "false");
					} catch (Exception e) {
						
					}
				}
				
				m_dialog.dismiss();
				m_frame.getRootFrame().removeDialog("document_password_dialog");
			}
		});
		
		// Equal 0.5 weights split the row between the two buttons.
		btnLayout.addView(OKButton, 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f));
		btnLayout.addView(CancelButton, 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f));
		alertLayout.addView(btnLayout);
	}
}
