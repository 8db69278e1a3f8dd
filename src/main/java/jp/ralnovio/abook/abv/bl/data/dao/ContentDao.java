/*
 * Reads and writes the t_content table and its related rows in a SQLite database, turning result
 * rows into ContentDto or MydataDto objects. Queries go through helpers inherited from AbstractDao
 * (rawQueryGetDtoList, rawQueryGetDto, rawQueryGetInt, update, insert, delete), which call back
 * into convert for each ContentDto row. The MydataDto queries instead run through the private
 * rawQueryGetMyDataDtoList, which maps rows with convertToMyData. Download state is kept in
 * t_content flags and status, and updateContent(long, DownloadStatusType) also copies the status
 * into t_content_download_queue. The two delete methods group their statements in one transaction
 * and roll back on any exception.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.ContentSortingType;
import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteDatabase;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.SortDirection;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.MydataDto;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * Data access for content rows; the constructor is package-private, so instances are created only
 * from within this package.
 */
public class ContentDao extends AbstractDao {
	
	/**
	 * Log tag used by the verbose SQL logging and the deleteContent info message.
	 */
	private static final String TAG = "ContentDao";

	ContentDao(){}
	
	@Override
	public ContentDto convert(Cursor row) {
		ContentDto dto = new ContentDto();

		int contentIdIndex = row.getColumnIndex("content_id");
		if (0 <= contentIdIndex) {
			dto.contentId = row.getLong(contentIdIndex);
		}

		int contentNameIndex = row.getColumnIndex("content_name");
		if (0 <= contentNameIndex) {
			dto.contentName = row.getString(contentNameIndex);
		}

		int contentNameKanaIndex = row.getColumnIndex("content_name_kana");
		if (0 <= contentNameKanaIndex) {
			dto.contentNameKana = row.getString(contentNameKanaIndex);
		}

		int contentDetailIndex = row.getColumnIndex("content_detail");
		if (0 <= contentDetailIndex) {
			dto.contentDetail = row.getString(contentDetailIndex);
		}

		int orientationIndex = row.getColumnIndex("orientation");
		if (0 <= orientationIndex) {
			dto.orientation = row.getInt(orientationIndex);
		}

		int allPageNumIndex = row.getColumnIndex("all_page_num");
		if (0 <= allPageNumIndex) {
			dto.allPageNum = row.getInt(allPageNumIndex);
		}

		int detailPageNumIndex = row.getColumnIndex("detail_page_num");
		if (0 <= detailPageNumIndex) {
			dto.detailPageNum = row.getInt(detailPageNumIndex);
		}

		int updatedFlgIndex = row.getColumnIndex("updated_flg");
		if (0 <= updatedFlgIndex) {
			dto.updatedFlg = toBool(row.getInt(updatedFlgIndex));
		}

		int downloadedFlgIndex = row.getColumnIndex("downloaded_flg");
		if (0 <= downloadedFlgIndex) {
			dto.downloadedFlg = toBool(row.getInt(downloadedFlgIndex));
		}

		int downloadingFlgIndex = row.getColumnIndex("downloading_flg");
		if (0 <= downloadingFlgIndex) {
			dto.downloadingFlg = toBool(row.getInt(downloadingFlgIndex));
		}

		int metaVersionIndex = row.getColumnIndex("meta_version");
		if (0 <= metaVersionIndex) {
			dto.metaVersion = row.getInt(metaVersionIndex);
		}

		int resourceVersionIndex = row.getColumnIndex("resource_version");
		if (0 <= resourceVersionIndex) {
			dto.resourceVersion = row.getInt(resourceVersionIndex);
		}

		int deliveryStartDateIndex = row.getColumnIndex("delivery_start_date");
		if (0 <= deliveryStartDateIndex) {
			// Stored dates are text in UTC; the same pattern and zone are used for every date
			// column in this class, so writers must store them the same way.
			dto.deliveryStartDate = DateTimeUtil.toDate(row.getString(deliveryStartDateIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}

		int deliveryEndDateIndex = row.getColumnIndex("delivery_end_date");
		if (0 <= deliveryEndDateIndex) {
			dto.deliveryEndDate = DateTimeUtil.toDate(row.getString(deliveryEndDateIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}

		int favoriteFlgIndex = row.getColumnIndex("favorite_flg");
		if (0 <= favoriteFlgIndex) {
			dto.favoriteFlg = toBool(row.getInt(favoriteFlgIndex));
		}

		int contentProtectedFlgIndex = row.getColumnIndex("content_protected_flg");
		if (0 <= contentProtectedFlgIndex) {
			dto.contentProtectedFlg = toBool(row.getInt(contentProtectedFlgIndex));
		}

		int thumbnailNormalPathIndex = row.getColumnIndex("thumbnail_normal_path");
		if (0 <= thumbnailNormalPathIndex) {
			dto.thumbnailNormalPath = row.getString(thumbnailNormalPathIndex);
		}

		int thumbnailBigPathIndex = row.getColumnIndex("thumbnail_big_path");
		if (0 <= thumbnailBigPathIndex) {
			dto.thumbnailBigPath = row.getString(thumbnailBigPathIndex);
		}

		int pagePathIndex = row.getColumnIndex("page_path");
		if (0 <= pagePathIndex) {
			dto.pagePath = row.getString(pagePathIndex);
		}

		int resourcePathIndex = row.getColumnIndex("resource_path");
		if (0 <= resourcePathIndex) {
			dto.resourcePath = row.getString(resourcePathIndex);
		}

		int contentGroupsIndex = row.getColumnIndex("content_groups");
		if (0 <= contentGroupsIndex) {
			dto.contentGroups = row.getString(contentGroupsIndex);
		}

		int newFlgIndex = row.getColumnIndex("new_flg");
		if (0 <= newFlgIndex) {
			dto.newFlg = toBool(row.getInt(newFlgIndex));
		}

		int contractContentIdIndex = row.getColumnIndex("contract_content_id");
		if (0 <= contractContentIdIndex) {
			dto.contractContentId = row.getInt(contractContentIdIndex);
		}

		int readingDateIndex = row.getColumnIndex("reading_date");
		if (0 <= readingDateIndex) {
			dto.readingDate = DateTimeUtil.toDate(row.getString(readingDateIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}

		int lastViewedPageIndex = row.getColumnIndex("last_viewed_page");
		if (0 <= lastViewedPageIndex) {
			dto.lastViewedPage = row.getInt(lastViewedPageIndex);
		}

		int contentSizeIndex = row.getColumnIndex("content_size");
		if (0 <= contentSizeIndex) {
			dto.contentSize = row.getInt(contentSizeIndex);
		}

		int readingCountIndex = row.getColumnIndex("reading_count");
		if (0 <= readingCountIndex) {
			dto.readingCount = row.getInt(readingCountIndex);
		}

		int contentTypeIndex = row.getColumnIndex("content_type");
		if (0 <= contentTypeIndex) {
			dto.contentType = row.getString(contentTypeIndex);
		}

        int lastDeliveryDateIndex = row.getColumnIndex("last_delivery_date");
        if (0 <= lastDeliveryDateIndex) {
            dto.lastDeliveryDate = DateTimeUtil.toDate(row.getString(lastDeliveryDateIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
        }

		int contentAlertLevelIndex = row.getColumnIndex("content_alert_level");
		if(0 <= contentAlertLevelIndex) {
			// The content_alert_level column fills alertMessageLevel, not a field of the same
			// name.
			dto.alertMessageLevel = row.getInt(contentAlertLevelIndex);
		}

		int contentAlertMessageIndex = row.getColumnIndex("content_alert_message");
		if(0 <= contentAlertMessageIndex) {
			dto.alertMessage = row.getString(contentAlertMessageIndex);
		}

		int disableAutoDlIndex = row.getColumnIndex("disable_auto_dl");
		if (0 <= disableAutoDlIndex) {
			dto.disableAutoDl = toBool(row.getInt(disableAutoDlIndex));
		}

		int productIdIndex = row.getColumnIndex("product_id");
		if (0 <= productIdIndex) {
			dto.productId = row.getString(productIdIndex);
		}

		int priceIndex = row.getColumnIndex("price");
		if (0 <= priceIndex) {
			dto.price = row.getString(priceIndex);
		}

		int purchaseStateIndex = row.getColumnIndex("purchase_state");
		if (0 <= purchaseStateIndex) {
			dto.purchaseState = row.getInt(purchaseStateIndex);
		}

		int purchaseTokenIndex = row.getColumnIndex("purchase_token");
		if (0 <= purchaseTokenIndex) {
			dto.purchaseToken = row.getString(purchaseTokenIndex);
		}

		int deliveryTypeIndex = row.getColumnIndex("delivery_type");
		if(0 <=deliveryTypeIndex) {
			dto.deliveryType = row.getInt(deliveryTypeIndex);
		}

        int disableSwipeIndex = row.getColumnIndex("disable_swipe");
        if(0 <= disableSwipeIndex) {
            dto.disableSwipe = toBool(row.getInt(disableSwipeIndex));
        }

		int downloadStartDateIndex = row.getColumnIndex("download_start_date");
		if(0<=downloadStartDateIndex){
			dto.downloadStartDate = DateTimeUtil.toDate(row.getString(downloadStartDateIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}

		int downloadProgressIndex = row.getColumnIndex("download_progress");
		if(0<=downloadProgressIndex){
			dto.downloadProgress = row.getInt(downloadProgressIndex);
		}

		int downloadedBytesIndex = row.getColumnIndex("downloaded_bytes");
		// This check and the later ones written as != -1 accept the same indexes as the 0 <=
		// checks above.
		if(downloadedBytesIndex!=-1){
			dto.downloadedBytes = row.getLong(downloadedBytesIndex);
		}

		int downloadEndDateIndex = row.getColumnIndex("download_end_date");
		if(0<=downloadEndDateIndex){
			dto.downloadEndDate = DateTimeUtil.toDate(row.getString(downloadEndDateIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}

		int logSendedFlgIndex = row.getColumnIndex("log_sended_flg");
		if(0<=logSendedFlgIndex){
			dto.logSendedFlg = toBool(row.getInt(logSendedFlgIndex));
		}

		int statusIndex = row.getColumnIndex("status");
		if(0<=statusIndex){
			dto.status = row.getString(statusIndex);
		}

		//権限チェック済み、許可されていないコンテンツかのフラグ
		int unauthorizedContentFlgIndex = row.getColumnIndex("unauthorized_content_flg");
		if(unauthorizedContentFlgIndex != -1){
			dto.isUnAuthorizedContent = toBool(row.getInt(unauthorizedContentFlgIndex));
		}

		//カテゴリーID
		int categoryIdIndex = row.getColumnIndex("category_id");
		if (categoryIdIndex != -1) {
			dto.categoryId = row.getInt(categoryIdIndex);
		}
		//カテゴリー名
		int categoryNameIndex = row.getColumnIndex("category_name");
		if (categoryNameIndex != -1) {
			// The category_name column fills categoryNames; the column appears in the joined
			// selects of getOperationRelatedContent and getCommonContent.
			dto.categoryNames = row.getString(categoryNameIndex);
		}

		//共通データフラグ
		int commonContentFlgIndex = row.getColumnIndex("common_content_flg");
		if(commonContentFlgIndex!=-1){
			dto.commonContentFlg = toBool(row.getInt(commonContentFlgIndex));
		}

		return dto;
	}

	/**
	 * Maps a row to MydataDto, skipping any column the query did not select. The MydataDto queries
	 * alias t_content columns to the names read here, for example reading_date AS insert_date and
	 * thumbnail_normal_path AS content, so one mapper serves several row shapes.
	 */
	protected MydataDto convertToMyData(Cursor row) {
		MydataDto dto = new MydataDto();

		int contentIdIndex = row.getColumnIndex("content_id");
		if (0 <= contentIdIndex) {
			dto.contentId= row.getLong(contentIdIndex);
		}

		int contentNameIndex = row.getColumnIndex("content_name");
		if (0 <= contentNameIndex) {
			dto.contentName = row.getString(contentNameIndex);
		}

		int contentIndex = row.getColumnIndex("content");
		if (0 <= contentIndex) {
			dto.content = row.getString(contentIndex);
		}

		int insertDateIndex = row.getColumnIndex("insert_date");
		if (0 <= insertDateIndex) {
			dto.insertDate = DateTimeUtil.toDate(row.getString(insertDateIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}

		int pageNumIndex = row.getColumnIndex("page_num");
		if (0 <= pageNumIndex) {
			dto.pageNum = row.getInt(pageNumIndex);
		}

		int itemIndex = row.getColumnIndex("item");
		if (0 <= itemIndex) {
			dto.item = row.getString(itemIndex);
		}

		int favoriteFlgIndex = row.getColumnIndex("favorite_flg");
		if (0 <= favoriteFlgIndex) {
			dto.favoriteFlg = toBool(row.getInt(favoriteFlgIndex));
		}

		int memoIdIndex = row.getColumnIndex("memo_id");
		if(0 <= memoIdIndex) {
			dto.memoId = row.getString(memoIdIndex);
		}

		int readingCountIndex = row.getColumnIndex("reading_count");
		if(readingCountIndex != -1) {
			dto.readingCount = row.getInt(readingCountIndex);
		}

		int readingDateIndex = row.getColumnIndex("reading_date");
		if(readingDateIndex != -1) {
			dto.readingDate = DateTimeUtil.toDate(row.getString(readingDateIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}

		return dto;
	}

	/**
	 * Returns every content row, newest delivery_start_date first; the list is built through
	 * convert.
	 */
	public List<ContentDto> getAllContents() {
		String sql = "select * from t_content order by delivery_start_date" +
						" DESC";
		return rawQueryGetDtoList(sql, null, ContentDto.class);
	}

	/**
	 * Selects only content_id, so each returned ContentDto has just contentId filled and every
	 * other field left at its default. The rows kept are those whose content_id has no
	 * r_content_group row for the group_relation_id of the m_group row with group_level 0.
	 */
	public List<ContentDto> notGetAllContent() {

		String sql="select content_id from t_content" +
				" where content_id not in (select content_id from r_content_group where group_relation_id =(select group_relation_id From m_group where group_level = 0))"+
				" order by delivery_start_date DESC";

		return rawQueryGetDtoList(sql, null, ContentDto.class);
	}

	/**
	 * Returns true when the update reports a positive result for the given content id; the boolean
	 * is passed as a bind value to the update helper.
	 */
	public boolean updateUnAuthorizedFlg(long contentId, boolean isUnAuthorizedFlg) {

		String sql = "update t_content set unauthorized_content_flg = ? where content_id= ?";
		long result = update(sql, new Object[]{isUnAuthorizedFlg, contentId});
		return result > 0;
	}

	/**
	 * @param contentId
	 * @return コンテンツ
	 *      <br>存在しない場合はnull
	 */
	public ContentDto getContent(long contentId) {
		// The id is bound as a string parameter; when no row matches, the result is null, as the
		// doc comment above states.
		String sql = "select * from t_content where content_id=?";
		return rawQueryGetDto(sql, new String[]{contentId + ""}, ContentDto.class);
	}

	/**
	 * Loads the whole row just to test for it; exists gives the same answer with a count query.
	 */
	public boolean isExist(long contentId) {
		return getContent(contentId) != null;
	}

	/**
	 * Writes a new t_content row. getInsertValues must supply one value per listed column, in the
	 * listed order, because the values are bound by position to the placeholders.
	 */
	public void insertContent(ContentDto content) {

		String sql = "insert into t_content (content_id"
				+ ", content_name"
				+ ", content_name_kana"
				+ ", content_detail"
				+ ", all_page_num"
				+ ", orientation"
				+ ", updated_flg"
				+ ", downloaded_flg"
				+ ", downloading_flg"
				+ ", meta_version"
				+ ", resource_version"
				+ ", delivery_start_date"
				+ ", delivery_end_date"
				+ ", favorite_flg"
				+ ", content_protected_flg"
				+ ", thumbnail_normal_path"
				+ ", thumbnail_big_path"
				+ ", page_path"
				+ ", resource_path"
				+ ", content_groups"
				+ ", new_flg"
				+ ", contract_content_id"
				+ ", reading_date"
				+", last_viewed_page"
				+ ", content_size"
				+ ", reading_count"
				+ ", content_type"
                + ", last_delivery_date"
				+ ", content_alert_level"
				+ ", content_alert_message"
				+ ", disable_auto_dl"
				// InApp
				+ ", product_id"
				+ ", delivery_type"
				+ ", disable_swipe"
				// 権限チェック
				+ ", unauthorized_content_flg"
				//コモンフラグ
				+", common_content_flg"
				+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		insert(sql, content.getInsertValues());

	}

	/**
	 * Overwrites the listed columns of an existing row. When isDeleteRelationTable is true, the
	 * category, group and tag relation rows for the content are deleted first, before the update
	 * runs, and no transaction is opened here. Columns not in the set list (detail_page_num,
	 * download_progress, downloaded_bytes, download_end_date, unauthorized_content_flg and the
	 * purchase columns among them) keep their stored values.
	 */
	public boolean updateContent(ContentDto content, boolean isDeleteRelationTable) {

		// getUpdateValues must return the set values in this order, followed by the content id for
		// the where clause, since binding is by position.
		String sql = "update t_content set content_name=?"
				+ ", content_name_kana=?"
				+ ", content_detail=?"
				+ ", all_page_num=?"
				+ ", orientation=?"
				+ ", updated_flg=?"
				+ ", downloaded_flg=?"
				+ ", downloading_flg=?"
				+ ", meta_version=?"
				+ ", resource_version=?"
				+ ", delivery_start_date=?"
				+ ", delivery_end_date=?"
				+ ", favorite_flg=?"
				+ ", content_protected_flg=?"
				+ ", thumbnail_normal_path=?"
				+ ", thumbnail_big_path=?"
				+ ", page_path=?"
				+ ", resource_path=?"
				+ ", content_groups=?"
				+ ", new_flg=?"
				+ ", contract_content_id=?"
				+ ", reading_date=?"
				+", last_viewed_page=?"
				+ ", content_size=?"
				+ ", reading_count=?"
				+ ", content_type=?"
                + ", last_delivery_date=?"
				+ ", content_alert_level=?"
				+ ", content_alert_message=?"
				+ ", disable_auto_dl=?"
				// InApp
				+ ", product_id=?"
				+ ", delivery_type=?"
				+ ", disable_swipe=?"
				+ ", download_start_date=?"
				+", status=?"
				//コモンフラグ
				+", common_content_flg=?"
				+ " where content_id=?";

		// The id is bound as a string because the delete helper takes String arguments.
		String args[] = {content.contentId + ""};
		// delete tables those have a relationship with a content
		if(isDeleteRelationTable) {
			delete("r_content_category",  "content_id=?", args);
			delete("r_content_group",  "content_id=?", args);
			delete("t_content_tag",  "content_id=?", args);
		}

		// Returns true only when at least one t_content row was updated; the relation deletes
		// above do not affect the result.
		long count = update(sql, content.getUpdateValues());
		return count > 0;
	}

	/**
	 * Stores the detail page count and page path, and clears new_flg in the same statement.
	 */
	public boolean updateContent(long contentId, int detailPageNum, String pagePath) {
		String sql = "update t_content set detail_page_num=?, page_path=?, new_flg=0 where content_id=?";
		return update(sql, new Object[] {detailPageNum, pagePath, contentId}) > 0;
	}

	public boolean updateContentNewFlg(long contentId, boolean isNewFlg) {
		String sql = "update t_content set new_flg=0 where content_id=?";
		return update(sql, new Object[] {contentId}) > 0;
	}

	/**
	 * Sets the t_content flags that match the given download status, then records the status in
	 * the download queue. For example, Paused falls to the default branch, which sets
	 * downloading_flg=1, and the queue row then gets Paused.type(). The method returns false if
	 * the content row does not exist, or if it exists but has no queue row.
	 */
	public boolean updateContent(long contentId, DownloadStatusType status) {

		long result = 0;
		String sql;

		// ステータスに応じて、各種フラグなどを設定する
		switch(status) {
			case Canceled:
			case Failed:
				// 停止、失敗の場合はダウンロード進捗と受信サイズをリセットする
				sql =  "update t_content set downloading_flg=0, download_progress=null, downloaded_bytes=null where content_id=?";
				// Setting progress and byte count to null makes a later download start from no
				// recorded progress.
				result = update(sql, new Object[]{contentId});
				break;

			case Succeeded:
				// A finished download clears downloading_flg and sets downloaded_flg in one
				// statement.
				sql =  "update t_content set downloaded_flg=1, downloading_flg=0 where content_id=?";
				result = update(sql, new Object[]{contentId});
				break;

			default:
				// Any other status, such as Waiting, Downloading, Paused or Initializing, marks
				// the content as downloading.
				sql = "update t_content set downloading_flg=1 where content_id=?";
				result = update(sql, new Object[] {contentId});
				break;

		}

		// ステータスを設定する
		if(result > 0) {
			sql = "update t_content_download_queue set status=? where content_id=?";
			// Runs only after a t_content row was changed, so a missing content never updates the
			// queue; the final result then reflects this queue update.
			result = update(sql, new Object[] {status.type(), contentId});
		}


		return (result > 0);
	}

	/** ダウンロードに関連するカラムの値を更新 */
	public boolean updateDownload(ContentDto content) {
		// Copies all download-related DTO fields to the row at once, including null dates and
		// counts. The array order below must match the placeholder order, with contentId last for
		// the where clause.
		String sql = "update t_content set downloading_flg=?, downloaded_flg=?, updated_flg=?, download_progress=?, download_start_date=?, download_end_date=?, downloaded_bytes=?, status=? where content_id=?";
		long result = update(sql, new Object[]{
				content.downloadingFlg,
				content.downloadedFlg,
				content.updatedFlg,
				content.downloadProgress,
				content.downloadStartDate,
				content.downloadEndDate,
				content.downloadedBytes,
				content.status,
				content.contentId
		});
		return result > 0;
	}

	/**
	 * Writes the DTO's logSendedFlg for its content id; getSendLog picks rows where this flag is 0
	 * or NULL.
	 */
	public boolean updateLogSendFlg(ContentDto content) {

		String sql = "update t_content set log_sended_flg=? where content_id=?";
		long result = update(sql, new Object[]{content.logSendedFlg, content.contentId});
		return result > 0;
	}

	public boolean updateContentFavoriteFlg(long contentId, boolean isFavoriteFlg) {
		String sql = "update t_content set favorite_flg=? where content_id=?";
		return update(sql, new Object[] {isFavoriteFlg, contentId}) > 0;
	}

	/**
	 * Sets the reading date and adds one to reading_count in the same statement. If reading_count
	 * is NULL, SQL arithmetic leaves it NULL, so the count does not start from 1.
	 */
	public boolean updateContentReadingDate(Date readingDate, long contentId) {
		String sql = "update t_content set reading_date=?, reading_count = (reading_count+1) where content_id=?";
		return update(sql, new Object[] {readingDate, contentId}) > 0;
	}

	public boolean updateLastViewedPage(long contentId, int lastViewedPage) {
		String sql = "update t_content set last_viewed_page=? where content_id=?";
		return update(sql, new Object[] {lastViewedPage, contentId}) > 0;
	}

	/**
	 * Takes the flag as an int, unlike the other flag setters; getCommonContent and
	 * isCommonContent match the stored value 1.
	 */
	public boolean updateCommonContentFlg(long contentId, int commonContentFlg) {
		String sql = "update t_content set common_content_flg=? where content_id=?";
		return update(sql, new Object[] {commonContentFlg, contentId}) > 0;
	}

	/**
	 * Marks the content as downloaded and points resource_path at the imported files, without
	 * touching the other download columns.
	 */
	public boolean updateForAbkImport(long contentId, String resourcePath) {
		String sql = "update t_content set downloaded_flg=1, resource_path=? where content_id=?";
		return update(sql, new Object[]{resourcePath, contentId}) > 0;
	}

	/**
	 * The price is kept as text, matching the getString read of the price column in convert.
	 */
	public boolean updateContentPrice(long contentId, String priceStr) {
		String sql = "update t_content set price=? where content_id=?";
		return update(sql, new Object[] {priceStr, contentId}) > 0;
	}

	public boolean updatePurchaseState(long contentId, int purchaseState, String purchaseToken) {
		String sql;
		sql = "update t_content set purchase_state=?, purchase_token=? where content_id=?";
		return update(sql, new Object[] {purchaseState, purchaseToken, contentId}) > 0;
	}

	/**
	 * Matches by product_id rather than content id, so every row with that product id gets the
	 * same purchase state and token. It returns true if any row changed.
	 */
	public boolean updatePurchaseStateBySku(String productId, int purchaseState, String purchaseToken) {
		String sql = "update t_content set purchase_state=?, purchase_token=? where product_id=?";
		return update(sql, new Object[] {purchaseState, purchaseToken, productId}) > 0;
	}

	/**
	 * Inside one transaction, removes the per-content child rows (queue, resources, bookmarks,
	 * memos, markings, tags, pages, old PDFs). It then either removes the content with its
	 * relations (isAll) or keeps the t_content row and resets it. On any exception, everything is
	 * rolled back and the error is rethrown as a RuntimeException, so callers see either all
	 * changes or none.
	 */
	public void deleteContent(Long contentId, boolean isAll) {
		// The id is turned into a string for the delete helper; a null id becomes the text "null".
		String[] args = new String[] {contentId + ""};

		try {
			beginTransaction();

			delete("t_content_download_queue",  "content_id=?", args);
			delete("t_content_resource",  "content_id=?", args);
			delete("t_content_bookmark",  "content_id=?", args);
			delete("t_content_memo",  "content_id=?", args);
			delete("t_content_marking",  "content_id=?", args);
			delete("t_content_tag",  "content_id=?", args);
			delete("t_content_page",  "content_id=?", args);
			delete("t_content_old_pdf",  "content_id=?", args);

			if (isAll) {
				// delete the content and its relations
				delete("r_content_category", "content_id=?", args);
				delete("r_content_group", "content_id=?", args);
				delete("r_operation_content",  "content_id=?", args);
				// The t_content row is deleted last, after the rows that refer to it.
				delete("t_content",  "content_id=?", args);

			}
			else {
				// reset the download and reading state of the content
				String sql =	"update t_content set updated_flg=0, downloaded_flg=0, downloading_flg=0"
						+ ", new_flg=0, reading_count=0, reading_date=null"
						+ ", disable_auto_dl=1"
						+ ", download_progress=null"
						+ ", download_start_date=null"
						+ ", download_end_date=null"
						+ ", downloaded_bytes=null"
						+ ", log_sended_flg=null"
						+ " where content_id=?";
				update(sql, args);
			}

			// Commit only after every statement has succeeded; the log line runs only on success.
			commit();

			Logger.i(TAG, "[deleteContent]:contentId="+contentId);
		} catch (Exception e) {
			rollback();
			Logger.e("deleteContent failed.", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Clears the page, object and reading log rows of one content in one transaction, rolling back
	 * and rethrowing as a RuntimeException on failure.
	 */
	public void deleteContentLog(Long contentId) {
		String[] args = new String[] {contentId + ""};

		try {
			beginTransaction();

			delete("l_content_page_reading_log",  "content_id=?", args);
			delete("l_content_object_log",  "content_id=?", args);
			delete("l_content_reading_log",  "content_id=?", args);

			commit();
		} catch (Exception e) {
			rollback();
			Logger.e("deleteContentLong failed.", e);
			throw new RuntimeException(e);
		}
	}


	/**
	 * True when the content exists and its favorite_flg is 1; a missing content also gives false.
	 */
	public boolean getFavorite(long contentId) {
		String sql = "select COUNT(content_id) AS content_count from t_content where content_id=? AND favorite_flg=1";
		return rawQueryGetInt(sql, new String[]{contentId + ""})>0;
	}

	/**
	 * 指定されたコンテンツが存在するか
	 * @param contentId
	 * @return
	 */
	public boolean exists(long contentId) {
		// Counts instead of loading the row, so this is cheaper than isExist for the same answer.
		String sql = "select count(content_id) from t_content where content_id=?";
		return rawQueryGetInt(sql, new String[] {contentId+""})>0;
	}

	/**
	 * Returns full rows for every content whose downloaded_flg is 1.
	 */
	public List<ContentDto> getDownloadedContents() {
		String sql = "select * from t_content where downloaded_flg=1";
		return rawQueryGetDtoList(sql, null, ContentDto.class);
	}

	/**
	 * Lists contents that have a reading date as MydataDto rows, optionally filtered by content
	 * type and sorted by the chosen column. With no sort type, or a sort type without its own
	 * branch, the order is delivery_start_date DESC and sd is ignored. When sd is null, the
	 * direction is DESC. For example, ReadingCount with a null sd yields "ORDER BY
	 * tc.reading_count DESC".
	 */
	public List<MydataDto> getAllMyDataList(ContentSortingType sortType, SortDirection sd, String[] contentTypes) {
		StringBuffer sql = new StringBuffer();
		List<String> args = new ArrayList<String>();

		sql.append(" SELECT * ");
		// The constant aliases give convertToMyData an empty content and the item "readingdate"
		// for every row, next to the t_content columns from *.
		sql.append("      , '' AS content ");
		sql.append("      , 'readingdate' item ");
		sql.append(" FROM t_content tc ");
		sql.append("WHERE reading_date is not null ");

		// 指定されたコンテンツタイプに加え、PDFとタイプ未設定のものを対象にする
		if (contentTypes != null && contentTypes.length > 0) {
			sql.append("    AND tc.content_type IN (");
			// One placeholder is added per requested type, with commas between them. For {"A","B"}
			// this gives "IN (?,?," followed by the two fixed values, and args holds A and B in
			// the same order.
			for (int i=0; i < contentTypes.length; i++) {
				sql.append("?");
				args.add(String.valueOf(contentTypes[i]));
				if (i != contentTypes.length - 1) sql.append(",");
			}

			sql.append(",\"PDF\",'') ");
		}

		if(sortType != null ) {
			switch (sortType) {
				case ContentName:
					sql.append("  ORDER BY tc.content_name ");
					break;

				case ContentNameKana:
					sql.append("  ORDER BY tc.content_name_kana ");
					break;

				case DeliveryStartDate:
					sql.append("  ORDER BY tc.delivery_start_date ");
					break;

				case DownloadDate:
					sql.append("  ORDER BY tc.download_end_date ");
					break;

				case ReadingCount:
					sql.append("  ORDER BY tc.reading_count ");
					break;

				case ReadingDate:
					sql.append("  ORDER BY tc.reading_date ");
					break;

				case ContentSize:
					sql.append("  ORDER BY tc.content_size ");
					break;

				case ContentId:
					// The ContentId sort orders by contract_content_id, not by content_id.
					sql.append("  ORDER BY tc.contract_content_id ");
					break;

				default:
					sql.append("  ORDER BY tc.delivery_start_date ");
					// Overriding sd here means the caller's direction is dropped for the default
					// sort.
					sd=SortDirection.DESC;
					break;

			}
		}else{
			//並び順指定なしなら最新順
			sql.append("  ORDER BY tc.delivery_start_date ");
			sd=SortDirection.DESC;
		}

		//ソート方向指定-指定nullなら最新順
		sql.append(" ");
		if(sd != null) {
			sql.append(sd.direction());
		} else {
			sql.append(SortDirection.DESC.direction());
		}
		sql.append(" ");

		Logger.v(TAG, "sql=%s", sql);

		// An empty args list is passed as null, so a query with no type filter is run without bind
		// parameters.
		return rawQueryGetMyDataDtoList(sql.toString(), args.isEmpty() ? null : args.toArray(new String[0]));
	}

	/**
	 * Returns the reading entry for one content. The aliases reuse t_content columns as MydataDto
	 * fields: the thumbnail path as content, reading_date as insert_date and contract_content_id
	 * as page_num.
	 */
	public List<MydataDto> getMyDataList(long contentId) {
		String sql  = "select content_id, content_name, thumbnail_normal_path AS content, reading_date as insert_date, " +
				"contract_content_id as page_num, reading_count, reading_date, 'readingdate' item "
				+" from t_content tc where tc.reading_date is not null and tc.content_id = ? order by tc.content_name, tc.reading_date";

		return rawQueryGetMyDataDtoList(sql, new String[] {contentId+""} );
	}

	/**
	 * Runs the query on the database from dbConn and maps each row with convertToMyData, returning
	 * an empty list when nothing matches. The cursor is closed in finally, so it is released even
	 * if mapping throws. The SQL and parameters are logged only when verbose logging is on, which
	 * avoids building the joined parameter string otherwise.
	 */
	private List<MydataDto> rawQueryGetMyDataDtoList(String sql, final String[] params) {
		List<MydataDto> list;
		final SQLiteDatabase db = dbConn.getDatabase();
		Cursor cursor = null;
		try {
			list = new ArrayList<MydataDto>();
			if (Logger.isVerboseEnabled()) {
				Logger.v(TAG, "%s [%s]", sql, join(params));
			}
			cursor = db.rawQuery(sql, params);
			while (cursor.moveToNext()) {
				MydataDto dto = convertToMyData(cursor);
				list.add(dto);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Unlike getMyDataList, page_num here comes from last_viewed_page, and the rows are ordered by
	 * most recent reading first.
	 */
	public List<MydataDto> getReadingContent() {
		String sql = "select content_id, content_name, '' content, reading_date as insert_date, last_viewed_page as page_num, 'readingdate' item "
				+ "from t_content tc where tc.reading_date is not null "
				+ "order by tc.reading_date desc";

		return rawQueryGetMyDataDtoList(sql, null);
	}

	/**
	 * Returns not-yet-downloaded contents whose status is null or one of the five listed download
	 * states. The status strings come from DownloadStatusType.type() and are placed into the SQL
	 * text by String.format, not bound as parameters.
	 */
	public List<ContentDto> getUnfinishedDownloadAll() {
		String sql = String.format(" select * from t_content where downloaded_flg=0 and (status is null or status IN ('%1$s', '%2$s', '%3$s', '%4$s', '%5$s')) ",
				DownloadStatusType.Waiting.type()
				,DownloadStatusType.Downloading.type()
				,DownloadStatusType.Paused.type()
				,DownloadStatusType.Initializing.type()
				,DownloadStatusType.Failed.type()
		);

		return rawQueryGetDtoList(sql, null, ContentDto.class);
	}
	/**
	 * 待ちコンテンツ取得
	 * @param limit データ取得件数
	 * @return
	 */
	public List<ContentDto> getDownloadWaiting(int limit) {
		// Only Waiting and Downloading are picked here, and a null status is excluded, unlike
		// getUnfinishedDownloadAll. The limit is bound as a string parameter to "limit ?".
		String sql = String.format(" select * from t_content where downloaded_flg=0 and status IN ('%1$s', '%2$s') limit ? ",
				DownloadStatusType.Waiting.type()
				,DownloadStatusType.Downloading.type()
		);
		return rawQueryGetDtoList(sql, new String[] {limit+""}, ContentDto.class);

	}

	public List<ContentDto> getSendLog() {
		// A finished download is one with a download_end_date; a NULL log_sended_flg counts as not
		// sent, matching the reset in deleteContent.
		String sendLogSql = "select * from t_content where download_end_date IS NOT NULL AND (log_sended_flg = 0 OR log_sended_flg IS NULL)";

		return rawQueryGetDtoList(sendLogSql, null, ContentDto.class);
	}

	/**
	 * Returns full rows that are flagged as updated or have not been downloaded; one condition is
	 * enough to include a row.
	 */
	public List<ContentDto> getUpdateOrNotDownloadContent() {
		StringBuilder sql = new StringBuilder();
		sql
				.append("select ")
				.append("    * ")
				.append("from ")
				.append("    t_content ")
				.append("where ")
				.append("    ( ")
				.append("        updated_flg = 1 ")
				.append("    or  downloaded_flg = 0 ")
				.append("    ) ");

		return rawQueryGetDtoList(sql.toString(), null, ContentDto.class);
	}

	/**
	 * 利用可能なオペレーションからそれに紐づくコンテンツを取得する
	 * @param myOperationId オペレーションID
	 * @return
	 */
	public List<ContentDto> getOperationRelatedContent(Long myOperationId) {

		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append("      mc.category_id, ");
		sql.append("      mc.category_name, ");
		sql.append("      tc.content_id, ");
		sql.append("      tc.contract_content_id, ");
		sql.append("      tc.content_name, ");
		sql.append("      tc.thumbnail_normal_path, ");
		sql.append("      tc.updated_flg, ");
		sql.append("      tc.downloaded_flg, ");
		sql.append("      tc.downloading_flg, ");
		sql.append("      tc.new_flg, ");
		sql.append("      tc.status, ");
		sql.append("      tc.last_delivery_date ");
		sql.append("   FROM t_content AS tc ");
		sql.append("   INNER JOIN r_operation_content AS rpc ");
		sql.append("    ON tc.content_id = rpc.content_id ");
		sql.append("   INNER JOIN r_content_category AS rcc ");
		sql.append("     ON rpc.content_id = rcc.content_id ");
		sql.append("   INNER JOIN m_category AS mc ");
		sql.append("     ON rcc.category_relation_id = mc.category_relation_id ");
		sql.append("   WHERE rpc.operation_id = ? ");
		sql.append("    AND rpc.operation_content_flg = 0");
		sql.append("   ORDER BY mc.category_id, tc.content_id DESC ");
		// String.valueOf turns a null id into "null", which matches no operation.
		String[] args = {String.valueOf(myOperationId)};
		return rawQueryGetDtoList(sql.toString(), args, ContentDto.class);
	}

	/**
	 * The argument array puts operationId first and contentId second, matching the placeholder
	 * order in the SQL. Like getOperationRelatedContent, only links with operation_content_flg = 0
	 * count.
	 */
	public boolean isOperationRelatedContent(long contentId, long operationId) {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(tc.content_id) from t_content as tc ");
		sql.append("inner join r_operation_content as rpc on tc.content_id = rpc.content_id where ");
		sql.append("rpc.operation_id = ? ");
		sql.append("and rpc.operation_content_flg = 0 ");
		sql.append("and tc.content_id = ? ");
		String[] args = {operationId+"",contentId+""};
		return rawQueryGetInt(sql.toString(), args) > 0;
	}

	/**
	 * Same columns and ordering as getOperationRelatedContent, but it selects contents whose
	 * common_content_flg is 1 instead of those linked to an operation. Contents without a category
	 * row are dropped by the inner joins.
	 */
	public List<ContentDto> getCommonContent(){

		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append("      mc.category_id, ");
		sql.append("      mc.category_name, ");
		sql.append("      tc.content_id, ");
		sql.append("      tc.contract_content_id, ");
		sql.append("      tc.content_name, ");
		sql.append("      tc.thumbnail_normal_path, ");
		sql.append("      tc.updated_flg, ");
		sql.append("      tc.downloaded_flg, ");
		sql.append("      tc.downloading_flg, ");
		sql.append("      tc.new_flg, ");
		sql.append("      tc.status, ");
		sql.append("      tc.last_delivery_date ");
		sql.append("   FROM t_content AS tc ");
		sql.append("   INNER JOIN r_content_category AS rcc ");
		sql.append("     ON tc.content_id = rcc.content_id ");
		sql.append("   INNER JOIN m_category AS mc ");
		sql.append("     ON rcc.category_relation_id = mc.category_relation_id ");
		sql.append("    WHERE tc.common_content_flg = 1");
		sql.append("   ORDER BY mc.category_id, tc.content_id DESC ");
		return rawQueryGetDtoList(sql.toString(), null, ContentDto.class);
	}

	/**
	 * True only when the content exists and its stored common flag equals 1.
	 */
	public boolean isCommonContent(long contentId){
		//コモンフラグがあるコンテンツか　あれば1
		StringBuffer sql = new StringBuffer();
		sql.append("select count(content_id) from t_content ");
		sql.append("where content_id=? and common_content_flg = 1 ");
		String[] args = {contentId+""};
		return rawQueryGetInt(sql.toString(), args)>0;
	}
}
