/*
 * Records reading activity for content: a content-level reading log, per-page reading intervals,
 * object interaction logs and zoom gestures. The work is delegated to logic and DAO objects that
 * are looked up once in the constructor and shared through a single instance. Apart from
 * endContentPageReadLog, the page and object methods skip writing while a meeting subscription is
 * active and not paused. These methods and endContentPageReadLog also skip unless the contract
 * enables object reading logs. Object log ids from insertContentObjectLog are passed back into
 * updateActionTime, resumeObjectLog and endObjectLog, where -1 means no row was written. Location
 * tracking starts with the content reading log and is stopped by endContentPageReadLog.
 */
package jp.ralnovio.abook.abv.cl.util;

import android.content.Context;
import android.location.Location;

import java.util.Date;

import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageObjectJSON;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentObjectLogDao;
import jp.ralnovio.abook.abv.bl.dto.ContentObjectLogDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentObjectLogLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentPageReadingLogLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentReadingLogLogic;
import jp.ralnovio.abook.abv.bl.logic.ContractLogic;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.ui.home.helper.ABookPermissionHelper;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONException;

public class ContentLogUtil {
	
	/**
	 * Shared instance, created lazily; getInstance is synchronized so concurrent first calls
	 * create only one.
	 */
	private static ContentLogUtil contentLogUtil = null;

	private ContentReadingLogLogic contentReadingLogLogic;
	private ContentPageReadingLogLogic contentPageReadingLogLogic;
	private ContentObjectLogLogic contentObjectLogLogic;
	private ContractLogic contractLogic;
	private ContentObjectLogDao contentObjectLogDao;
	/**
	 * Set only by startContentReadLog when GPS logging is allowed, and each such call replaces the
	 * earlier listener; endContentPageReadLog stops it if it is set.
	 */
	private LocationManagerUtil locationManagerUtil;

	private MeetingManager meetingManager;

	/**
	 * Each collaborator is looked up once here, so going through getInstance delays these lookups
	 * until the first use.
	 */
	public ContentLogUtil() {
		contentReadingLogLogic = AbstractLogic.getLogic(ContentReadingLogLogic.class);
		contentPageReadingLogLogic = AbstractLogic.getLogic(ContentPageReadingLogLogic.class);
		contentObjectLogLogic = AbstractLogic.getLogic(ContentObjectLogLogic.class);
		contractLogic = AbstractLogic.getLogic(ContractLogic.class);
		contentObjectLogDao = AbstractDao.getDao(ContentObjectLogDao.class);
		meetingManager = MeetingManager.getInstance();
	}

	public static synchronized ContentLogUtil getInstance() {
		if (contentLogUtil == null) {
			contentLogUtil = new ContentLogUtil();
		}
		return contentLogUtil;
	}

	/**
	 * コンテンツ閲覧ログ開始
	 * 
	 * @param context
	 * @param contentId
	 *            コンテンツID
	 * @return コンテンツ閲覧ログID
	 */

	public int startContentReadLog(Context context, final long contentId, boolean isVisibleContentsOverlay) {

		// The reading log row is created before the location check and regardless of its result,
		// so the returned id is valid even when GPS logging is off.
		int ret = contentReadingLogLogic.startContentReadLog(contentId);

		ABookPermissionHelper abookhelper = new ABookPermissionHelper(context, 1, null);

		// Location tracking needs both the contract's GPS-logging flag and granted permissions; if
		// either is missing, the reading log simply gets no coordinates.
		if (checkUsableReadinglogGps(contentId) && abookhelper.checkMultiPermissions(false)) {

			locationManagerUtil = new LocationManagerUtil(context, new LocationManagerUtil.LocationManagerUtilListener() {

				// A failed location fix is ignored, which leaves the reading log without
				// coordinates.
				@Override
				public void onGetLocationFailed() {}

				// Each fix received writes its latitude and longitude into the reading log
				// identified by contentId.
				@Override
				public void onGetLocation(Location location) {
					contentReadingLogLogic.updateLocationContentReadLog(contentId, location.getLatitude(), location.getLongitude());
				}
			});

			locationManagerUtil.startLocationService();

		}

		return ret;
	}

	/**
	 * Both checks read contract-wide flags and do not use contentId, so the answer is the same for
	 * every content.
	 */
	private boolean checkUsableReadinglogGps(final long contentId) {
		return contractLogic.getUsableReadinglogGps();
	}

	private boolean checkUsableReadinglogObject(final long contentId) {
		return contractLogic.getUsableReadinglogObject();
	}

	/**
	 * ページ閲覧ログ開始
	 * 
	 * @param contentId
	 * @param logId
	 * @param pageNum
	 */

	public void startContentPageReadLog(final long contentId, final int logId, final int pageNum) {
		// Logging is skipped only while subscribed to a meeting and not paused; unsubscribed or
		// paused sessions still log.
		boolean isSubscribed = meetingManager.isSubscribed();

		if (isSubscribed && !meetingManager.isPaused()) {
			return; // 会議中の場合は、ログ書き込みはせずに終了。
		}

		if (!checkUsableReadinglogObject(contentId)) {
			return;
		}

		// Failures are logged as warnings and swallowed, so a page change never fails because of
		// logging.
		try {
			contentPageReadingLogLogic.startContentPageReadLog(contentId, logId, pageNum);
		} catch (Exception e) {
			// ignore exception
			Logger.w("ContentLogUtil", "startContentPageReadLog error. contentId=%s, readingLogId=%s, pageNum%s, error=%s", contentId, logId, pageNum, e.toString());
		}
	}

	/**
	 * ページ閲覧ログ一時停止
	 * 
	 * @param contentId
	 * @param pageNum
	 * @param logId
	 */

	public void pauseContentPageReadLog(final long contentId, final int pageNum, final long logId) {
		boolean isSubscribed = meetingManager.isSubscribed();

		if (isSubscribed && !meetingManager.isPaused()) {
			return; // 会議中の場合は、ログ書き込みはせずに終了。
		}

		if (!checkUsableReadinglogObject(contentId)) {
			return;
		}

		contentPageReadingLogLogic.pauseContentPageReadLog(contentId, pageNum, logId);
	}

	/**
	 * ページ閲覧ログ終了
	 * 
	 * @param contentId
	 * @param pageNum
	 * @param logId
	 */

	public void endContentPageReadLog(final long contentId, final int pageNum, final long logId) {

		// Location tracking is stopped before the contract check and without the meeting check, so
		// it ends even when page logging is disabled or a meeting is active.
		if (null != locationManagerUtil) {
			locationManagerUtil.stopLocationService();
		}

		if (!checkUsableReadinglogObject(contentId)) {
			return;
		}

		contentPageReadingLogLogic.endContentPageReadLog(contentId, pageNum, logId);

	}

	/**
	 * ページ閲覧ログ終了と開始を同時に行う。
	 * 
	 * @param contentId
	 * @param logId
	 * @param oldPageNum
	 * @param newPageNum
	 */
	public void contentPageMove(final long contentId, final int logId, final int oldPageNum, final int newPageNum) {
		// The old page is closed before the new one is opened, so the two intervals do not
		// overlap; logId is widened to long for the end call.
		endContentPageReadLog(contentId, oldPageNum, logId);
		startContentPageReadLog(contentId, logId, newPageNum);
	}

	/**
	 * オブジェクトログ作成
	 * 
	 * @param contentId
	 * @param logId
	 * @param pageObject
	 * @return
	 */
	// TODO 1つのリソースIDしか持たないオブジェクトしか相手にしていないのが気に入らない。
	public int insertContentObjectLog(final long contentId, final int logId, final PageObjectJSON pageObject) {
		boolean isSubscribed = meetingManager.isSubscribed();

		if (isSubscribed && !meetingManager.isPaused()) {
			return -1; // 会議中の場合は、ログ書き込みはせずに終了。
		}

		if (!checkUsableReadinglogObject(contentId)) {
			return -1;
		}

		// The resource id comes from the object's media info, so pageObject and its media info
		// must be non-null; the four-argument overload repeats the meeting and contract gates.
		return insertContentObjectLog(contentId, logId, pageObject, pageObject.getMediaInfo().getResourceId());
	}

	/**
	 * オブジェクトログ作成
	 * 
	 * @param contentId
	 * @param logId
	 * @param pageObject
	 * @param resourceId
	 *            メディア情報からではなく、引数で貰ったリソースIDを採用する。
	 * @return
	 */

	public int insertContentObjectLog(final long contentId, final int logId, final PageObjectJSON pageObject, final long resourceId) {
		boolean isSubscribed = meetingManager.isSubscribed();

		if (isSubscribed && !meetingManager.isPaused()) {
			return -1; // 会議中の場合は、ログ書き込みはせずに終了。
		}

		if (!checkUsableReadinglogObject(contentId)) {
			return -1;
		}

		// A JSONException is logged and yields -1, the same value as a skipped write; the later
		// object-log methods ignore -1.
		try {
			return contentObjectLogLogic.insertContentObjectLog(contentId, logId, pageObject, resourceId);
		} catch (JSONException e) {
			Logger.e(getClass().getName(), "insertContentObjectLog error.", e);
		}
		return -1;
	}

	/**
	 * ピンチイン・ピンチアウトの動作をログに残す場合に使う。
	 * 
	 * @param contentId
	 * @param readingLogId
	 * @param pageNum
	 * @param x
	 * @param y
	 * @param actionType
	 */
	public void insertZoomLog(final long contentId, final int readingLogId, final int pageNum, final double x, final double y, final String actionType) {
		boolean isSubscribed = meetingManager.isSubscribed();

		if (isSubscribed && !meetingManager.isPaused()) {
			return; // 会議中の場合は、ログ書き込みはせずに終了。
		}

		if (!checkUsableReadinglogObject(contentId)) {
			return;
		}

		// Zoom entries are written straight through the DAO instead of ContentObjectLogLogic,
		// using a fresh id from the DAO and the current time.
		ContentObjectLogDto contentObjectLogDto = new ContentObjectLogDto();
		contentObjectLogDto.objectLogId = contentObjectLogDao.getNewContentObjectLogId();
		contentObjectLogDto.readingLogId = readingLogId;
		contentObjectLogDto.actionDate = DateTimeUtil.getCurrentDate();
		contentObjectLogDto.contentId = contentId;
		contentObjectLogDto.pageNum = pageNum;
		// No object or resource is involved, so objectId is 0 and resourceId and mediaType are -1.
		// The pinch point goes into locationX and locationY with zero size. actionType is fixed at
		// 101, and the caller's actionType string is stored as eventType.
		contentObjectLogDto.objectId = 0;
		contentObjectLogDto.resourceId = -1L;
		contentObjectLogDto.mediaType = -1;
		contentObjectLogDto.actionType = 101;
		contentObjectLogDto.locationX = x;
		contentObjectLogDto.locationY = y;
		contentObjectLogDto.locationHeight = 0;
		contentObjectLogDto.locationWidth = 0;
		contentObjectLogDto.eventType = actionType;

		contentObjectLogDao.insertContentObjectLog(contentObjectLogDto);
	}

	/**
	 * アクションタイム更新 <br>
	 * これまでのアクションタイムでアクションタイムを更新する。
	 * 
	 * @param contentId
	 * @param objectLogId
	 * @param actionTime
	 *            (ミリ秒)
	 */

	public void updateActionTime(final long contentId, final int objectLogId, final int actionTime) {
		boolean isSubscribed = meetingManager.isSubscribed();

		if (isSubscribed && !meetingManager.isPaused()) {
			return; // 会議中の場合は、ログ書き込みはせずに終了。
		}

		if (!checkUsableReadinglogObject(contentId)) {
			return;
		}

		// An id of -1 marks an object log that was never written, so nothing is updated.
		// Milliseconds are truncated to whole seconds, for example 2500 becomes 2.
		if (objectLogId != -1) {
			contentObjectLogLogic.updateActionTime(objectLogId, actionTime / 1000);
		}
	}

	/**
	 * オブジェクトログ再開
	 * 
	 * @param objectLogId
	 */
	public void resumeObjectLog(final long contentId, final int objectLogId) {
		boolean isSubscribed = meetingManager.isSubscribed();

		if (isSubscribed && !meetingManager.isPaused()) {
			return; // 会議中の場合は、ログ書き込みはせずに終了。
		}

		if (!checkUsableReadinglogObject(contentId)) {
			return;
		}

		// Stamping resumeDate starts a new timing interval, which endObjectLog measures from; a
		// missing row is ignored.
		if (objectLogId != -1) {
			ContentObjectLogDto contentObjectLogDto = contentObjectLogDao.getContentObjectLog(objectLogId);

			if (null != contentObjectLogDto) {
				contentObjectLogDto.resumeDate = DateTimeUtil.getCurrentDate();
				contentObjectLogDao.updateContentObjectLog(contentObjectLogDto);
			}
		}
	}

	/**
	 * オブジェクトログ終了
	 * 
	 * @param contentId
	 * @param objectLogId
	 */
	public void endObjectLog(final long contentId, final int objectLogId) {
		boolean isSubscribed = meetingManager.isSubscribed();

		if (isSubscribed && !meetingManager.isPaused()) {
			return; // 会議中の場合は、ログ書き込みはせずに終了。
		}

		if (!checkUsableReadinglogObject(contentId)) {
			return;
		}

		if (objectLogId != -1) {
			ContentObjectLogDto contentObjectLogDto = contentObjectLogDao.getContentObjectLog(objectLogId);

			if (null != contentObjectLogDto) {
				Date currentDate = DateTimeUtil.getCurrentDate();
				// Elapsed time since resumeDate is taken in milliseconds, truncated to seconds and
				// added to the stored total. For example, with a stored 30 s and a resume 4700 ms
				// ago, 4700 / 1000 = 4, giving 34. This relies on resumeDate having been set, as
				// resumeObjectLog does.
				long actionTime = (int) (currentDate.getTime() - contentObjectLogDto.resumeDate.getTime());

				actionTime = actionTime / 1000;
				actionTime = contentObjectLogDto.actionTime + actionTime;
				contentObjectLogLogic.updateActionTime(objectLogId, (int) actionTime);
			}
		}
	}
}
