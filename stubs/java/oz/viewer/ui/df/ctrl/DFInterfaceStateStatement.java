// Stand-in for the report engine's DFInterfaceStateStatement (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;

public class DFInterfaceStateStatement extends DFInterfaceBaseState {
	public DFInterfaceStateStatement(DFManager manager) { super(manager); }
}
