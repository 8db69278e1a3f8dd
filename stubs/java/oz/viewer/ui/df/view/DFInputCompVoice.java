// Stand-in for the report engine's DFInputCompVoice (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;

public class DFInputCompVoice extends DFInputCompView {
	public void create(int width, int height) { }
	public void disposeInternal(boolean isInUnloadProcess) { }
	public void updateSizeChanged(int width, int height) { }
	public void updateInternal(boolean isRequested) { }
	public DFInputCompVoice(Context context, DFInputCompVoice.DFVoiceInterface compInterface) { super(context, compInterface); }
	public static interface DFVoiceInterface extends DFInputCompInterface {
		boolean isReadOnly();
		int getRecordTimeLimit();
	}
}
