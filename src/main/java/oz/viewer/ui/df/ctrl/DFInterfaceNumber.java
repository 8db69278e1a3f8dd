package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFInputCompNumber;

/**
 * Adapter for the number view; bounds and step come from double info slots.
 */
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
		double value = getInfoD(16);
		return value;
	}

	@Override
	public double getMaxValue()
	{
		double value = getInfoD(18);
		return value;
	}

	@Override
	public double getMinValue()
	{
		double value = getInfoD(17);
		return value;
	}

	@Override
	public String getNumerText()
	{
		String text = getInfoS(15);
		return text;
	}

	@Override
	public boolean isAllowEmpty()
	{
		// Overridden only to expose the base class behaviour through the number view interface.
		return super.isAllowEmpty();
	}
}
