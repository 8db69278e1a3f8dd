/*
 * Holds one service option (id, name, display name and value), keyed by id.
 */
package jp.ralnovio.abook.abv.bl.dto;

public class ServiceOptionDto extends AbstractDto {
	public int serviceOptionId;
	public String serviceOptionName;
	public String serviceOptionDispName;
	public String val;

	public ServiceOptionDto() {}

	/**
	 * Leaves serviceOptionDispName null, so the insert array carries null for it unless it is set
	 * afterwards.
	 */
	public ServiceOptionDto(int serviceOptionId, String serviceOptionName, String val) {
		this.serviceOptionId = serviceOptionId;
		this.serviceOptionName = serviceOptionName;
		this.val = val;
	}

	@Override
	public Object[] getInsertValues() {
		return new Object[]{
				serviceOptionId,
				serviceOptionName,
				serviceOptionDispName,
				val
		};
	}

	@Override
	public String[] getKeyValues() {
		return new String[] {
				"" + serviceOptionId
		};
	}

}
