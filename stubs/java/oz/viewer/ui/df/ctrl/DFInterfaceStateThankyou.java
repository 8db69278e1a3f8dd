// Stand-in for the report engine's DFInterfaceStateThankyou (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;

public class DFInterfaceStateThankyou extends DFInterfaceBaseState {
	public DFInterfaceStateThankyou(DFManager manager) { super(manager); }
}
