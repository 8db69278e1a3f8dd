/*
 * Shows a modal alert built from a title, message and button-type code, and reports the chosen
 * button back to the main frame. The constructor decodes the code into an Info once. show() then
 * builds a single AlertDialog from it and wires its buttons to dialogOK or dialogOKCancel on the
 * frame. On dismiss it clears the dialog reference, so a later show() builds the dialog again.
 */
package oz.viewer.ui.df.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import oz.main.MainFrameView;
import oz.main.OZStorage;
import oz.resource.OZAndroidResource;

public class DFAlertDialogView {
	private MainFrameView mMainFrame;
	private Info mInfo;
	private boolean mTouchCancelable;
	DialogInterface.OnDismissListener mDismiss;
	Dialog mDialog;
	class Info {
		int mBtnType;
		int mLeftBtnType;
		int mRightBtnType;
		Drawable mIconType;
		String mTitle;
		String mMsg;
		public Info(String title, String msg, int btnType) {
			mTitle = title;
			mMsg = msg;
			
			// Bit 1 is tested before bit 4, so a code with both bits set gets the first pair of
			// labels. A nonzero code with neither bit leaves mBtnType at 0 and gets a single OK
			// button.
			if(btnType == 0){
				mBtnType = 0;
			} else if((btnType & 1) == 1){
				mBtnType = 1;
				mLeftBtnType = 60015;
				mRightBtnType = 60014;
			} else if((btnType & 4) == 4){
				mBtnType = 4;
				mLeftBtnType = 60020;
				mRightBtnType = 60019;
			} 
			
			try{
				InputStream is = null;
				// The icon comes from what is left after removing the button bits. For code 17,
				// bit 1 gives mBtnType 1, and 17 - 1 = 16 selects the stop icon. Code 32 keeps
				// mBtnType 0 and selects the question icon. Any other remainder, or an asset load
				// that throws, leaves mIconType null.
				if(btnType - mBtnType == 16)   is = getContext().getResources().getAssets().open(OZStorage.getImagePath("resource/icon_stop@2x.png"));
				else if(btnType - mBtnType == 32)  is = getContext().getResources().getAssets().open(OZStorage.getImagePath("resource/icon_question@2x.png"));
				else if(btnType - mBtnType == 48) is = getContext().getResources().getAssets().open(OZStorage.getImagePath("resource/icon_warning@2x.png"));
				else if(btnType - mBtnType == 64)  is = getContext().getResources().getAssets().open(OZStorage.getImagePath("resource/icon_information@2x.png"));
				else return;
		
				mIconType = OZStorage.getDrawable(is);
			}catch (Exception e) {}
		}
	}
	public DFAlertDialogView(MainFrameView mainFrame, String title, String msg, int btnType) {
		mMainFrame = mainFrame;
		mInfo = new Info(title, msg, btnType);
		// Always false, so the back key and outside touches cannot dismiss the dialog; only a
		// button or close() ends it.
		mTouchCancelable = false;
	}
	final void OnCancel(){
		mMainFrame.dialogOKCancel(false);
	}
	final void OnOK(){
		mMainFrame.dialogOKCancel(true);
	}
	final void OnOKOnly(){
		mMainFrame.dialogOK();
	}
	private void setOnDismissListener(DialogInterface.OnDismissListener dismiss){
		mDismiss = dismiss;
	}
	public static void show(MainFrameView frame, String title, String msg, int btnType, DialogInterface.OnDismissListener dismiss) {
		DFAlertDialogView dialog = new DFAlertDialogView(frame, title, msg, btnType);
		dialog.setOnDismissListener(dismiss);
		dialog.show();
	}
	public void close() {
		if(mDialog != null) {
			mDialog.dismiss();
		}
	}
	public Context getContext() {
		return mMainFrame.getContext();
	}
	public void show() {
		// A second call while the dialog is up does nothing; mDialog is reset only by the dismiss
		// listener set below.
		if(mDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setIcon(mInfo.mIconType);
			builder.setTitle(mInfo.mTitle);
			builder.setMessage(mInfo.mMsg);
	
			if(mInfo.mBtnType == 0){
				DialogInterface.OnClickListener mPositiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OnOKOnly();
					}
				};
					
				builder.setPositiveButton(android.R.string.ok, mPositiveListener);
			}else {
				DialogInterface.OnClickListener mPositiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OnOK();
					}
				};
				DialogInterface.OnClickListener mNegativeListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OnCancel();
					}
				};
				// The labels come from the resource ids chosen in Info; positive reports
				// dialogOKCancel(true) and negative reports false.
				builder.setPositiveButton(OZAndroidResource.getResource(mInfo.mLeftBtnType), mPositiveListener);

				builder.setNegativeButton(OZAndroidResource.getResource(mInfo.mRightBtnType), mNegativeListener);
			}
			mDialog = builder.create();
			mDialog.setCancelable(mTouchCancelable);
			mDialog.setCanceledOnTouchOutside(mTouchCancelable);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Cleared first so this instance builds a new dialog on its next show(); the
					// caller's listener runs afterwards.
					mDialog = null;
					if(mDismiss != null){
						mDismiss.onDismiss(dialog);
					}
				}
			});
			mDialog.show();
		}
	}
}
