/*
 * Holds one row of t_content together with in-memory state such as category, tags, the selection
 * flag and the active downloader. The status string is the stored download state.
 * getDownloadStatus maps it back to DownloadStatusType, and the isDownload helpers compare against
 * that result. The type checks read contentType as text, and the insert, update and key lists give
 * the binding values for t_content.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.adf.net.http.HttpFileDownloader;

/**
 * コンテンツ（t_content）
 */
public class ContentDto extends AbstractDto {
	// Column values
	public long contentId;					// コンテンツID（主キー）
	public int contractContentId;			// 契約コンテンツID
	public String contentName;				// コンテンツ名
	public String contentNameKana;			// コンテンツ名（カナ）
	public String contentDetail;			// コンテンツの説明
	public String contentType;				// コンテンツの形式（pdf, html, url, other, panoImage ...）
	public Integer contentSize;				// コンテンツのサイズ
	public String contentGroups;			// グループ
	public int orientation;					// 向き
	public int allPageNum;					// 全ページ数
	public int detailPageNum;				// 詳細ページ数
	public int metaVersion;					// メタ情報のバージョン
	public int resourceVersion;				// リソースのバージョン
	public int deliveryType;				// 配信の種類
	public Date deliveryStartDate;			// 配信開始日時
	public Date deliveryEndDate;			// 配信終了日時
	public Date lastDeliveryDate;			// 最終配信日時
	public Date downloadStartDate;			// ダウンロード開始日時
	public Date downloadEndDate;			// ダウンロード終了日時
	public long downloadedBytes;			// 受信済みバイト数
	public int downloadProgress;			// ダウンロード進捗（%）
	public int readingCount;				// 閲覧回数
	public Date readingDate;				// 最終閲覧日時
	public int lastViewedPage;				// 最後に見たページ
	public String status;					// ダウンロード状態（DownloadStatusType.type()）
	public String thumbnailNormalPath;		// サムネイルのパス
	public String thumbnailBigPath;			// 大きいサムネイルのパス
	public String pagePath;					// ページのパス
	public String resourcePath;				// リソースのパス
	public int alertMessageLevel;			// コンテンツアラートのレベル
	public String alertMessage;				// コンテンツアラートのメッセージ
	public String price;					// 価格
	public String productId;				// プロダクトID
	public int purchaseState;				// 購入状態
	public String purchaseToken;			// 購入トークン
	public boolean updatedFlg;				// 更新ありフラグ
	public boolean downloadedFlg;			// ダウンロード済みフラグ
	public boolean downloadingFlg;			// ダウンロード中フラグ
	public boolean favoriteFlg;				// お気に入りフラグ
	public boolean newFlg;					// 新着フラグ
	public boolean logSendedFlg;			// ログ送信済みフラグ
	public boolean contentProtectedFlg;		// コンテンツ保護フラグ
	public boolean commonContentFlg;		// 共通データフラグ
	public boolean disableAutoDl;			// 自動ダウンロード不可フラグ
	public boolean disableSwipe;			// スワイプ不可フラグ
	public boolean isUnAuthorizedContent;	// 権限のないコンテンツフラグ

	// no column values
	public int categoryId;
	public String categoryNames;
	public int[] groupIds;
	public String[] tags;
	public int browserType;
	public boolean isChecked;
	public boolean autoPaused;
	/**
	 * The downloader is runtime state only and is not part of any value list.
	 */
	public HttpFileDownloader downloader;

	public void setGroupIds(int[] groupIds) {
		this.groupIds = groupIds;
	}

	/**
	 * statusをDownloadStatusTypeにして返す。該当しない場合はnull
	 */
	public DownloadStatusType getDownloadStatus() {
		// Scans every enum value linearly, comparing each type() with status. A status that
		// matches none of them returns null.
		for (DownloadStatusType type : DownloadStatusType.values()) {
			if (type.type().equals(status)) {
				return type;
			}
		}
		return null;
	}

	public boolean isDownloadInitializing() {
		return getDownloadStatus() == DownloadStatusType.Initializing;
	}

	public boolean isDownloadWaiting() {
		return getDownloadStatus() == DownloadStatusType.Waiting;
	}

	public boolean isDownloading() {
		return getDownloadStatus() == DownloadStatusType.Downloading;
	}

	public boolean isDownloadPaused() {
		DownloadStatusType type = getDownloadStatus();
		// Both manual and automatic pauses count as paused.
		return type == DownloadStatusType.Paused || type == DownloadStatusType.AutoPaused;
	}

	public boolean isDownloadSucceeded() {
		return getDownloadStatus() == DownloadStatusType.Succeeded;
	}

	/**
	 * ダウンロードできるか。自動ダウンロードの場合は自動ダウンロード不可でないこと。
	 */
	public boolean isDownloadable(boolean isAutoDownload) {
		// Only an automatic download of content flagged disableAutoDl is refused. True and true
		// give false, and a manual request is always allowed.
		return !(isAutoDownload && disableAutoDl);
	}

	/**
	 * メタ情報とリソースのバージョンが同じならtrue
	 */
	public boolean equalsVersion(ContentDto dto) {
		// A null argument counts as a different version. Both versions must match, so equal meta
		// versions with resource versions 3 and 4 give false.
		return dto != null && metaVersion == dto.metaVersion && resourceVersion == dto.resourceVersion;
	}

	public boolean isLinkType() {
		// Comparing with the literal first means a null contentType yields false instead of
		// throwing.
		return "url".equals(contentType);
	}

	public boolean isOtherType() {
		return "other".equals(contentType);
	}

	public boolean isPanoImage() {
		return "panoImage".equals(contentType);
	}

	public boolean isPanoMovie() {
		return "panoMovie".equals(contentType);
	}

	@Override
	public Object[] getInsertValues() {
		// The insert order here is the binding order for the t_content insert. It includes
		// isUnAuthorizedContent, but not downloadStartDate or status.
		return new Object[] {
				contentId,
				contentName,
				contentNameKana,
				contentDetail,
				allPageNum,
				orientation,
				updatedFlg,
				downloadedFlg,
				downloadingFlg,
				metaVersion,
				resourceVersion,
				deliveryStartDate,
				deliveryEndDate,
				favoriteFlg,
				contentProtectedFlg,
				thumbnailNormalPath,
				thumbnailBigPath,
				pagePath,
				resourcePath,
				contentGroups,
				newFlg,
				contractContentId,
				readingDate,
				lastViewedPage,
				contentSize,
				readingCount,
				contentType,
				lastDeliveryDate,
				alertMessageLevel,
				alertMessage,
				disableAutoDl,
				productId,
				deliveryType,
				disableSwipe,
				isUnAuthorizedContent,
				commonContentFlg
		};
	}

	@Override
	public Object[] getUpdateValues() {
		// The update list is the insert list without the leading contentId. downloadStartDate,
		// status and commonContentFlg follow disableSwipe, and contentId comes last to bind the
		// key. isUnAuthorizedContent is not updated.
		return new Object[] {
				contentName,
				contentNameKana,
				contentDetail,
				allPageNum,
				orientation,
				updatedFlg,
				downloadedFlg,
				downloadingFlg,
				metaVersion,
				resourceVersion,
				deliveryStartDate,
				deliveryEndDate,
				favoriteFlg,
				contentProtectedFlg,
				thumbnailNormalPath,
				thumbnailBigPath,
				pagePath,
				resourcePath,
				contentGroups,
				newFlg,
				contractContentId,
				readingDate,
				lastViewedPage,
				contentSize,
				readingCount,
				contentType,
				lastDeliveryDate,
				alertMessageLevel,
				alertMessage,
				disableAutoDl,
				productId,
				deliveryType,
				disableSwipe,
				downloadStartDate,
				status,
				commonContentFlg,
				contentId
		};
	}

	@Override
	public String[] getKeyValues() {
		return new String[] {
				"" + contentId
		};
	}
}
