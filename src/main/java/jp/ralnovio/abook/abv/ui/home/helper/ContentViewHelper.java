/*
 * Process-wide singleton that loads a content record by id and classifies it as an int code.
 * linkDownloadChecked decides whether a linked content is missing, not yet released, already
 * downloaded or needs downloading, using the LinkContentStatus codes. check360Content reports
 * which panorama test the content passes.
 */
package jp.ralnovio.abook.abv.ui.home.helper;

import java.util.Date;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentLogic;
import jp.ralnovio.adf.util.DateTimeUtil;

public class ContentViewHelper {
	private static final String TAG = ContentViewHelper.class.getSimpleName();
	private static ContentViewHelper contentViewHelper = null;
	protected ContentDao contentDao = AbstractDao.getDao(ContentDao.class);
	protected static ContentLogic contentLogic = AbstractLogic.getLogic(ContentLogic.class);

	/**
	 * Created lazily on the first call; synchronized so that concurrent first calls cannot create
	 * two instances.
	 */
	public static synchronized ContentViewHelper getInstance() {
		if (contentViewHelper == null)
			contentViewHelper = new ContentViewHelper();
		return contentViewHelper;
	}

	/**
	 * linkDownloadChecked
	 * 
	 * @param contentId
	 *            contentId
	 * @param targetPage
	 *            targetPage
	 * @return int
	 */
	public int linkDownloadChecked(long contentId, int targetPage) {

		Logger.i(TAG, "linkDownloadChecked targetContentId=" + contentId + " targetPage=" + targetPage);

		ContentDto contentDto = contentDao.getContent(contentId);

		// A missing record gives NoExist before any date is compared.
		if (contentDto == null) {
			return LinkContentStatus.NoExist;
		}
		Date nowDate = DateTimeUtil.getCurrentDate();
		// The checks run in order: content whose delivery start is still in the future is
		// BeforeReleaseDate even if it was downloaded.
		if (nowDate.before(contentDto.deliveryStartDate)) {
			return LinkContentStatus.BeforeReleaseDate;
		}
		if (contentDto.downloadedFlg) {
			return LinkContentStatus.DownloadedContent;
		}

		// The remaining case is present, released and not downloaded. StreamingContent is never
		// returned by this method.
		return LinkContentStatus.StartContentDownloadAndStart;
	}

	/**
	 * check360Content
	 * 
	 * @param contentId
	 * @return int
	 */
	public int check360Content(long contentId) {

		ContentDto contentDto = contentDao.getContent(contentId);

		// Returns 1 when isPanoMovie holds, 2 when only isPanoImage holds, and 0 otherwise. The
		// movie test runs first, so content passing both tests gets 1.
		if (contentDto.isPanoMovie()) {
			return 1;
		} else if (contentDto.isPanoImage()) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Status codes of a linked content
	 */
	public interface LinkContentStatus {
		int NoExist = 0;
		int BeforeReleaseDate = 1;
		int DownloadedContent = 2;
		int StreamingContent = 3;
		int StartContentDownloadAndStart = 4;
	}
}
