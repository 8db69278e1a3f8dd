/*
 * Runs the home screen, OperationListActivity, against a local AcmsServer. Before each test,
 * StandIns and the server start, a user logs in and is saved as logged in, and the activity is
 * built and left to finish its first sync with seven operations listed. Tests click real views and
 * dialogs, then poll with waitFor, which idles the main looper and sleeps between checks, because
 * downloads, syncs and message fetches finish on other threads. Many tests work on content 2,
 * "Safety rules", on the common-contents screen, and a throttle system property slows the server
 * for the pause, resume and cancel tests. After each test, closeHome clears that property, cancels
 * any download of content 2, deletes downloaded contents and destroys the activity.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalnevo.helper.ThetaHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.ralnovio.abook.abv.StandIns;
import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.download.ContentRefresher;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.FixPushMessageDto;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.PushMessageDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.bl.logic.PushMessageLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.cl.environment.DeviceInfo;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.home.adapter.FixPushMessageAdapter;
import jp.ralnovio.abook.abv.ui.home.adapter.HierarchyOperationGroupListAdapter;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.activity.DeviceImageListActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.HTMLWebViewActivity;
import jp.ralnovio.adf.util.RuntimeUtil;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ホーム画面（作業一覧）の各操作を、スタンドインのコンテンツサーバに対して行う。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
public class OperationListActivityTest {

    /**
     * Kept so that closeHome can drive the lifecycle down and the badge test can recreate the
     * activity.
     */
    private ActivityController<OperationListActivity> controller;
    /**
     * Reassigned after controller.recreate(), because the earlier instance has been replaced.
     */
    private OperationListActivity home;

    @Before
    public void loginAndOpenHome() throws Exception {
        StandIns.start();
        ABVEnvironment.getInstance().acmsAddress = AcmsServer.start().baseUrl();
        UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
        MemberInfoDto dto = logic.serverLogin("test", "user01", "pass01", "token");
        dto.loginStatus = LoginStatus.LoggedIn.statusCode();
        logic.saveMemberInfo(dto, "test");
        // ログイン直後：ホーム画面はサーバと同期する
        controller = Robolectric.buildActivity(OperationListActivity.class).setup();
        home = controller.get();
        // 同期が終わるまで待つ（終わる前に次の操作をすると、同期がその結果を上書きする）
        waitFor(() -> names().size() == 7 && !ContentRefresher.getInstance().isRefreshing());
    }

    @After
    public void closeHome() {
        // Removes the throttle set by startSlowDownload, so later tests download at full speed.
        System.clearProperty(AcmsServer.THROTTLE_PROPERTY);
        // 止めたダウンロードや保存した資料を次のテストに残さない（端末のデータはテストをまたいで残る）
        if (ContentDownloader.getInstance().getDownloader(2L) != null) {
            ContentDownloader.getInstance().cancel(2L);
        }
        for (ContentDto saved : AbstractDao.getDao(ContentDao.class).getAllContents()) {
            if (saved.downloadedFlg) {
                // Only contents marked as downloaded are deleted, so every test starts with
                // nothing saved.
                AbstractLogic.getLogic(ContentLogic.class).deleteContent(saved, false);
            }
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void listsOperationsInPanelAndListView() throws Exception {
        assertTrue(names().toString(), names().contains("Daily inspection"));
        // Panel mode (GridView) is the initial view; btn_view_mode switches to a ListView that
        // still holds all seven operations.
        assertTrue(shown() instanceof GridView);
        home.findViewById(R.id.btn_view_mode).performClick();
        assertTrue(shown() instanceof ListView);
        assertEquals(7, names().size());
    }

    @Test
    public void pullToRefreshSyncsWithServer() throws Exception {
        // サーバ側の作業にメッセージが届いていれば、引っ張って更新すると取り込まれる
        assertTrue(AbstractLogic.getLogic(PushMessageLogic.class).sendPushMessageRequest(0, "from server", 101L));
        // The pull-to-refresh wrapper is the parent of whichever list is currently displayed.
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) shown().getParent();
        pull.setRefreshing();
        waitFor(() -> received("from server"));
        // The test also waits for refreshing to stop, not only for the message to arrive.
        waitFor(() -> !pull.isRefreshing());
    }

    @Test
    public void sortsByName() throws Exception {
        home.findViewById(R.id.btn_sort).performClick();
        // Item 0 of the sort dialog sorts by name; the dialog must close on selection, and the
        // names must then match a plain string sort.
        clickItem(listOf(ShadowDialog.getLatestDialog()), 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> sorted = new ArrayList<>(names());
        java.util.Collections.sort(sorted);
        assertEquals(sorted, names());
    }

    @Test
    public void browsesOperationGroupsWithBreadcrumbs() throws Exception {
        home.findViewById(R.id.btn_operation_group).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Plant A の下の Line 1 を選ぶ
        assertTrue(texts(listOf(dialog)).contains("Line 1"));
        clickItem(listOf(dialog), 0);
        // The second crumb shows the chosen group, after the first crumb for the level above.
        assertEquals("Line 1", texts(home.findViewById(R.id.bread_crumbs_layout)).get(1).trim());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The names are sorted so the check does not depend on display order.
        assertEquals(List.of("Daily inspection", "Valve check"), sortedNames());
        // パンくずの先頭で Plant A に戻る
        ViewGroup crumbs = home.findViewById(R.id.bread_crumbs_layout);
        crumbs.getChildAt(0).performClick();
        idle();
        assertEquals(List.of("Monthly routine"), sortedNames());
    }

    @Test
    public void operationGroupRemovedKeepsLaterRowsFlagsAndCounts() {
        HierarchyOperationGroupListAdapter adapter = new HierarchyOperationGroupListAdapter(home,
                new ArrayList<>(List.of("Line 1", "Line 2")), new boolean[] {false, true}, new int[] {2, 5});
        boolean[] notified = new boolean[1];
        adapter.registerDataSetObserver(new DataSetObserver() { public void onChanged() { notified[0] = true; } });
        adapter.remove(0);
        View row = adapter.getView(0, null, new ListView(home));
        assertEquals("(5)", ((TextView) row.findViewById(R.id.itemCountText)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.nextLevel).getVisibility());
        assertTrue(notified[0]);
    }

    @Test
    public void syncsOperationAndOpensItsReportView() throws Exception {
        OperationLogic logic = AbstractLogic.getLogic(OperationLogic.class);
        OperationDto op = logic.getOperation(101L);
        // The sync is started directly rather than through the UI, and it is done once needSyncFlg
        // for 101 turns false.
        home.startSyncOperation(op);
        waitFor(() -> !logic.getOperation(101L).needSyncFlg);
        // 作業をタップすると資料をダウンロードして報告画面を開く
        rowOf("Daily inspection").performClick();
        // Passing null accepts any started activity: only the operationId extra of the viewer is
        // checked, not its class.
        Intent viewer = waitForStarted(null);
        assertEquals(101L, viewer.getLongExtra("operationId", 0));
    }

    @Test
    public void panoOperationWithoutContentOffersBaseContentEntry() throws Exception {
        rowOf("Site 360 view").performClick();
        // Confirming the dialog offered for an operation without content opens
        // DeviceImageListActivity in base-content register mode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = waitForStarted(DeviceImageListActivity.class.getName());
        assertEquals(105L, intent.getLongExtra("operationId", 0));
        assertTrue(intent.getBooleanExtra("BaseContentRegister", false));

        // 端末の画像を選んで登録すると画面は RESULT_OK で閉じ、ホームは作業一覧を更新する: 105 に資料が付き、パノラマ編集ボタンが出る
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 64x32 bitmap is saved as a device image, so the grid has exactly one item to pick.
        new ThetaHelper(RuntimeEnvironment.getApplication()).thetaImageLocalSave(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888), "R0010001.JPG");
        DeviceImageListActivity images = Robolectric.buildActivity(DeviceImageListActivity.class, intent).setup().get();
        GridView grid = images.findViewById(R.id.gallery_grid);
        // The grid must be laid out first, otherwise it has no child views to click.
        layout(grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        images.findViewById(R.id.regist).performClick();
        // The first confirm answers the register prompt; the second, after the success message,
        // dismisses it.
        confirm();
        waitFor(() -> images.getString(R.string.msg_image_select_send_success).contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        confirm();
        waitFor(images::isFinishing);
        // Robolectric does not deliver results between separately built activities, so the
        // finished image screen's result code is handed to the home screen by hand.
        shadowOf(home).receiveResult(intent, shadowOf(images).getResultCode(), null);
        waitFor(() -> rowOf(shown(), "Site 360 view").findViewById(R.id.btn_pano_edit).getVisibility() == View.VISIBLE);
    }

    @Test
    public void batchSyncSyncsAllOperations() throws Exception {
        OperationLogic logic = AbstractLogic.getLogic(OperationLogic.class);
        home.findViewById(R.id.btn_batch_sync).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Batch sync must clear the flag on both 101 and 104.
        waitFor(() -> !logic.getOperation(101L).needSyncFlg && !logic.getOperation(104L).needSyncFlg);
    }

    @Test
    public void sendsAndListsPushMessages() throws Exception {
        home.findViewById(R.id.btn_communication_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_item_push_message).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        // Picking the first operation opens the send dialog taken next.
        clickItem((ListView) select.findViewById(R.id.lv_operation_select), 0);
        Dialog send = ShadowDialog.getLatestDialog();
        send.findViewById(R.id.fix_push_message_layout).performClick();
        ListView fixed = send.findViewById(R.id.listView);
        assertTrue(texts(fixed).contains("Please start the work."));
        clickItem(fixed, 1);
        // Toasts are reset so that the latest toast comes from this send.
        ShadowToast.reset();
        send.findViewById(R.id.send_btn).performClick();
        idle();
        assertEquals(home.getString(R.string.push_message_send_success), ShadowToast.getTextOfLatestToast());

        // 更新で受信したメッセージが一覧に出る
        home.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> received("Please start the work."));
        home.findViewById(R.id.btn_communication_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_item_push_message_list).performClick();
        ListView received = ShadowDialog.getLatestDialog().findViewById(R.id.lv_push_message);
        assertTrue(texts(received).toString(), texts(received).contains("Please start the work."));

        // 詳細：メッセージの本文が出る
        cell(received, "Please start the work.", R.id.btn_detail).findViewById(R.id.btn_detail).performClick();
        View detail = ShadowDialog.getLatestDialog().findViewById(R.id.ll_detail);
        assertEquals("Please start the work.", ((TextView) detail.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void recycledFixedPushMessageRowShowsCheckOfItsOwnPosition() {
        List<FixPushMessageDto> list = List.of(new FixPushMessageDto(), new FixPushMessageDto(), new FixPushMessageDto());
        // Created with position 2 as the checked one.
        FixPushMessageAdapter adapter = new FixPushMessageAdapter(home, list, 2);
        ListView parent = new ListView(home);
        View row = adapter.getView(0, null, parent);
        // The same row view is recycled for positions 2 and then 1: the check must follow the
        // position, visible for 2 and invisible for 1, instead of carrying over.
        assertEquals(View.VISIBLE, adapter.getView(2, row, parent).findViewById(R.id.selectedImageView).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(1, row, parent).findViewById(R.id.selectedImageView).getVisibility());
    }

    @Test
    public void unreadPushMessageBadgesTheCommunicationButton() throws Exception {
        assertTrue(AbstractLogic.getLogic(PushMessageLogic.class).sendPushMessageRequest(0, "unread", 101L));
        home.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> received("unread"));
        // 未読のメッセージがあれば、開き直したホームの通信アイコンにバッジが付く
        controller.recreate();
        home = controller.get();
        ImageView button = home.findViewById(R.id.btn_communication_menu);
        // The drawable is identified by the resource id it was created from.
        assertEquals(R.drawable.ic_communication_menu_with_badge, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void commonContentsDownloadOpenAndDelete() throws Exception {
        home.findViewById(R.id.btn_common_content).performClick();
        Intent intent = waitForStarted(OperationRelatedContentActivity.class.getName());
        OperationRelatedContentActivity related = Robolectric.buildActivity(OperationRelatedContentActivity.class, intent).setup().get();
        ListView list = related.findViewById(R.id.lv_content_list);
        waitFor(() -> texts(list).toString().contains("Safety rules"));
        cell(list, "Safety rules", R.id.save_content).findViewById(R.id.save_content).performClick();
        confirm(); // モバイル回線でのダウンロード確認
        // The test waits for both the DB flag and the row switching to its open button.
        waitFor(() -> AbstractDao.getDao(ContentDao.class).getContent(2L).downloadedFlg && visible(list, R.id.open_content));
        // 画面はアプリケーションから開く：同じJVMの前のテストのアプリケーションを指したままにしない
        handlingHelperOnThisApplication();
        cell(list, "Safety rules", R.id.open_content).findViewById(R.id.open_content).performClick();
        Intent viewer = waitForStarted(HTMLWebViewActivity.class.getName());
        assertEquals(2L, viewer.getLongExtra("contentId", 0));
        // 削除すると未ダウンロードに戻る
        cell(list, "Safety rules", R.id.delete_content).findViewById(R.id.delete_content).performClick();
        confirm();
        waitFor(() -> !AbstractDao.getDao(ContentDao.class).getContent(2L).downloadedFlg && visible(list, R.id.save_content));
    }

    /** ActivityHandlingHelper opens screens from the application that it was first given: this test's, not a previous test's in the same JVM. */
    private static void handlingHelperOnThisApplication() throws Exception {
        // Setting the private field back to null lets the next init call store this test's
        // application.
        java.lang.reflect.Field context = ActivityHandlingHelper.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(ActivityHandlingHelper.getInstance(), null);
        ActivityHandlingHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void linkFromAnotherAppOpensTheContent() throws Exception {
        // Content 2 is downloaded directly rather than through the screen.
        ContentDownloader.getInstance().download(2L);
        waitFor(() -> content().downloadedFlg);
        // 権限確認・本日の更新確認は済んでいる。画面はアプリケーションから開く
        PreferenceUtil.putUserPref(home, "appPermissionCheck", false);
        PreferenceUtil.putUserPref(home, "checkNewVersionDate", System.currentTimeMillis());
        handlingHelperOnThisApplication();

        // 他のアプリのリンク（URLスキーム）で起動すると、起動画面が cid と page をホーム画面に渡し、ホーム画面が資料を開く
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("abookplus://open?cid=2&page=1"))).setup();
        // Home is built from the intent that the splash screen started, which carries cid and page
        // forward.
        Robolectric.buildActivity(OperationListActivity.class, waitForStarted(OperationListActivity.class.getName())).setup();
        Intent viewer = waitForStarted(HTMLWebViewActivity.class.getName());
        assertEquals(2L, viewer.getLongExtra("contentId", 0));
        // page=1 from the link reaches the viewer as the int extra "page".
        assertEquals(1, viewer.getIntExtra("page", 0));
    }

    @Test
    public void commonContentDownloadPauses() throws Exception {
        ListView list = startSlowDownload();
        tap(list, R.id.pause_save);
        waitFor(() -> content().isDownloadPaused() && visible(list, R.id.restart_save) && visible(list, R.id.cancel_save));
        // A paused download is not marked as downloaded.
        assertFalse(content().downloadedFlg);
    }

    @Test
    public void commonContentDownloadResumes() throws Exception {
        ListView list = startSlowDownload();
        tap(list, R.id.pause_save);
        waitFor(() -> content().isDownloadPaused() && visible(list, R.id.restart_save));
        long paused = content().downloadedBytes;
        Thread.sleep(1000); // 止める前に受けていた読み込みが終わるのを待つ
        tap(list, R.id.restart_save);
        waitFor(() -> content().downloadedFlg && visible(list, R.id.open_content));
        // A positive byte count shows that the pause came after some data had arrived.
        assertTrue(paused > 0);
    }

    @Test
    public void commonContentDownloadCancels() throws Exception {
        ListView list = startSlowDownload();
        tap(list, R.id.pause_save);
        waitFor(() -> visible(list, R.id.cancel_save));
        tap(list, R.id.cancel_save);
        confirm();
        // Cancelling needs confirming; afterwards the status must be Canceled, the save button
        // must be back and the partial download path must no longer exist.
        waitFor(() -> content().getDownloadStatus() == jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType.Canceled && visible(list, R.id.save_content));
        assertFalse(content().downloadedFlg);
        assertFalse(new java.io.File(ABVEnvironment.getInstance().getContentDownloadPath(2L)).exists());
    }

    @Test
    public void commonContentUpdatesToNewerVersion() throws Exception {
        ActivityController<OperationRelatedContentActivity> related = openCommonContents();
        ListView list = related.get().findViewById(R.id.lv_content_list);
        tap(list, R.id.save_content);
        confirm();
        waitFor(() -> content().downloadedFlg && visible(list, R.id.open_content));
        // Version before the server publishes a new one; the update must raise it by exactly one.
        int version = content().resourceVersion;
        // サーバに新しい版が出て、ホーム画面の更新で取り込まれると更新ボタンが出る
        AcmsServer.start().newVersion(2L);
        home.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> content().updatedFlg);
        // The screen is cycled through pause and resume so it can show the updated flag picked up
        // by the refresh.
        related.pause().resume();
        waitFor(() -> visible(list, R.id.update_content));
        tap(list, R.id.update_content);
        confirm();
        waitFor(() -> !content().updatedFlg && content().downloadedFlg && !visible(list, R.id.update_content) && visible(list, R.id.open_content));
        assertEquals(version + 1, content().resourceVersion);
    }

    @Test
    public void commonContentsSaveAllAsksForEachAndSavesAll() throws Exception {
        View saveAll = openCommonContents().get().findViewById(R.id.btn_all_save);
        saveAll.performClick();
        // モバイル回線でのダウンロード確認は資料ごとに出る：どれにも「はい」で答えると全部が保存され、一括保存ボタンが消える
        waitFor(() -> {
            // Each poll presses yes on every alert still showing, because each content raises its
            // own dialog.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof android.app.AlertDialog) {
                    ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
            return saveAll.getVisibility() == View.GONE;
        });
    }

    @Test
    public void storageSpaceIsReadFromItsOwnStorage() {
        // 内部ストレージと外部ストレージを別の大きさにし、それぞれの値を読むことを確かめる
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 500);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 300, 200);
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, DeviceInfo.getFreeExternalStorageSpace());
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, DeviceInfo.getTotalStorageSpace());
    }

    @Test
    public void commandWithLongOutputEnds() throws Exception {
        // 展開した資料の chmod と同じ実行：パイプに収まらない出力のコマンドも終わる
        Thread command = new Thread(() -> {
            try {
                RuntimeUtil.exec("head -c 1000000 /dev/zero");
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        command.start();
        command.join(10000);
        // The command prints about 1,000,000 bytes; joined for at most 10 s, the thread must have
        // ended.
        assertFalse(command.isAlive());
    }

    @Test
    public void showsHelp() throws Exception {
        home.findViewById(R.id.btn_help).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().startsWith(HelpActivity.class.getName()));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The help list holds six entries.
        assertEquals(6, ((ListView) help.findViewById(R.id.lv_help)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- helpers

    private static ContentDto content() {
        // Content 2 is read fresh from the DB on every call, so polling sees updates written by
        // the download.
        return AbstractDao.getDao(ContentDao.class).getContent(2L);
    }

    /** ホーム画面から共通資料画面を開く */
    private ActivityController<OperationRelatedContentActivity> openCommonContents() throws Exception {
        home.findViewById(R.id.btn_common_content).performClick();
        Intent intent = waitForStarted(OperationRelatedContentActivity.class.getName());
        // The controller is returned so callers can drive the screen's lifecycle, as the update
        // test does.
        ActivityController<OperationRelatedContentActivity> related = Robolectric.buildActivity(OperationRelatedContentActivity.class, intent).setup();
        ListView list = related.get().findViewById(R.id.lv_content_list);
        waitFor(() -> texts(list).toString().contains("Safety rules"));
        return related;
    }

    /** サーバがゆっくり送る中で Safety rules の保存を始め、受信が始まるまで待つ */
    private ListView startSlowDownload() throws Exception {
        // The throttle is set before the screen opens, so the save that follows runs slowly;
        // closeHome clears it.
        System.setProperty(AcmsServer.THROTTLE_PROPERTY, "300");
        ListView list = openCommonContents().get().findViewById(R.id.lv_content_list);
        tap(list, R.id.save_content);
        confirm(); // モバイル回線でのダウンロード確認
        // Ready once a downloader for 2 exists, reports a positive rate and the pause button
        // shows.
        waitFor(() -> ContentDownloader.getInstance().getDownloader(2L) != null
                && ContentDownloader.getInstance().getDownloader(2L).getDownloadRate() > 0 && visible(list, R.id.pause_save));
        return list;
    }

    private static void tap(View list, int id) {
        // Always targets the Safety rules row.
        cell(list, "Safety rules", id).findViewById(id).performClick();
    }

    private static boolean received(String message) {
        for (PushMessageDto dto : AbstractLogic.getLogic(PushMessageLogic.class).getAllPushMessageList()) {
            if (message.equals(dto.pushMessage)) return true;
        }
        return false;
    }

    /** 作業一覧の表示中のリスト（パネル表示ならGridView） */
    private AbsListView shown() {
        // find returns the first visible AbsListView, so the list hidden after a view-mode switch
        // is skipped.
        return find(home.findViewById(R.id.operation_list_layout), AbsListView.class);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        AbsListView list = shown();
        // Items are read from the adapter rather than from the views, so rows off screen are
        // counted too; a missing list gives an empty result.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            names.add(((OperationDto) list.getAdapter().getItem(i)).operationName);
        }
        return names;
    }

    private List<String> sortedNames() {
        List<String> names = new ArrayList<>(names());
        java.util.Collections.sort(names);
        return names;
    }

    private View rowOf(String name) {
        // The clickable area is panel_layout in grid mode and list_layout in list mode.
        return rowOf(shown(), name).findViewById(shown() instanceof GridView ? R.id.panel_layout : R.id.list_layout);
    }

    private static View rowOf(AbsListView list, String text) {
        // Layout runs first so that the row views exist; only laid-out children are searched.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** 文字を含み、指定idのボタンを持ついちばん内側のビュー */
    private static View cell(View v, String text, int id) {
        layout(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            // Recurses into the first child that holds both the text and the id, so the result is
            // the deepest such view; when no child matches, v itself is returned.
            if (c.findViewById(id) != null && texts(c).toString().contains(text)) return cell(c, text, id);
        }
        return v;
    }

    private static boolean visible(View list, int id) {
        return cell(list, "Safety rules", id).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void confirm() throws Exception {
        // The test waits for an alert to be showing before pressing yes, because dialogs may
        // appear only after background work.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ListView listOf(Dialog dialog) {
        // Returns the first visible ListView in the dialog's window.
        return find(dialog.getWindow().getDecorView(), ListView.class);
    }

    private static void clickItem(AbsListView list, int position) {
        idle();
        layout(list);
        // Idling before lets pending adapter updates land, layout makes the child exist, and
        // idling after runs the work the click posted.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    private static void layout(View v) {
        // A fixed 1080x1920 window lays out the whole tree, so list children are created.
        v.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.getRootView().layout(0, 0, 1080, 1920);
    }

    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v instanceof ViewGroup) {
            layout(v);
            // Collects the text of every TextView depth-first; any other leaf view adds nothing.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        } else if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // A view of the type that is not visible is skipped, but its children are still searched.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 指定クラス（nullなら何でも）の起動を待つ */
    private Intent waitForStarted(String className) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // 位置情報の確認（初回のみ）には「はい」で答える
            android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // Any showing alert with a yes button is accepted on each poll, not only the location
            // prompt.
            if (alert != null && alert.isShowing() && alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE) != null) {
                alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            }
            Intent i;
            // Drains the started-activity queue; intents for other classes are consumed and
            // dropped.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (className == null || className.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 300 tries with a 100 ms real sleep each give about 30 s before timing out.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs what became due, so delayed posts
        // fire too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
}
