/*
 * Queues content packages for download, caps how many run at once, and turns HTTP download events
 * into status changes saved through ContentDao and passed to registered listeners. One shared
 * instance holds targetContentMap, keyed by content id, as the in-memory queue. getOperableContent
 * loads rows into it as Waiting. kickTask runs execKickTask on CommonExecutor, which resumes
 * auto-paused entries and then starts waiting ones while free slots remain. Each started
 * HttpFileDownloader reports to DownloadObserver, which drives changeDownloadStatus; terminal
 * states send a log, drop the entry and, unless downloads are auto-paused, kick the next pass.
 * DownloadingPercentageWorker threads poll progress and pause stalled transfers, and a separate
 * observer unpacks content-info zips for ContentRefresher.
 */
package jp.ralnovio.abook.abv.bl.download;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.ContentDownloadLogParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetContentParameters;
import jp.ralnovio.abook.abv.bl.acms.type.AcmsApis;
import jp.ralnovio.abook.abv.bl.acms.type.ContentZipType;
import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.MultiLock;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.nw.NetworkAdapter;
import jp.ralnovio.abook.abv.bl.common.util.SecurityUtil;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentLogic;
import jp.ralnovio.adf.net.http.HttpDownloadNotification;
import jp.ralnovio.adf.net.http.HttpDownloadState;
import jp.ralnovio.adf.net.http.HttpFileDownloader;
import jp.ralnovio.adf.util.ArrayUtil;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * コンテンツダウンローダー.
 */
public class ContentDownloader {

    /** TAG */
    private static final String TAG = "ContentDownloader";
    /** インスタンス */
    private static ContentDownloader instance; 
    /** アカウント */
    public String account;
    /** コンテンツロジック */
    private ContentLogic contentLogic = AbstractLogic.getLogic(ContentLogic.class);
    /** DAO */
    private ContentDao contentDao = AbstractDao.getDao(ContentDao.class);
    /** コンテンツファイル */
    private ContentFileExtractor contentFileExtractor = ContentFileExtractor.getInstance();
    /** キャッシュ */
    private ABVDataCache         cache         = ABVDataCache.getInstance();
    /** ネットワークアダプター */
    private NetworkAdapter      networkAdapter        = ABVEnvironment.getInstance().networkAdapter;
    /** ダウンロードオブザーバー */
    private DownloadObserver    downloadObserver      = new DownloadObserver();
    /** コンテンツリスナー */
    private Set<ContentDownloadListener> contentDownloadListenerSet = Collections.newSetFromMap(new ConcurrentHashMap<ContentDownloadListener, Boolean>());
    /** ダウンロードマップ */
    private Map<Long, ContentDto> targetContentMap = new LinkedHashMap<>();
    /** マルチロック */
    private MultiLock multiLock = new MultiLock("contentId");
    
    /** 最大ダウンロード数 */
    private int                      maximumDownloadable           = 1;                     // ダウンロード同時上限数
    /** 自動ダウンロードポーズ */
    private boolean     autoPaused         = false;
    /** 自動ダウンロード */
    private boolean     isAutoDownload     = false;               // 自動ダウンロードをしているか                 
    /** 自動ダウンロードリスト*/
    private List<Long>  autoDownloadList   = new ArrayList<Long>();                 // 自動ダウンロードリスト(コンテンツDL時)
    /** ダウンロード状況更新通知間隔 */
    private int    downloadingPercentageNotifyInterval = 100;  // ダウンロード状況更新通知間隔
    /** タイマー */
    private Timer kickTaskTimer;
    /** isKickTask */
    private volatile boolean isKickTask;
    /** キックタスク用ロック */
    private Object kickTaskLock = new Object();
    /** ダウンロード成功フラグ  */
    private boolean downloadSucceededFlag = true;
    
    /**
     * コンテンツダウンロードファイルを更新する
     * 以下の処理を実施する。
     * ・既存コンテンツファイルの削除
     * ・ダウンロードしたzipファイルを展開し、コンテンツ情報を保存
     * ・ダウンロードしたzip ファイル削除
     */ 
    private Observer contentInforDownloadObserver = new Observer() {
        // Handles the content-info zip fetched by downloadContentInfo or
        // downloadUnAuthorizedContentInfo. On finish it replaces the files in the content
        // directory with the extracted zip and saves the info through ContentLogic. On failure it
        // clears downloadSucceededFlag. Failed, paused, canceled and finished events, and a
        // notification without an id, all report back to ContentRefresher.
        @Override
        public void update(Observable o, Object arg) {
            
            HttpDownloadNotification notification = (HttpDownloadNotification)arg;
            
            Object customInfo = notification.getCustomInformation();
            
            // The content id travels as the notification's custom information. Without it the zip
            // cannot be tied to any content, so the file is removed and the refresher is told of a
            // failure with a null id.
            if (customInfo == null) {
                String errMsg = "Invalid content id. detail : " + notification.toString();
                FileUtil.delete(notification.getDownloadFileName());
                updateRefreshContentListState(HttpDownloadState.failed, null, new Exception(errMsg));
            } else {  
                long contentId = (Long)customInfo;
                switch (notification.getDownloadState()) {
                // Paused and canceled are handled exactly like failed here: the partial zip is
                // deleted rather than kept for a later resume, and the refresher receives the
                // notification's error.
                case failed:
                case paused:
                case canceled:
                    // This flag is only ever cleared in this observer, on a failed event or a
                    // failed extraction. It returns to true only through setDownloadSucceededFlag.
                    downloadSucceededFlag = false;
                    Logger.w("contentInforDownload is failed :" + notification.getDownloadState());
                    FileUtil.delete(notification.getDownloadFileName());
                    updateRefreshContentListState(HttpDownloadState.failed, contentId, notification.getError());
                    
                    try {
                        // The whole refresh is stopped only when the failure came with the network
                        // gone. Otherwise other contents being refreshed carry on.
                        if (!networkAdapter.isNetworkConnected()) {
                            ContentRefresher.getInstance().stopRefresh();
                        } 
                        break;
                    } catch (Exception e) {
                       // An exception from the connectivity check or from stopRefresh is logged
                       // and swallowed. The failure itself was already reported above.
                       Logger.d(TAG, "can not stop refresh worker.");
                       break;
                    }
                // The order matters. Old files are deleted first, then the extractor's cached data
                // for this id, so that extraction and saveContentInfo work on the freshly unpacked
                // files only.
                case finished:
                    try {
                        // contentPath is the content directory plus a trailing separator. The same
                        // string is used for deleting, extracting and saving.
                        String contentPath = ABVEnvironment.getInstance().getContentDirectoryPath(contentId, false) + File.separator;
                        Logger.w(TAG, "[update]: contentPath=" + contentPath);

                        // 旧ファイル削除
                        FileUtil.deleteFileOnly(contentPath);
                        // cash 削除
                        contentFileExtractor.removeContentCash(contentId);
                        // 圧縮解除
                        contentFileExtractor.extractZipFile(contentId, notification.getOutputFileName(), contentPath);

                        // DB保存
                        contentLogic.saveContentInfo(contentPath);
                        updateRefreshContentListState(HttpDownloadState.finished, contentId, null);
                    } catch (Exception e) {
                        // If any step throws, the refresher receives the fixed code
                        // C_E_CONTENT_1003 rather than the caught exception, which is only logged.
                        // The zip is still deleted in finally.
                        downloadSucceededFlag = false;
                        Logger.e("Can't extract zip file. detail : " + notification.toString(), e);
                        updateRefreshContentListState(HttpDownloadState.failed, contentId, new ABVException(ABVExceptionCode.C_E_CONTENT_1003));
                    } finally {
                        // ダウンロードファイルを削除する
                        FileUtil.delete(notification.getDownloadFileName());
                    }
                    break;
                default:
                    break;
                }
            }

        }


        /**
         * コンテンツリストのリフレッシュ状態を更新する。
         * @param state リフレッシュ状態
         * @param contentId コンテンツID
         * @param exception 例外
         */
        private void updateRefreshContentListState(HttpDownloadState state, Long contentId, Exception exception) {
            // The id is dropped from the refresher's refreshing set, and then its list state is
            // updated with the exception, which is null on success. contentId itself is null when
            // the notification had no custom information.
            ContentRefresher.getInstance().removeRefreshingContentId(contentId);
            ContentRefresher.getInstance().updateRefreshContentListState(contentId, exception);
        }
    };



    /**
     * コンストラクター
     */
    private ContentDownloader() {}
    
    /**
     *  ContentDownloaderのインスタンスを取得する。
     * @return ContentDownloaderインスタンス
     */
    public static ContentDownloader getInstance() {
        // Double-checked creation. The outer check skips locking once the instance exists, and the
        // inner check stops a thread that waited on the lock from building a second instance.
        if (instance == null) {
            synchronized (ContentDownloader.class) {         
                if (instance == null) {
                    instance = new ContentDownloader();
                    // initialize runs once, at creation, and sets the concurrency limit from the
                    // processor count.
                    instance.initialize();
                }
            }    
        }
        return instance;
    }

    /**
     * 初期化
     */
    public void initialize() {

        // 最大ダウンロード数の設定
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        Logger.i(TAG, "availableProcessors: " + availableProcessors);
        // With one processor the limit stays at its default of 1. Otherwise it is half the
        // processor count, rounded down by integer division, times three: 4 processors give 6, 5
        // give (5/2)*3 = 6, and 8 give 12.
        if (availableProcessors > 1) {
            maximumDownloadable = (availableProcessors / 2) * 3;
        }
    }

    /**
     * コンテンツのダウンロードの状態リスナーを設置する。
     * @param contentDownloadListener コンテンツのダウンロードの状態リスナー
     */
    public void addContentDownloadListener(ContentDownloadListener contentDownloadListener) {
        // The set is backed by a ConcurrentHashMap, so listeners can be added or removed while
        // onDownloadingContentZip iterates. Adding the same listener twice leaves one entry.
        if (contentDownloadListenerSet.contains(contentDownloadListener)) {
            return;
        }    
        contentDownloadListenerSet.add(contentDownloadListener);
    }

    /**
     * コンテンツのダウンロードの状態リスナーを削除する。
     * @param contentDownloadListener コンテンツのダウンロードの状態リスナー
     */
    public void removeContentDownloadListener(ContentDownloadListener contentDownloadListener) {
        contentDownloadListenerSet.remove(contentDownloadListener);
    }

    /**
     * 最大ダウンロード数を設定する。
     * @param maximumDownloadable 最大ダウンロード数
     */
    public void setMaximumDownloadable(int maximumDownloadable) {
        // There is no range check. The value feeds isFullActive and the row limit in
        // loadWaitingContentFromDB. With 0 or less, isFullActive is always true, so every
        // execKickTask only reschedules itself and starts nothing.
        this.maximumDownloadable = maximumDownloadable;
    }

    /**
     * ダウンロード状況の監視間隔(ms)を設定する。
     * @param downloadingPercentageNotifyInterval ダウンロード状況の監視間隔(ms)
     */
    public void setDownloadingPercentageNotifyInterval(int downloadingPercentageNotifyInterval) {
        // DownloadingPercentageWorker uses this value as its sleep between polls and to derive its
        // stall limit. The stall limit is fixed when a worker is built, while the sleep reads the
        // current value on every poll.
        this.downloadingPercentageNotifyInterval = downloadingPercentageNotifyInterval;
    }

    /**
     * 自動ダウンロードリストへ追加する。
     * @param contentId コンテンツID
     */
    public void addAutoDownload(long contentId) {
        // Only collects ids. Nothing is reserved until autoDownload runs; it filters these ids and
        // then clears the list.
        autoDownloadList.add(contentId);
    }

    /**
     * キックタスク. 非同期実行する
     * 最大ダウンロード数、ダウンロードの空き数分だけダウンロードを実行する。
     * ただし、ダウンロードできるものがない場合は何もしない。
     */
    public void kickTask() {

        // kickTaskLock together with isKickTask lets only one pass run at a time. A call made
        // while a pass is running is logged and skipped, not queued.
        synchronized(kickTaskLock) {
            if (isKickTask) {
                Logger.w(TAG, "Another thread executing kickTask. Skip this operation.");
                return;
            }

            isKickTask = true;
        }

        // The pass runs on CommonExecutor, so callers return at once. This includes
        // changeDownloadStatus, which kicks from an observer callback.
        CommonExecutor.execute(new Runnable() {
            public void run() {

                try {

                    execKickTask();

                } catch (AcmsException e) {
                    Logger.e(TAG, "execKickTask encountered an exception.", e);
                } catch (NetworkDisconnectedException e) {
                    Logger.e(TAG, "execKickTask encountered an exception.", e);
                } catch (Exception e) {
                    Logger.e(TAG, "execKickTask encountered an exception.", e);
                } finally {
                    // Cleared in finally, so the next kickTask can start even after an exception.
                    // The field is volatile, so other threads see the clear.
                    isKickTask = false;
                }

            }
        });
    }

    /**
     * キックタスクの実行
     * @throws AcmsException
     * @throws NetworkDisconnectedException
     * @throws Exception
     */
    private void execKickTask() throws AcmsException, NetworkDisconnectedException, Exception {

        // Starting a pass clears the auto-pause that pauseAll set. Completions after this point
        // kick further passes again.
        autoPaused = false;

        if (Logger.isDebugEnabled()) {
            Logger.d(TAG, "downloaderMap %s", getDownloadMapForDebug());
        }

        // When the slots are full, the pass defers itself through resuchedule instead of waiting.
        // Only Downloading and Initializing entries count, so Waiting entries never fill the
        // slots.
        if (isFullActive()) {
            Logger.w(TAG, "Active download count is full. A task has been canceled. try later.");
            resuchedule();
            return;
        }

        // ダウンロード前にリフレッシュを止める
        ContentRefresher.getInstance().stopRefresh();

        // Auto-paused downloads are resumed before any new one starts. Each resume can take a
        // slot, so the limit is checked again before every one. A NetworkDisconnectedException
        // from resume ends the whole pass.
        List<Long> resumeTaskList = getAutoPausedList();
        for (Long contentId: resumeTaskList) {
            if (isFullActive()) {
                break;
            }
            resume(contentId);
        }

        // Reads at most maximumDownloadable waiting rows from the database. Each row not yet in
        // the map is queued and marked Waiting through getOperableContent.
        loadWaitingContentFromDB();

        // 未ダウンロードデータからダウンロード値を設定する
        List<ContentDto> list = targetContentMapValues();

        // The snapshot keeps LinkedHashMap insertion order, so waiting content starts first come,
        // first served until the slots fill. startDownload sets each entry to Downloading at once,
        // so the next isFullActive check already counts it.
        for (ContentDto content: list) {

            if (!content.isDownloadWaiting()) {
                continue;
            }

            if (isFullActive()) {
                break;
            }

            startDownload(content);
        }
    }

    /**
     * リスケジュール
     * 10000スリープ(10秒)後、継続中のタスクを実行する。
     * 当メソッドは原則、最大数ダウンロードになり空きがない場合にコールされる。
     * (既にリスケジュールがある場合は何もしない)
     */
    private synchronized void resuchedule() {

        // Only one timer is pending at a time. Further calls while it exists are ignored.
        if (kickTaskTimer != null) {
            return;
        }

        kickTaskTimer = new Timer();
        // After 10000 ms the timer thread calls kickTask, then cancels its own Timer and clears
        // the field so that a later full pass can schedule again.
        kickTaskTimer.schedule(new TimerTask() {
            public void run() {
                kickTask();
                kickTaskTimer.cancel();
                synchronized (kickTaskLock) {
                    kickTaskTimer = null;
                }
            }
        }, 10000);
    }

    /**
     * ダウンロード実施値をスレッドセーフにする依存ロジック
     * @return ダウンロード実施値
     */
    private List<ContentDto> targetContentMapValues() {
        // Copies the values while holding the map's monitor, so callers iterate a snapshot without
        // holding the lock. The ContentDto objects themselves are shared, not copied, so status
        // changes remain visible through the snapshot.
        List<ContentDto> list = new ArrayList<ContentDto>();

        synchronized (targetContentMap) {
            for(ContentDto content : targetContentMap.values()) {
                list.add(content);
            }
            return list;
        }
    }

    /**
     * 全てのキューを解除する。
     */
    void clearAllDownloadMap() {
        // Pausing is requested through pauseAll, which only schedules its work, and the queue is
        // then emptied. The map clear itself writes nothing to the database.
        Logger.i(TAG, "clearAllDownloadMap");
        pauseAll();
        synchronized (targetContentMap) {
            targetContentMap.clear();
        }
    }

    /**
     * ダウンローダーを取得する(キャンセル時用)
     * @param contentId コンテンツID
     * @return ダウンローダー
     */
    public HttpFileDownloader getDownloader(long contentId) {
        // Returns null both when the id is not queued and when it is queued but startDownload has
        // not yet attached a downloader.
        ContentDto result = targetContentMap.get(contentId); 
        if (result != null) {
            return result.downloader;
        }
        return null;
    }

    /**
     * 自動停止リストの取得.
     * 自動的にポーズされたダウンロードリストを取得する。
     * ( 戻り値)自動停止リスト
     */
    private List<Long> getAutoPausedList() {

        List<Long> result = new ArrayList<Long>();

        List<ContentDto> list = targetContentMapValues();

        // content.autoPaused is set by pause(id, true) and cleared by pause(id, false). Entries
        // paused by hand are therefore left out, so manual pauses stay paused across passes.
        for (ContentDto content: list) {
            if (content.autoPaused) {
                result.add(content.contentId);
            }
        }

        Logger.d(TAG, "autoPaused download list : %s", result);
        return result;
    }

    /**
     * ダウンロードの削除
     * @param contentId コンテンツID
     */
    private void removeDownload(Long contentId) {
        Logger.d(TAG, "removeDownloader contentId=%s", contentId);
        synchronized(targetContentMap) {
            targetContentMap.remove(contentId);
        }

        // Checked after the lock is released. It only produces a log line when the queue has just
        // drained, whatever started the downloads.
        if (targetContentMap.isEmpty()) {
            Logger.i(TAG, "AutoDownloadEnd");
        }
    }

    /**
     * 最大ダウンロード数の確認.
     * 最大ダウンロード数を確認する。
     * ( 戻り値)true:最大ダウンロード数以上/false:最大ダウンロード数未満
     */
    private boolean isFullActive() {
        // Waiting entries are excluded. For example, with a limit of 3 and three entries
        // Downloading or Initializing, this is true no matter how many entries wait.
        return getActiveCountWithoutWaiting() >= maximumDownloadable;
    }

    /**
     * 現在行っているダウンロード数を獲得する
     * @return ダウンロードの数
     */
    int getActiveCount() {
        int count = 0;

        List<ContentDto> list = targetContentMapValues();

        for (ContentDto content: list) {
            // Unlike getActiveCountWithoutWaiting, Waiting entries count here, so this measures
            // queued plus running work. For example, 2 downloading and 5 waiting give 7; paused
            // entries are not counted.
            if (ArrayUtil.equalsAny(content.getDownloadStatus(), DownloadStatusType.Waiting, DownloadStatusType.Downloading, DownloadStatusType.Initializing)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 現在行っているダウンロード数を獲得する. ( 待機中はカウントなし )
     * @return ダウンロード数
     */
    public int getActiveCountWithoutWaiting() {
        int count = 0;

        List<ContentDto> list = targetContentMapValues();

        for (ContentDto content: list) {
            // Initializing counts as busy because, after the transfer finishes, an entry stays in
            // that state while its zip is extracted, still holding a slot.
            if (ArrayUtil.equalsAny(content.getDownloadStatus(), DownloadStatusType.Downloading, DownloadStatusType.Initializing)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 待機中データをDBから読み込む
     * 待機中のデータがある場合、DBから値を読み込む。
     * ・読み込んだ待機データに対して状況を変化させる(ロック)
     * ・待機データの状態はダウンロード待ちにする。
     */
    private void loadWaitingContentFromDB() {
        // The row limit equals the concurrency limit, so one pass adds at most that many rows from
        // the database. Ids already in the map are skipped, and each new one is marked Waiting and
        // saved by getOperableContent.
        List<ContentDto> list = this.contentDao.getDownloadWaiting(maximumDownloadable);
        for (ContentDto waitingDownload: list) {
            if (!targetContentMap.containsKey(waitingDownload.contentId)) {
                getOperableContent(waitingDownload.contentId, null);
            }
        }
    }

    /**
     * いじることが可能なデータであるか
     * @param contentId コンテンツID
     * @param status DL状態
     * @return 操作可能なコンテンツ(操作できない場合はnull)
     */
    private ContentDto getOperableContent(long contentId, DownloadStatusType status) {

        MultiLock.Lock contentIdLock = null;

        try {
            // A per-id lock from MultiLock makes all state decisions for one content id run one at
            // a time, while different ids proceed in parallel. The finally block releases it on
            // every path, including the RuntimeException below.
            contentIdLock = multiLock.acquireLock(contentId);

            synchronized(contentIdLock) {

                ContentDto content = targetContentMap.get(contentId);

                // An id that is not yet queued is loaded from the database and queued as Waiting.
                // The exception is a pause request, because there is nothing running to pause.
                if (content == null) {
                    if (status == DownloadStatusType.Paused) {
                        Logger.e(TAG, "the content is not downloading. contentId=" + contentId);
                        return null;
                    }

                    content = contentDao.getContent(contentId);
                    if (content == null) {
                        // A missing database row is wrapped in an unchecked RuntimeException, so
                        // callers such as reserveDownload and resume see it as a runtime failure
                        // rather than a null result.
                        throw new RuntimeException(new ABVException(ABVExceptionCode.C_E_CONTENT_1002, "contentId:" + contentId));
                    }

                    // Content already downloaded with no pending update is refused. A downloaded
                    // content with updatedFlg set is queued again.
                    if (content.downloadedFlg && !content.updatedFlg) {
                        Logger.e(TAG, "the content is downloaded or not updated. contentId=" + contentId);
                        return null;
                    }

                    // ダウンロード待ち状態へ
                    content.status         = DownloadStatusType.Waiting.type();  // ダウンロード待ち
                    content.downloadingFlg = true;
                    // Status and downloadingFlg are saved to the database first. The entry is then
                    // published to the map under the map's own monitor.
                    contentDao.updateDownload(content);
                    
                    synchronized (targetContentMap) {
                        targetContentMap.put(contentId, content);
                    }
                    return content;
                }

                // 状態指定なしで待機中またはポーズ中の場合はそのまま返す
                if (status == null && (content.isDownloadWaiting() || content.isDownloadPaused())) {
                    return content;
                }

                // ポーズ指示ありで、ダウンロード中の場合はポーズ状態
                if (status == DownloadStatusType.Paused && content.isDownloading()) {
                    return content;
                }

                // ダウンロード指示でポーズ中の場合はダウンロード待ち状態へ
                if (status == DownloadStatusType.Downloading && content.isDownloadPaused()) {
                    // Resuming a paused entry saves it as Waiting first. resume then decides
                    // whether to restart the same downloader or leave the entry for a kick.
                    content.downloadingFlg = true;
                    content.status         = DownloadStatusType.Waiting.type();
                    contentDao.updateDownload(content);
                    return content;
                }

                return null;
            }

        } finally {
            if (contentIdLock != null) {
                multiLock.releaseLock(contentIdLock);
            }
        }
    }

    /**
     * コンテンツのダウンロード.非同期実行する 
     * @param contentId コンテンツID
     * @throws NetworkDisconnectedException ネットワーク断絶の場合の例外
     * @throws ABVException 処理中の例外
     */
    public void download(long contentId) throws NetworkDisconnectedException, ABVException {
        // オフラインの場合
        if (!networkAdapter.isNetworkConnected()) {
            throw new NetworkDisconnectedException();
        }

        // ダウンロード前にリフレッシュを止める
        ContentRefresher.getInstance().stopRefresh();

        // Follows the same path as a reservation, with an immediate kick. The network check and
        // stopRefresh above are what set it apart from reserveDownload.
        reserveDownload(contentId, true);
    }

    /**
     * 予約ダウンロード.
     * ファイルリストへ登録する。その後ダウンロードを実行する。
     * @param contentId コンテンツID
     * @param executeKickTask 予約後キックタスク実行
     */
    public void reserveDownload(long contentId, boolean executeKickTask) {
        // A null result covers several cases: the content is already downloading, it is downloaded
        // with no update, or the request combination is refused. In each case no kick follows.
        if (getOperableContent(contentId, null) == null) {
            Logger.w(TAG, "reserveDownload called but already another thread is processing the contentId(%s).", contentId);
            return;
        }

        // autoDownload passes false for each id and kicks once after its loop, instead of once per
        // reservation.
        if (executeKickTask) {
            kickTask();
        }
    }

    /**
     * ダウンロード再開.非同期実行する
     * @param contentId コンテンツID
     * @return true：再開処理実行、false：再開処理実行しない(他スレッドが処理している)
     * @exception NetworkDisconnectedException ネットワークが切れている場合
     * @exception AcmsException Acms処理中に例外が発生した場合
     */
    public boolean resume(long contentId) throws NetworkDisconnectedException, AcmsException{

        if (!networkAdapter.isNetworkConnected()) {
            throw new NetworkDisconnectedException();
        }

        // Passing Downloading makes getOperableContent turn a paused entry into Waiting, or queue
        // an unqueued id as Waiting.
        ContentDto content = getOperableContent(contentId, DownloadStatusType.Downloading);
        if (content == null) {
            Logger.w(TAG, "resume called but already another thread is processing the contentId(%s).", contentId);
            return false;
        }

        // The ContentDto's own monitor guards this status change against a concurrent pause on the
        // same object, which locks the same monitor.
        synchronized(content) {

            // 既にダウンロード中の場合は何もしない
            if (content.isDownloading()) {
                Logger.w(TAG, "resume called but already another thread is processing the contentId(%s).", contentId);
                return false;
            }

            // A freshly queued entry has no downloader, and full slots leave no room, so in both
            // cases the entry stays Waiting for execKickTask to start. Otherwise the existing
            // downloader continues and gets a new stall watcher, because the previous watcher
            // ended when its state left downloading.
            if (content.downloader == null || isFullActive()) {
                content.status = DownloadStatusType.Waiting.type();  // ダウンロード待ち
                kickTask();
            } else {
                content.status = DownloadStatusType.Downloading.type();  // Waiting→Downloading に遷移
                content.downloader.resume();
                new DownloadingPercentageWorker(content.downloader).start();
            }
            return true;
        }
    }

    /**
     * 自動ダウンロード. 非同期実行する
     * オートダウンロードであるので、保存済のデータは読み飛ばす。
     * ・ダウンロードデータが無ければなにもしない
     * ・ダウンロードデータが存在する場合、各ダウンロードリストへの予約を行う(※autoDownloadList)
     * (*)autoDownloadListの消去を行う
     */
    public void autoDownload() {
        // Runs on CommonExecutor. Each listed id is re-read from the database and reserved only if
        // it is a link type and downloadable. The list is cleared afterwards, including ids that
        // were skipped.
        CommonExecutor.execute(new Runnable() {
            public void run() {
                Logger.d("autoDownload:" + autoDownloadList.size());
                int targetCount = 0;    //ダウンロード予約数
                for(Long contentId : autoDownloadList) {
                    ContentDto autoDownloadContent = contentDao.getContent(contentId);
                    // Skips the id if it is no longer in the database, because getContent can return
                    // null, as getOperableContent shows.
                    if (autoDownloadContent != null && autoDownloadContent.isLinkType() && autoDownloadContent.isDownloadable(true)) {
                        reserveDownload(contentId, false);
                        targetCount++;
                    }
                }

                // targetCount counts reservation attempts, including ones that getOperableContent
                // refused. A kick can therefore happen with nothing new queued.
                if (targetCount > 0) {
                    kickTask();
                    Logger.i(TAG, "AutoDownloadStart. DownloadTargetCount:" + targetCount);
                }
                autoDownloadList.clear();
            }
        });
    }

    /**
     * ダウンロードの中断指示
     * @param contentId コンテンツID
     * @param autoPaused true:自動停止/false:手動停止
     */
    public void pause(long contentId, boolean autoPaused) {

        // With Paused, getOperableContent returns only entries that are already queued and
        // downloading; all other ids are logged and ignored.
        ContentDto content = getOperableContent(contentId, DownloadStatusType.Paused);
        if (content == null) {
            Logger.w(TAG, "pause called but already another thread is processing the contentId(%s) or not downloading.", contentId);
            return;
        }

        synchronized(content) {
            // The downloader is asked to pause only while it is actually transferring. autoPaused
            // is recorded first so that execKickTask can later tell automatic pauses from manual
            // ones. The Paused status itself arrives later through DownloadObserver.
            if (content.downloader != null && content.downloader.isDownloading()) {
                content.autoPaused = autoPaused;
                content.downloader.pause();
            }  
        }
    }

    /**
     * ダウンロードの全中断指示 非同期実行。 
     * 全てのダウンロードの中断指示を行う。
     */
    public void pauseAll() {
        CommonExecutor.execute(new Runnable() {
            public void run() {

                // 以降のダウンロードを実行しないように。スレッドが走っている所対策。
                autoPaused = true;
                
                // Iterates a snapshot taken under the map lock.
                for (ContentDto content: targetContentMapValues()) {
                    // Each pause is marked automatic, so the next execKickTask resumes these
                    // entries before starting new ones.
                    pause(content.contentId, true);
                }
            }
        });
    }

    /**
     * ダウンロードのキャンセル指示.<br/>
     * ・無効化済みにする場合はこのメソッドを使用
     * @param contentId コンテンツID
     */
    public void cancel(long contentId) {
        // When a downloader is attached, the rest of the cancel is left to DownloadObserver: its
        // canceled event saves the status, sends the log, deletes the partial file and removes the
        // entry. Without a downloader, the entry is dropped here and the row is marked Canceled
        // unless it already succeeded.
        HttpFileDownloader downloader = getDownloader(contentId);
        if (downloader != null) {
            downloader.cancel();
        } else {
            removeDownload(contentId);
            if (contentDao.getContent(contentId) != null && !contentDao.getContent(contentId).isDownloadSucceeded()) {
                contentDao.updateContent(contentId, DownloadStatusType.Canceled);
            }
        }
    }

    /**
     * ダウンロード中以外の未完了コンテンツをキャンセルする<br/>
     * ・無効化済みにする場合はこのメソッドを使用
     */
    public void cancelExeptDownloading() {
        // Ids still in the map are only paused through pauseAll and keep their rows. Unfinished
        // rows outside the queue are canceled; for these, cancel finds no downloader and marks the
        // row Canceled.
        pauseAll();
        List<ContentDto> unfinishedContents = contentDao.getUnfinishedDownloadAll();
        for (ContentDto content : unfinishedContents) {
            if (!targetContentMap.containsKey(content.contentId)) {
                cancel(content.contentId);
            }
        }
    }

    /**
     * ダウンロードマップの取得.
     * デバッグ用のダウンロードマップの取得。
     * ( 戻り値)ダウンロードマップ
     */
    public String getDownloadMapForDebug() {
        // Built from a snapshot, so entries can change while it is being formatted. Downloader
        // details appear only once startDownload has attached a downloader.
        StringBuffer downloadMap = new StringBuffer("--");

        List<ContentDto> list = targetContentMapValues();

        for (ContentDto content: list) {
            downloadMap.append("[");
            downloadMap.append("contentId=" + content.contentId);
            downloadMap.append(", contractContentId=" + content.contractContentId);
            downloadMap.append(", contentName=" + content.contentName);
            downloadMap.append(", status=" + content.status);
            downloadMap.append(", downloadProgress=" + content.downloadProgress);

            if (content.downloader != null) {
                downloadMap.append(", fileSize=" + content.downloader.getFileSize());
                downloadMap.append(", dlRate=" + content.downloader.getDownloadRate());
                downloadMap.append(", state=" + content.downloader.getState());
            }
            downloadMap.append("]\n");
        }

        return downloadMap.toString();
    }

    /**
     * ダウンロードの開始.
     * ダウンロードを開始する
     * @param content コンテンツ
     */
    private void startDownload(ContentDto content) throws AcmsException, NetworkDisconnectedException, Exception {

        // The entry becomes Downloading and is saved before any network call, so it takes a slot
        // at once. downloadStartDate set here is read again by sendDownloadLog as the start time.
        content.status = DownloadStatusType.Downloading.type();
        content.resourcePath = ABVEnvironment.getInstance().getContentResourcesDirectoryPath(content.contentId, false);

        content.downloadStartDate = DateTimeUtil.getCurrentDate();
        contentDao.updateContent(content, false);

        // 詳細ログ (リクエスト)
        try {
            // The start log is best effort. Any failure is logged and the download still starts.
            sendDownloadStartLog(content);
        } catch (Exception e) {
            Logger.e(TAG, "sendDownloadLogStart failed.", e);
        }

        GetContentParameters contentParameters = getContentParameter(content);

        // The URL is built from the content id, session id and zip type held in the parameters.
        // The parameter string below is used only for logging.
        String downloadUrl = getDownloadUrl(contentParameters);

        Logger.d(TAG, "[url : %s], [param : %s]",downloadUrl, contentParameters.toHttpParameterString());

        // ダウンロード処理の実行
        content.downloader = executeDownload(content, downloadUrl);

    }

    /**
     * ダウンロードの実行
     * @param content コンテンツ
     * @param url URL
     * @return ダウンローダー
     */
    HttpFileDownloader executeDownload(ContentDto content, String url) {
        String downloadPath = ABVEnvironment.getInstance().getContentDownloadPath(content.contentId);

        // The byte count saved by changeDownloadStatus from the last notification is passed with
        // downloadPath to HttpFileDownloader, after modifyStartByte has checked that the partial
        // file still exists.
        long startByte = content.downloadedBytes;
        startByte = modifyStartByte(startByte, downloadPath);

        // downloadObserver receives every state change. The content id goes in as custom
        // information, which DownloadObserver casts back to Long.
        HttpFileDownloader downloader = new HttpFileDownloader(url, downloadPath, startByte, downloadObserver, content.contentId);

        // downloadAsync returns at once. The stall watcher starts right after it and ends when the
        // downloader's state is no longer downloading.
        downloader.downloadAsync();

        // 進捗率が進捗しない場合の検知
        new DownloadingPercentageWorker(downloader).start();

        return downloader;
    }

    /**
     * 開始バイトの修正.
     * 一時停止したファイルが無い場合は開始バイトを0にする
     * @param startByte 開始バイト
     * @param downloadPath ダウンロードパス
     * @return 修正後の開始バイト数
     */
    private long modifyStartByte(long startByte, String downloadPath) {

        // Only a positive start byte is checked. For example, 5000 saved bytes with no file on
        // disk restart from 0, while 5000 bytes with the file present keep 5000; the file length
        // is logged but not compared.
        if (startByte > 0 && !new File(downloadPath).exists()) {
            Logger.d(TAG, "paused file not found.%s", downloadPath);
            startByte = 0;
        } else if (startByte > 0) {
            Logger.d(TAG, "paused file size : %s, startByte : %s",new File(downloadPath).length(), startByte);
        }
        return startByte;
    }

    /**
     * ダウンロード開始ログの送信。 
     * ダウンロード開始ログを送信する(コンテンツDL時)
     * 送信時、詳細ログのステータスはダウンロード中にする
     * @param content コンテンツ
     * @throws NetworkDisconnectedException ネットワークの断絶があったときの例外
     * @throws AcmsException Acms例外
     */
    private void sendDownloadStartLog(ContentDto content) throws NetworkDisconnectedException, AcmsException {
        // Reports the download as Downloading with the current time. The later end log in
        // sendDownloadLog uses downloadStartDate, which startDownload sets just before this call,
        // as its start.
        ContentDownloadLogParameters parameters = new ContentDownloadLogParameters(cache.getMemberInfo().sid, content.contentId, DateTimeUtil.getCurrentTimestamp(), content.resourceVersion, 3, DownloadStatusType.Downloading);
        AcmsClient.getInstance(cache.getUrlPath(), ABVEnvironment.getInstance().networkAdapter).contentDownloadLog(parameters);
    }

    /**
     * ダウンロード用URLの取得.
     * @param contentParameters コンテンツパラメーター
     * @return ダウンロードURL
     */
    private String getDownloadUrl(GetContentParameters contentParameters) {
        // The base URL comes from AcmsApis with the download server address and the cached URL
        // path. A product id adds productId and purchaseToken; otherwise a non-empty account adds
        // account. The two are never both added.
        String result = AcmsApis.getDownloadUrl(
                ABVEnvironment.getInstance().downloadServerAddress
                ,cache.getUrlPath()
                ,contentParameters.getContentId()
                ,contentParameters.getSid()
                ,contentParameters.getContentType());

        // クエリセット
        if (!(StringUtil.isNullOrEmpty(contentParameters.getProductId()))) {
            result += "?productId=" + contentParameters.getProductId()  + "&purchaseToken=" + contentParameters.getPurchaseToken();
        } else if (!(StringUtil.isNullOrEmpty(contentParameters.getAccount()))) {
            result += "?account=" + contentParameters.getAccount();
        }

        // 付加情報セット
        if (!StringUtil.isNullOrEmpty(contentParameters.loginId)) {
            // Only the first 16 characters of loginId are passed to getEncryptString, together
            // with the current time in milliseconds, so a loginId shorter than 16 characters makes
            // substring throw StringIndexOutOfBoundsException. The key is joined with & when a
            // query already exists and with ? otherwise.
            String key = SecurityUtil.getEncryptString(contentParameters.loginId.substring(0, 16), System.currentTimeMillis() + "", true);
            String dataName = "";
            if(result.contains("?")) {
                dataName += "&";
            } else {
                dataName += "?";
            }
            dataName += "key=";
            result += dataName + key;
        }

        return result;
    }

    /**
     * コンテンツパラメーターの取得.
     * コンテンツパラメーターの取得
     * @param content コンテンツ
     * @return コンテンツパラメーター
     * @throws NullPointerException NullPointerException
     */
    private GetContentParameters getContentParameter(ContentDto content) throws NullPointerException {

        // The session id is read from cached member info. If getMemberInfo returns null, reading
        // sid throws here, which is the NullPointerException the method declares.
        GetContentParameters contentParam = new GetContentParameters(
                content.contentId,
                cache.getMemberInfo().sid,
                ContentZipType.ContentDownload
                );

        return contentParam;
    }

    /**
     * ログ送信実行.
     * ダウンロードログを送信する
     * @param content コンテンツ
     * @param     status   ダウンロードステータス (アクセスログのダウンロードステータス通知用)
     */
    private void sendDownloadLog(ContentDto content, DownloadStatusType status) {
        // The start time is the downloadStartDate recorded by startDownload. The size is the byte
        // count last copied from a notification by changeDownloadStatus, so the log reports the
        // last known transfer.
        ContentDownloadLogParameters params = new ContentDownloadLogParameters(cache.getMemberInfo().sid, content.contentId , new Timestamp(content.downloadStartDate.getTime()), content.resourceVersion, 3, status);

        // 詳細ログ (レスポンス)
        params.setDownloadEndtime(DateTimeUtil.getCurrentTimestamp());  // ダウンロード終了日時
        params.setDownloadSize(content.downloadedBytes);                // ダウンロードサイズ(byte)

        try {
            // 成功したらログ送信済みフラグを更新
            if (AcmsClient.getInstance(cache.getUrlPath(), ABVEnvironment.getInstance().networkAdapter).contentDownloadLog(params)) {
                content.logSendedFlg = true;
                contentDao.updateLogSendFlg(content);
            }

        } catch (Exception e) {

            // ログの送信はベストエフォートにする
            Logger.e(TAG, "send contentDownloadLog failed.", e);
        }
    }

    /**
     * ダウンロードステータスの変更.
     * ダウンロードステータスの変更のライン処理
     * @param contentId コンテンツID
     * @param notification ダウンロードのコンテンツ通知
     * @param newStatus 更新するダウンロードステータス
     */
    private void changeDownloadStatus(long contentId, HttpDownloadNotification notification, DownloadStatusType newStatus) {
        // Events for ids no longer in the map, for example after clearAllDownloadMap, are logged
        // and dropped without touching the database or listeners.
        ContentDto content = targetContentMap.get(contentId);
        if (content == null) {
            Logger.e(TAG, "download job not found. contentId : " + contentId);
            return;
        }

        Logger.i(TAG, "[changeDownloadStatus]:content download status: %s. (%s)", newStatus.display(), content.contentId);

        // Succeeded has no break. Besides setting downloadedFlg and clearing updatedFlg, it also
        // records the end date and clears downloadingFlg, as Canceled and Failed do. Paused and
        // Initializing only change the status.
        switch (newStatus) {
        case Downloading:
            content.downloadingFlg = true;
            break;
        case Succeeded:
            content.downloadedFlg  = true;
            content.updatedFlg     = false;
        case Canceled:
        case Failed:
            content.downloadEndDate = DateTimeUtil.getCurrentDate();
            content.downloadingFlg = false;
            break;
        default:
            break;
        }

        content.status = newStatus.type();

        // 進捗率の変更 (通知が呼び出されている場合用)
        if (notification != null) {
            // Bytes and rate are copied from the notification; executeDownload later reads
            // downloadedBytes as the start byte. The rate is cast to int, so 99.7 becomes 99.
            content.downloadedBytes   = notification.getDownloadedSize();
            content.downloadProgress  = (int)notification.getDownloadRate();
        }

        // Every transition is saved, including Paused and Initializing.
        contentDao.updateDownload(content);

        // For terminal states the log is sent and the entry is removed before the kick, so the
        // next pass no longer sees it. No kick happens while pauseAll's auto-pause is in force.
        if (ArrayUtil.equalsAny(newStatus, DownloadStatusType.Succeeded, DownloadStatusType.Canceled, DownloadStatusType.Failed ) ){

            // ダウンロードログの送信
            sendDownloadLog(content, newStatus);
            removeDownload(content.contentId);

            // キックタスクの実行 (一時停止の場合以外)
            if (!autoPaused) {
                kickTask();          
            }
        }

        // 通知処理
        if (notification != null) {
            // Listeners hear about a change only when a notification exists. Every caller shown,
            // all in DownloadObserver, passes one.
            onDownloadingContentZip(notification, newStatus);
        }
    }

    /**
     * ダウンロードのコンテンツのzipが実行された際の通知
     * @param notification ダウンロードのコンテンツ通知
     * @param newStatus ステータス
     */
    private void onDownloadingContentZip(HttpDownloadNotification notification, DownloadStatusType newStatus) {

        // One notification object is built and handed to each listener in turn. A listener that
        // throws stops the rest, since nothing here catches it.
        ContentZipDownloadNotification n = new ContentZipDownloadNotification(notification, newStatus);

        for (ContentDownloadListener contentDownloadListener: contentDownloadListenerSet) {
            contentDownloadListener.onDownloadingContentZip(n);
        }
    }


    /**
     * ダウンロードメソッド
     * @param   contentId   コンテンツID
     * @exception MalformedURLException MalformedURLException
     */
    public void downloadUnAuthorizedContentInfo(long contentId) throws MalformedURLException {

        // API実行パラメータ
        final GetContentParameters contentParam = getContentInforParameters(contentId);

        // Sends the same request as downloadContentInfo, but join blocks the caller until the task
        // returned by getContentInfoAsync finishes. An interrupt only ends the wait and is logged.
        final String zipFilePath = getContentInfoZipFilePath(contentParam);

        // The id joins the refresher's refreshing set before the request. The content-info
        // observer removes it on failure or finish.
        ContentRefresher.getInstance().addRefreshingContentId(contentId);

        try {

            AcmsClient.getInstance(cache.getUrlPath(), networkAdapter)
            .getContentInfoAsync(contentParam, zipFilePath,  contentInforDownloadObserver, contentId).join();

        } catch (InterruptedException e) {
            Logger.e(TAG, e);
        }
    }


    /**
     * コンテンツインフォーパラメータの取得. 
     * @param   contentId コンテンツID
     * @return  コンテンツパラメータ
     */
    private GetContentParameters getContentInforParameters(long contentId) {
        return new GetContentParameters(contentId, cache.getMemberInfo().sid, ContentZipType.ContentInfo);
    }


    /**
     * コンテンツインフォファイルzipの場所の取得. 
     * @param   contentParam コンテンツ パラメータ
     * @return  コンテンツのinfoファイルのzipファイルの場所
     */
    private String getContentInfoZipFilePath(GetContentParameters contentParam) {
        // For ContentInfo and content id 42 this gives the downloads directory followed by
        // /ContentInfo_42.zip. downloadContentInfo builds the same path inline.
        String zipFilePath = String.format("%s/%s_%s.zip", ABVEnvironment.getInstance().getContentDownloadsDirectoryPath(), contentParam.getContentType().name(), contentParam.getContentId());
        return zipFilePath;
    }


    /**
     * コンテンツinfoのダウンロードを行う。 
     * @param contentId コンテンツID
     * @throws Exception 処理中に発生しうる例外
     */
    public void downloadContentInfo(long contentId) throws Exception {

        // API実行パラメータ
        final GetContentParameters contentParam = new GetContentParameters(contentId, this.cache.getMemberInfo().sid, ContentZipType.ContentInfo);
        String zipFilePath = String.format("%s/%s_%s.zip", ABVEnvironment.getInstance().getContentDownloadsDirectoryPath(), contentParam.getContentType().name(), contentParam.getContentId());
        
        ContentRefresher.getInstance().addRefreshingContentId(contentId);
        
        // 結果はcontentInforDownloadObserverに通知される。
        AcmsClient.getInstance(this.cache.getUrlPath(), this.networkAdapter).getContentInfoAsync(contentParam, zipFilePath, contentInforDownloadObserver, contentId);

    }
   
    /**
     * ダウンロード成功フラグをセットする。 
     */
    public void setDownloadSucceededFlag(boolean downloadSucceededFlag) {
        this.downloadSucceededFlag = downloadSucceededFlag;
    }

    /**
     * ダウンロード成功フラグを取得する。 
     * @return ダウンロード成功フラグ
     */
    public boolean isDownloadSucceeded() {
        // Reports false once any content-info download or extraction has failed since the flag was
        // last set to true.
        return downloadSucceededFlag;
    }
    
    /**
     * ダウンロードオブザーバー依存のクラス
     */
    private class DownloadObserver implements Observer {
        /**
         * Maps downloader events for main content downloads to status changes. downloading and
         * paused update the status only. failed and canceled also delete the partial file.
         * finished extracts and configures the content before marking it Succeeded.
         */
        @Override
        public void update(Observable o, Object arg) {

            HttpDownloadNotification notification = (HttpDownloadNotification)arg;

            Object customInfo = notification.getCustomInformation();

            // Unlike the content-info observer, a missing id is only logged, because there is no
            // queue entry to update.
            if (customInfo == null) {
                // コンテンツIDがありえない
                String errMsg = "Invalid content id. detail : " + notification.toString();
                Logger.e(TAG, errMsg);
                return;
            }

            long contentId = (Long)customInfo;

            switch (notification.getDownloadState()) {

            // ステータス：ダウンロード中へ
            case downloading:
                changeDownloadStatus(contentId, notification, DownloadStatusType.Downloading);
                break;

            // ステータス：一時停止へ
            case paused:
                changeDownloadStatus(contentId, notification, DownloadStatusType.Paused);
                break;

            case failed:
            case canceled:

                // One branch serves both error states. failed gives Failed and canceled gives
                // Canceled.
                DownloadStatusType status = notification.getDownloadState() == HttpDownloadState.failed ? DownloadStatusType.Failed : DownloadStatusType.Canceled;
                changeDownloadStatus(contentId, notification, status);
                // ダウンロードファイルを削除する
                FileUtil.delete(notification.getDownloadFileName());
                break;

            case finished:

                // ステータス：初期化中へ
                changeDownloadStatus(contentId, notification, DownloadStatusType.Initializing);

                // Initializing keeps the slot taken during extraction. The zip is deleted in
                // finally on success and failure alike. After a failure the saved downloadedBytes
                // no longer has a file behind it, so a later modifyStartByte resets it to 0.
                try {

                    // 圧縮ファイルの展開
                    ContentDto content = targetContentMap.get(contentId);
                    // If the entry has vanished, initializeContent is skipped, but
                    // configureContent still runs for the id.
                    if(content != null){
                        contentFileExtractor.initializeContent(contentId, notification.getDownloadFileName(), notification.getOutputFileName(), content);
                    }

                    // 圧縮ファイルの展開後処理
                    contentFileExtractor.configureContent(contentId);

                    // ステータス：ダウンロード完了へ
                    changeDownloadStatus(contentId, notification, DownloadStatusType.Succeeded);

                } catch (Exception e) {
                    Logger.e(TAG, "Can't extract zip file. detail : " + notification.toString(), e);
                    // The same notification is rewritten as failed with the extraction exception
                    // before being passed to changeDownloadStatus, so listeners receive a failed
                    // notification rather than the finished one.
                    notification.setError(e);
                    notification.setDownloadState(HttpDownloadState.failed);
                    // ステータス：ダウンロード失敗へ
                    changeDownloadStatus(contentId, notification, DownloadStatusType.Failed);

                } finally {

                    // ダウンロードファイルを削除する
                    FileUtil.delete(notification.getDownloadFileName());
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * ダウンロードの状況
     */
    private class DownloadingPercentageWorker extends Thread {

        private HttpFileDownloader downloader;
        private int             maxNoChange;        // ダウンロードの進捗が更新されない最大回数
        private long            prevDownloadedSize; // 前回ダウンロード済みバイト数
        private int             noChangeCount;      // ダウンロードの進捗が更新されない回数

        /**
         *  コンストラクター
         *  @param downloader ダウンローダー
         */
        public DownloadingPercentageWorker(HttpFileDownloader downloader) {
            this.downloader = downloader;                                                              // ダウンローダー
            // With the default 100 ms, 60000 / 100 = 600 unchanged polls trip the stall check. An
            // interval above 60000 gives 0, so the first unchanged poll below 100% pauses the
            // download.
            this.maxNoChange = 60000 / downloadingPercentageNotifyInterval;   // ダウンロードの進捗が更新されない最大時間(60秒)を実行回数に変換
        }

        /**
         * run
         */
        @Override
        public void run() {

            if (downloader == null) {
                return;
            }

            // Polls until the downloader leaves the downloading state or a stall pauses it.
            // Progress is forwarded to listeners as Downloading notifications without writing to
            // the database.
            for (;;) {

                HttpDownloadNotification notification = downloader.getNotification();
                long size = notification.getDownloadedSize();

                // prevDownloadedSize starts at 0, so a resumed download that already has bytes
                // counts as progress on its first poll and notifies listeners.
                if (size == prevDownloadedSize) {  

                    // 進捗率が100を超えていたら何か異常
                    if (notification.getDownloadRate() > 100) {
                        Logger.e(TAG, "content download seems invalid. cancel download the content. file=%s rate=%s", notification.getDownloadFileName(), notification.getDownloadRate());
                        cancel((Long)notification.getCustomInformation());
                    }  
                    // 進捗率が100%未満の場合に進捗が止まっていればダウンロードを一度ポーズさせる。
                    else if (notification.getDownloadRate() < 100) {
                        // Each poll without progress below 100% adds one. Once the count exceeds
                        // maxNoChange the download is paused as automatic, and resuchedule
                        // arranges a later pass, which resumes auto-paused entries first.
                        noChangeCount++;
                        // タイムアウト
                        if (noChangeCount > maxNoChange) {
                            Logger.e(TAG, "content download seems to freeze. pause downloading the content. file=%s rate=%s", notification.getDownloadFileName(), notification.getDownloadRate());
                            pause((Long)notification.getCustomInformation(), true);
                            resuchedule();
                            break;
                        }
                    }
                } else {
                    prevDownloadedSize = size;
                    onDownloadingContentZip(notification, DownloadStatusType.Downloading);
                }

                try {
                    // The sleep length is read on every poll, so
                    // setDownloadingPercentageNotifyInterval also affects running workers. An
                    // interrupt only cuts one sleep short.
                    Thread.sleep(downloadingPercentageNotifyInterval);
                } catch (InterruptedException e) {
                }

                // The state is checked after sleeping, so a pause, cancel or finish ends the
                // worker within one interval.
                if (downloader.getState() != HttpDownloadState.downloading) {
                    break;
                }

            }
        }
    }
}
