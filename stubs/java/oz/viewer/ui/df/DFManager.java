// Stand-in for the report engine's DFManager (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import oz.util.speech.OZSpeechRequestInfo;
import oz.util.view.animatable.AnimatableScrollView;
import oz.viewer.ui.df.ctrl.DFCompCtrl;
import oz.viewer.ui.df.ctrl.DFEFormBotCtrl;
import oz.viewer.ui.df.ctrl.DFSpeechCtrl;

public class DFManager {
	public static String[] imageStore;
	public void onTouch(AnimatableScrollView scrollView, MotionEvent event) { }
	public Dialog getDialog() { return null; }
	public void callDismissDialog() { }
	public DFCompCtrl getCompCtrl() { return null; }
	public DFInfoConnector getConnector() { return null; }
	public String getLocale() { return null; }
	public boolean isNotDFList() { return false; }
	public DFSpeechCtrl getSpeechCtrl() { return null; }
	public DFHandler getDFHandler() { return null; }
	public void cancelSpeechAndBubble() { }
	public void updateProgress(Dialog dialog) { }
	public Context getContext() { return null; }
	public int getDialogWidth() { return 0; }
	public int getDialogHeight() { return 0; }
	public DFEFormBotCtrl getEFormBotCtrl() { return null; }
	public void cancelSpeech(OZSpeechRequestInfo requestInfo) { }
	public boolean isUseAutoProgressNow() { return false; }
	public void bubbleUpdate(String text, boolean partial, int value, boolean flag) { }
	public void cancelSpeech() { }
	public void callOnResult(DFEFormBotCtrl.FromSTTInfo info) { }
	public void OnStartMove(AnimatableScrollView scrollView, View contentView, ViewGroup contentBase, Object object, boolean next) { }
	public void OnAfterMove(AnimatableScrollView scrollView, View contentView, ViewGroup contentBase, Object object, boolean next) { }
	public void OnFinishMove(AnimatableScrollView scrollView, View contentView, ViewGroup contentBase, Object object, boolean next) { }
	public DFManager() { }
}
