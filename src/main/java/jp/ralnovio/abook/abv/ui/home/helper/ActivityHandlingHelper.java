/*
 * Tracks the app's open authenticated screens on one shared stack, reacts to meeting events and
 * content-download notifications, and opens the viewer that suits each content type. Screens
 * register with setCurrentActivity and leave with removeCurrentActivity; getCurrentActivity peeks
 * the top, while most searches walk the stack from bottom to top. MeetingManager calls update with
 * either a JSONObject command or a String connection status. A command first checks that its
 * content is downloaded, offering a download or update dialog if not, and then opens pages, closes
 * popups or forwards the event through the main-thread Handler. init must run first, since it sets
 * the context, handler and meeting manager.
 */
package jp.ralnovio.abook.abv.ui.home.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Stack;

import jp.ralnovio.abook.abv.bl.acms.client.json.DownloadedContentInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.download.ContentDownloadListener;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.bl.download.ContentRefresher;
import jp.ralnovio.abook.abv.bl.download.ContentZipDownloadNotification;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.MeetingDto;
import jp.ralnovio.abook.abv.bl.dto.PushMessageDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentReadingLogLogic;
import jp.ralnovio.abook.abv.bl.logic.EnqueteLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.bl.observer.RemoteObserver;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVActivity;
import jp.ralnovio.abook.abv.ui.common.activity.ABVAuthenticatedActivity;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.activity.ABVUIActivity;
import jp.ralnovio.abook.abv.ui.common.activity.ShowPushMessageDailogActivity;
import jp.ralnovio.abook.abv.ui.common.appinfo.AppNaviType;
import jp.ralnovio.abook.abv.ui.common.constant.NaviConsts;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.home.activity.ChatWebViewActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationMeetingListActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationRelatedContentActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.AudioPlayActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.CheckOZDViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.ContentViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.EnqueteWebViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.HTMLWebViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.HTMLXWalkWebViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.ImageViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.ParentWebViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.PreviewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.VideoViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaActivity;
import jp.ralnovio.adf.net.http.HttpDownloadSimpleNotification;
import jp.ralnovio.adf.util.CollectionUtil;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.RuntimeUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONException;
import org.json.adf.JSONObject;

/**
 * 作戦中ヘルパークラス<br>
 */
@SuppressWarnings("deprecation")
public class ActivityHandlingHelper extends ABookHelper implements
		RemoteObserver, ContentDownloadListener {

	/**
	 * Created eagerly when the class loads, and the constructor is private, so every caller shares
	 * this one stack, the two tracked viewer fields and the dialogs held below.
	 */
	private static ActivityHandlingHelper remoteHandlingHelper = new ActivityHandlingHelper();

	private static final String TAG = "ActivityHandlingHelper";
	/**
	 * Looked up once when the singleton is built and reused by every call; contentDao supplies the
	 * downloaded and updated flags that checkContent and startActivity read.
	 */
	private ContentLogic contentLogic = AbstractLogic.getLogic(ContentLogic.class);
	private ContentDownloader contentDownloader = ContentDownloader.getInstance();
	private ContentDao contentDao = AbstractDao.getDao(ContentDao.class);

	/**
	 * Registered through setOperationMeetingListActivity. It receives every String status in
	 * handleUpdateStatus, is finished when a promotion is approved, and is reloaded by
	 * refreshMeetingListActivity.
	 */
	private OperationMeetingListActivity operationMeetingListActivity;

	/**
	 * Static, so it is shared across all callers. It is non-null only while an enter-meeting
	 * dialog is open, and both dialog buttons reset it to null.
	 */
	private static Dialog meetingAlertDialog;

	// アクティビティスタック
	private Stack<ABVAuthenticatedActivity> currentActivityStack = new Stack<>();

    /**
     * Both viewer fields are read without the lock by the polling loop in handleUpdateJson and by
     * runnables posted to the handler. volatile makes writes from the synchronized setters visible
     * to those readers.
     */
    private volatile ABVContentViewActivity contentViewActivity;
    private volatile ABVContentViewActivity objectViewActivity;

	/**
	 * Written by setRequireHomeReload.
	 */
	private boolean requireHomeReload = false;

	/**
	 * Set once by init and never replaced. It supplies localized strings, preferences, the package
	 * name and screen configuration to the methods below.
	 */
	private Context mContext;
	private MeetingManager meetingManager;
	/**
	 * Time in milliseconds of the last abnormal socket close. 0 means no reconnect is pending;
	 * reconnectMeeting compares against it and then resets it to 0.
	 */
	private long lastDisconnect;
	/**
	 * Created in init on the calling thread's looper. All dialogs, toasts and viewer launches are
	 * posted here, so they run on that thread whatever thread delivered the event.
	 */
	private Handler handler;

	/**
	 * At most one of these two fields is non-null after a setter runs, because each
	 * setPreviousOfSettingActivity overload clears the other field.
	 */
	private ABVUIActivity previousOfSettingActivity;
	private ParentWebViewActivity previousOfSettingActivity2;

	/**
	 * Kept so that showPromotionRequest can ignore a new presenter request while an earlier
	 * request dialog is still showing on a live screen.
	 */
	private ABookAlertDialog promotionRequestAlertDialog;

	/**
	 * ファイルパス(画面の受け渡しに使う時のキー)
	 */
	protected final static String FILEPATH = "FILEPATH";

	/**
	 * Stopped before a viewer is launched and before a meeting is rejoined;
	 * showEnterMeetingAlertDialog waits for it to finish refreshing.
	 */
	protected ContentRefresher contentRefresher = ContentRefresher.getInstance();

	public static ActivityHandlingHelper getInstance() {
		return remoteHandlingHelper;
	}

	private ActivityHandlingHelper() {

	}

	public ABVContentViewActivity getContentViewActivity() {
		return contentViewActivity;
	}

	/**
	 * Synchronized like the stack methods, so clearing this field from removeContentViewActivity
	 * cannot interleave with another setter.
	 */
	public synchronized void setContentViewActivity(ABVContentViewActivity contentViewActivity) {
		this.contentViewActivity = contentViewActivity;
	}

	public ABVContentViewActivity getObjectViewActivity() {
		return objectViewActivity;
	}

	public synchronized void setObjectViewActivity(ABVContentViewActivity objectViewActivity) {
		this.objectViewActivity = objectViewActivity;
	}

	/**
	 * Only the first call takes effect; later calls with another context are ignored. Registering
	 * as an observer is what starts update receiving meeting events.
	 */
	public void init(Context context) {
		if (mContext == null) {
			mContext = context;
			handler = new Handler();
			meetingManager = MeetingManager.getInstance();
			meetingManager.addObserver(this);
		}
	}

	/**
	 * Unregisters the observer but leaves mContext set. A later init therefore does nothing and
	 * does not register again.
	 */
	public void destroy() {
		MeetingManager.getInstance().deleteObserver(this);
	}

	/**
	 * 現在の画面
	 *
	 * @return
	 */
	public synchronized ABVAuthenticatedActivity getCurrentActivity() {
		// Returns the most recently pushed screen, or null when no screen is registered.
		if (currentActivityStack.isEmpty())
			return null;

		return currentActivityStack.peek();
	}

	/**
	 * 現在の画面
	 *
	 * @return
	 */
	public synchronized OperationListActivity getPreviousOperationListActivity() {
		if (currentActivityStack.isEmpty())
			return null;

        // Walks from the top down, so the most recently pushed OperationListActivity wins. For
        // example, with stack [list A, content, list B], list B is returned.
        for(int index = currentActivityStack.size() - 1; index >= 0; index--) {
            ABVAuthenticatedActivity currentActivity = currentActivityStack.elementAt(index);
            if(currentActivity instanceof OperationListActivity) {
                return (OperationListActivity) currentActivity;
            }
        }
        return null;

    }

	/**
	 * 記録(ヒストリー)をセット
	 *
	 * @param activity
	 */
	public synchronized void setCurrentActivity(ABVAuthenticatedActivity activity) {
		// No duplicate check is made, so pushing the same screen twice leaves two entries. The log
		// line prints the whole stack after each push.
		currentActivityStack.push(activity);
		Logger.i(TAG, "Activity Stack: " + currentActivityStack);
	}

	/**
     * アクティビティの解除<br>
     *
     * @param activity
     */
    public synchronized void removeCurrentActivity(ABVAuthenticatedActivity activity) {
        try {
            // Stack.remove(Object) drops only the lowest equal entry. A screen pushed twice
            // therefore keeps its upper entry after one call.
            if (currentActivityStack.contains(activity)) {
                currentActivityStack.remove(activity);
                if (!currentActivityStack.isEmpty()) {
                    currentActivityStack.peek();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "removeCurrentActivity failed.", e);
        }
    }

	/**
	 * Compares exact runtime class names, so a subclass of a listed class does not match. This
	 * differs from the instanceof checks used elsewhere in this class.
	 */
	public boolean contains(Class<?>... classes) {
		for (ABVAuthenticatedActivity activity : currentActivityStack) {
			for (Class<?> clazz : classes) {
				if (activity.getClass().getName().equals(clazz.getName())) {
					return true;
				}
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
    public <T extends ABVAuthenticatedActivity> T getActivity(Class<T> clazz) {
		for (ABVAuthenticatedActivity activity : currentActivityStack) {
			if (activity.getClass().getName().equals(clazz.getName())) {
				return (T) activity;
			}
		}

		return null;
	}

	/**
	 * コンテンツ画面のをアクティビティスタックから破棄する。
	 * @param activity
	 */
	public synchronized void removeContentViewActivity(ABVContentViewActivity activity) {
		// sendToBookShelf runs before the field is cleared. When the meeting is sendable it peeks
		// the stack, and peek on an empty Stack throws EmptyStackException, so the stack must not
		// be empty then.
		sendToBookShelf();

		// Finishes and clears only when the given screen is the tracked one. A call for any other
		// screen leaves contentViewActivity unchanged.
		if (contentViewActivity != null && contentViewActivity.equals(activity)) {
			activity.finish();
			setContentViewActivity(null);
		}
	}

	public synchronized void removeObjectViewActivity(ABVContentViewActivity activity) {
		// Unlike removeContentViewActivity, this only clears the field; the popup is not finished
		// here.
		if (objectViewActivity != null && objectViewActivity.equals(activity)) {
			setObjectViewActivity(null);
		}
	}

	/**
	 * すべてのコンテンツ画面を強制終了する
	 */
	public synchronized void finishAllContentViewActivity() {
		// Calls finish() on each content viewer but does not remove its stack entry.
		for (ABVAuthenticatedActivity activity : currentActivityStack) {
			if (activity instanceof ABVContentViewActivity) {
				activity.finish();
			}
		}
		if (contentViewActivity != null) {
			// コンテンツ表示のリストをクリアする
			contentViewActivity.resetReturnContentIdList();
		}
	}

	/**
	 * すべてのトップのコンテンツ以外をすべて終了する。
	 */
	public synchronized void finishAllLinkContentViewActivity() {
		// size is captured once. The loop reads index size-i for i from 1 to size-2. With size 5
		// it visits indices 4, 3 and 2 and leaves indices 0 and 1 untouched; with size 2 or less
		// it does not run.
		int size = currentActivityStack.size();
		for (int i = 1; i < (size - 1); i++) {
			ABVAuthenticatedActivity element = currentActivityStack.get(currentActivityStack.size() - i);

			if (element instanceof ABVContentViewActivity) {
				element.finish();
			}
		}
		if (contentViewActivity != null) {
			// コンテンツ表示のリストをクリアする
			contentViewActivity.resetReturnContentIdList();
		}
	}

	/**
	 * 指定した画面以外のコンテンツ画面を破棄する。
	 */
	public synchronized void finishAllContentViewActivityExcept(ABVContentViewActivity exceptActivity) {
		// equals is checked per entry, so every content viewer other than exceptActivity is
		// finished, including duplicates of the same class.
		for (ABVAuthenticatedActivity activity : currentActivityStack) {
			if (activity instanceof ABVContentViewActivity && !activity.equals(exceptActivity)) {
				activity.finish();
			}
		}
	}

	/**
	 * Also true for OperationRelatedContentActivity. handleUpdateDownload uses it to drop success
	 * notifications when neither screen is open.
	 */
	private synchronized boolean hasOperationListActivity() {
		if (!currentActivityStack.isEmpty())
			for (ABVAuthenticatedActivity activity : currentActivityStack) {
				if (activity instanceof OperationListActivity
						|| activity instanceof OperationRelatedContentActivity) {
					return true;
				}
			}
		return false;
	}

	private synchronized boolean hasParentWebViewActivity() {
		if (!currentActivityStack.isEmpty())
			for (ABVAuthenticatedActivity activity : currentActivityStack) {
				if (activity instanceof ParentWebViewActivity) {
					return true;
				}
			}
		return false;
	}

	/**
	 * 選択したHTMLのIDがすでにActivityスタックに存在するかどうかを判定する
	 *
	 * @param contentId
	 * @return
	 */
	public boolean hasPreviousPanoContentId(long contentId) {
		// Only the entry just below the top (index size-2) is examined. With stack [home, html 7,
		// viewer], calling with 7 returns true; the result is false when fewer than two screens
		// are registered or that entry is neither HTML viewer.
		if (!currentActivityStack.isEmpty()) {
			if(currentActivityStack.size() > 1) {
				ABVAuthenticatedActivity activity = currentActivityStack.get(currentActivityStack.size() - 2);
				boolean isHTMLWebActivity = activity instanceof HTMLWebViewActivity;
				boolean isHTMLXWalkWebActivity = activity instanceof HTMLXWalkWebViewActivity;

				if (isHTMLWebActivity || isHTMLXWalkWebActivity) {
					if (isHTMLWebActivity) {
						HTMLWebViewActivity webViewActivity = (HTMLWebViewActivity) activity;
						return webViewActivity.getContentId() == contentId;
					} else {
						HTMLXWalkWebViewActivity xWalkActivity = (HTMLXWalkWebViewActivity) activity;
						return xWalkActivity.getContentId() == contentId;
					}
				}
			}
		}
		return false;
	}

	public boolean hasShowPushMessageActivity() {
		// Finds any ShowPushMessageDailogActivity anywhere in the stack, not only at the top.
		if (CollectionUtil.isNotEmpty(currentActivityStack)) {
			for (ABVAuthenticatedActivity activity : currentActivityStack) {
				if (activity instanceof ShowPushMessageDailogActivity) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * アクティビティスタックにHTMLのコンテンツがすでに存在するかどうかをチェックし、
	 * もし存在する場合、そのアクティビティを破棄して、新しい画面を立ち上がりたい
	 *
	 * @param contentId
	 */
	public void deleteExistPanoContentId(long contentId) {
		// Only HTMLWebViewActivity entries are matched; HTMLXWalkWebViewActivity screens with the
		// same id stay.
		if (!currentActivityStack.isEmpty()) {
			for (ABVAuthenticatedActivity activity : currentActivityStack) {
				if (activity instanceof HTMLWebViewActivity) {
					HTMLWebViewActivity webViewActivity = (HTMLWebViewActivity) activity;
					if (webViewActivity.getContentId() == contentId) {
						activity.finish();
						webViewActivity.finishWebView();
						// The break right after remove is required: Stack's iterator is fail-fast,
						// and continuing the for-each after a structural change would throw
						// ConcurrentModificationException.
						currentActivityStack.remove(activity);
						break;
					}
				}
			}
		}
	}

	/**
	 * 共同接続時、任務コンテンツ画面を破棄する
	 */
	public void finishCollaborationOperationRelatedContentActivity(){
		// Finishes only the lowest OperationRelatedContentActivity; any others stay open.
		if (!currentActivityStack.isEmpty()) {
			for (ABVAuthenticatedActivity activity : currentActivityStack) {
				if (activity instanceof OperationRelatedContentActivity) {
					activity.finish();
					break;
				}
			}
		}
	}

	// wrappers
	public Stack<ABVAuthenticatedActivity> getCurrentActivityStack() {
		// Returns the live stack rather than a copy, so a caller that pushes or removes entries
		// changes this helper's state directly.
		return currentActivityStack;
	}

	public void setRequireHomeReload(boolean requireHomeReload) {
		this.requireHomeReload = requireHomeReload;
	}

    @Override
    public void onDownloadingContentZip(ContentZipDownloadNotification notification) {
        // Only zip-download progress is acted on; the other ContentDownloadListener callbacks
        // below are empty.
        handleUpdateDownload(notification);
    }

	@Override
	public void onDownloadedContentDetail(HttpDownloadSimpleNotification notification) {

	}

	@Override
	public void onAuthenticationFailed() {

	}

	@Override
	public void onRefreshedContent(boolean result, long contentId, Exception exception) {

	}

	@Override
	public void update(Observable object, Object data) {
		// Payloads of any type other than JSONObject or String are logged and ignored.
		Logger.v(TAG, "[update] %s contentViewActivity=%s objectViewActivity=%s", data, contentViewActivity, objectViewActivity);

		if (data instanceof JSONObject) {
			handleUpdateJson((JSONObject) data);
		} else if (data instanceof String) {
			handleUpdateString((String) data);
		}
	}

	/**
	 * Refreshed from MeetingManager at the start of each JSON command and otherwise keeps its last
	 * value. The toasts, the download confirmation and the promotion handling all read it.
	 */
	private boolean isCollaboration = false;

	private void handleUpdateJson(final JSONObject json) {
		try {
			// getString throws JSONException when "cmd" is absent; the catch below only logs that
			// case, with no toast.
			final String cmd = json.getString("cmd");
			final long contentId = JsonUtil.getLong(json, "contentId");
			final int pageNumber = JsonUtil.getInt(json, "pageNumber");
			// meetingManager is null only before init; after that this refresh runs for every
			// command.
			if (meetingManager != null){
				isCollaboration = meetingManager.isCollaboration();
			}
			// meetinginfo only shows a publisher or subscriber toast (suppressed in collaboration)
			// and returns without touching any screen.
			if (cmd.equals("meetinginfo")) {
				if (!isCollaboration){
					showToast(mContext.getString(meetingManager.isOwner() ? R.string.msg_enter_as_publisher : R.string.msg_enter_as_subscriber));
				}
				return;
			}

			// An owner handles just presenterRequest and movePage; every other command returns
			// here, so the follower steps below never run for the owner.
			if (meetingManager.isOwner()) { // Mode Publisher
				if (cmd.equals("presenterRequest")) {
					handlePresenterRequest(json);
				} else if (cmd.equals("movePage")) {
					if (checkContent(contentId, pageNumber)) {
						startContentActivity(contentId, pageNumber);
					}
					return;
				}
				return;
			} else if (!meetingManager.isOwner() &&
					cmd.equals("approvalStatus")) { // Mode Subscriber
				handleApprovalStatus(json);
				return;
			}

			// Everything from here on changes screens, so commands that arrive while no
			// ABVActivity is visible are dropped rather than queued.
			if (!ABVActivity.isVisible()) {
				Logger.w(TAG, "Activity is not visible.");
				return;
			}

			if (cmd.equals("toBookShelf")) {
				return;
			}

			// checkContent returns false when the content is missing, not yet downloaded or has an
			// update pending; in those cases it has already shown a toast or started the download
			// or update flow.
			if (!checkContent(contentId, pageNumber)) {
				// 別コンテンツもしくは利用不可の場合は、ここで終わる。
				return;
			}

			// Decides whether the command has to wait for a viewer to appear. A different open
			// content is closed first; open and movePage finish once the launch is posted, while
			// any other command waits so it applies to the new viewer.
			boolean needWait = true;
            if (cmd.equals("open") ||
                    contentViewActivity == null ||
                    contentViewActivity.getContentId() != contentId) {
                // コンテンツを開く(もしくは既に開いているコンテンツ画面が別コンテンツ)
                if (contentViewActivity != null && contentViewActivity.getContentId() != contentId) {
                    // コンテンツ画面を終了する。
                    finishContentObjectActivity();
                }
				// 準備ができているので、指定ページで開く。
                startContentActivity(contentId, json.getInt("pageNumber"));
                if (cmd.equals("open") || cmd.equals("movePage")) {
                    // コンテンツを開くだけなので完了
                    return;
                }
                // これから開くコンテンツのページ移動はあったとしても一手遅れてあとなので、
                // リクエストオブジェクトを待機して、遅れたリクエストを処理するようにする。
                needWait = true;
			} else {
				needWait = false;
			}

			if (needWait) {
				// Sleeps 500 ms per turn while no viewer is tracked. The check i >= 5 follows each
				// sleep, so it gives up after six sleeps, about 3 seconds, blocking the calling
				// thread throughout.
				for (int i = 0; contentViewActivity == null; i++) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ignored) {

					}

					if (i >= 5) {
						// 待っても変化がない場合は処理を中断する。
						return;
					}
				}
			}

			// The runnable reads contentViewActivity and objectViewActivity when it runs, not when
			// it is posted, so it sees the viewer that exists on the handler thread at that
			// moment.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// キーに応じた処理を実行
					if (contentViewActivity instanceof ContentViewActivity
							&& pageNumber != -1
							&& contentViewActivity.getCurrentPageNumber() != pageNumber) {
						((ContentViewActivity) contentViewActivity).jumpToPage(pageNumber);
					}
					// A popup closes when its objectId equals the command's objectId (0 when
					// absent) or when the popup's own id is -1, which matches any command.
					if (cmd.equals("closePopup")
							&& objectViewActivity != null
							&& (objectViewActivity.getObjectId() == JsonUtil.getLong(json, "objectId", 0L)
									|| objectViewActivity.getObjectId() == -1)) {

						// ポップアップを閉じる
						objectViewActivity.finish();
						// Cleared directly rather than through the synchronized setter, since this
						// runs on the handler thread after finish().
						objectViewActivity = null;

					} else if (cmd.equals("imagePreViewAction")) {
						if (objectViewActivity instanceof PreviewActivity) {
							int imageIndex = JsonUtil.getInt(json, "imageIndex") ;
							// Valid indices run from 0 to getMaxImg()-1; with 4 images, index 4 is
							// logged as invalid and ignored.
							if(imageIndex >=0 && imageIndex < ((PreviewActivity) objectViewActivity).getMaxImg()) {
								((PreviewActivity) objectViewActivity).goIndex(imageIndex);
							} else {
								Logger.w(TAG, "invalid imageIndex " + imageIndex);
							}
						}
					} else {
						// Every command not handled above is passed whole to the viewer, which
						// decides what to do with it.
						if (contentViewActivity != null) {
							// コンテンツに通知する
							contentViewActivity.performRemoteEvent(json);
						}
					}
				}
			});
		} catch (JSONException e) {
			Logger.e(TAG, "[update]" + json, e);
		} catch (Exception e) {
			Logger.e(TAG, "[update]" + json, e);
			showToast(mContext.getString(R.string.ERROR));
		}
	}

	/**
	 * WebSocketのコネクションのステータスを変更。
	 * クローズ、オープンの場合では処理を実行。
	 *
	 * @param status event + details
	 */
	private void handleUpdateString(String status) {
		// Stays true for a close status starting with onClose:1000 and for the ";5" case, so
		// reflectContentView runs for those; any other close sets it false and schedules a
		// reconnect instead.
		boolean connected = true;
		if (status.startsWith("onClose:")) {
			// 切断
			if (status.startsWith("onClose:1000")) {
				// ログインしなおし
				saveMeetingInfo(null, null, null, false);
			} else if (contentViewActivity == null && status.endsWith(";5")) {
				// 個人接続でオペレーションで終了した場合
				ChatWebViewActivity chatWebViewActivity = getChatWebViewActivity();
				if (chatWebViewActivity == null) {
					showEnterFailedAlert();
				} else {
					// 開始失敗文言を返す。
					chatWebViewActivity.finishPIPMode();
					// Leaving picture-in-picture comes first; the error dialog follows 1000 ms
					// later on whatever screen is then on top of the stack.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 1秒後にアラート
							ABookAlertDialog aa = AlertDialogUtil.createAlertDialog(
									getCurrentActivity(),
									mContext.getString(R.string.error),
									mContext.getString(R.string.msg_fail_collaboration_join_error));
							aa.setPositiveButton(R.string.ok, null);
							aa.show();
						}
					}, 1000);
				}
			} else {
				// The disconnect time is recorded even when no viewer is open, so a later
				// reconnectMeeting can still measure how long the link was down.
				connected = false;
				lastDisconnect = System.currentTimeMillis();
				if (contentViewActivity != null) {
					if (ABVActivity.isVisible()) {
						// The reconnect attempt is scheduled 3000 ms later and happens only while
						// a viewer is open and visible; it is skipped if the network is still down
						// at that moment.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
									// A subscriber refreshes its skey first and stores any new
									// value, so the checks below and the saved preferences use the
									// current key.
									if (!meetingManager.isOwner()) {
										try {
											String skey = meetingManager.refreshSkeyIfInvalid();
											if (skey != null) {
												saveMeetingInfo(skey, null, null, null);
											}
										} catch (Exception e) {
											Logger.e(TAG, "refreshSkeyIfInvalid failed. ", e);
										}
									}
									// With a known skey the short-outage path in reconnectMeeting
									// runs; otherwise the saved preferences are tried, and a
									// failure there only shows the disconnected toast.
									if (meetingManager.getSkey() != null) {
										reconnectMeeting();
									} else {
										Logger.w(TAG, "skey is null.");
										try {
											reconnectMeetingAfterShutdown(R.string.msg_disconnected_reconnect);
										} catch (Exception e) {
											Logger.w(TAG, "reconnectMeetingAfterShutdown failed.", e);
											showToast(mContext.getString(R.string.msg_disconnected));
										}
									}
								}
							}
						}, 3000);
					}
				}
			}

			if (connected) {
				reflectContentView(status);
			}

		} else if (status.startsWith("onOpen:")) {
			// 接続
			String meetingPassword = meetingManager.getJoinedMeetingPassword();
			saveMeetingInfo(
					meetingManager.getSkey(),
					meetingManager.getJoinedMeetingId(),
					(meetingPassword == null ? "" : meetingPassword),
					true);
		}

		// The meeting list screen receives every status string, including open and close events
		// and any others.
		if (operationMeetingListActivity != null) {
			operationMeetingListActivity.update(status);
		}
	}

	/**
	 * Posted to the handler, so the alert opens on the screen that is on top when the runnable
	 * runs.
	 */
	private void showEnterFailedAlert() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ABookAlertDialog aa = AlertDialogUtil.createAlertDialog(
						getCurrentActivity(),
						mContext.getString(R.string.error),
						mContext.getString(R.string.E125));
				aa.setPositiveButton(R.string.ok, null);
				aa.show();
			}
		});
	}

	/**
	 * An owner keeps its content open and only updates the exit button; a subscriber has its popup
	 * and content closed.
	 */
	protected void reflectContentView(String status) {
		// コンテンツの再接続はいちいちこのHelperから処理する
		if (meetingManager.isOwner()) {
			if (contentViewActivity != null) {
				contentViewActivity.switchMeetingExitButton();
			}
		} else {
			finishContentObjectActivity();
		}
	}

    /**
     * Only the Succeeded status is handled; every other status is ignored here.
     */
    private void handleUpdateDownload(ContentZipDownloadNotification notification) {
        if (notification.getDownloadStatus() == DownloadStatusType.Succeeded) {
            // Without an operation list screen on the stack the toast is skipped and this listener
            // stays registered.
            if (!hasOperationListActivity()) {
                Logger.w(TAG, "No OperationListActivity. Ignore download notification.");
                return;
            }

            showToast(mContext.getString(R.string.download_success));

            // After 1000 ms the meeting is unpaused (it was paused in handleDownload) and this
            // helper unregisters, so it stops getting later notifications.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (meetingManager.isConnected()) {
                        meetingManager.setPaused(false);
                    }
                    contentDownloader.removeContentDownloadListener(ActivityHandlingHelper.this);
                }
            }, 1000);
        }
    }

	public boolean isDownloadEnable(ContentDto content) {
		return !content.downloadedFlg;
	}

	public boolean isUpdateEnable(ContentDto content) {
		return content.updatedFlg;
	}

    /**
     * The unauthorized flag is written only if the info download did not throw
     * MalformedURLException; other exceptions from either call propagate to the caller.
     */
    public void downloadUnAuthorizedContentInfo(long contentId) {
        try {
            contentDownloader.downloadUnAuthorizedContentInfo(contentId);
            contentDao.updateUnAuthorizedFlg(contentId, true);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "getContent failed. contentId=" + contentId, e);
        }
    }

    /**
     * Returns true only when a content row exists, is downloaded and has no pending update. For
     * example, downloadedFlg true with updatedFlg true returns false after starting the update
     * confirmation.
     */
    public boolean checkContent(final long contentId, final int pageNumber) {
        try {
            ContentDto content = contentDao.getContent(contentId);
            if (content == null) {
                Logger.e(TAG, "Content not found. contentId=" + contentId);
                if (!isCollaboration){
                    showToast(mContext.getString(R.string.no_content_need_refresh));
                }
                return false;
            }
            if (!content.downloadedFlg || content.updatedFlg) {
                // リンクとその他は利用不可。
                if(!meetingManager.isSubscribed() || (!content.isLinkType() && !content.isOtherType())) {
                    handleDownload(contentId, content);
                } else {
                    showToast(mContext.getString(R.string.msg_content_not_allowed_at_meeting));
                }
                return false;
            }
        } catch (Exception e) {
            Logger.e(TAG, "getContent failed. contentId=" + contentId, e);
            return false;
        }
        return true;
    }

	/**
	 * Pausing first holds back meeting commands until the download finishes or the user declines.
	 * A download already running only shows a waiting toast, resuming it when paused; a downloaded
	 * item with an update asks to update; anything else asks to download.
	 */
	private void handleDownload(final long contentId, final ContentDto content) {
		// コンテンツを開くための操作の時にダウンロードする。
		meetingManager.setPaused(true);
		if (content.downloadingFlg) {
			showToast(mContext.getString(R.string.link_download_waiting));
			if (content.isDownloadPaused()) {
				try {
					contentDownloader.resume(contentId);
					contentDownloader.addContentDownloadListener(this);
				} catch (Exception e) {
					Logger.e(TAG, "downloadContent failed. contentId=" + contentId, e);
					showToast(mContext.getString(R.string.DOWNLOAD_ERROR));
				}
			}
		} else if (content.downloadedFlg && content.updatedFlg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showUpdateConfirm(contentId, content.contentName);
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showDownloadConfirm(contentId, content.contentName);
				}
			});
		}
	}

	private void handleApprovalStatus(JSONObject data) {
		// A command without an "approved" value is ignored entirely.
		Boolean approved = JsonUtil.getBoolean(data, "approved");
		if (approved == null) {
			return;
		}
		Logger.v(TAG, "CMD_APPROVALSTATUS %s", approved);
		handler.post(new Runnable() {
			@Override
			public void run() {
				int msgId;
				// On approval the user becomes owner and is unpaused; the open viewer has its bar
				// hidden and marking made writable before configureRemote, and the meeting list
				// closes.
				if (approved){
					meetingManager.setOwner(true); // Accessorにて通信メッセージを発行。
					meetingManager.setPaused(false);
					// 共同表示の場合、最新状態に遷移する。
					if(contentViewActivity != null){
						if (contentViewActivity instanceof ContentViewActivity){
							((ContentViewActivity)contentViewActivity).setBarVisible(false);
							((ContentViewActivity)contentViewActivity).setMarkingReadOnly(false);
						}
						contentViewActivity.configureRemote();
					}
					if(operationMeetingListActivity != null){
						operationMeetingListActivity.finish();
					}

                    msgId = R.string.msg_promotion_approved;
				}else{
					msgId = R.string.msg_promotion_denied;
				}

				// In collaboration the result is silent; otherwise the approved or denied toast is
				// shown.
				if(!isCollaboration){
					showToast(mContext.getString(msgId));
				}
			}
		});
	}

	private void handlePresenterRequest(JSONObject data) {

		// getString throws JSONException when either key is absent, and handleUpdateJson's catch
		// logs it without showing the dialog.
		final String requesterId = data.getString("loginId");
		final String requesterSkey = data.getString("id");
		handler.post(new Runnable() {
			@Override
			public void run() {
				showPromotionRequest(requesterId, requesterSkey);
			}
		});
	}

	public void downloadContent(long contentId) {
		try {
            // contentValidCheck must return 0 for the download to start; any other value shows
            // M002. The listener is added after the download starts so handleUpdateDownload can
            // unpause and unregister.
            if(this.getCurrentActivity().contentValidCheck(contentId) == 0) {
                contentDownloader.download(contentId);
                contentDownloader.addContentDownloadListener(this);
            } else {
                // If the stack is empty, getCurrentActivity() is null and the NullPointerException
                // falls into the catch, giving the download-error toast.
                showToast(mContext.getString(R.string.M002));
            }
		} catch (Exception e) {
			Logger.e(TAG, "downloadContent failed. contentId=" + contentId, e);
			showToast(mContext.getString(R.string.DOWNLOAD_ERROR));
		}
	}

	private ABookAlertDialog downloadConfirmDialog;

	private void createDownloadConfirm(final long contentId, final String contentName) {
		// An earlier dialog that is still showing is dismissed, so only one download confirmation
		// is visible at a time.
		if (downloadConfirmDialog != null && downloadConfirmDialog.isShowing()) {
			downloadConfirmDialog.dismiss();
		}

        final String requestDownloadUnAuthorizedContent = getCurrentActivity()
                .getString(R.string.request_download_un_authorized_content);
        // An unauthorized-content request is recognized by comparing contentName with the
        // localized request string, so both must come from the same locale.
        final boolean isNoAuthorizedContentDownloadRequest = contentName.equals(requestDownloadUnAuthorizedContent);
		// In collaboration no dialog is built: the download starts at once and the field is left
		// null, which showDownloadConfirm relies on.
		if (isCollaboration) {
            if (isNoAuthorizedContentDownloadRequest) {
                downloadUnAuthorizedContentInfo(contentId);
            }
            downloadContent(contentId);
			downloadConfirmDialog = null;
		} else {
			downloadConfirmDialog = AlertDialogUtil.createAlertDialog(getCurrentActivity(), R.string.confirm);
			// Not cancelable, so the user must choose; No is the path that unpauses a connected
			// meeting.
			downloadConfirmDialog.setCancelable(false);

            if (isNoAuthorizedContentDownloadRequest) {
                downloadConfirmDialog.setMessage(requestDownloadUnAuthorizedContent);
            } else {
                downloadConfirmDialog.setMessage(String.format(mContext.getString(R.string.no_content2), contentName));
            }

			downloadConfirmDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadConfirmDialog.dismiss();

                    if (isNoAuthorizedContentDownloadRequest) {
                        downloadUnAuthorizedContentInfo(contentId);
                    }
					downloadContent(contentId);
					downloadConfirmDialog = null;
				}
			});
			downloadConfirmDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadConfirmDialog.dismiss();
					if (meetingManager.isConnected()) {
						meetingManager.setPaused(false);
					}
					downloadConfirmDialog = null;
				}
			});
		}
	}

	private ABookAlertDialog updateConfirmDialog;

	/**
	 * Yes downloads the new version; No opens the copy already on the device at page 0.
	 */
	private void createUpdateConfirm(final long contentId, final String contentName) {
		if (updateConfirmDialog != null && updateConfirmDialog.isShowing()) {
			updateConfirmDialog.dismiss();
		}
		updateConfirmDialog = AlertDialogUtil.createAlertDialog(getCurrentActivity(), R.string.confirm);
		updateConfirmDialog.setCancelable(false);
		updateConfirmDialog.setMessage(String.format(mContext.getString(R.string.content_link_update), contentName));
		updateConfirmDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateConfirmDialog.dismiss();
				downloadContent(contentId);
				updateConfirmDialog = null;
			}
		});
		updateConfirmDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateConfirmDialog.dismiss();
				startContentActivity(contentId, 0);
				updateConfirmDialog = null;
			}
		});
	}

	private void showDownloadConfirm(long contentId, String contentName) {
		createDownloadConfirm(contentId, contentName);
		// The isCollaboration check is needed because the collaboration path leaves
		// downloadConfirmDialog null; calling show on it would throw.
		if (!isCollaboration) {
			downloadConfirmDialog.show();
		}
	}

	private void showUpdateConfirm(long contentId, String contentName) {
		// Offline, the user is not asked, and the downloaded copy opens at page 0.
		if (ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
			createUpdateConfirm(contentId, contentName);
			updateConfirmDialog.show();
		} else {
			// Openする。
			startContentActivity(contentId, 0);
		}
	}

	/**
	 * Closes the popup before the content viewer. The remove calls clear the tracked fields, and
	 * removeContentViewActivity also sends toBookShelf when the meeting allows it.
	 */
	public void finishContentObjectActivity() {
		if (objectViewActivity != null) {
			// ポップアップを閉じる
			objectViewActivity.finish();
			ActivityHandlingHelper.getInstance().removeObjectViewActivity(objectViewActivity);
		}
		if (contentViewActivity != null) {
			// コンテンツを閉じる
			contentViewActivity.finish();
			ActivityHandlingHelper.getInstance().removeContentViewActivity(contentViewActivity);
		}
	}

	/**
	 * Posting to the handler lets this be called from any thread, including the meeting callback
	 * thread.
	 */
	private void showToast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ABVToastUtil.showMakeText(mContext, msg, Toast.LENGTH_SHORT);
			}
		});
	}

	private void showPromotionRequest(final String requesterId, final String requesterSkey) {
		// A new request is ignored only while the earlier dialog is showing on an owner that is
		// not finishing; a dialog left on a finished screen does not block it.
		if (promotionRequestAlertDialog != null && promotionRequestAlertDialog.getOwnerActivity() != null
				&& !promotionRequestAlertDialog.getOwnerActivity().isFinishing()
				&& promotionRequestAlertDialog.isShowing()) {
			Logger.w(TAG, "promotionRequestAlertDialog is showing. ignore request. requesterId=" + requesterId);
			return;
		}

		// In collaboration the request is approved without asking: any active marking is ended,
		// approval is sent, and the owner role is given up; then the viewer is reconfigured
		// read-only, or the related-content screen is refreshed.
		if (isCollaboration){
			try {
				if (contentViewActivity instanceof  ContentViewActivity && 
						((ContentViewActivity)contentViewActivity).isMarkingStatus()){
					//マーキングの終了実処理
					JSONObject data = new JSONObject();
					data.put("action", "END");
					meetingManager.sendWs("marking", contentViewActivity.getContentId(), contentViewActivity.getCurrentPageNumber(), null, data);
				}
				JSONObject data = new JSONObject();
				data.put("id", requesterSkey);
				data.put("approved", true);
				meetingManager.sendWs("approvalStatus", null, null, null, data);
				meetingManager.setOwner(false); // Accessorにて通信メッセージを発行。
				if(contentViewActivity != null){
					if (contentViewActivity instanceof ContentViewActivity){
						((ContentViewActivity)contentViewActivity).setBarVisible(false);
						((ContentViewActivity)contentViewActivity).setMarkingReadOnly(true);
					}
					contentViewActivity.configureRemote();
				}else{
					OperationRelatedContentActivity activity = getActivity(OperationRelatedContentActivity.class);
					if (activity != null) {
						activity.refreshCollaborationUI();
					}
				}

			} catch (Exception e) {
				Logger.e(TAG, "showPromotionRequest ok failed", e);
				showToast("Promotion request failed.");
			}
		}else{
			// Outside collaboration the user decides. Yes follows the same steps as above but
			// opens the meeting list when no viewer is open; No sends approved=false.
			promotionRequestAlertDialog = AlertDialogUtil.createAlertDialog(getCurrentActivity(), R.string.confirm);
			promotionRequestAlertDialog.setMessage(String.format(mContext.getString(R.string.msg_approve_promotion), requesterId));
			promotionRequestAlertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (contentViewActivity instanceof  ContentViewActivity &&
								((ContentViewActivity)contentViewActivity).isMarkingStatus()){
							//マーキングの終了実処理
							JSONObject data = new JSONObject();
							data.put("action", "END");
							meetingManager.sendWs("marking", contentViewActivity.getContentId(), contentViewActivity.getCurrentPageNumber(), null, data);
						}
						JSONObject data = new JSONObject();
						data.put("id", requesterSkey);
						data.put("approved", true);
						meetingManager.sendWs("approvalStatus", null, null, null, data);
						meetingManager.setOwner(false); // Accessorにて通信メッセージを発行。
						if(contentViewActivity != null){
							if (contentViewActivity instanceof ContentViewActivity) {
								((ContentViewActivity) contentViewActivity).setBarVisible(false);
								((ContentViewActivity) contentViewActivity).setMarkingReadOnly(true);
							}
							contentViewActivity.configureRemote();
						} else {
							startMeetingActivity();
						}

					} catch (Exception e) {
						Logger.e(TAG, "showPromotionRequest ok failed", e);
						showToast("Promotion request failed.");
					}
					dialog.dismiss();
				}
			});
			promotionRequestAlertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONObject data = new JSONObject();
					data.put("id", requesterSkey);
					data.put("approved", false);
					meetingManager.sendWs("approvalStatus", null, null, null, data);
					dialog.dismiss();
				}
			});
			promotionRequestAlertDialog.show();
		}
	}

	private void sendToBookShelf() {
		// Sends toBookShelf only when the meeting can send and the top screen is not a content
		// viewer.
		if (meetingManager.isSendable() && !(currentActivityStack.peek() instanceof ABVContentViewActivity)) {
			// 画面が閉じた後にメッセージを送信する。
			meetingManager.sendWs("toBookShelf", null, null, null, null);
		}
	}

	public void setOperationMeetingListActivity(OperationMeetingListActivity operationMeetingListActivity) {
		this.operationMeetingListActivity = operationMeetingListActivity;
	}

	public void refreshMeetingListActivity() {
		// 一覧画面の更新
		if (operationMeetingListActivity != null) {
			operationMeetingListActivity.reloadMeetingList();
		}
	}

	/**
	 * A null argument leaves that preference unchanged; an empty password removes the key. Setting
	 * the entered flag also stamps meetingEnteredTime, which reconnectMeetingAfterShutdown uses
	 * for expiry. commit writes synchronously.
	 */
	public void saveMeetingInfo(String skey, Integer meetingId, String meetingPassword, Boolean meetingEnteredFlg) {
		// The password is logged only as a mask, never in clear text.
		Logger.v(TAG, "saveMeetingInfo skey=%s meetingId=%s meetingPassword=%s meetingEnteredFlg=%s",
				skey, meetingId, (meetingPassword == null ? null : "****"), meetingEnteredFlg);
		SharedPreferences.Editor editor = PreferenceUtil.getUserEditor(mContext);
		if (skey != null) {
			editor.putString("skey", skey);
		}
		if (meetingId != null) {
			editor.putInt("meetingId", meetingId.intValue());
		}
		if (meetingPassword != null) {
			if (meetingPassword.isEmpty()) {
				editor.remove("meetingPassword");
			} else {
				editor.putString("meetingPassword", meetingPassword);
			}
		}
		if (meetingEnteredFlg != null) {
			editor.putBoolean("meetingEnteredFlg", meetingEnteredFlg.booleanValue());
			editor.putLong("meetingEnteredTime", System.currentTimeMillis());
		}
		editor.commit();
	}

	public void reconnectMeetingAfterShutdown(int msgId) throws Exception {
		Logger.d(TAG, "reconnectMeeting isConnected=" + meetingManager.isConnected());
		// 通信が切れていたら、再接続する。
		if (!meetingManager.isConnected() && meetingAlertDialog == null) {
			String skey = PreferenceUtil.getUserPref(mContext, "skey", null);
			Integer meetingId = PreferenceUtil.getUserPref(mContext, "meetingId", -1);
			boolean meetingEnteredFlg = PreferenceUtil.getUserPref(mContext, "meetingEnteredFlg", false);
			long timeSinceEntered = System.currentTimeMillis() -
					PreferenceUtil.getUserPref(mContext, "meetingEnteredTime", 0L);
			// The limit is the meeting_reenter_alert resource in minutes; a value of 30 gives
			// 1,800,000 ms. The product is computed in int, so values above 35791 minutes
			// overflow.
			boolean isExpired = timeSinceEntered > (mContext.getResources().getInteger(R.integer.meeting_reenter_alert) * 60 * 1000);
			Logger.d(TAG, "reconnectMeeting skey=" + skey + " meetingId=" + meetingId
					+ " enteredFlg=" + meetingEnteredFlg + " isExpired=" + isExpired);
			// A rejoin prompt is shown only if a skey is stored, the meeting id is not -1, the
			// entered flag is set and the entry has not expired.
			if (skey != null && meetingId != -1 && meetingEnteredFlg && !isExpired) {
				meetingManager.setJoinedMeetingId(meetingId);
				List<MeetingDto> meetingList = meetingManager.getMeetingList(skey);
				MeetingDto meetingDto = meetingManager.getJoinedMeetingDto(meetingList);
				if (meetingDto != null) {
					String meetingPassword = PreferenceUtil.getUserPref(mContext, "meetingPassword", null);
					// The user counts as owner when the stored skey equals the meeting's presenter
					// skey.
					boolean isOwner = skey.equals(meetingDto.presenterskey);
					showEnterMeetingAlertDialog(msgId, skey, meetingId, meetingPassword, isOwner, true);
				}
			}
		}
	}

	public void reconnectMeeting() {
		Logger.v(TAG, "reconnectMeeting lastDisconnect: %s", new Date(lastDisconnect));
		// 通信が切れていて、前回会議に入っていたら、再接続する。
		if (lastDisconnect != 0 && !meetingManager.isConnected() && meetingManager.getJoinedMeetingId() != -1) {
			// 180000 ms is three minutes: a longer outage asks the user before rejoining, a
			// shorter one rejoins silently. isHome is true when no viewer is open.
			if ((System.currentTimeMillis() - lastDisconnect) > 180000L) {
				// 3分経っていたら、アラート
				showEnterMeetingAlertDialog(R.string.msg_disconnected_reconnect, meetingManager.getSkey(),
						meetingManager.getJoinedMeetingId(), meetingManager.getJoinedMeetingPassword(),
						meetingManager.isOwner(), contentViewActivity == null);
			} else {
				// 3分以内なので再接続
				reJoinMeeting(meetingManager.getSkey(), meetingManager.getJoinedMeetingId(),
						meetingManager.getJoinedMeetingPassword(), meetingManager.isOwner(), contentViewActivity == null);
			}
			// Reset so that a second call does not reconnect again for the same outage.
			lastDisconnect = 0;
		} else if (meetingManager.isConnected() && meetingManager.isSubscribed()) {
			// 復帰時に最新のメッセージを適用する。
			meetingManager.applyLastMessage();
		}
	}

	/**
	 * The dialog is kept in the static meetingAlertDialog field, and reconnectMeetingAfterShutdown
	 * shows no second one while that field is set. Both buttons clear it on dismiss.
	 */
	public void showEnterMeetingAlertDialog(
			int msgId,
			final String skey,
			final Integer meetingId,
			final String meetingPassword,
			final boolean isOwner,
			final boolean isHome) {
		// With no screen on the stack no dialog appears and meetingAlertDialog stays null, so a
		// later reconnect attempt can try again.
		ABVAuthenticatedActivity activity = getCurrentActivity();
		if (activity == null) {
			Logger.w(TAG, "getCurrentActivity is null");
			return;
		}
		ABookAlertDialog ad = AlertDialogUtil.createAlertDialog(activity, R.string.confirm);
		ad.setMessage(msgId);
		ad.setCancelable(false);
		ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 連打対策(非同期でロードし終わってダイアログが消えるのを待つように変更)
				contentRefresher.stopRefresh();
				meetingAlertDialog.dismiss();
				meetingAlertDialog = null;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// i rises only after a full one-second sleep, so an interrupted sleep does
						// not use up one of the ten turns.
						for (int i = 0; contentRefresher.isRefreshing() && i < 10; ) {
							try {
								Thread.sleep(1000);
								i++;
							} catch (InterruptedException ignored) {

							}
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								reJoinMeeting(skey, meetingId, meetingPassword, isOwner, isHome);
							}
						});
					}
				}).start();
			}
		});
		ad.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining clears the auto-reenter flag; an owner also deletes the meeting, and a
				// delete failure is only logged. Outside home, the open content is closed.
				meetingAlertDialog.dismiss();
				meetingAlertDialog = null;
				disableMeetingEnteredFlg();
				if (isOwner) {
					try {
						// 参加を諦める場合は、該当会議を削除する
						meetingManager.deleteMeeting(meetingId, skey);
					} catch (Exception e) {
						Logger.e(TAG, "deleteMeeting failed.", e);
					}
				}
				if (!isHome) {
					// コンテンツを閉じる
					finishContentObjectActivity();
				}
			}
		});
		meetingAlertDialog = ad;
		meetingAlertDialog.show();
	}

	public void startMeetingActivity() {
		String className = OperationMeetingListActivity.class.getName();

		// Only the size bits of screenLayout are compared. A normal-size screen opens the full
		// activity with a slide-up animation; any other size opens the class name with "Dialog"
		// appended.
		int screen = mContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		boolean isNormalSize = (screen == Configuration.SCREENLAYOUT_SIZE_NORMAL);

		if (!isNormalSize) {
			// ダイアログ表示用クラスに切り替える
			className += "Dialog";
		}

		Intent intent = new Intent();
		intent.setClassName(mContext.getPackageName(), className);

		// Nothing is started when no screen is registered.
		Activity beforeActivity = (Activity) getCurrentActivity();
		if (beforeActivity != null) {
			beforeActivity.startActivity(intent);
		}
		// 表示のアニメーション
		if (isNormalSize && beforeActivity != null) {
			beforeActivity.overridePendingTransition(R.anim.view_up, 0);
		}
	}

    /**
     * サービス停止時の会議自動再入場フラグを無効化
     */
    private void disableMeetingEnteredFlg() {
        PreferenceUtil.putUserPref(mContext, "meetingEnteredFlg", false);
    }

	public String getLocaleFileName() {
		Locale currentLocale;
		// On newer platforms the first locale of the configured list is used; older ones read the
		// single configuration locale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			currentLocale = mContext.getResources().getConfiguration().getLocales().get(0);
		} else {
			currentLocale = mContext.getResources().getConfiguration().locale;
		}
		currentLocale.getDisplayName();
		String localeFileName = "en";
		// Matching uses exact Locale equality: ja_JP or plain ja gives "ja", ko_KR or plain ko
		// gives "ko", and any other pairing, such as ja with another region, falls back to "en".
		if (currentLocale.equals(Locale.JAPAN) || currentLocale.equals(Locale.JAPANESE)) {
			localeFileName = "ja";
		} else if (currentLocale.equals(Locale.KOREA) || currentLocale.equals(Locale.KOREAN)) {
			localeFileName = "ko";
		}
		return localeFileName;
	}

	/**
	 * チャットルームの進入(プッシュメッセージ(公開メンション)からの来た場合)
	 * @param pushMessage
	 * @param collaborationType
	 */
	public void startChatWebViewActivityWithPushMessage(PushMessageDto pushMessage, String collaborationType) {
		// A null collaborationType opens personal chat; any other value opens collaboration chat
		// with a null room type.
		if (collaborationType == null) {
			// 個人接続
			startChatWebViewActivity(pushMessage.roomId,
					pushMessage.roomName,
					ChatWebViewActivity.class.getName(), null /*baseActivity*/);
		} else {
			startChatWebViewActivityWithCollaboration(pushMessage.roomId,
					pushMessage.roomName, collaborationType,
					null,
					ChatWebViewActivity.class.getName(), null /*baseActivity*/);
		}
	}

	/**
	 * チャットのアクティビティ(個人接続)を起動する
	 */
	public void startChatWebViewActivity() {
		// The web view URL is the server address, then the URL path, then "/chatapi/chat/".
		// CLEAR_TOP returns to an existing chat screen instead of stacking a new one.
		String className = ChatWebViewActivity.class.getName();
		Intent intent = new Intent();

		String chatSubUrl = "/chatapi/chat/";

		intent.putExtra("chatWebviewUrl", ABVEnvironment.getInstance().acmsAddress
				+ ABVDataCache.getInstance().getUrlPath() + chatSubUrl);
		intent.putExtra("sid", ABVDataCache.getInstance().getMemberInfo().sid);
		String loginId = ABVDataCache.getInstance().getMemberInfo().loginId;
		String shopName = ABVDataCache.getInstance().getUrlPath();
		intent.putExtra("loginId", loginId);
		intent.putExtra("shopName", shopName);
		intent.setClassName(mContext.getPackageName(), className);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Activity currentActivity = (Activity) getCurrentActivity();
		currentActivity.startActivity(intent);
	}


	/**
	 * チャットのアクティビティを起動する
	 * @param roomId
	 * @param roomName
	 * @param className
	 * @param baseActivityName
	 */
	public void startChatWebViewActivity(Long roomId,
										 String roomName,
										 String className, String baseActivityName) {

		// Same URL and login extras as the personal chat launcher, plus the room and the base
		// screen name.
		Intent intent = new Intent();

		String chatSubUrl = "/chatapi/chat/";

		intent.putExtra("chatWebviewUrl", ABVEnvironment.getInstance().acmsAddress
				+ ABVDataCache.getInstance().getUrlPath() + chatSubUrl);
		intent.putExtra("sid", ABVDataCache.getInstance().getMemberInfo().sid);
		String loginId = ABVDataCache.getInstance().getMemberInfo().loginId;
		String shopName = ABVDataCache.getInstance().getUrlPath();
		intent.putExtra("loginId", loginId);
		intent.putExtra("shopName", shopName);
		intent.putExtra("roomId", roomId);
		intent.putExtra("roomName", roomName);
		intent.putExtra("baseActivityName", baseActivityName);

		intent.setClassName(mContext.getPackageName(), className);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Activity currentActivity = (Activity) getCurrentActivity();
		currentActivity.startActivity(intent);
	}

	/**
	 * 会議に再参加する
	 */
	public void reJoinMeeting(String skey, Integer meetingId,
			String meetingPassword, boolean isOwner, boolean isHome) {
		try {
			// Only a subscriber who rejoins from home is sent to the meeting list; an owner stays
			// on the current screen. Any failure shows E125.
			meetingManager.join(meetingId, skey, meetingPassword, isOwner);
			if (!isOwner){
				if(isHome){
					startMeetingActivity();
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "meeting reconnect error.", e);
			showToast(mContext.getString(R.string.E125));
		}
	}


	/**
	 * OZ Viewer アクティビティを起動する
	 */
	public void startOZViewerActivity(Context mContext, long operationId, long contentId, String taskKey, boolean readOnlyFlg, boolean directionFlg) {
		// Opens the form viewer with the operation, content, task key and flags as extras on the
		// given context.
		Intent intent = new Intent();
		intent.setClass(mContext, CheckOZDViewActivity.class);
		intent.putExtra("operationId", operationId);
		intent.putExtra("contentId", contentId);
		intent.putExtra("taskKey", taskKey);
		intent.putExtra("readOnlyFlg", readOnlyFlg);
		intent.putExtra("directionFlg", directionFlg);
		mContext.startActivity(intent);
	}

	/**
	 * Same as the overload above, with the zip path added under the "fileName" extra.
	 */
	public void startOZViewerActivity(Context mContext, long operationId, long contentId, String taskKey, boolean readOnlyFlg, boolean directionFlg, String ClassZipFilePath) {
		Intent intent = new Intent();
		intent.setClass(mContext, CheckOZDViewActivity.class);
		intent.putExtra("operationId", operationId);
		intent.putExtra("contentId", contentId);
		intent.putExtra("taskKey", taskKey);
		intent.putExtra("readOnlyFlg", readOnlyFlg);
		intent.putExtra("directionFlg", directionFlg);
		intent.putExtra("fileName", ClassZipFilePath);
		mContext.startActivity(intent);
	}

	public void startOZViewerActivity(Context mContext, long operationId, long contentId, String taskKey, boolean readOnlyFlg, int taskReportId, String reportStartDate,
									  String ClassZipFilePath, boolean localSave, boolean addReport, int taskReportLevel, String processKey, Integer phaseNo) {

		// Changes a "yyyy-MM-dd'T'HH:mm:ss" value into "yyyyMMddHHmm", dropping the seconds;
		// reportStartDate must be non-null.
		reportStartDate = DateTimeUtil.toString(
				DateTimeUtil.toDate(reportStartDate.replace("T", " "), "yyyy-MM-dd HH:mm:ss"), "yyyyMMddHHmm");

		Intent intent = new Intent();
		intent.setClass(mContext, CheckOZDViewActivity.class);
		intent.putExtra("operationId", operationId);
		intent.putExtra("contentId", contentId);
		intent.putExtra("taskKey", taskKey);
		intent.putExtra("readOnlyFlg", readOnlyFlg);
		intent.putExtra("taskReportId", taskReportId);
		intent.putExtra("reportStartDate", reportStartDate);
		intent.putExtra("fileName", ClassZipFilePath);
		intent.putExtra("localSave", localSave);
		intent.putExtra("addReport", addReport);
		intent.putExtra("taskReportLevel", taskReportLevel);
		if(processKey != null){
			intent.putExtra("processKey", processKey);
		}
		// phaseNo is unboxed for this comparison, so it must be non-null; 0 leaves the extra out.
		if (phaseNo != 0){
			intent.putExtra("phaseNo", phaseNo);
		}

		mContext.startActivity(intent);
	}

	/**
	 * コンテンツ画面を起動する。
	 */
	public void startContentActivity(Long contentId, Integer pageNumber) {

		// When the top screen is a content viewer showing linked content, that viewer's
		// operationId and pageNo are used and the pageNumber argument is ignored.
		ABVAuthenticatedActivity activity = getCurrentActivity();
		boolean activityFlg = (activity instanceof ABVContentViewActivity);
		Long operationId = null;
		boolean linkedContentFlg = false;
		int pageNo = 0;
		if (activityFlg) {
			ABVContentViewActivity contentActivity = (ABVContentViewActivity) activity;
			operationId = contentActivity.mOperationId;
			linkedContentFlg = contentActivity.isLinkedContent;
			pageNo = contentActivity.pageNo;
		}

		if (linkedContentFlg) {
			startContentActivityForLinkedConent(operationId, contentId, pageNo);
		} else {
			Intent intent = new Intent();
			startContentActivity(contentId, pageNumber, intent);
		}
	}

	/**
	 * 指定したIntentでコンテンツ画面を起動する
	 * @param contentId
	 * @param pageNumber
	 * @param intent
	 */
	public void checkContentActivity(final Long contentId, final Integer pageNumber, final Intent intent) {
		// Delegates straight to the launcher; no download check is made here.
		startContentActivity(contentId, pageNumber, intent);
	}

	/**
	 * Posted to the handler, so launch errors appear as the E113 toast rather than reaching the
	 * caller. The page extra is added only when pageNumber is non-null.
	 */
	public void startContentActivity(final Long contentId, final Integer pageNumber, final Intent intent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (pageNumber != null) {
						intent.putExtra("page", pageNumber);
					}
					startContentActivity(ActivityHandlingHelper.this.mContext,intent,null,
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, contentId);
				} catch (Exception e) {
					Logger.e(TAG, "startContentActivity contentId=" + contentId, e);
					showToast(mContext.getString(R.string.E113));
				}
			}
		});
	}

	/**
	 * コンテンツ種別に応じた画面を起動する。
	 * 同じコンテンツの画面がすでに開いている場合は起動しない。
	 * @param contentId
	 */
	public void startContentActivity(Context context,Intent intent,NaviConsts naviConst,
									 Integer intentFlag, long contentId) throws Exception {
		String contentType;
		String url;
		String mContentDir;
		String mFileName;

		Logger.i(TAG, "startContentActivity contentId=" + contentId + " intent=" + intent);

		// Extracts the content if needed; without a cache directory or readable content JSON a
		// FileNotFoundException is thrown.
		if ((mContentDir = ContentFileExtractor.getInstance().getContentCacheDirWithExtract(contentId)) == null) {
			Logger.e(TAG, "startContentActivity: JSON Data is Null." + "mContentDir=" + mContentDir);
			throw new FileNotFoundException(mContentDir);
		}

		ContentJSON contentJson = contentLogic.getContentInfoJson(mContentDir, contentId);
		if (contentJson == null) {
			Logger.e(TAG, "startContentActivity: JSON Data is Null." + "mContentDir=" + mContentDir);
			throw new FileNotFoundException(mContentDir);
		}

		// With content protection on, the directory is opened up with chmod 751 before any viewer
		// reads it.
		if (ABVEnvironment.getInstance().isContentProtected) {
			RuntimeUtil.exec("chmod 751 " + mContentDir);
		}

		contentType = contentJson.getContentType();
		// A PDF is treated as type "pdf" whatever the JSON's own content type says.
		if (contentJson.isPdf()) {
			contentType = "pdf";
		}

		url = mContentDir;
		// ----------------Contentタイプ毎によるファイルの主要(index.html)のファイルまでの間の文字列を構築
		if (contentType.equals("url")) {
			// For "url" content the stored file name is the address itself, and it skips the
			// file-existence check below.
			mFileName = contentJson.getFileName();
			url = mFileName;
		} else // コンテンツ種別によるファイルパスの構築
		if (!contentJson.isPdf() && !contentType.equals("none")) { // PDF・NONE以外の場合
			// HTML-like types load index.html from a folder named after the file without its
			// extension; for "pack.zip" the path is dir/pack/index.html, falling back to
			// index.htm.
			if (StringUtil.equalsAny(contentType, "html", "panoMovie", "panoImage", "objectvr", "enquete", "exam")) { // HTML系形式の場合
				// index.htmlのパスを構築。（/??/index.html）
				String nakedFileName = FileUtil.getFilenameWithoutExt(contentJson.getFileName());
				String hFileName = "/" + nakedFileName + "/";
				String targetFile = mContentDir + hFileName;
				url = targetFile + "index.html";
				if (!FileUtil.exists(url)) {
					url = targetFile + "index.htm";
				}
			} else if (contentType.equals("other")) { // その他形式
				// "other" files are moved into a "0" subdirectory and given chmod 755 so outside
				// viewer apps can read them; a later launch finds the file already moved.
				String dirPath = mContentDir + "/0";
				String filePath = dirPath + "/" + contentJson.getFileName();
				if (!FileUtil.exists(filePath)) {
					// 外部参照のためにファイルを移動
					FileUtil.createParentDirectory(filePath);
					RuntimeUtil.exec("chmod 755 " + mContentDir + "/" + 0 + "/");
					FileUtil.move(mContentDir + "/" + contentJson.getFileName(), filePath, true);
					RuntimeUtil.exec("chmod 755 " + filePath);
					url = filePath;
				} else {
					url = filePath;
				}
			} else {
				url = mContentDir + "/" + contentJson.getFileName();
			}

			// Every type except pdf, none and url must now point at an existing file.
			if (!FileUtil.exists(url)) {
				Logger.e(TAG, "startContentActivity: File not found. filepath=" + url);
				throw new FileNotFoundException();
			}
		}

		// Panorama and VR types get query parameters. panoImage maps page to scene page+1,
		// defaulting page to 1; page 0 gives
		// "…/index.html?app=android&startscene=scene1&isManagementMode=true".
		if (StringUtil.equalsAny(contentType, "panoMovie", "panoImage", "objectvr")) {
			url += "?app=android";

			if(contentType.equals("panoImage")){
				int pageNumber = intent.getIntExtra("page", 1);
				url += "&startscene=scene" + (pageNumber + 1);
			}

			url += "&isManagementMode=true";
		}

		// Music needs the microphone permission on the top screen; without it the call returns
		// silently.
		if (contentType.equals("music")) {
			// マイク権限がない場合は終了
			if(getCurrentActivity().checkMicPermission() == false) {
				return;
			}
		}

		// 同じコンテンツの画面は複数で出ないようにするためのチェック
		if(contentViewActivity != null && contentViewActivity.getContentId() == contentId) {
			return;
		} else {
			startActivity(context,intent,naviConst,intentFlag, contentId, contentType, url);
		}
    }

	/**
	 * Intent設定して、コンテンツの画面を起動する。
	 * @param intent
	 * @param contentId
	 * @param filePath
	 * @param contentType
	 */
	private void startActivity(Context context,Intent intent,NaviConsts naviConst,
							   Integer intentFlag, long contentId,String contentType, String filePath) throws Exception{
		// リフレッシュ停止
		contentRefresher.stopRefresh();
		// A row for contentId must exist, since contentName is read from getContent without a null
		// check. A non-null intentFlag replaces all flags already set on the intent.
		Intent in = (intent==null)?new Intent():intent;

		// Intentに渡す
		in.putExtra("contentId", contentId);
		in.putExtra(FILEPATH, filePath);
		in.putExtra("contentType", contentType);
		in.putExtra("contentName", contentDao.getContent(contentId).contentName);
		if(intentFlag!=null) {
			in.setFlags(intentFlag.intValue());
		}

		// ----------------Contentタイプ毎によるViewの表示する
		if (contentType.equals("pdf")
				|| contentType.equals("none")) {
			// PDF and none open the page viewer; a navigation transition is applied only when
			// naviConst is given.
			in.setClass(context, ContentViewActivity.class);
			if(naviConst!=null){
				transitionNavi((Activity) context, naviConst);
			}
		} else if (contentType.equals("image")) {
			in.setClass(context, ImageViewActivity.class);
		} else if (contentType.equals("movie")) {
			in.setClass(context, VideoViewActivity.class);
		}else if (contentType.equals("music")) {
			in.setClass(context, AudioPlayActivity.class);
		}else if (contentType.equals("html")) {
			// HTML and panorama types are started inside their helper methods; the final
			// startActivity below skips them for that reason.
			startHTMLWebActivity(context, in, "file://"+filePath, contentId, -1, -1, -1, -1, -1);
		}else if (StringUtil.equalsAny(contentType, "panoMovie", "panoImage", "objectvr")) {
			startHTMLXWalkWebActivity(context, in, "file://"+filePath, contentId, -1, -1, -1, -1, -1);
		}else if (contentType.equals("enquete")
				|| contentType.equals("exam")) {

			// Enquete and exam open only when checkOwner(context) returns true.
			if(!checkOwner(context)){
				return;
			}
			startEnqueteWebActivity(context, in,"file://"+ filePath, contentId, -1, -1, -1, -1, false);

		}else if (contentType.equals("url")) {
			if (filePath.startsWith("http:") || filePath.startsWith("https:")) {
				if(!checkOwner(context)){
					return;
				}

				//API(個別コンテンツ)取得のファイルを読み取る。
				DownloadedContentInfoJSON contentInfoJson = ContentFileUtil.getDownloadedContentInfoJSON(contentId);
				// browserType 0 keeps http(s) links inside the app, using the panorama viewer when
				// the lower-cased URL contains smart360; any other value hands the link to an
				// outside app via ACTION_VIEW.
				if (contentInfoJson.browserType == 0) {
					if (filePath.toLowerCase().contains("smart360")) {
						startHTMLXWalkWebActivity(context, in, filePath, contentId, -1, -1, -1, -1, -1);
					} else {
						startHTMLWebActivity(context, in, filePath, contentId, -1, -1, -1, -1, -1);
					}
				} else {
					Uri uri = Uri.parse(filePath);
					in.setAction(Intent.ACTION_VIEW);
					in.setData(uri);
					//リンク履歴情報更新
					if(!ABVEnvironment.getInstance().disableLogSend) {
						// The reading log is started, dated and ended in one posted runnable, so
						// an outside link counts as an opened read even though the app does not
						// display it.
						handler.post(new Runnable() {
							@Override
							public void run() {
								ContentReadingLogLogic contentReadingLogLogic =
										AbstractLogic.getLogic(ContentReadingLogLogic.class);
								ContentLogUtil.getInstance().startContentReadLog(context, contentId,
										PreferenceUtil.getUserPref(context, "permissionAccessLocation", false));
								contentDao.updateContentReadingDate(DateTimeUtil.getCurrentTimestamp(), contentId);
								contentReadingLogLogic.endContentReadLog(contentId);
							}
						});
					}
					context.startActivity(in);
				}

			} else {
				String scheme = context.getString(R.string.scheme_url);
				// Links using the app's own scheme are refused with E130; every other non-http
				// link goes to ACTION_VIEW.
				if (filePath.startsWith(scheme + "://")) {
					showToast(context.getString(R.string.E130));
				} else {
					Uri uri = Uri.parse(filePath);
					in.setAction(Intent.ACTION_VIEW);
					in.setData(uri);
					//リンク履歴情報更新
					if(!ABVEnvironment.getInstance().disableLogSend) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								ContentReadingLogLogic contentReadingLogLogic =
										AbstractLogic.getLogic(ContentReadingLogLogic.class);
								ContentLogUtil.getInstance().startContentReadLog(context, contentId,
										PreferenceUtil.getUserPref(context, "permissionAccessLocation", false));
								contentDao.updateContentReadingDate(DateTimeUtil.getCurrentTimestamp(), contentId);
								contentReadingLogLogic.endContentReadLog(contentId);
							}
						});
					}
					context.startActivity(in);
				}
			}

		}else if (contentType.equals("other")) {

			if(!checkOwner(context)){
				return;
			}

			in.setAction(android.content.Intent.ACTION_VIEW);

			// ファイル種別毎によるインテントを表示する
			String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (mimeType == null) mimeType = "*/*";

			if (Build.VERSION.SDK_INT >= 24){
				File file = new File(filePath);
				if(!FileUtil.exists(filePath)){
					Logger.e(TAG, "CONTENT_TYPE[OTHER_TYPE]: File not found. filepath=" + filePath);
					throw new FileNotFoundException();
				}
				Uri apkUri = FileProvider.getUriForFile(context,context.getPackageName() +".provider", file);
				in.setDataAndType(apkUri, mimeType);
				in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}else{
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.setDataAndType(Uri.parse("file://" + filePath), mimeType);
			}

			//リンク履歴情報更新
			if(!ABVEnvironment.getInstance().disableLogSend) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ContentReadingLogLogic contentReadingLogLogic =
								AbstractLogic.getLogic(ContentReadingLogLogic.class);
						ContentLogUtil.getInstance().startContentReadLog(context, contentId,
								PreferenceUtil.getUserPref(context, "permissionAccessLocation", false));
						contentDao.updateContentReadingDate(DateTimeUtil.getCurrentTimestamp(), contentId);
						contentReadingLogLogic.endContentReadLog(contentId);
					}
				});
			}
		}

		// A subscribed user's chat moves into picture-in-picture whenever a viewer opens.
		if(getActivity(ChatWebViewActivity.class) != null) {
			ChatWebViewActivity activity = getActivity(ChatWebViewActivity.class);
			if(activity != null && meetingManager.isSubscribed()){
				if (!activity.isInPictureInPictureMode()) {
					activity.startPIPMode();
				}
			}
		}
		// HTML系・リンク・アンケートは個別に起動済みのため、それ以外の画面をここで起動する
		if (!StringUtil.equalsAny(contentType,
				"html", "url", "enquete", "exam",
				"panoMovie",
				"panoImage", "objectvr")) {
			context.startActivity(in);
		}
	}

		/**
		 * Linked content sets only NEW_TASK, and passes a null intentFlag so startActivity keeps
		 * that flag instead of replacing it.
		 */
		public void startContentActivityForLinkedConent(final Long operationId, final Long contentId, final Integer pageNumber) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					final Intent intent = new Intent();

					if (pageNumber != null) {
						intent.putExtra("page", pageNumber);
					}
					intent.putExtra("isLinkedContent", true);
					if(operationId != null) {
						intent.putExtra("operationId", operationId);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startContentActivity(ActivityHandlingHelper.this.mContext,intent,null,null,contentId);
				} catch (Exception e) {
					Logger.e(TAG, "startContentActivity contentId=" + contentId, e);
					showToast(mContext.getString(R.string.E113));
				}
			}
		});
	}

	public static void transitionNavi(Activity activity, NaviConsts consts) {
		// The choice is recorded in AppNaviType first; any value other than Down, Up, Right, Left
		// or Alpha uses the alpha-up animation.
		AppNaviType.setAfter(consts);
		if (AppNaviType.getAfter().equals(NaviConsts.Down)) {
			activity.overridePendingTransition(R.anim.viewin_down, R.anim.viewout_down);
		} else if (AppNaviType.getAfter().equals(NaviConsts.Up)) {
			activity.overridePendingTransition(R.anim.viewin_up, R.anim.viewout_up);
		} else if (AppNaviType.getAfter().equals(NaviConsts.Right)) {
			activity.overridePendingTransition(R.anim.viewin_right_to_left, R.anim.viewout_right_to_left);
		} else if (AppNaviType.getAfter().equals(NaviConsts.Left)) {
			activity.overridePendingTransition(R.anim.viewin_left_to_right, R.anim.viewout_left_to_right);
		} else if (AppNaviType.getAfter().equals(NaviConsts.Alpha)) {
			activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		} else {
			activity.overridePendingTransition(R.anim.alpha_up_in, R.anim.alpha_up_out);
		}
	}

	/*
	  HTMLコンテンツ画面を起動する
	 */
	public void startHTMLWebActivity(Context context, Intent intent, String linkUrl, long contentId, final int requestCode, int pageNumber, long objectId, int objectLogId, int readingLogId){
		// A remote http link needs the network; offline the NETWORK toast is shown and nothing
		// opens.
		if(linkUrl != null && linkUrl.startsWith("http")){
			if(!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()){
				ABVToastUtil.showMakeText(context, R.string.NETWORK, Toast.LENGTH_LONG);
				return;
			}
		}
		if(intent == null){
			intent = new Intent();
		}
		intent.setClass(context, HTMLWebViewActivity.class);
		intent.putExtra("LINKURL", linkUrl);                   //ＵＲＬ
		intent.putExtra("contentId", contentId);               //コンテンツＩＤ
		intent.putExtra("pageNumber", pageNumber);             //ページ番号
		intent.putExtra("objectId", objectId);                 //オブジェクトＩＤ
		intent.putExtra("objectLogId", objectLogId);
		intent.putExtra("readingLogId", readingLogId);
		// 返答を待つかどうかのフラグ
		if (requestCode == -1){
			context.startActivity(intent);
		}else {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	/*
	  パノラマ・VRコンテンツ画面を起動する
	 */
	public void startHTMLXWalkWebActivity(Context context, Intent intent, String linkUrl, long contentId, final int requestCode, int pageNumber, long objectId, int objectLogId, int readingLogId){
		if(linkUrl != null && linkUrl.startsWith("http")){
			if(!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()){
				ABVToastUtil.showMakeText(context, R.string.NETWORK, Toast.LENGTH_LONG);
				return;
			}
		}
		if(intent == null){
			intent = new Intent();
		}

		// Android N以上の端末は、通常のWebViewを開く
		if(Build.VERSION.SDK_INT <= 23) {
			intent.setClass(context, HTMLXWalkWebViewActivity.class);
		}else{
			intent.setClass(context, HTMLWebViewActivity.class);
		}
		intent.putExtra("LINKURL", linkUrl);                   //ＵＲＬ
		intent.putExtra("contentId", contentId);               //コンテンツＩＤ
		intent.putExtra("pageNumber", pageNumber);             //ページ番号
		intent.putExtra("objectId", objectId);                 //オブジェクトＩＤ
		intent.putExtra("objectLogId", objectLogId);
		intent.putExtra("readingLogId", readingLogId);
		// 返答を待つかどうかのフラグ
		if (requestCode == -1){
			context.startActivity(intent);
		}else {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	//アンケート画面を起動する
	public void startEnqueteWebActivity(Context context, Intent intent, String linkUrl, long contentId, final int requestCode, int pageNumber, long objectId, int objectLogId, boolean isUseExitFlag) throws AcmsException, IOException {
		if(linkUrl != null && linkUrl.startsWith("http")){
			if(!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()){
				ABVToastUtil.showMakeText(context, R.string.NETWORK, Toast.LENGTH_LONG);
				return;
			}
		}

		// The downloaded info supplies the reply and result settings passed below, and
		// isAnsweredEnquete uses it to stop a second answer.
		DownloadedContentInfoJSON contentInfoJson = ContentFileUtil.getDownloadedContentInfoJSON(contentId);

		if(isAnsweredEnquete(contentInfoJson)){
			return;
		}

		if(intent == null){
			intent = new Intent();
		}
		intent.setClass(context, EnqueteWebViewActivity.class);
		intent.putExtra("LINKURL", linkUrl);                                        //ＵＲＬ
		intent.putExtra("contentId", contentId);                                    //アンケートコンテンツＩＤ
		intent.putExtra("contentType", contentInfoJson.contentType);
		intent.putExtra("replyLimit", contentInfoJson.replyLimit);                  //同じコンテンツは複数回答可否区分
		intent.putExtra("showResult", contentInfoJson.showResult);                  //採点結果の表示区分
		intent.putExtra("sendResult", contentInfoJson.sendResult);                  //採点結果の送信区分
		intent.putExtra("pageNumber", pageNumber);                                  //ページ番号
		intent.putExtra("abEnqueteId", contentInfoJson.enqueteId);                  //アンケートＩＤ
		intent.putExtra("abObjectId", objectId);                                    //オブジェクトＩＤ
		intent.putExtra("objectLogId", objectLogId);
		// 返答を待つかどうかのフラグ
		if (requestCode == -1){
			context.startActivity(intent);
		}else {
			((Activity) context).startActivityForResult(intent, requestCode);
		}

	}

	/**
	 *　同じアンケート・テストには一度のみ回答する形式の場合は、システムメッセージを表示してtrueを返す
	 * @param contentInfoJson
	 * @return
	 */
	public boolean isAnsweredEnquete(DownloadedContentInfoJSON contentInfoJson){
		EnqueteLogic enqueteLogic = AbstractLogic.getLogic(EnqueteLogic.class);
		//同じコンテンツは複数回答可否区分が１の場合
		if(contentInfoJson.replyLimit == 1){
			//同じコンテンツに回答しているかの判断
			boolean isEnquete = enqueteLogic.getLimitEnquete(contentInfoJson.contentId, 0L);
			//既に回答済みの場合は、完了メッセージを表示して遷移しない
			if(isEnquete){
				String message = null;
				if(contentInfoJson.contentType.equals("enquete")){
					message = mContext.getResources().getString(R.string.enquete_over);
				}else if(contentInfoJson.contentType.equals("exam")){
					message = mContext.getResources().getString(R.string.exam_over);
				}
				showToast(message);
				return true;
			}
		}
		return false;
	}

	public boolean isExistRelatedContent(long contentId,Long operationId) {

		Logger.i(TAG, "[isExistRelatedContent]contentId="+contentId+", operationId="+operationId);
		// A null operationId returns false without querying the operation logic.
		if (operationId == null) {
			return false;
		}
		OperationLogic logic = AbstractLogic.getLogic(OperationLogic.class);
		boolean exist =
				logic.isOperationRelatedContent(contentId, operationId);
		return exist;
	}

	public boolean isExistCommonContent(long contentId){
		Logger.i(TAG, "[isExistCommonContent]contentId="+contentId);
		OperationLogic logic = AbstractLogic.getLogic(OperationLogic.class);
		boolean exist =
				logic.isCommonContent(contentId);
		return exist;
	}

    public void unloadOperationMeetingListActivity() {
        // The screen is finished but the field keeps its reference until
        // setOperationMeetingListActivity replaces it.
        if (operationMeetingListActivity != null) {
            operationMeetingListActivity.finish();
        }
    }

	/**
	 *
	 * 会議に接続しているかどうか
	 *@return
	 */
	public boolean isMeetingConnected(){
		return (meetingManager.isConnected());
	}

    public void callOzdHtmlScript(final String execString) {
        // The script runs in every ParentWebViewActivity and ContentViewActivity on the stack,
        // from bottom to top, not only the visible one.
        if (!currentActivityStack.isEmpty()) {
            for (ABVAuthenticatedActivity activity : currentActivityStack) {
                if (activity instanceof ParentWebViewActivity) {
                    ((ParentWebViewActivity) activity).callViewLoadUrl(execString);
                } else if (activity instanceof ContentViewActivity) {
                    ((ContentViewActivity) activity).callOzWebViewLoadUrl(execString);
                }
            }
        }
    }

    /**
     * これはCheckOZDActivityをActivityHandlingHelperに保持しているかチェックし返す
     * @return true(保持している)/false(それ以外)
     */
    public boolean searchOzdActivityStack() {
        if (!currentActivityStack.isEmpty()) {
            for (ABVAuthenticatedActivity activity : currentActivityStack) {
                if (activity instanceof CheckOZDViewActivity) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * CheckOZDActivityをすべて終了する
     */
    public void selectedOzdActivityClose(){
        // Calls finishActivity on each form viewer in the stack rather than finish.
        if (!currentActivityStack.isEmpty()) {
            for (ABVAuthenticatedActivity activity : currentActivityStack) {
                if (activity instanceof CheckOZDViewActivity) {
                 ((CheckOZDViewActivity) activity).finishActivity();
                }
            }
        }
    }

	/**
	 * スタック内で最初に見つかったCheckOZDViewActivityを返す。
	 * @return 該当画面のContext(null: 存在しない)
	 */
	public Context selectedOzdAtivityContext(){
		Context context = null;
        if (!currentActivityStack.isEmpty()) {
            // Returns the lowest (oldest) form viewer, or null when none is registered.
            for (ABVAuthenticatedActivity activity : currentActivityStack) {
                if (activity instanceof CheckOZDViewActivity) {
					context =  activity;
					break;
                }
            }
        }
		return context;
	}

    /**
     * チャットアクティビティーを返す
     * @return チャットアクティビティー(null: 開いていない)
     */
    public ChatWebViewActivity getChatWebViewActivity() {
        if (!currentActivityStack.isEmpty()) {
            // Returns the lowest chat screen; handleUpdateStatus uses a null result to show the
            // entry-failure alert instead.
            for (ABVAuthenticatedActivity activity : currentActivityStack) {
                if (activity instanceof ChatWebViewActivity) {
                    return (ChatWebViewActivity) activity;
                }
            }
        }
        return null;
    }

    public ABVUIActivity getPreviousOfSettingActivity() {
        return previousOfSettingActivity;
    }

    public void setPreviousOfSettingActivity(ABVUIActivity previousOfSettingActivity) {
        // Setting this screen clears the web-view variant, so the two getters never both return a
        // value.
        this.previousOfSettingActivity2 = null;
        this.previousOfSettingActivity = previousOfSettingActivity;
    }

	/**
	 * すべてのTheta画面を終了する。
	 */
	public synchronized void finishAllThetaActivity() {
		// Finishes every ThetaActivity without removing its stack entry.
		for (ABVAuthenticatedActivity activity : currentActivityStack) {
			if (activity instanceof ThetaActivity) {
				activity.finish();
			}
		}
	}

    public ParentWebViewActivity getPreviousForChatOfSettingActivity() {
        return previousOfSettingActivity2;
    }

    public void setPreviousOfSettingActivity(ParentWebViewActivity previousOfSettingActivity2) {
        // The mirror of the other setter: the UI variant is cleared.
        this.previousOfSettingActivity = null;
        this.previousOfSettingActivity2 = previousOfSettingActivity2;
    }

    public void startChatWebViewActivityWithCollaboration(Long roomId,
														 String roomName,
														 String collaborationType,
														 String roomType,
														 String className,
														 String baseActivity) {
		Intent intent = new Intent();

		String chatSubUrl = "/chatapi/chat/";

		// Same URL and login extras as the other chat launchers, plus the collaboration type and
		// room type; CLEAR_TOP reuses an existing chat screen.
		intent.putExtra("chatWebviewUrl", ABVEnvironment.getInstance().acmsAddress + ABVDataCache.getInstance().getUrlPath() + chatSubUrl);
		intent.putExtra("sid", ABVDataCache.getInstance().getMemberInfo().sid);
		String loginId = ABVDataCache.getInstance().getMemberInfo().loginId;
		String shopName = ABVDataCache.getInstance().getUrlPath();
		intent.putExtra("loginId", loginId);

		intent.putExtra("collaborationType", collaborationType);

        intent.putExtra("shopName", shopName);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomName", roomName);
		intent.putExtra("roomType", roomType);
		intent.putExtra("baseActivityName", baseActivity);

		intent.setClassName(mContext.getPackageName(), className);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Activity currentActivity = (Activity) getCurrentActivity();
		currentActivity.startActivity(intent);
	}


	/**
	 * コンテンツ画面のPDFタスクアイコンを再読み込みする
	 */
	public void reloadPdfTaskIcon(String precondition) {
		// Each ContentViewActivity on the stack reloads its task icons with the same precondition
		// string.
		if (!currentActivityStack.isEmpty()) {
			for (ABVAuthenticatedActivity activity : currentActivityStack) {
				if (activity instanceof ContentViewActivity) {
					((ContentViewActivity) activity).reloadPdfTaskIcon(precondition);
				}
			}
		}
	}

}
