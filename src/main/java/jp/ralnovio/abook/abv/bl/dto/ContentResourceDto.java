/*
 * Describes one shared resource file belonging to a content, keyed by content id plus file name.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * 共通データリソース
 */
public class ContentResourceDto extends AbstractDto {
	// Column values
	/**
	 * 共通リソースID
	 * contentIdとresourceFileNameの複合PK
	 */
	public long contentId;

	/**
	 * フォルダ構造 ルートディレクトリ=""
	 */
	public String subDirectory;

	/**
	 * ファイル名
	 */
	public String resourceFileName;

	/**
	 * ハッシュ化されたファイル名(暗号化ファイル名)
	 */
	public String hashedFileName;

	/**
	 * ハッシュヘッダー(ファイルヘッダ16byteのハッシュ後データ)
	 */
	public byte[] hashedFileHeader;

	@Override
	public Object[] getInsertValues() {
		return new Object[] {
				contentId,
				subDirectory,
				resourceFileName,
				hashedFileName,
				hashedFileHeader
		};
	}

	@Override
	public Object[] getUpdateValues() {
		// The content id and file name close the array, after the three changeable columns.
		return new Object[] {
				subDirectory,
				hashedFileName,
				hashedFileHeader,
				contentId,
				resourceFileName
		};
	}

	@Override
	public String[] getKeyValues() {
		// resourceFileName is used as it is, not concatenated, so a null name leaves a null
		// element. AbstractDto.equals calls equals on the receiver's elements, so the name must be
		// set before comparing.
		return new String[] {
				"" + contentId,
				resourceFileName
		};
	}
}
