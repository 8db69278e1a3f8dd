// Stand-in for the report engine's OZImagePickerThread (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.os.Handler;

public class OZImagePickerThread extends Thread {
	public Handler getHandler() { return null; }
	public OZImagePickerThread(ICImagePickerWnd pickerWnd) { }
}
