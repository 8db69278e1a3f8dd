/*
 * Adapts the check-box view's callback interface onto the shared info getters of
 * DFInterfaceBaseIC. It returns the checked and unchecked values from the component info and sizes
 * each item from the manager's dialog width.
 */
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFInputCompCheckBox;

public class DFInterfaceCheckBox extends DFInterfaceBaseIC implements
		DFInputCompCheckBox.DFCheckBoxInterface
{

	public DFInterfaceCheckBox(DFManager manager)
	{
		super(manager);
	}

	@Override
	public String getCheckValue()
	{
		String checkValue = getInfoS(DFCompCtrl.DF_GET_COMP_INFO_CHECK_CHECKED_VALUE);
		return checkValue;
	}

	@Override
	public int getItemWidth()
	{
		// Integer division gives one sixth of the dialog width, so a 700-wide dialog yields items
		// 116 wide.
		int width = getManager().getDialogWidth() / 6;
		return width;
	}

	@Override
	public String getUnCheckValue()
	{
		String uncheckValue = getInfoS(DFCompCtrl.DF_GET_COMP_INFO_CHECK_UNCHECKED_VALUE);
		return uncheckValue;
	}

}
