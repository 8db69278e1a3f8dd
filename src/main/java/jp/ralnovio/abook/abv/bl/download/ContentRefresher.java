/*
 * Keeps the content list in step with the server as a lazily created singleton. refreshContentList
 * checks that no download is active, the network is up and the session is valid, then sets
 * initializingRefreshing, pauses downloads and starts a low-priority RefreshContentWorker thread.
 * The worker resends pending logs, reloads contract, group, category, aperture master and
 * operation group master data, and compares the server's content versions with the local list,
 * queuing info and auto downloads. It then deletes local contents that no longer qualify and
 * resumes downloads. isRefreshing combines the flag with refreshingContentMap, and
 * updateRefreshContentListState reports to the listener.
 */
package jp.ralnovio.abook.abv.bl.download;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.ContentVersionsJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.ContentDownloadLogParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.FetchDateParameters;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.nw.NetworkAdapter;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.AcmsDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.EnqueteDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ApertureMasterDataLogic;
import jp.ralnovio.abook.abv.bl.logic.CategoryLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentReadingLogLogic;
import jp.ralnovio.abook.abv.bl.logic.ContractLogic;
import jp.ralnovio.abook.abv.bl.logic.EnqueteLogic;
import jp.ralnovio.abook.abv.bl.logic.GroupLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationGroupMasterLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.adf.util.CollectionUtil;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * コンテンツリストの更新を行うクラス
 */
public class ContentRefresher {
    private static final String TAG = "ContentRefresher";
    /**
     * Milliseconds the worker sleeps between checks while isBusyRefreshingContent is true.
     */
    private static final int refreshSleepInterval = 500; // ミリ秒
    /**
     * isBusyRefreshingContent tests size > this, so with 2 the worker keeps dispatching while 0, 1
     * or 2 IDs are registered and waits once there are 3.
     */
    private static final int maxRefreshWorker = 2; // 同時にリフレッシュ処理をするコンテンツの数

    private static ContentRefresher instance = null;

    /**
     * The first null check skips the lock once the instance exists. The second, inside the lock,
     * stops two threads that both passed the first check from each creating an instance.
     */
    public static ContentRefresher getInstance() {
        if (instance == null) {
            synchronized (ContentRefresher.class) {
                if (instance == null) {
                    instance = new ContentRefresher();
                }
            }
        }

        return instance;
    }

    // ----------------------------------------------------------
    // region [All member values]
    // ========================================================================

    private ContentDownloadListener contentDownloadListener;

    /**
     * Logic and DAO objects are fetched once when the singleton is built. The worker calls the
     * logic objects in a fixed order: contract, groups, categories, aperture master, operation
     * group master.
     */
    private ContractLogic contractLogic = AbstractLogic.getLogic(ContractLogic.class);
    private GroupLogic groupLogic = AbstractLogic.getLogic(GroupLogic.class);
    private CategoryLogic categoryLogic = AbstractLogic.getLogic(CategoryLogic.class);
    private EnqueteLogic enqueteLogic = AbstractLogic.getLogic(EnqueteLogic.class);

    private ContentLogic contentLogic = AbstractLogic.getLogic(ContentLogic.class);
    private OperationLogic operationLogic = AbstractLogic.getLogic(OperationLogic.class);

    /**
     * Supplies the local content list for comparison and the rows whose download logs still need
     * sending.
     */
    private ContentDao contentDao = AbstractDao.getDao(ContentDao.class);
    private ABVDataCache cache = ABVDataCache.getInstance();

    private ContentDownloader contentDownloader = ContentDownloader.getInstance();
    /**
     * Taken at construction, then reassigned from ABVEnvironment in each refreshContentList call,
     * so the worker checks connectivity through the current adapter.
     */
    private NetworkAdapter networkAdapter = ABVEnvironment.getInstance().networkAdapter;

    /**
     * The most recently started worker, kept so stopRefresh can flag it; each refreshContentList
     * call replaces it.
     */
    private ContentRefresher.RefreshContentWorker refreshWorker = null;

    /**
     * Keys are content IDs registered through addRefreshingContentId; only key presence and size
     * are read. A concurrent map lets the worker read the size while other threads add or remove
     * entries.
     */
    private Map<Long, Boolean> refreshingContentMap = new ConcurrentHashMap<Long, Boolean>();
    /**
     * True from refreshContentList until the worker finishes deleteLocalContent or setFail runs;
     * it keeps isRefreshing true before any ID is in the map.
     */
    private boolean initializingRefreshing = false;

    private ApertureMasterDataLogic apertureMasterDataLogic = AbstractLogic.getLogic(ApertureMasterDataLogic.class);

    private OperationGroupMasterLogic operationGroupMasterLogic = AbstractLogic.getLogic(OperationGroupMasterLogic.class);
    // [All member values] End

    // ========================================================================
    // endregion [All member values]

    // ----------------------------------------------------------
    // region [Constractor]
    // ========================================================================

    private ContentRefresher() {
    }

    // [Constractor] End

    // ========================================================================
    // endregion [Constractor]

    // ----------------------------------------------------------
    // region [Content listener]
    // ========================================================================

    public void setContentDownloadListener(ContentDownloadListener contentDownloadListener) {
        // refreshContentList also replaces this listener, but only when given a non-null one.
        this.contentDownloadListener = contentDownloadListener;
    }

    /**
     * コンテンツリストを更新する
     * @throws Exception
     */
    public void refreshContentList(ContentDownloadListener listener) throws Exception {
        // コンテンツダウンロード中はリフレッシュしない
        if (contentDownloader.getActiveCount() > 0) {
            // 再開しに行く
            contentDownloader.kickTask();
            // An active download blocks a refresh. kickTask resumes the queued downloads, and the
            // caller still gets C_I_CONTENT_0002.
            throw new ABVException(ABVExceptionCode.C_I_CONTENT_0002);
        }

        // If the environment has no adapter, the connectivity check is skipped and the adapter is
        // passed to AcmsClient as null.
        networkAdapter = ABVEnvironment.getInstance().networkAdapter;
        if (networkAdapter != null) {
            if (!networkAdapter.isNetworkConnected()) {
                throw new NetworkDisconnectedException();
            }
        }

        // The session ID is validated with ACMS before any state changes, so a rejected session
        // leaves the refresher idle.
        if (!AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).checkSid(cache.getMemberInfo().sid)) {
            throw new ABVException(ABVExceptionCode.S_E_ACMS_1403);
        }

        // リフレッシュ中かチェック
        if (isRefreshing()) {
            // Checked after the remote session check and before setting the flag, so a second call
            // during a refresh fails with C_I_CONTENT_0001.
            throw new ABVException(ABVExceptionCode.C_I_CONTENT_0001);
        }

        if (listener != null) {
            contentDownloadListener = listener;
        }

        // コンテンツリスト更新準備完了
        initializingRefreshing = true;

        // コンテンツを取得する前にダウンロードタスクを一時停止する
        contentDownloader.pauseAll();

        // コンテンツリスト更新
        refreshWorker = new RefreshContentWorker();
        // The flag is set and downloads are paused before the thread starts, so isRefreshing is
        // already true when this method returns.
        refreshWorker.setPriority(Thread.MIN_PRIORITY);
        refreshWorker.start();
    }

    /**
     * コンテンツリストを更新する
     * @throws Exception
     */
    public void refreshContentList(ContentDownloadListener listener, Callback callback) throws Exception {
        // コンテンツダウンロード中はリフレッシュしない
        if (contentDownloader.getActiveCount() > 0) {
            // 再開しに行く
            contentDownloader.kickTask();
            // Same checks and order as the one-argument overload; only the worker differs.
            throw new ABVException(ABVExceptionCode.C_I_CONTENT_0002);
        }

        networkAdapter = ABVEnvironment.getInstance().networkAdapter;
        if (networkAdapter != null) {
            if (!networkAdapter.isNetworkConnected()) {
                throw new NetworkDisconnectedException();
            }
        }

        if (!AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).checkSid(cache.getMemberInfo().sid)) {
            throw new ABVException(ABVExceptionCode.S_E_ACMS_1403);
        }

        // リフレッシュ中かチェック
        if (isRefreshing()) {
            throw new ABVException(ABVExceptionCode.C_I_CONTENT_0001);
        }

        if (listener != null) {
            contentDownloadListener = listener;
        }

        // コンテンツリスト更新準備完了
        initializingRefreshing = true;

        // コンテンツを取得する前にダウンロードタスクを一時停止する
        contentDownloader.pauseAll();

        // コンテンツリスト更新
        refreshWorker = new RefreshContentWorker(callback);
        // The worker passes this callback 10 after each of five master data steps and 1 per server
        // content (at most 20 times). It also gets 5 before operations are initialized, and 100 on
        // failure.
        refreshWorker.setPriority(Thread.MIN_PRIORITY);
        refreshWorker.start();
    }

    // [Content listener] End

    // ========================================================================
    // endregion [Content listener]

    // ----------------------------------------------------------
    // region [Manegement refreshing status]
    // ========================================================================

    /**
     * コンテンツ更新リストにコンテンツIDを追加する
     * @param contentId
     */
    public void addRefreshingContentId(long contentId) {
        // The stored value is always false and never read; an entry counts toward both
        // isBusyRefreshingContent and isRefreshing.
        refreshingContentMap.put(contentId, false);
    }

    /**
     * コンテンツ更新リストからコンテンツIDを削除する
     * @param contentId
     */
    public void removeRefreshingContentId(long contentId) {
        // When the last ID is removed and initializingRefreshing is false, isRefreshing turns
        // false.
        refreshingContentMap.remove(contentId);
    }

    /**
     * リフレッシュ可能なコンテンツ数をオーバーしていないか
     * @return
     */
    public boolean isBusyRefreshingContent() {
        // Example: three registered IDs give 3 > 2, so the worker sleeps until one is removed.
        return refreshingContentMap.size() > maxRefreshWorker;
    }

    /**
     * コンテンツ更新中か
     * @return
     */
    public boolean isRefreshing() {
        return initializingRefreshing || refreshingContentMap.size() > 0;
    }

    /**
     * コンテンツ更新に失敗したことにする
     */
    public void setFail() {
        // Clears both parts of isRefreshing, so it is false right after; IDs still registered are
        // forgotten.
        initializingRefreshing = false;
        refreshingContentMap.clear();
    }

    /**
     * コンテンツリスト更新完了をコールバックする
     * Exceptionが存在する場合は失敗
     * @param contentId 失敗したコンテンツID
     * @param e
     */
    public void updateRefreshContentListState(long contentId, Exception e, Callback callback) {
        // On an error, state is reset first. If no listener is set, nothing else happens, not even
        // operation initialization. Operations are initialized only when nothing is still
        // refreshing and there was no error, and an exception from that becomes the reported
        // error.
        Logger.d(TAG, "[updateRefreshContentListState]: contentId=%s", contentId);

        // 失敗した場合は更新状態をリセットする
        if (e != null) {
            setFail();
        }

        if (contentDownloadListener != null) {
            if (!isRefreshing()) {
                try {
                    if (e == null) {
                        if(callback != null) {
                            // The 5 is sent to the progress callback before the callback-taking
                            // initializeOperations runs.
                            callback.callback(5);
                            operationLogic.initializeOperations(callback);
                        } else
                            operationLogic.initializeOperations();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, ex);
                    // A failed operation initialization turns a successful refresh into a failure
                    // report for the same contentId.
                    e = ex;
                }
            }

            // Called even while refreshing continues, so a caller may be notified once per
            // finished content and again at the end.
            contentDownloadListener.onRefreshedContent(e == null, contentId, e);
        }
    }

    /**
     * コンテンツリスト更新完了をコールバックする
     * Exceptionが存在する場合は失敗
     * @param contentId 失敗したコンテンツID
     * @param e
     */
    public void updateRefreshContentListState(long contentId, Exception e) {
        // Same flow as the callback overload, except it always uses the no-argument
        // initializeOperations.
        Logger.d(TAG, "[updateRefreshContentListState]: contentId=%s", contentId);

        // 失敗した場合は更新状態をリセットする
        if (e != null) {
            setFail();
        }

        if (contentDownloadListener != null) {
            if (!isRefreshing()) {
                try {
                    if (e == null) {
                        operationLogic.initializeOperations();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, ex);
                    e = ex;
                }
            }

            contentDownloadListener.onRefreshedContent(e == null, contentId, e);
        }
    }

    /**
     * コンテンツリスト更新を停止する
     */
    public void stopRefresh() {
        // Only sets the worker's flag; the worker stops at its next check point, not at once.
        if (isRefreshing()) {
            if (refreshWorker != null) {
                refreshWorker.stopWorker();
            }
        }
    }

    // [Manegement refreshing status] End

    // ========================================================================
    // endregion [Manegement refreshing status]

    // ----------------------------------------------------------
    // region [Refresh main worker]
    // ========================================================================

    private class RefreshContentWorker extends Thread {
        /**
         * Read by run at fixed points: after the master data steps, while waiting for and before
         * each server content, and before each local deletion.
         */
        private boolean interrupt = false;
        private Callback mProgressCallback;

        public RefreshContentWorker() {
            super();
        }

        public RefreshContentWorker(Callback progressCallback) {
            super();
            mProgressCallback = progressCallback;
        }

        /**
         * Called from another thread through stopRefresh; the worker thread polls the flag rather
         * than being interrupted.
         */
        public void stopWorker() {
            this.interrupt = true;
        }

        @Override
        public void run() {
            Logger.i(TAG, "refresh main thread start.-----------------------------------------------");

            // Cleared when run begins, so only stop requests that arrive after this line take
            // effect.
            interrupt = false;
            // Stays false when offline or when the server returns no version list, which limits
            // deleteLocalContent to the delivery-expiry rule.
            boolean retriveServerContentFlg = false;

            try {
                // ローカルのコンテンツリストを取得
                List<ContentDto> localContentList = contentDao.getAllContents();

                // When offline, all server steps are skipped and only local deletion runs.
                if (networkAdapter.isNetworkConnected()) {

                    // Pending enquete replies and download and reading logs are sent before any
                    // master data is reloaded.
                    resendLog();

                    // 契約情報を更新
                    contractLogic.initializeContractServiceOption();

                    if( mProgressCallback != null )
                        mProgressCallback.callback( 10 );

                    // グループ一覧を取得
                    groupLogic.initializeGroups();

                    if( mProgressCallback != null )
                        mProgressCallback.callback( 10 );

                    // カテゴリ一覧を取得
                    categoryLogic.initializeCategories();

                    if( mProgressCallback != null )
                        mProgressCallback.callback( 10 );

                    // APマスタも同様のタイミングで取得
                    apertureMasterDataLogic.initializeApertureMasterData();

                    if( mProgressCallback != null )
                        mProgressCallback.callback( 10 );

                    // オペレーションマスタも同様のタイミングで取得する
                    operationGroupMasterLogic.setOperationGroupMaster();
                    if( mProgressCallback != null )
                        mProgressCallback.callback( 10 );

                    // A stop after master data skips the content comparison. setFail makes
                    // isRefreshing false, so the report below reaches the listener as success with
                    // ID -1. This return also skips the kickTask at the end of run, so paused
                    // downloads are not resumed here.
                    if (interrupt) {
                        Logger.d(TAG, "stop refresh worker before content update.");

                        // 停止リクエストがあった場合はコンテンツリストを更新せずに終了する
                        setFail();
                        updateRefreshContentListState(-1, null, mProgressCallback);
                        if( mProgressCallback != null )
                            mProgressCallback.callback( 10 );
                        return;
                    }

                    // コンテンツリストの更新
                    retriveServerContentFlg = retrieveServerContent(localContentList, mProgressCallback);
                }

                // 不要なコンテンツの削除
                deleteLocalContent(localContentList, retriveServerContentFlg);
                // Cleared only after deletion. If content IDs are still registered, isRefreshing
                // stays true and completion is left to a later updateRefreshContentListState call.
                initializingRefreshing = false;

                // コンテンツリスト更新完了を伝える
                if (!isRefreshing()) {
                    // With no ID registered, this reports success with -1 and initializes
                    // operations.
                    updateRefreshContentListState(-1, null, mProgressCallback);
                }

            } catch (Exception e) {
                // Any exception from the steps above lands here. The no-callback overload resets
                // state and reports failure with -1, then the progress callback gets 100.
                Logger.e("refreshContent failed.", e);
                updateRefreshContentListState(-1, e);
                if (mProgressCallback != null) {
                    mProgressCallback.callback(100);
                }

            }

            // コンテンツの更新が終わったらダウンロードを再開
            contentDownloader.kickTask();

            // Reached after both the normal and the exception path, resuming the downloads paused
            // by refreshContentList.
            Logger.i(TAG, "refresh main thread end.-----------------------------------------------");
        }

        /**
         * When the server list was read, entries it matched were already removed, so this list
         * holds only local contents missing from the server response. Returns whether anything was
         * deleted.
         */
        private boolean deleteLocalContent(List<ContentDto> localContentList, boolean networkFlg) {
            // コンテンツ一覧に無いものはローカルで削除する
            if (CollectionUtil.isEmpty(localContentList)) {
                // A null or empty local list deletes nothing.
                return false;
            }

            // Connectivity is read again here rather than reused from run.
            boolean isNetworkConnected = networkAdapter.isNetworkConnected();

            // 現在時刻
            Date currentTime = ABVEnvironment.getInstance().getCurrentTime(isNetworkConnected);

            boolean ret = false;
            for (ContentDto ls : localContentList) {
                boolean deleted = false;
                if (interrupt) {
                    Logger.d(TAG, "stop refresh worker before doing with local content [%s]", ls.contentName);
                    break;
                }
                // ネットワークにつながっていて、契約で未ログインコンテンツの削除が有効な場合は、全て削除される
                if (isNetworkConnected && cache.serviceOption.isNoAuthDelete() && networkFlg) {
                    Logger.d(TAG, "[deleteLocalContent]:Delete For NoAuth Content");
                    contentLogic.deleteContent(ls, true);
                    ret = deleted = true;
                } else {

                    // 契約で配信不可能コンテンツを削除するが有効の場合は、配信期限切れコンテンツを削除する
                    if (cache.serviceOption.isUndelivarableDelete() && ls.deliveryEndDate != null &&
                            currentTime.getTime() >= ls.deliveryEndDate.getTime()) {
                        // Deleted when the option is on and the current time has reached the
                        // delivery end date; an end time equal to now counts as expired.
                        Logger.d(TAG, "[deleteLocalContent]:Id=" + ls.contentId + ":deliveryEndDate:" + ls.deliveryEndDate);
                        contentLogic.deleteContent(ls, true);
                        ret = deleted = true;
                    }

                    // ネットワークにつながっていて、未ダウンロードだったらローカルから削除する
                    if ((isNetworkConnected && !ls.downloadedFlg) && networkFlg) {
                        // Online with server data, a remaining content that was never downloaded
                        // is deleted as having lost access.
                        Logger.d(TAG, "[deleteContent]:権限喪失:contentId=" + ls.contentId);
                        contentLogic.deleteContent(ls, true);
                        ret = deleted = true;
                    }
                }

                // コンテンツ削除の場合は更新キャンセル
                if (deleted) {
                    // Cancels any queued work for a deleted ID so the downloader does not act on
                    // removed content.
                    ContentDownloader.getInstance().cancel(ls.contentId);
                }
            }

            return ret;
        }

        /**
         * Requests only versions changed since the stored last fetch date. Matching uses
         * localContentList.indexOf, so it depends on ContentDto.equals. Returns false only when
         * the server sends no response object, and true both after a full pass and after a stop.
         */
        private boolean retrieveServerContent(List<ContentDto> localContentList, Callback callback) throws Exception {
            // コンテンツの更新
            AcmsDao acmsDao = AbstractDao.getDao(AcmsDao.class);
            String fetchDate = acmsDao.selectContentVersionLastFetchDate();
            FetchDateParameters fparams = new FetchDateParameters(cache.getMemberInfo().sid, fetchDate);
            // The network call runs on the worker thread; its exceptions propagate to run's catch.
            ContentVersionsJSON cs = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).contentVersion(fparams);

            if (cs == null) {
                // 最新のフェッチ時間を一時保存
                ABVEnvironment.getInstance().tempContentVersionLastFetchDate = "";
                // An empty temp fetch date is stored and deleteLocalContent runs with networkFlg
                // false.
                return false;
            }

            ABVEnvironment.getInstance().resourcePatternType = cs.resourcePatternType;
            // 最新のフェッチ時間を一時保存
            String nextFetchDate = cs.fetchDate;
            // The next fetch date is only kept in ABVEnvironment here, not written to AcmsDao.
            ABVEnvironment.getInstance().tempContentVersionLastFetchDate = nextFetchDate;

            // ContentWeb情報の更新
            int progressCount = 0;
            // Each iteration first waits for the refresh slots, then handles one server content.
            for (ContentDto sc : cs.contentVersions) {

                // 負荷軽減のため、同時に実行するスレッド数を決める
                while (isBusyRefreshingContent()) {
                    if (interrupt) {
                        Logger.d(TAG, "stop refresh worker while waiting to do with content [%s]", sc.contentName);
                        // Returning true while stopped lets run reach deleteLocalContent, which
                        // breaks on the same flag before deleting anything.
                        return true;
                    }

                    Logger.d(TAG, "refreshWorker is busy.");
                    // Polls every 500 ms until removeRefreshingContentId brings the map down to 2
                    // or fewer entries.
                    Thread.sleep(refreshSleepInterval);
                }

                if (interrupt) {
                    Logger.d(TAG, "stop refresh worker before doing with content [%s]", sc.contentName);
                    return true;
                }

                // A null local list queues no info or auto downloads for any server content; only
                // progress is reported.
                if (localContentList != null) {
                    int idx = localContentList.indexOf(sc);
                    if (idx >= 0) {
                        // ローカルに既に存在しているコンテンツ
                        ContentDto ls = localContentList.get(idx);

                        // A changed version refetches content info. The auto download is added
                        // only for link-type content whose local copy is downloadable, and the
                        // matched local entry is then removed from the deletion candidates.
                        if (!sc.equalsVersion(ls)) {
                            // バージョン情報が異なる場合はコンテンツ情報を更新
                            contentDownloader.downloadContentInfo(sc.contentId);

                            // 更新が必要な自動ダウンロードをする
                            if (sc.isLinkType() && ls.isDownloadable(true)) {
                                contentDownloader.addAutoDownload(sc.contentId);
                            }

                        } else {
                            // バージョン情報が同一の場合は何もしない
                            // ただし、ダウンロード済みでない場合でかつ自動ダウンロードをする場合はチェック
                            if (!ls.downloadedFlg && sc.isLinkType() && ls.isDownloadable(true)) {
                                // With the same version, an auto download is added only if the
                                // local copy was never downloaded.
                                contentDownloader.addAutoDownload(sc.contentId);
                            }
                        }

                        // 一覧に存在するので不要リストから削除
                        localContentList.remove(ls);
                    } else {

                        // ローカルに無いコンテンツは情報を取得し、必要なら自動ダウンロードに登録する
                        contentDownloader.downloadContentInfo(sc.contentId);
                        // For new content, downloadability is judged from the server entry because
                        // no local copy exists.
                        if (sc.isLinkType() && sc.isDownloadable(true)) {
                            // 自動ダウンロードコンテンツとして登録
                            contentDownloader.addAutoDownload(sc.contentId);
                        }
                    }
                }

                if (callback != null) {
                    // 進捗の通知は最大20回まで
                    if (progressCount < 20) {
                        // Example: 50 server contents give 20 calls of 1; the rest send none.
                        callback.callback( 1 );
                        progressCount++;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Runs only when online, sending enquete replies, then download logs, then reading logs.
     */
    private void resendLog() {
        resendEnquete();
        batchSendDownloadLog();
        // 閲覧ログの送信
        AbstractLogic.getLogic(ContentReadingLogLogic.class).batchSendReadingLog();
    }

    /**
     * 未送信のアンケート回答を再送する
     */
    private void resendEnquete() {
        // Each reply that fails or throws is logged and keeps its replyFlg, so it stays eligible
        // for the next resend.
        List<EnqueteDto> result = enqueteLogic.getReplyEnquete();

        if (result != null && result.size() > 0) {
            for (EnqueteDto dto : result) {
                long contentId = dto.contentId;
                long abObjectId = dto.abObjectId;
                Date replyDate = dto.replyDateStr;
                String param = dto.param;
                boolean uploadResult = false;
                try {
                    uploadResult = enqueteLogic.enqueteReply(contentId, abObjectId, replyDate, param);
                } catch (Exception e) {
                    Logger.e(TAG, "enqueteReply failed.", e);
                }
                if (uploadResult) {
                    // 回答を送信できたのでフラグを立てる
                    dto.replyFlg = true;
                    // The flag is saved only after a successful upload; the update result is just
                    // logged.
                    boolean updateResult = enqueteLogic.updateEnquete(dto);
                    Logger.d(TAG, "アップデート結果 : %s", updateResult);
                }
            }
        }
    }

    /**
     * 未送信のダウンロードログを再送信する
     */
    public void batchSendDownloadLog() {
        // No logs are sent and nothing is marked when sending is disabled.
        if (ABVEnvironment.getInstance().disableLogSend) {
            // ログの送信を停止設定にしてあるので送らない
            return;
        }

        try {
            List<ContentDto> list = contentDao.getSendLog();

            // The client uses the environment's current adapter rather than the field.
            AcmsClient client = AcmsClient.getInstance(cache.getUrlPath(), ABVEnvironment.getInstance().networkAdapter);

            if (list != null && list.size() > 0) {
                for (ContentDto dto : list) {

                    // ログ送信
                    ContentDownloadLogParameters paramater = new ContentDownloadLogParameters(cache.getMemberInfo().sid,
                            dto.contentId,
                            DateTimeUtil.dateToTimestamp(dto.downloadStartDate),
                            dto.resourceVersion,
                            3,
                            dto.getDownloadStatus());
                    paramater.setDownloadSize(dto.downloadedBytes);
                    paramater.setDownloadEndtime(DateTimeUtil.dateToTimestamp(dto.downloadEndDate));

                    // Only rows the server accepts are marked sent. An exception ends the loop for
                    // all remaining rows, which stay unsent.
                    boolean ret = client.contentDownloadLog(paramater);

                    if (ret) {
                        // 送信済みフラグを立てる
                        dto.logSendedFlg = true;
                        contentDao.updateLogSendFlg(dto);
                    }
                }
            }

        } catch (Exception e) {
            // Errors are logged and not rethrown, so a send failure never stops the refresh.
            Logger.e("batchSendDownloadLog failed.", e);
        }
    }

    // [Refresh main worker] End

    // ========================================================================
    // endregion [Refresh main worker]

}
