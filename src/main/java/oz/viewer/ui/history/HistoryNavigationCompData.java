/*
 * Holds one recorded form-control value of a revision history, located by page and z-order. Ids
 * are cached on first use: getUniqueCompId hashes the "page_zorder" string, and getMD5 hashes the
 * value. isEqualValue first compares identity, id, docIndex, page and type. It then compares
 * content in a way that depends on the control type. setSelectedValue sets the original, working
 * and current selection flags together.
 */
package oz.viewer.ui.history;

public class HistoryNavigationCompData {
	public static final int TYPE_OZ_IC_BUTTON = 51;
	public static final int TYPE_OZ_IC_RADIOBUTTON = 52; 
	public static final int TYPE_OZ_IC_CHECKBOX = 53;
	public static final int TYPE_OZ_IC_TEXTBOX = 54; 
	public static final int TYPE_OZ_IC_LISTBOX = 55;
	public static final int TYPE_OZ_IC_SIGNPAD = 57;
	public static final int TYPE_OZ_IC_VOICERECORDER = 58; 
	public static final int TYPE_OZ_IC_DATETIMEPICKER = 59; 
	public static final int TYPE_OZ_IC_NUMERICUPDOWN = 60;
	public static final int TYPE_OZ_IC_RADIOBUTTONGROUP = 0x51;
	public static final int TYPE_OZ_IC_IMAGEPICKER = 0x52;
	public static final int TYPE_OZ_IC_ATTACHMENT = 0x59;

	public int version;
	private int page;
	public int id;
	public int docIndex;
	private int zorder;
	public String name;
	public String value;
	public String srcValue;
	/**
	 * 0 means not yet computed; a hash that is itself 0 is simply recomputed on each call.
	 */
	private int uniqueKey = 0;
	public boolean selectedValue;

	public boolean selectedValue2;

	public boolean selectedValueOriginal;

	public int compType;

	/**
	 * Stays null until getMD5 runs; if the hash comes back null it is recomputed on later calls.
	 */
	private String md5 = null;
	
	public String getMD5() {
		if(md5 == null) {
			md5 = HistoryNavigationUtil.getMD5(value);
		}
		
		return md5;
	}
	
	public HistoryNavigationCompData(int page, int zorder) {
		this.page = page;
		this.zorder = zorder;
	}

	public int getPage() {
		return page;
	}

	public int getUniqueCompId() {
		// Example: page 3, z-order 12 hashes the string "3_12".
		if(uniqueKey == 0) {
			uniqueKey = getUniqueCompString().hashCode();
		}
		return uniqueKey;
	}

	public String getUniqueCompString() {
		return String.format("%d_%d", page, zorder);
	}

	public int getZOrder() {
		return zorder;
	}
	
	public boolean isEqualValue(HistoryNavigationCompData data) {
		if(data == null) {
			return false;
		}
		if(this == data) {
			return true;
		}
		if(id != data.id || docIndex != data.docIndex) {
			return false;
		}
		if(page != data.page || compType != data.compType) {
			return false;
		}
		// Two empty values count as equal whatever the type; exactly one empty value counts as
		// unequal.
		if(value.isEmpty() && data.value.isEmpty()) {
			return true;
		}
		if(value.isEmpty() != data.value.isEmpty()) {
			return false;
		}
		// Attachment, image, signature and voice values are compared by digest. A checkbox is
		// compared by srcValue, and other types by the value text.
		switch (compType) {
		case TYPE_OZ_IC_ATTACHMENT:
		case TYPE_OZ_IC_IMAGEPICKER:
		case TYPE_OZ_IC_SIGNPAD:
		case TYPE_OZ_IC_VOICERECORDER:
			String dataValue = this.getMD5();
			String srcDataValue = data.getMD5();
			if(dataValue == null || srcDataValue == null) {
				return false;
			}
			return dataValue.equals(srcDataValue);
		case TYPE_OZ_IC_CHECKBOX:
			return srcValue.equals(data.srcValue);
		default:
			return value.equals(data.value);
		}
	}
	
	public void setSelectedValue(boolean set) {
		// selectedValueOriginal keeps the starting state, selectedValue2 is the working copy used
		// by revert, and selectedValue is the current state.
		selectedValueOriginal = set;
		selectedValue2 = set;
		selectedValue = set;
	}
}
