/*
 * Answers the date view's queries from the component info and the manager's dialog size, and
 * forwards date edits to the manager's connector. OnValueChanged sends the value parsed as a long,
 * or an empty string when the value is null or empty, and then runs callOnValueChangedAfter.
 */
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFInputCompDate;

public class DFInterfaceDate extends DFInterfaceBaseIC implements
		DFInputCompDate.DFDateInterface
{

	public DFInterfaceDate(DFManager manager)
	{
		super(manager);
	}

	@Override
	public void OnValueChanged(Object value)
	{
		// Returning here skips both the connector call and callOnValueChangedAfter.
		if ( isValidInterface() == false )
		{
			return;
		}

		if ( value != null && value.toString().isEmpty() == false )
		{
			try
			{
				// The value's text must parse as a long; a parse failure is printed and swallowed,
				// and callOnValueChangedAfter still runs afterwards.
				getManager().getConnector().onValueChanged(
						Long.parseLong(value.toString() ) );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			getManager().getConnector().onValueChanged("");
		}

		callOnValueChangedAfter();
	}

	@Override
	public long getDateValue()
	{
		long dateValue = getInfoL(DFCompCtrl.DF_GET_COMP_INFO_DATETIME_VALUE);
		return dateValue;
	}

	@Override
	public int getItemHeight()
	{
		// Each item takes the full dialog height and width, unlike the fractional widths of the
		// check box and selectable items.
		return getManager().getDialogHeight();
	}

	@Override
	public int getItemWidth()
	{
		return getManager().getDialogWidth();
	}

	@Override
	public String getMaxDate()
	{
		String date = getInfoS(DFCompCtrl.DF_GET_COMP_INFO_DATETIME_MAX_DATE);
		return date;
	}

	@Override
	public String getMinDate()
	{
		String date = getInfoS(DFCompCtrl.DF_GET_COMP_INFO_DATETIME_MIN_DATE);
		return date;
	}

	@Override
	public String getPattern()
	{
		String pattern = getInfoS(DFCompCtrl.DF_GET_COMP_INFO_DATETIME_PATTERN);
		return pattern;
	}

	@Override
	public boolean isCaptionEmpty()
	{
		boolean isEmpty = getInfoB(DFCompCtrl.DF_GET_COMP_INFO_DATETIME_CAPTION_EMPTY);
		return isEmpty;
	}

}
