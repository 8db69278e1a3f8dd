// Stand-in for the report engine's OZVoiceProgressLayoutView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.widget.LinearLayout;

public class OZVoiceProgressLayoutView extends LinearLayout {
	public void setMax(int max) { }
	public void setProgress(int progress, String text) { }
	public void setProgress(int progress) { }
	public int getMax() { return 0; }
	public OZVoiceProgressLayoutView(OZVoiceDialog dialog, Context context) { super(context); }
}
