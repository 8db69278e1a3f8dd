// Stand-in for the report engine's MainFrameView (plain stand-in: only the members the present code uses).
package oz.main;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import oz.viewer.ui.main.overlay.OverlayLayout;

public class MainFrameView extends FrameLayout {
	public static Context s_context;
	public static boolean isProgressShow;
	public boolean m_isPng;
	public static int IMAGE_EDITOR_MODE_BACK_VIEW_ID;
	public View m_imageEditContainer;
	public View m_illust_child_picker_pager;
	public static int IMAGE_EDITOR_MODE_EDITABLE_VIEW_ID;
	public static int IMAGE_EDITOR_MODE_RELATIVE_LAYOUT;
	public static int IMAGE_EDITOR_MODE_IMAGE_EDITOR_RIGHT;
	public static int IMAGE_EDITOR_MODE_IMAGE_EDITOR_BOTTOM;
	public static int IMAGE_EDITOR_MODE_IMAGE_EDITOR_LEFT;
	public static void AlertDialog(String a0, String a1, DialogInterface.OnClickListener a2) { }
	public static void toggleSoftKeyboard() { }
	public BottomLayoutManagerStub getBottomLayoutManager() { return null; }
	public NativeControllerStub getNativeController() { return null; }
	public OverlayLayout getOverlayLayout() { return null; }
	public UINotificationListenerStub getUINotificationListener() { return null; }
	public byte[] nativeGetSignImage(String a0, int a1, int a2, int a3, int a4, String a5, int a6) { return null; }
	public void setDocumentSecurityPwd(String a0, String a1) { }
	public RootFrame getRootFrame() { return null; }
	public boolean nativeOnPasswordConfirm(int a0, String a1) { return false; }
	public void nativeOnPasswordOK(boolean a0) { }
	public void nativeOnPasswordCancel() { }
	public void dialogOKCancel(boolean a0) { }
	public void dialogOK() { }
	public int getParentLeftMargin() { return 0; }
	public int getParentTopMargin() { return 0; }
	public void nativeAddImage(Bitmap a0, boolean a1) { }
	public void executeWord(String a0, String a1) { }
	public static void AlertDialog(String a0, String a1) { }
	public MainFrameView(Context a0) { super(a0); }
}
