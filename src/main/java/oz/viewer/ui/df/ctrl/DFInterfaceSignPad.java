package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFSignPadInterface;

/**
 * Adapter for the sign pad view; size, pen and caption come from info slots.
 */
public class DFInterfaceSignPad extends DFInterfaceBaseIC implements
		DFSignPadInterface
{

	public DFInterfaceSignPad(DFManager manager)
	{
		super(manager);

	}

	@Override
	public float getCompHeight()
	{
		float height = getInfoF(27);
		return height;
	}

	@Override
	public float getCompWidth()
	{
		float width = getInfoF(26);
		return width;
	}

	@Override
	public int getPenColor()
	{
		int color = getInfoI(3);
		return color;
	}

	@Override
	public float getPenThick()
	{
		float thick = getInfoF(2);
		return thick;
	}

	@Override
	public String getSignPadText()
	{
		String text = getInfoS(1);
		return text;
	}

}
