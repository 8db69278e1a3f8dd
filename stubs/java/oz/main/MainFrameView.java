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
	public static void AlertDialog(String title, String message, DialogInterface.OnClickListener listener) { }
	public static void toggleSoftKeyboard() { }
	public BottomLayoutManagerStub getBottomLayoutManager() { return null; }
	public NativeControllerStub getNativeController() { return null; }
	public OverlayLayout getOverlayLayout() { return null; }
	public UINotificationListenerStub getUINotificationListener() { return null; }
	public byte[] nativeGetSignImage(String value, int width, int height, int id, int page, String name, int format) { return null; }
	public void setDocumentSecurityPwd(String id, String password) { }
	public RootFrame getRootFrame() { return null; }
	public boolean nativeOnPasswordConfirm(int value, String password) { return false; }
	public void nativeOnPasswordOK(boolean passwordOK) { }
	public void nativeOnPasswordCancel() { }
	public void dialogOKCancel(boolean ok) { }
	public void dialogOK() { }
	public int getParentLeftMargin() { return 0; }
	public int getParentTopMargin() { return 0; }
	public void nativeAddImage(Bitmap bitmap, boolean isPng) { }
	public void executeWord(String word, String value) { }
	public static void AlertDialog(String title, String message) { }
	public MainFrameView(Context context) { super(context); }
}
