/*
 * Confirm on a state screen moves forward when the connector allows it and otherwise dismisses the
 * dialog.
 */
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;

public class DFInterfaceBaseState extends DFInterfaceBase
{
	public DFInterfaceBaseState(DFManager manager)
	{
		super(manager);
	}

	@Override
	public void OnConfirm()
	{
		if(getCompCtrl().canNextComp(0)){
			getCompCtrl().OnMoveNextBtnClick();
		}else{
			getManager().callDismissDialog();
		}
	}
}
