/*
 * Reports the signature pad's component size, pen colour, pen thickness and text to the view. Each
 * value is a single typed lookup in the component info through DFInterfaceBaseIC; the class keeps
 * no state and adds no logic beyond choosing the info key.
 */
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFSignPadInterface;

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
		float height = getInfoF(DFCompCtrl.DF_GET_COMP_INFO_SIGNPAD_COMP_HEIGHT);
		return height;
	}

	@Override
	public float getCompWidth()
	{
		float width = getInfoF(DFCompCtrl.DF_GET_COMP_INFO_SIGNPAD_COMP_WIDTH);
		return width;
	}

	@Override
	public int getPenColor()
	{
		int color = getInfoI(DFCompCtrl.DF_GET_COMP_INFO_SIGNPAD_PEN_COLOR);
		return color;
	}

	@Override
	public float getPenThick()
	{
		float thick = getInfoF(DFCompCtrl.DF_GET_COMP_INFO_SIGNPAD_PEN_THICK);
		return thick;
	}

	@Override
	public String getSignPadText()
	{
		String text = getInfoS(DFCompCtrl.DF_GET_COMP_INFO_SIGNPAD_TEXT);
		return text;
	}

}
