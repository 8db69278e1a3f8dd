/*
 * Holds one survey record (source object, target survey, local content, reply time, query string
 * and replied flag), keyed by enqueteId.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * Class for Enquete information.<br>
 * Used to hold the enquete information.
 */
public class EnqueteDto extends AbstractDto {
	public int enqueteId;                                           // アンケートID(PK)
	public long abObjectId;                                         // 配布元ABオブジェクトID
	public long abEnqueteId;                                        // 配布先ABアンケートID
	public long contentId;                                          // ローカルでダウンロードしているならコンテンツID
	/**
	 * Typed as Date, it enters both arrays as a Date object, not as text.
	 */
	public Date replyDateStr;                                       // 回答日時
	public String param;                                            // 送信urlのクエリ
	public boolean replyFlg;                                        // 回答済みフラグ(使用途中)

	@Override
	public Object[] getInsertValues() {
		return new Object[] {
				enqueteId,
				abObjectId,
				abEnqueteId,
				contentId,
				replyDateStr,
				param,
				replyFlg
		};
	}

	@Override
	public Object[] getUpdateValues() {
		// The key moves to the end, after the six editable values.
		return new Object[] {
				abObjectId,
				abEnqueteId,
				contentId,
				replyDateStr,
				param,
				replyFlg,
				enqueteId
		};
	}

	@Override
	public String[] getKeyValues() {
		// The id is a primitive int, so an unset id yields {"0"}.
		return new String[] {
				"" + enqueteId
		};
	}
}
