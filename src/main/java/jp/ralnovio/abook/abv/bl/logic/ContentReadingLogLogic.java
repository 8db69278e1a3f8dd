/*
 * Tracks each content's reading session in the local database and uploads finished sessions to the
 * ACMS server. startContentReadLog creates or resumes a log row and stamps resumeDate. Pause and
 * end add the seconds elapsed since resumeDate to duration, and end marks the row readed and
 * triggers batchSendReadingLog. The batch sends each readed row together with its page and object
 * log JSON, then deletes the row on success or marks it sendError. prepareContentReadLog clears
 * the child logs of a content's row and purges sendError rows whose start is more than 30 days
 * past.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.ContentReadingLogParameters;
import jp.ralnovio.abook.abv.bl.acms.type.ContentReadingStatus;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentObjectLogDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentPageReadingLogDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentReadingLogDao;
import jp.ralnovio.abook.abv.bl.dto.ContentReadingLogDto;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.DateTimeUtil.DateUnit;

/**
 * コンテンツの閲覧ログ送受信とそれに関わるDBを管理する。
 */

public class ContentReadingLogLogic extends AbstractLogic {
	/** For logging */
	private static final String TAG = "ContentReadingLogLogic";

	/** コンテンツ閲覧履歴DAOへのアクセサ */
	private ContentReadingLogDao contentReadingLogDao = AbstractDao.getDao(ContentReadingLogDao.class);
	
	/** コンテンツページ閲覧履歴DAOへのアクセサ */
	private ContentPageReadingLogDao contentPageReadingLogDao = AbstractDao.getDao(ContentPageReadingLogDao.class);

	/** コンテンツページ閲覧履歴Logicへのアクセサ */
	private ContentPageReadingLogLogic contentPageReadingLogLogic = AbstractLogic.getLogic(ContentPageReadingLogLogic.class);
	
	/** コンテンツオブジェクト利用履歴DAOへのアクセサ */
	private ContentObjectLogDao contentObjectLogDao = AbstractDao.getDao(ContentObjectLogDao.class);

	/** コンテンツオブジェクト利用履歴Logicへのアクセサ */
	private ContentObjectLogLogic contentObjectLogLogic = AbstractLogic.getLogic(ContentObjectLogLogic.class);

	/**
	 * Package-private, so instances are obtained through AbstractLogic.getLogic, as the fields
	 * here do for the other logic classes.
	 */
	ContentReadingLogLogic() {
	}
		
	/**
	 * ContentReadingLogDtoを初期化する。
	 * 指定コンテンツの閲覧ログがある場合は、それに紐づく
	 * ContentPageReadingLogDtoとContentObjectLogDtoのデータを削除する。
	 * また、送信に失敗したログ(sendError)が30日以上経過した場合は削除する。
	 *
	 */
	public void prepareContentReadLog(long contentId) {
		//既存の閲覧ログに紐づくページ閲覧履歴・オブジェクトログをDBから削除
		ContentReadingLogDto contentLogDto = contentReadingLogDao.getContentReadingLog(contentId);
		// Only the page and object logs are removed; the reading log row itself stays, so a later
		// startContentReadLog resumes it with its duration intact.
		if (contentLogDto != null) {
			contentPageReadingLogDao.deleteContentPageReadingLog(contentLogDto.contentId, contentLogDto.readingLogId);
			contentObjectLogDao.deleteContentObjectLog(contentLogDto.contentId, contentLogDto.readingLogId);
		}
		
		//送信に失敗したログが30日以上経過している場合は削除
		List<ContentReadingLogDto> contentReadingLogs = contentReadingLogDao.getContentReadLogs(ContentReadingStatus.sendError);
		for (ContentReadingLogDto contentReadingLog : contentReadingLogs) {
			// The cutoff is the log's startDate plus 30 days, so it is a date in the future for
			// recent logs and in the past for old ones.
			Date thirtyDaysAgo = DateTimeUtil.add(contentReadingLog.startDate, DateUnit.Day, 30);
			Date now = DateTimeUtil.getCurrentDate();
			
			// Example: a log started 31 days ago has a cutoff one day in the past and is deleted,
			// while one started 29 days ago is kept; child logs go first so none are left without
			// their parent row.
			if (now.after(thirtyDaysAgo)) {
				contentPageReadingLogDao.deleteContentPageReadingLog(contentReadingLog.contentId, contentReadingLog.readingLogId);
				contentObjectLogDao.deleteContentObjectLog(contentReadingLog.contentId, contentReadingLog.readingLogId);
				contentReadingLogDao.deleteContentReadingLog(contentReadingLog);
			}
		}
	}
	
	/**
	 * コンテンツ閲覧開始処理
	 * @return 閲覧履歴ID
	 */
	public synchronized int startContentReadLog(long contentId) {
		ContentReadingLogDto contentLogDto = contentReadingLogDao.getContentReadingLog(contentId);
		if (contentLogDto != null) {
			// If the row is already reading, nothing is written, so resumeDate keeps its earlier
			// value and repeated starts do not restart the clock.
			if (contentLogDto.status != ContentReadingStatus.reading.type()) {
				contentLogDto.status = ContentReadingStatus.reading.type();
				// duration accumulates from resumeDate, so resuming a suspended or finished row
				// restarts the timed span from now.
				contentLogDto.resumeDate = DateTimeUtil.getCurrentDate();
				contentReadingLogDao.updateContentReadingLog(contentLogDto);
			}
		} else {
			contentLogDto = new ContentReadingLogDto();
			// A new row starts with zero duration and mode 0, and startDate and resumeDate both
			// set to the current time.
			contentLogDto.readingLogId = contentReadingLogDao.getNewContentReadingLogId();
			contentLogDto.contentId = contentId;
			contentLogDto.startDate = DateTimeUtil.getCurrentDate();
			contentLogDto.resumeDate = DateTimeUtil.getCurrentDate();
			contentLogDto.duration = 0;
			contentLogDto.mode = 0;
			contentLogDto.status = ContentReadingStatus.reading.type();
			contentReadingLogDao.insertContentReadingLog(contentLogDto);
		}
		
		return contentLogDto.readingLogId;
	}

	/**
	 * コンテンツ閲覧履歴一時停止処理
	 *
	 * @param contentId コンテンツID
	 */
	public void pauseContentReadLog(long contentId) {
		ContentReadingLogDto contentLogDto = contentReadingLogDao.getContentReadingLog(contentId);
		if (contentLogDto == null) {
			// Pausing a content with no log row only records an error; no row is created.
			Logger.e(TAG, "ContentReadingLogDto not found. contentId=" + contentId);
			return;
		}
		
		contentLogDto.status = ContentReadingStatus.suspend.type();
		contentLogDto.endDate = DateTimeUtil.getCurrentDate();

		long processMilliSeconds = DateTimeUtil.getCurrentDate().getTime() - contentLogDto.resumeDate.getTime();
		// Elapsed time is truncated to whole seconds, e.g. resumeDate 10:00:00.000 and now
		// 10:01:30.900 give 90900 ms, adding 90 to duration.
		contentLogDto.duration += (int)(processMilliSeconds / 1000);

		contentReadingLogDao.updateContentReadingLog(contentLogDto);
		
		if (contentLogDto.status == ContentReadingStatus.readed.type()) {
			batchSendReadingLog();
		}
	}
	
	/**
	 * コンテンツ閲覧履歴終了処理
	 *
	 * @param contentId コンテンツID
	 */
	public void endContentReadLog(long contentId) {
		ContentReadingLogDto contentLogDto = contentReadingLogDao.getContentReadingLog(contentId);
		if (contentLogDto != null) {
			boolean wasReading = contentLogDto.status == ContentReadingStatus.reading.type();
			contentLogDto.status = ContentReadingStatus.readed.type();
			contentLogDto.endDate = DateTimeUtil.getCurrentDate();

			// Time is added only if the row was reading; a suspended row already had its time
			// counted at pause, so adding again would double-count the paused span.
			if (wasReading) {
				long processMilliSeconds = DateTimeUtil.getCurrentDate().getTime() - contentLogDto.resumeDate.getTime();
				contentLogDto.duration += (int)(processMilliSeconds / 1000);
			}

			contentReadingLogDao.updateContentReadingLog(contentLogDto);
			
			// The row is saved as readed first, because the batch reads its targets back from the
			// database.
			batchSendReadingLog();
		}
	}
	
	/**
	 * 閲覧ログ一括送信処理
	 * サーバーへの通信メソッドは同期型になるので、すべてDBへ保存してから呼ぶ必要がある
	 */
	public synchronized void batchSendReadingLog() {
		//送信対象のログリスト取得処理
		List<ContentReadingLogDto> readLogDtos = contentReadingLogDao.getContentReadLogs();

		//ログインしていない(セッションIDが無効の時)は処理を抜ける
		if (cache.getMemberInfo() == null) {
			// Without member info there is no session ID to send, so nothing is sent and every
			// status stays unchanged.
			return;
		}
	
		try{
			//各ログを送っていく
			for (ContentReadingLogDto readLogDto : readLogDtos) {
				//通信できない場合はパス
				if (!networkAdapter.isNetworkConnected()) {
					// Logs skipped while offline keep readed status and are retried on the next
					// call.
					continue;
				}
				//閲覧終了していない場合はパス
				if (ContentReadingStatus.readed.type() != readLogDto.status) {
					// Only readed logs are sent; reading, suspended and sendError rows are
					// skipped.
					continue;
				}
				
				//ACMSサーバーアクセスクラスを作成
				AcmsClient acmsClient = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);
				boolean result = false;
				
				//使う変数を設定
				Timestamp startDate = new Timestamp(readLogDto.startDate.getTime());
				// endDate is set by pause or end before any row reaches readed status.
				Timestamp endDate = new Timestamp(readLogDto.endDate.getTime());
				
				//ログ送信
				ContentReadingLogParameters params = new ContentReadingLogParameters(cache.getMemberInfo().sid, readLogDto.contentId, startDate, endDate, readLogDto.duration, 3, readLogDto.latitude, readLogDto.longitude, readLogDto.mode, contentPageReadingLogLogic.getContentPageReadLogJson(readLogDto.contentId, readLogDto.readingLogId), contentObjectLogLogic.getContentObjectLogJson(readLogDto.contentId, readLogDto.readingLogId));
				try{
					// An AcmsException leaves result false, so the row is marked sendError; a
					// NetworkDisconnectedException escapes to the outer catch and stops the loop,
					// leaving later rows untouched.
					result = acmsClient.contentReadingLog(params);
				} catch (AcmsException e) {
					Logger.e(TAG, "Error failed sent content read log.");
				} 

				// On success, the page and object logs are deleted before the parent row.
				if (result == true) { //ログ送信成功時の処理
					//このログに対応するページ閲覧履歴 / ログを削除
					contentPageReadingLogDao.deleteContentPageReadingLog(readLogDto.contentId, readLogDto.readingLogId);
					contentObjectLogDao.deleteContentObjectLog(readLogDto.contentId, readLogDto.readingLogId);
					//このログを削除
					if (contentReadingLogDao.deleteContentReadingLog(readLogDto)) {
						Logger.i(TAG, "sent ContentReadingLog:%s", (Long)readLogDto.contentId);
					}
				} else { //ログ送信失敗時の処理
					// A sendError row is no longer picked up by this method and is only removed by
					// prepareContentReadLog after 30 days.
					readLogDto.status = ContentReadingStatus.sendError.type();
					contentReadingLogDao.updateContentReadingLog(readLogDto);
				}
			}
		} catch(NetworkDisconnectedException e) {
			return;
		}
	}

	/**
	 * コンテンツ閲覧履歴位置情報変更処理
	 *
	 * @param contentId コンテンツID
	 * @param latitude 緯度
	 * @param longitude 経度
	 */
	public void updateLocationContentReadLog(long contentId, double latitude, double longitude) {
		ContentReadingLogDto contentLogDto = contentReadingLogDao.getContentReadingLog(contentId);
		if (contentLogDto != null) {
			// Rounds half-up to 6 decimal places before storing, e.g. 139.7671248 becomes
			// 139.767125.
			contentLogDto.latitude = new BigDecimal(latitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
			contentLogDto.longitude = new BigDecimal(longitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
			
			contentReadingLogDao.updateContentReadingLog(contentLogDto);
		}
	}
	
}
