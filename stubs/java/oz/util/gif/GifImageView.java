// Stand-in for the report engine's GifImageView (plain stand-in: only the members the present code uses).
package oz.util.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	public void setOnFrameChangeListener(GifImageView.OnFrameChangeListener listener) { }
	public void setBytes(byte[] bytes) { }
	public Object getDecoder() { return null; }
	public int getFrameCount() { return 0; }
	public GifImageView(Context context) { super(context); }
	public static interface OnFrameChangeListener {
		void OnFrameChange();
	}
}
