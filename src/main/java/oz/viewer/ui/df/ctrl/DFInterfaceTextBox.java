/*
 * Feeds the text box view its keyboard, length, multi-line, return-key and input-mode settings
 * from the component info. Caret position, text filtering and whether a filter exists all come
 * from the manager's connector. A value change reaches the base class handler only while the
 * interface is valid.
 */
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFTextBoxInterface;

public class DFInterfaceTextBox extends DFInterfaceBaseIC implements
		DFTextBoxInterface
{

	public DFInterfaceTextBox(DFManager manager)
	{
		super(manager);
	}

	@Override
	public void OnValueChanged(Object value)
	{
		// When the interface is not valid, the change is dropped without calling the base handler.
		if ( isValidInterface() )
		{
			super.OnValueChanged(value);
		}
	}

	@Override
	public int getCaret()
	{
		int index = getManager().getConnector().getCaret();
		return index;
	}

	@Override
	public String getFilteringText(String text, int pos)
	{
		String resultStr = "";
		// The connector receives the text and the position, and its result always replaces the
		// initial empty string.
		resultStr = getManager().getConnector().getFilteringText(text, pos);
		return resultStr;
	}

	@Override
	public int getKeyBoardType()
	{
		int type = getInfoI(DFCompCtrl.DF_GET_COMP_INFO_TEXTBOX_KEYBOARD_TYPE);
		return type;
	}

	@Override
	public int getMaxLength()
	{
		int length = getInfoI(DFCompCtrl.DF_GET_COMP_INFO_TEXTBOX_MAX_LENGTH);
		return length;
	}

	@Override
	public boolean getMultiLine()
	{
		boolean value = getInfoB(DFCompCtrl.DF_GET_COMP_INFO_TEXTBOX_IS_MULTILINE);
		return value;
	}

	@Override
	public int getReturnKeyType()
	{
		int type = getInfoI(DFCompCtrl.DF_GET_COMP_INFO_TEXTBOX_RETURN_KEY_TYPE);
		return type;
	}

	@Override
	public int getTextInputMode()
	{
		int value = getInfoI(DFCompCtrl.DF_GET_COMP_INFO_TEXTBOX_TEXT_INPUT_MODE);
		return value;
	}

	@Override
	public boolean hasTextFilter()
	{
		boolean value = getManager().getConnector().hasTextFilter();
		return value;
	}

}
