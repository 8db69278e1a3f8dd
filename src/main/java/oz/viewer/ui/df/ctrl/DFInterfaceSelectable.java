/*
 * Builds the item list for selectable views from the component info and decides which string
 * stands for a selection. The type code given to the constructor picks both how getItems reads the
 * items and which flag isMultiselectable reads. Type 81 reads five parallel info arrays, while 55
 * and 87 each read one array of alternating item text and checked value. getSelectedItemString and
 * setSelectItemFromString share one rule: use an item's checked value if it is non-empty,
 * otherwise its text.
 */
package oz.viewer.ui.df.ctrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFInputCompSelectable;
import oz.viewer.ui.df.view.DFInputCompSelectable.ItemInfo;

public class DFInterfaceSelectable extends DFInterfaceBaseIC implements
		DFInputCompSelectable.DFSelectableInterface
{
	/**
	 * The type code is fixed at construction. Only 81, 55 and 87 yield items, and only 81 and 55
	 * consult a multiselect flag.
	 */
	private int mType;

	public DFInterfaceSelectable(DFManager manager, int type)
	{
		super(manager);
		mType = type;
	}

	// item text and checked value alternate in the info array
	@SuppressWarnings("unchecked")
	private void getItems_Combo(ArrayList items)
	{
		Object[] values = null;
		values = getInfoArray(DFCompCtrl.DF_GET_COMP_INFO_COMBO_LIST);

		ItemInfo itemInfo = null;

		// For example, ["A","1","B",""] yields item A with checked value 1 and item B with no
		// checked value, so B is matched by its text.
		for (int i = 0; i < values.length; i += 2)
		{
			itemInfo = new ItemInfo();
			itemInfo.item = values[i].toString();
			if ( values[i + 1].toString().isEmpty() == false )
			{
				itemInfo.checkedValue = values[i + 1].toString();
			}
			items.add(itemInfo);
		}
	}

	@SuppressWarnings("unchecked")
	private void getItems_ComboLike(ArrayList items, String values)
	{
		// Each line becomes one item. The split limit of 3 keeps any later commas inside an
		// ignored third word, so "Red,R,extra" gives item Red with value R, and "Blue" gives Blue
		// with no value.
		String[] lines = values.split("\n");
		List<String> listLine = Arrays.asList(lines);
		String item;
		ItemInfo itemInfo = null;
		for (String line : listLine)
		{
			item = line;

			String[] words = item.split(",", 3);

			itemInfo = new ItemInfo();
			itemInfo.item = words[0];
			if ( words.length > 1 )
			{
				itemInfo.checkedValue = words[1];
			}

			items.add(itemInfo);
		}
	}

	@SuppressWarnings("unchecked")
	private void getItems_Radio(ArrayList items)
	{
		Object[] itemValues = getInfoArray(DFCompCtrl.DF_GET_COMP_INFO_RADIO_TEXT);

		Object[] values = getInfoArray(DFCompCtrl.DF_GET_COMP_INFO_RADIO_CHECKEDVALUE);
		Object[] visibles = getInfoArray(DFCompCtrl.DF_GET_COMP_INFO_RADIO_VISIBLE);
		Object[] enables = getInfoArray(DFCompCtrl.DF_GET_COMP_INFO_RADIO_ENABLE);
		Object[] selecteds = getInfoArray(DFCompCtrl.DF_GET_COMP_INFO_RADIO_CHECKED);

		ItemInfo itemInfo = null;
		// All five arrays are read at the same index, so each must hold at least as many entries
		// as the text array, and the casts need the flag arrays to hold Boolean objects.
		for (int i = 0; i < itemValues.length; i++)
		{
			itemInfo = new ItemInfo();
			itemInfo.item = itemValues[i].toString();
			itemInfo.checkedValue = values[i].toString();
			itemInfo.visible = (Boolean) visibles[i];
			itemInfo.enable = (Boolean) enables[i];
			itemInfo.selected = (Boolean) selecteds[i];

			items.add(itemInfo);
		}
	}

	// item text and checked value alternate in the info array
	@SuppressWarnings("unchecked")
	private void getItems_Toggle(ArrayList items)
	{
		Object[] values = null;
		values = getInfoArray(DFCompCtrl.DF_GET_COMP_INFO_TOGGLE_LIST);

		ItemInfo itemInfo = null;

		for (int i = 0; i < values.length; i += 2)
		{
			itemInfo = new ItemInfo();
			itemInfo.item = values[i].toString();
			if ( values[i + 1].toString().isEmpty() == false )
			{
				itemInfo.checkedValue = values[i + 1].toString();
			}
			items.add(itemInfo);
		}
	}

	@Override
	public int getItemWidth()
	{
		// Integer division gives a quarter of the dialog width.
		int width = getManager().getDialogWidth() / 4;
		return width;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getItems()
	{
		ArrayList items = new ArrayList();
		// Any other type code returns an empty list.
		switch(mType)
		{
		case 81:
			getItems_Radio(items);
			break;

		case 55:
			getItems_Combo(items);
			break;

		case 87:
			getItems_Toggle(items);
			break;

		}
		return items;
	}

	@Override
	public String getParamValue(String paramValue)
	{
		String result;
		result = getManager().getConnector().getParamValue(paramValue);
		return result;
	}

	@Override
	public String getSelectedItemString(ItemInfo info)
	{
		if ( info != null )
		{
			// A null or empty checked value falls back to the item text, which matches items whose
			// value the combo and toggle readers left unset.
			if ( info.checkedValue != null && info.checkedValue.isEmpty() == false )
			{
				return info.checkedValue;
			}
			else
			{
				return info.item;
			}
		}
		return null;
	}

	@Override
	public String getSelectionList()
	{
		String list = getInfoS(DFCompCtrl.DF_GET_COMP_INFO_COMBONTOGGLE_SELECTION_LIST);
		return list;
	}

	@Override
	public boolean isMultiselectable()
	{
		// Type 87 and any unknown code report false.
		switch(mType)
		{
		case 81:
			return getInfoB(DFCompCtrl.DF_GET_COMP_INFO_RADIO_MULTISELECTABLE);
		case 55:
			return getInfoB(DFCompCtrl.DF_GET_COMP_INFO_COMBO_MULTISELECTABLE);
		}
		return false;
	}

	@Override
	public void setSelectItemFromString(ItemInfo info, String value)
	{
		if ( info != null && value != null )
		{
			String checkedValue = getSelectedItemString(info);
			// Only a match sets selected; a mismatch leaves the flag as it was.
			if ( value.equals(checkedValue) )
			{
				info.selected = true;
			}
		}
	}

}
