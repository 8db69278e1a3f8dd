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
	public void onTouch(AnimatableScrollView a0, MotionEvent a1) { }
	public Dialog getDialog() { return null; }
	public void callDismissDialog() { }
	public DFCompCtrl getCompCtrl() { return null; }
	public DFInfoConnector getConnector() { return null; }
	public String getLocale() { return null; }
	public boolean isNotDFList() { return false; }
	public DFSpeechCtrl getSpeechCtrl() { return null; }
	public DFHandler getDFHandler() { return null; }
	public void cancelSpeechAndBubble() { }
	public void updateProgress(Dialog a0) { }
	public Context getContext() { return null; }
	public int getDialogWidth() { return 0; }
	public int getDialogHeight() { return 0; }
	public DFEFormBotCtrl getEFormBotCtrl() { return null; }
	public void cancelSpeech(OZSpeechRequestInfo a0) { }
	public boolean isUseAutoProgressNow() { return false; }
	public void bubbleUpdate(String a0, boolean a1, int a2, boolean a3) { }
	public void cancelSpeech() { }
	public void callOnResult(DFEFormBotCtrl.FromSTTInfo a0) { }
	public void OnStartMove(AnimatableScrollView a0, View a1, ViewGroup a2, Object a3, boolean a4) { }
	public void OnAfterMove(AnimatableScrollView a0, View a1, ViewGroup a2, Object a3, boolean a4) { }
	public void OnFinishMove(AnimatableScrollView a0, View a1, ViewGroup a2, Object a3, boolean a4) { }
	public DFManager() { }
}
