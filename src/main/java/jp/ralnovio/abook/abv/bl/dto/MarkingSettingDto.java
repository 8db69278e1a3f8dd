/*
 * Holds the color and width setting for a marking tool, with its creation and update times.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * マーキングの設定（t_marking_setting）。0:ペン、1:マーカー、2:消しゴム
 */
public class MarkingSettingDto extends AbstractDto {
	public int markingSettingId;		// マーキング設定ID（主キー）
	public int color;					// 色
	public int width;					// 太さ
	public Date insertDate;				// 登録日時
	public Date updateDate;				// 更新日時

	@Override
	public Object[] getInsertValues() {
		// The dates are passed here as Date objects, while the update values format the update
		// time as text.
		return new Object[] {
				markingSettingId,
				color,
				width,
				insertDate,
				updateDate
		};
	}

	/**
	 * color, width, update_date, marking_setting_idの順（日時はDBと同じUTCの文字列）
	 */
	@Override
	public String[] getUpdateValues() {
		// Every value is text, color and width included, and the update time keeps its
		// milliseconds.
		return new String[] {
				"" + color,
				"" + width,
				DateTimeUtil.toStringInTimeZone(updateDate, "yyyy-MM-dd HH:mm:ss.SSS", "UTC"),
				"" + markingSettingId
		};
	}

	@Override
	public String[] getKeyValues() {
		return new String[] {
				"" + markingSettingId
		};
	}
}
