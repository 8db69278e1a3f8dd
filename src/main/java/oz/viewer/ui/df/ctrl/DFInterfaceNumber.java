/*
 * Supplies the numeric input view with its increment, bounds and text, each read from the
 * component info through a typed getter of DFInterfaceBaseIC.
 */
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFInputCompNumber;

public class DFInterfaceNumber extends DFInterfaceBaseIC implements
		DFInputCompNumber.DFNumberInterface
{

	public DFInterfaceNumber(DFManager manager)
	{
		super(manager);
	}

	@Override
	public double getIncrement()
	{
		double value = getInfoD(DFCompCtrl.DF_GET_COMP_INFO_NUMERIC_INCREMENT);
		return value;
	}

	@Override
	public double getMaxValue()
	{
		double value = getInfoD(DFCompCtrl.DF_GET_COMP_INFO_NUMERIC_MAX);
		return value;
	}

	@Override
	public double getMinValue()
	{
		double value = getInfoD(DFCompCtrl.DF_GET_COMP_INFO_NUMERIC_MIN);
		return value;
	}

	@Override
	public String getNumerText()
	{
		String text = getInfoS(DFCompCtrl.DF_GET_COMP_INFO_NUMERIC_TEXT);
		return text;
	}

	@Override
	public boolean isAllowEmpty()
	{
		// Returns the base class's answer unchanged.
		return super.isAllowEmpty();
	}
}
