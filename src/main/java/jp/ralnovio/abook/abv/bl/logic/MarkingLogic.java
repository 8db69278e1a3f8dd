/*
 * Reads and edits the pen, marker and eraser settings, and keeps one marking image file name per
 * content page. The page record is created on first save and updated afterwards. All timestamps
 * are taken in UTC.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.util.List;

import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentMarkingDao;
import jp.ralnovio.abook.abv.bl.data.dao.MarkingSettingDao;
import jp.ralnovio.abook.abv.bl.dto.ContentMarkingDto;
import jp.ralnovio.abook.abv.bl.dto.MarkingSettingDto;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * マーキングの設定とページのマーキング情報を管理する。
 */
public class MarkingLogic extends AbstractLogic {

	private MarkingSettingDao markingSettingDao = AbstractDao.getDao(MarkingSettingDao.class);

	private ContentMarkingDao contentMarkingDao = AbstractDao.getDao(ContentMarkingDao.class);

	MarkingLogic() {
	}

	/**
	 * マーキングの設定（0:ペン、1:マーカー、2:消しゴム）を返す。
	 */
	public List<MarkingSettingDto> getMarkingSettingList() {
		return markingSettingDao.getMarkingSettingList();
	}

	/**
	 * マーキングの設定の色と太さを更新する。
	 */
	public void updateMarkingSetting(int markingSettingId, int color, int width) {
		MarkingSettingDto dto = markingSettingDao.getMarkingSettingDto(markingSettingId);
		// An unknown setting id is ignored without any error.
		if (dto == null) {
			return;
		}
		dto.color = color;
		dto.width = width;
		dto.updateDate = DateTimeUtil.getCurrentUTCDate();
		markingSettingDao.updateMarkingSetting(dto);
	}

	/**
	 * ページのマーキング画像を登録する。既にある場合はファイル名と更新日時を更新する。
	 */
	public void insertUpdateContentMarking(long contentId, int pageNum, String fileName) {
		// The record is looked up by content id and page number: a miss leads to an insert, a hit
		// to an update.
		ContentMarkingDto dto = contentMarkingDao.getMarking(contentId, pageNum);
		if (dto == null) {
			dto = new ContentMarkingDto();
			dto.contentId = contentId;
			dto.pageNum = pageNum;
			dto.fileName = fileName;
			dto.insertDate = DateTimeUtil.getCurrentUTCDate();
			// A new record starts with equal insert and update times; the update branch below
			// leaves insertDate unchanged.
			dto.updateDate = dto.insertDate;
			contentMarkingDao.insertMarking(dto);
		} else {
			dto.fileName = fileName;
			dto.updateDate = DateTimeUtil.getCurrentUTCDate();
			contentMarkingDao.updateMarking(dto);
		}
	}
}
