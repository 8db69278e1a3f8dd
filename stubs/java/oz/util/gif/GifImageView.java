// Stand-in for the report engine's GifImageView (plain stand-in: only the members the present code uses).
package oz.util.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	public void setOnFrameChangeListener(GifImageView.OnFrameChangeListener a0) { }
	public void setBytes(byte[] a0) { }
	public Object getDecoder() { return null; }
	public int getFrameCount() { return 0; }
	public GifImageView(Context a0) { super(a0); }
	public static interface OnFrameChangeListener {
		void OnFrameChange();
	}
}
