/*
 * Parses only the common fields and adds no response fields of its own.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;

/**
 * アーカイブ詳細取得のレスポンス（共通項目のみ使用）
 */
public class ArchiveDetailJSON extends AcmsCommonJSON {

	public ArchiveDetailJSON(String json) throws AcmsException {
		super(json);
	}
}
