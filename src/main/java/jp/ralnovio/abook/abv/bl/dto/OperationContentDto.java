/*
 * Links an operation to a content with a flag. The key uses operationId alone, and update values
 * inherit the base class null.
 */
package jp.ralnovio.abook.abv.bl.dto;

public class OperationContentDto extends AbstractDto {
	public long operationId;
	public long contentId;
	public boolean operationContentFlg;

	@Override
	public Object[] getInsertValues() {
		return new Object[] {
				operationId,
				contentId,
				operationContentFlg
		};
	}

	@Override
	public String[] getKeyValues() {
		return new String[] {
				"" + operationId
		};
	}
}
