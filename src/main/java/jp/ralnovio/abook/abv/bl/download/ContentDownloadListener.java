package jp.ralnovio.abook.abv.bl.download;

import jp.ralnovio.adf.net.http.HttpDownloadSimpleNotification;

/**
 * コンテンツダウンロードのコールバック
 */
public interface ContentDownloadListener {

    /**
     * ACMSにコンテンツ詳細を問い合わせた時のコールバック
     * @param notification
     */
    void onDownloadedContentDetail(HttpDownloadSimpleNotification notification);

    /**
     * コンテンツダウンロード時のコールバック
     * @param notification
     */
    void onDownloadingContentZip(ContentZipDownloadNotification notification);

    /**
     * コンテンツリスト更新時のコールバック
     * @param success
     * @param contentId
     * @param e
     */
    void onRefreshedContent(boolean success, long contentId, Exception e);

    /**
     * 認証失敗時のコールバック
     */
    void onAuthenticationFailed();

}
