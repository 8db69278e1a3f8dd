// Stand-in for the report engine's OZVoiceProgressLayoutView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.widget.LinearLayout;

public class OZVoiceProgressLayoutView extends LinearLayout {
	public void setMax(int a0) { }
	public void setProgress(int a0, String a1) { }
	public void setProgress(int a0) { }
	public int getMax() { return 0; }
	public OZVoiceProgressLayoutView(OZVoiceDialog a0, Context a1) { super(a1); }
}
