// Stand-in for the report engine's DFMicBtnView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.view.View;

public class DFMicBtnView extends View {
	public DFMicBtnView.MIC_STATE getState() { return null; }
	public void setState(DFMicBtnView.MIC_STATE state) { }
	public DFMicBtnView(Context context) { super(context); }
	public static enum MIC_STATE {
		STOP, TTS, LISTEN_START, LISTEN_ACTIVE, LISTEN_PROCESSING, LISTEN_COMPLETE, LISTEN_ERROR;
	}
}
