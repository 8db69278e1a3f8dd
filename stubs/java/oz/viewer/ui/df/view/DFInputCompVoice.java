// Stand-in for the report engine's DFInputCompVoice (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;

public class DFInputCompVoice extends DFInputCompView {
	public void create(int a0, int a1) { }
	public void disposeInternal(boolean a0) { }
	public void updateSizeChanged(int a0, int a1) { }
	public void updateInternal(boolean a0) { }
	public DFInputCompVoice(Context a0, DFInputCompVoice.DFVoiceInterface a1) { super(a0, a1); }
	public static interface DFVoiceInterface extends DFInputCompInterface {
		boolean isReadOnly();
		int getRecordTimeLimit();
	}
}
