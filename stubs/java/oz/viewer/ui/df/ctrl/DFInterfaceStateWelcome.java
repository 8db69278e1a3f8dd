// Stand-in for the report engine's DFInterfaceStateWelcome (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;

public class DFInterfaceStateWelcome extends DFInterfaceBaseState {
	public DFInterfaceStateWelcome(DFManager manager) { super(manager); }
}
