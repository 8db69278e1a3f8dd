// Stand-in for the report engine's Camera2PreviewView (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.content.Context;
import android.view.TextureView;

public class Camera2PreviewView extends TextureView {
	public Camera2PreviewView(Context context) { super(context); }
}
