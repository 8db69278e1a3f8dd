// Stand-in for the report engine's DFStateCompStatement (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;

public class DFStateCompStatement extends DFStateCompView {
	public void create(int a0, int a1) { }
	public void disposeInternal(boolean a0) { }
	public void updateSizeChanged(int a0, int a1) { }
	public void updateInternal(boolean a0) { }
	public DFStateCompStatement(Context a0, DFStateCompStatement.DFStatementInterface a1) { super(a0, a1); }
	public interface DFStatementInterface extends DFCompView.DFCompInterface {
	}
}
