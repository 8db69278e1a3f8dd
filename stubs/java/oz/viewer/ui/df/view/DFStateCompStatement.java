// Stand-in for the report engine's DFStateCompStatement (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;

public class DFStateCompStatement extends DFStateCompView {
	public void create(int width, int height) { }
	public void disposeInternal(boolean isInUnloadProcess) { }
	public void updateSizeChanged(int width, int height) { }
	public void updateInternal(boolean isRequested) { }
	public DFStateCompStatement(Context context, DFStateCompStatement.DFStatementInterface compInterface) { super(context, compInterface); }
	public interface DFStatementInterface extends DFCompView.DFCompInterface {
	}
}
