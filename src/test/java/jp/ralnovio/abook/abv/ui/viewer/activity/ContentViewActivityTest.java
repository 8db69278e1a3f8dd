/*
 * Robolectric tests that drive the PDF content viewer end to end. A server is started once per
 * class. Before each test the app logs in, the PDF library is marked licensed, the app is made to
 * look like the foreground task, and content 1 is downloaded unless the database already records
 * it as downloaded. Each test opens the viewer through the same intent path the home screen uses.
 * It then drives the viewer with synthetic touch events, clicks and main-looper idling, and checks
 * page numbers, views, files, database rows or server data. Viewers opened through open are kept
 * in a per-test list and destroyed in teardown.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import android.widget.ViewFlipper;
import android.webkit.WebView;
import android.content.Intent;
import android.os.Looper;

import com.foxit.sdk.common.Library;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentMemoDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentReadingLogDao;
import jp.ralnovio.abook.abv.bl.dto.ContentReadingLogDto;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.download.ContentDownloadListener;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.download.ContentRefresher;
import jp.ralnovio.abook.abv.bl.download.ContentZipDownloadNotification;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.BookmarkLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.cl.helper.ContentMarkingFileHelper;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.abook.abv.ui.home.activity.GuideViewActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.AsyncTask;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PDFPageView;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfImageProvider;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionButton;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionMemoIcon;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionOperationTaskPin;
import jp.ralnovio.abook.abv.ui.viewer.view.EnqueteLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.FullVideoView;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingView;
import jp.ralnovio.abook.abv.ui.viewer.view.OperationTaskLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.ThumbnailSeekBarLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.TouchDrawView;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.adf.net.http.HttpDownloadSimpleNotification;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF viewer on content 1 (a 2-page encrypted PDF), downloaded from the content server stand-in
 * by the app's ContentRefresher and ContentDownloader, and opened with the extras ActivityHandlingHelper sets.
 * The first page (0) of content 1 declares one page object of each kind in 1.json (a row at the top, x = 20, 100, ... 420).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
public class ContentViewActivityTest {

    /**
     * Runs once before any test, so the login in downloadContent has a server to reach.
     */
    @BeforeClass
    public static void startServer() {
        // start is called again later, and its result's baseUrl is used there to query the server
        // directly.
        AcmsServer.start();
    }

    @Before
    public void downloadContent() throws Exception {
        // The login path comes from a string resource, not from a literal in the test.
        String urlPath = RuntimeEnvironment.getApplication().getString(R.string.account_path);
        // Login, licence and task setup all come before the early return below, so they run for
        // every test even when the download is skipped.
        AbstractLogic.getLogic(UserAuthenticateLogic.class).serverLogin(urlPath, "user01", "pass01", null);
        // テスト自身の呼び出しでPDFライブラリのライセンスを有効にする
        Library.setLicensedForTest(true);
        // 端末と同じく、このアプリが最前面のタスク(DeviceInfo.isForegrdound が見る)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The single fake running task has the viewer as its top activity, so foreground checks
        // see the app in front.
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), ContentViewActivity.class);
        // The shadow ActivityManager now reports exactly this one task.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The database persists between tests, so only the first test pays for the refresh and
        // download.
        ContentDto content = AbstractDao.getDao(ContentDao.class).getContent(1);
        if (content != null && content.downloadedFlg) {
            return; // 前のテストでダウンロード済み(DBはテスト間で残る)
        }

        // Each latch counts down once. Refresh must finish before download starts, so they are
        // awaited one after the other.
        final CountDownLatch refreshed = new CountDownLatch(1);
        final CountDownLatch downloaded = new CountDownLatch(1);
        ContentDownloadListener listener = new ContentDownloadListener() {
            public void onDownloadedContentDetail(HttpDownloadSimpleNotification notification) {
            }

            public void onDownloadingContentZip(ContentZipDownloadNotification notification) {
                // Any terminal status of content 1 releases the wait, so a failed or canceled zip
                // download ends the wait at once instead of running out the 20 seconds. The
                // assertion that follows cannot tell success from failure.
                if (notification.contentId == 1 && notification.getDownloadStatus().name().matches("Succeeded|Failed|Canceled")) {
                    downloaded.countDown();
                }
            }

            public void onRefreshedContent(boolean success, long contentId, Exception e) {
                // This callback can fire while a refresh is still running. The latch is released
                // only once the refresher reports it is no longer refreshing.
                if (!ContentRefresher.getInstance().isRefreshing()) {
                    refreshed.countDown();
                }
            }

            public void onAuthenticationFailed() {
            }
        };
        // The content list must be known locally before download(1) can fetch content 1.
        ContentRefresher.getInstance().refreshContentList(listener);
        assertTrue("content list not refreshed", refreshed.await(20, TimeUnit.SECONDS));
        // The listener is registered with the downloader only after the refresh. It is removed at
        // the end so later downloads do not call into this test's latches.
        ContentDownloader.getInstance().addContentDownloadListener(listener);
        ContentDownloader.getInstance().download(1);
        assertTrue("content not downloaded", downloaded.await(20, TimeUnit.SECONDS));
        ContentDownloader.getInstance().removeContentDownloadListener(listener);
    }

    /**
     * JUnit creates a new instance for each test, so this list starts empty for every test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** 開いた画面を閉じる(同じコンテンツの画面は一つしか開かないため) */
    @After
    public void close() {
        // Each tracked controller is taken down in lifecycle order. Tests that close a viewer
        // themselves remove it from the list first, so it is not destroyed twice.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Reset so a test that left the licence on cannot affect one that expects it off.
        Library.setLicensedForTest(false);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ActivityHandlingHelper.startContentActivity が組み立てる Intent で画面を開く */
    private ActivityController<ContentViewActivity> open(int page) throws Exception {
        // A throwaway activity whose startActivity call is captured by its shadow.
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("page", page);
        // The helper builds the real launch intent for content id 1. The "page" extra chooses the
        // starting page.
        ActivityHandlingHelper.getInstance().startContentActivity(starter, intent, null, null, 1L);
        // Pops the intent the helper started, so a later call on the same shadow does not see it
        // again.
        Intent started = shadowOf(starter).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ContentViewActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start, post-create, resume and makes the viewer visible.
        ActivityController<ContentViewActivity> controller = Robolectric.buildActivity(ContentViewActivity.class, started).setup();
        later(600); // 前後のページを読み込むまで(500ms)タッチは受け付けない
        opened.add(controller);
        return controller;
    }


    /** root 以下の type のビュー(表示順) */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        // Depth-first pre-order: a view is added before its children, and children in index order.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static ZoomRelativeLayout page(Activity activity, int pageNumber) {
        // Returns the first page layout with that page number, or null when that page has not been
        // built.
        for (ZoomRelativeLayout layout : find(activity.getWindow().getDecorView(), ZoomRelativeLayout.class)) {
            if (layout.getPageNumber() == pageNumber) {
                return layout;
            }
        }
        return null;
    }

    /** ページの中央を 150 ms おいて二度タップする */
    private static void doubleTap(ZoomRelativeLayout page) {
        // The centre of the page in its own coordinates, e.g. a 1080×1500 page gives (540, 750).
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // First tap: down at t and up at t+50. Second tap: its own gesture with down time t+150,
        // down at t+150 and up at t+200. That is 100 ms between the first up and the second down.
        touch(page, t, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(page, t, 50, MotionEvent.ACTION_UP, x, y);
        touch(page, t + 150, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(page, t + 150, 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** 時刻 t(ms)に action のタッチイベントを view に送る */
    private static void touch(Object target, long down, long t, int action, float x, float y) {
        // obtain takes the gesture's down time and the event time. The event time is down + t, and
        // the meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, down + t, action, x, y, 0);
        // An activity dispatches through its window, so the whole view tree can intercept the
        // gesture. A view gets the event directly.
        if (target instanceof Activity) {
            ((Activity) target).dispatchTouchEvent(event);
        } else {
            ((View) target).dispatchTouchEvent(event);
        }
        // The event goes back to the pool once dispatch has returned.
        event.recycle();
    }

    private static void later(long ms) {
        // Advances the main looper clock by ms and runs every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 最後に出たポップアップメニューの position 番目を選ぶ */
    private static void choose(int position) {
        // The cast assumes the latest popup window is the app's own list popup.
        ABVPopupListWindow popup = (ABVPopupListWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getListView();
        // A click with a null view and id equal to position, enough for the item listener to pick
        // the entry.
        list.performItemClick(null, position, position);
        idle();
    }

    /** 最後に出たダイアログのリストの position 番目を選ぶ */
    private static void chooseInDialog(int position) {
        // The first ListView in pre-order under the latest dialog's decor view.
        ListView list = find(getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        list.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void opensDownloadedPdfAndSwipesPages() throws Exception {
        // Opened at page 0, the first of the two pages.
        ContentViewActivity activity = open(0).get();
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.getCurrentPageNumber());
        assertNotNull(page(activity, 0));

        // 左へスワイプ：次のページ
        long t = SystemClock.uptimeMillis();
        // Sent through the activity rather than the page, so the parent views see the drag and can
        // intercept it.
        Activity root = activity;
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        touch(root, t, 0, MotionEvent.ACTION_DOWN, w * 0.9f, 200);
        touch(root, t, 30, MotionEvent.ACTION_MOVE, w * 0.6f, 200);
        touch(root, t, 60, MotionEvent.ACTION_MOVE, w * 0.2f, 200);
        touch(root, t, 400, MotionEvent.ACTION_UP, w * 0.2f, 200);
        // Lets the delayed work after the swipe run before the page number is read.
        later(1000);
        // Pages are zero-based, so 1 is the second and last page.
        assertEquals(1, activity.getCurrentPageNumber());
        assertNotNull(page(activity, 1));
    }

    @Test
    public void withoutLicenceTheViewerClosesWithAnError() throws Exception {
        // 起動コマンドと同じ:PDFライブラリの初期化がライセンスを拒否する
        Library.setLicensedForTest(false);
        // Opened with the licence off, so library initialisation fails and the viewer finishes
        // during setup.
        ContentViewActivity activity = open(0).get();
        assertTrue(activity.isFinishing());
        // 開いた画面(ホーム)は閉じているので、ほかのビューアと同じくホームへ戻る
        assertEquals(OperationListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // 汎用エラー E107 は log_level が debug より上では文言を出さない(ErrorMessage)
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thumbnailSeekBarJumpsToPage() throws Exception {
        ContentViewActivity activity = open(0).get();
        // The thumbnail strip is found by its layout id.
        ThumbnailSeekBarLayout seekBar = (ThumbnailSeekBarLayout) activity.findViewById(R.id.seekbar_layout_id);
        // In pre-order, the last ImageView is taken as the thumbnail of the last page, which is
        // page 1 of this two-page PDF.
        List<ImageView> thumbs = find(seekBar, ImageView.class);
        long t = SystemClock.uptimeMillis();
        // Coordinates are local to the thumbnail, so (5, 5) is just inside its top-left corner.
        touch(thumbs.get(thumbs.size() - 1), t, 0, MotionEvent.ACTION_DOWN, 5, 5);
        touch(thumbs.get(thumbs.size() - 1), t, 50, MotionEvent.ACTION_UP, 5, 5);
        later(1000);
        assertEquals(1, activity.getCurrentPageNumber());
    }

    @Test
    public void doubleTapZoomsThePage() throws Exception {
        ContentViewActivity activity = open(0).get();
        // Page 0 must already exist, which open guarantees by waiting before it returns.
        ZoomRelativeLayout page = page(activity, 0);
        doubleTap(page);
        assertTrue(page.isZooming());
    }

    @Test
    public void zoomedPageDrawsItsSharpPatchInTheNextDraw() throws Exception {
        ContentViewActivity activity = open(0).get();
        ZoomRelativeLayout page = page(activity, 0);
        doubleTap(page);
        // The PDF view is looked for under the page's parent, not inside the page itself.
        PDFPageView view = find((View) page.getParent(), PDFPageView.class).get(0);
        // Polls for up to about ten seconds. Each idle delivers background results to the main
        // thread, and the loop stops once the page image is set.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        // The page image is kept so it can be removed from the later recording. Only the extra
        // patch should remain.
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        List<Bitmap> first = new ArrayList<Bitmap>();
        // This first draw records into first. The list is then cleared, so only draws that reach
        // this canvas later are counted.
        view.draw(recording(first, view));
        first.clear();
        final CountDownLatch drawn = new CountDownLatch(1);
        // A no-op task queued on the serial executor. Once the latch opens, the executor has
        // reached this task.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                drawn.countDown();
            }
        });
        assertTrue(drawn.await(10, TimeUnit.SECONDS));
        // Delivers to the main thread any result the background work posted.
        idle();
        // 終わった描画のキャンバスには描かない
        assertEquals(0, first.size());
        // 次の描画でページ画像の上にパッチを描く
        List<Bitmap> next = new ArrayList<Bitmap>();
        // A fresh canvas, so this records only what the next draw produces.
        view.draw(recording(next, view));
        // remove takes out one occurrence of the page image. Exactly one bitmap must remain, the
        // patch drawn over it.
        next.remove(image);
        assertEquals(1, next.size());
    }

    /** drawBitmap で描いた画像を drawn に足すキャンバス */
    private static Canvas recording(final List<Bitmap> drawn, View view) {
        // Backed by an ARGB_8888 bitmap the size of the view, so real drawing still happens
        // underneath.
        return new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // Only this drawBitmap overload, with source and destination rectangles, is
                // recorded. Other overloads pass through unrecorded.
                drawn.add(bitmap);
                super.drawBitmap(bitmap, src, dst, paint);
            }
        };
    }

    @Test
    public void pageImagesOfAContentAreMadeForEveryPage() throws Exception {
        // The file is deleted first, so the assertion passes only if image creation writes it
        // again.
        File second = new File(ContentFileUtil.getPdfImagePath(1, 1));
        second.delete();
        // Image creation runs in the background. The loop below polls for the file for up to about
        // ten seconds.
        PdfImageProvider.createPdfImage(RuntimeEnvironment.getApplication(), new Size(300, 400), 1);
        for (int i = 0; i < 100 && !second.isFile(); i++) {
            Thread.sleep(100);
        }
        assertTrue(second.isFile());
    }

    @Test
    public void pageImagesOfAContentReleaseTheirPdfWhenCancelledOrDone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PdfImageProvider.createPdfImage(app, new Size(300, 400), 1);
        // The provider for content 1 is read from the class's private static map.
        PdfImageProvider cancelled = imageProvider(1);
        // 同じコンテンツでもう一度作ると、前の作成は取り消される
        PdfImageProvider.createPdfImage(app, new Size(300, 400), 1);
        // The second call puts a new provider in the map, so the two references differ.
        PdfImageProvider done = imageProvider(1);
        // Polls until the finished provider has released its PDF field, for up to about ten
        // seconds.
        for (int i = 0; i < 100 && pdfOf(done) != null; i++) {
            Thread.sleep(100);
        }
        assertEquals(null, pdfOf(cancelled));
        assertEquals(null, pdfOf(done));
    }

    private static PdfImageProvider imageProvider(long contentId) throws Exception {
        // The map is static, so the field is read with a null receiver. The cast is unchecked.
        Field map = PdfImageProvider.class.getDeclaredField("pdfImageProviderMap");
        map.setAccessible(true);
        return ((Map<Long, PdfImageProvider>) map.get(null)).get(contentId);
    }

    private static Object pdfOf(PdfImageProvider provider) throws Exception {
        // An instance field, read from the given provider.
        Field core = PdfImageProvider.class.getDeclaredField("mFoxitPdfCore");
        core.setAccessible(true);
        return core.get(provider);
    }

    @Test
    public void bookmarkIsAddedListedAndJumpedTo() throws Exception {
        // Opened at page 1 so that the bookmark button marks page 1.
        ActivityController<ContentViewActivity> controller = open(1);
        assertEquals(1, controller.get().getCurrentPageNumber());
        controller.get().findViewById(R.id.btn_bookmark).performClick();
        // Asks the bookmark store about content 1 and page 1.
        assertTrue(AbstractLogic.getLogic(BookmarkLogic.class).isExsitContentBookmark(1, 1));
        // Removed from the tracked list before closing, so teardown does not destroy it a second
        // time. The viewer is closed because only one viewer per content is opened at a time.
        opened.remove(controller);
        controller.pause().stop().destroy();

        ContentViewActivity first = open(0).get();
        first.findViewById(R.id.btn_index_list).performClick();
        choose(0); // しおり
        // The first entry in the bookmark list, the bookmark just added on page 1.
        chooseInDialog(0);
        later(1000);
        assertEquals(1, first.getCurrentPageNumber());
    }

    @Test
    public void pdfIndexJumpsToPage() throws Exception {
        ContentViewActivity activity = open(0).get();
        activity.findViewById(R.id.btn_index_list).performClick();
        choose(1); // 目次
        // A list position of 1 is the second index entry, which leads to zero-based page 1.
        chooseInDialog(1); // Page 2
        later(1000);
        assertEquals(1, activity.getCurrentPageNumber());
    }

    @Test
    public void textSearchFindsPageAndJumps() throws Exception {
        ContentViewActivity activity = open(0).get();
        activity.findViewById(R.id.btn_search).performClick();
        // The search dialog is the latest dialog shown after the button click.
        Dialog search = getLatestDialog();
        ((EditText) search.findViewById(R.id.edt_search)).setText("page 2");
        search.findViewById(R.id.search_button).performClick();
        idle();
        ListView results = (ListView) search.findViewById(R.id.result_list);
        // Exactly one hit is expected, and it is on the second page.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        later(1000);
        // The text "page 2" is on the second page, which is page 1 in zero-based numbering.
        assertEquals(1, activity.getCurrentPageNumber());
    }

    @Test
    public void penMarkingIsSavedPerPageAndShownOnReopening() throws Exception {
        ActivityController<ContentViewActivity> controller = open(0);
        ContentViewActivity activity = controller.get();
        activity.findViewById(R.id.btn_marking).performClick();
        // Gives the marking layout time to be added and shown.
        later(100);
        MarkingLayout marking = find(activity.getWindow().getDecorView(), MarkingLayout.class).get(0);
        // Pen mode must be chosen before the stroke, so that touches draw.
        marking.findViewById(R.id.radio_btn_pen).performClick();
        TouchDrawView canvas = find(marking, TouchDrawView.class).get(0);
        long t = SystemClock.uptimeMillis();
        // A three-point stroke in canvas coordinates: down at (50, 50), move to (120, 90), up at
        // (160, 120).
        touch(canvas, t, 0, MotionEvent.ACTION_DOWN, 50, 50);
        touch(canvas, t, 20, MotionEvent.ACTION_MOVE, 120, 90);
        touch(canvas, t, 40, MotionEvent.ACTION_UP, 160, 120);
        // Robolectric の描画(legacy)は線を画素にしないので、線の一点を置く
        canvas.mBitmap.setPixel(120, 90, 0xFFFF0000);
        // Saving writes a marking file only for the page being marked.
        marking.findViewById(R.id.btn_save).performClick();
        idle();
        // A file exists for page 0 and none for page 1, so marking is stored per page.
        assertNotNull(new ContentMarkingFileHelper().getMarkingFile(1, 0));
        assertEquals(null, new ContentMarkingFileHelper().getMarkingFile(1, 1));
        // Closed before reopening because only one viewer per content is opened at a time.
        opened.remove(controller);
        controller.pause().stop().destroy();

        ContentViewActivity reopened = open(0).get();
        boolean shown = false;
        for (MarkingView view : find(reopened.getWindow().getDecorView(), MarkingView.class)) {
            // Passes if any marking view is for page 0 and reports a marking.
            shown |= view.getPageNum() == 0 && view.isMarkingExist();
        }
        assertTrue(shown);
    }

    @Test
    public void longPressAddsMemo() throws Exception {
        ContentViewActivity activity = open(0).get();
        ZoomRelativeLayout page = page(activity, 0);
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(page, t, 0, MotionEvent.ACTION_DOWN, x, y);
        // Advancing the clock by a full second while the finger is down lets the long-press timer
        // fire.
        later(1000);
        // The lift carries event time t+1000, matching the clock advance above.
        touch(page, t, 1000, MotionEvent.ACTION_UP, x, y);
        // Gives the memo dialog time to appear.
        later(500);
        Dialog memo = getLatestDialog();
        ((EditText) memo.findViewById(R.id.memoText)).setText("check the valve");
        memo.findViewById(R.id.memo_save).performClick();
        // The first memo stored for content 1 and page 0 must hold the typed text.
        assertEquals("check the valve", AbstractDao.getDao(ContentMemoDao.class).getMemoList(1, 0).get(0).memo);
        // The saved memo is also shown as exactly one icon on the page.
        assertEquals(1, find(page, ActionMemoIcon.class).size());
    }

    @Test
    public void checkManualOpensInGuideView() throws Exception {
        // 設定画面と同じく、マニュアルPDFを assets からコンテンツ0のディレクトリへ置く
        String path = ContentFileExtractor.getInstance().getGuidePDFFilePath(0L);
        // Creates the content 0 directory, which may not exist yet.
        new File(path).getParentFile().mkdirs();
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ABookCheckManual.pdf");
        FileOutputStream out = new FileOutputStream(path);
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks. The loop ends when read returns 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideViewActivity.class);
        intent.putExtra("contentId", 0L);
        // The intent gets the directory, not the PDF file path.
        intent.putExtra("FILEPATH", new File(path).getParent());
        ActivityController<GuideViewActivity> controller = Robolectric.buildActivity(GuideViewActivity.class, intent).setup();
        // Tracked, so teardown closes the guide viewer too.
        opened.add(controller);
        GuideViewActivity guide = controller.get();
        idle();
        assertFalse(guide.isFinishing());
        // The guide viewer builds page layouts of the same kind, so page() finds page 0.
        assertNotNull(page(guide, 0));
    }

    /** 1.json で左端 x(オーサリング座標)に置いたページオブジェクトのビュー */
    private static <T extends View> T object(ZoomRelativeLayout page, int x, Class<T> type) {
        // The expected left margin is the page's content margin plus x scaled to the display. For
        // example, a margin of 40 and a scale of 2 put x=20 at 80.
        int left = page.getContentPageMargin().left + page.getResizedForDisplayScale(x);
        // Only direct children of the page are checked, and a view matches on both its type and
        // its exact left margin.
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            if (type.isInstance(v) && ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).leftMargin == left) {
                return type.cast(v);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " at x=" + x);
    }

    @Test
    public void webLinkAndPreviewButtonsOpenTheirScreens() throws Exception {
        ContentViewActivity activity = open(0).get();
        ZoomRelativeLayout page = page(activity, 0);
        // The object at x=20 is the web link button.
        object(page, 20, ActionButton.class).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(HTMLWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/", web.getStringExtra("LINKURL"));
        // Webの画面から戻った後もプレビューを開ける
        shadowOf(activity).receiveResult(web, Activity.RESULT_OK, null);

        // The object at x=340 is the preview button. Its intent carries an image count of 2, and
        // the second image path is under FILEPATH2.
        object(page, 340, ActionButton.class).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertNotNull(preview);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getIntExtra("imageSize", 0));
        assertTrue(preview.getStringExtra("FILEPATH2").endsWith("/image2.png"));
    }

    @Test
    public void videoAndSoundObjectsPlayTheirFiles() throws Exception {
        final List<Object> played = new ArrayList<Object>();
        // Records every data source a shadow MediaPlayer asks about. MediaInfo(1000, 0) means 1000
        // ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ContentViewActivity activity = open(0).get();
        ZoomRelativeLayout page = page(activity, 0);
        // The object at x=100 is the video. Clicking it opens a full-screen video view.
        object(page, 100, RelativeLayout.class).performClick();
        FullVideoView video = find(activity.getWindow().getDecorView(), FullVideoView.class).get(0);
        String path = shadowOf(find(video, VideoView.class).get(0)).getVideoPath();
        assertTrue(path, path.endsWith("/movie.mp4"));
        // Closed before the sound object is tapped.
        video.close();

        // タップ音声はファイルを開いて(FileDescriptor で)再生する。開けなければ ERROR のトースト
        object(page, 180, RelativeLayout.class).performClick();
        // Exactly one source has gone through the provider by this point.
        assertEquals(1, played.size());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageChangeObjectShowsNextImageOnTap() throws Exception {
        ContentViewActivity activity = open(0).get();
        // The object at x=260 is the image-change flipper, which starts on its first child.
        ViewFlipper flipper = object(page(activity, 0), 260, ViewFlipper.class);
        assertEquals(0, flipper.getDisplayedChild());
        flipper.performClick();
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void surveyObjectOpensTheQuestionnaire() throws Exception {
        ContentViewActivity activity = open(0).get();
        // The object at x=420 is the survey button. It opens a questionnaire layout with a web
        // view.
        object(page(activity, 0), 420, ActionButton.class).performClick();
        EnqueteLayout survey = find(activity.getWindow().getDecorView(), EnqueteLayout.class).get(0);
        String url = shadowOf(find(survey, WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/ENQUETE/index.html"));
    }

    /** 作業101(図面)の資料:ホーム画面から開くとタスクのピンが出て、ピンでタスクの報告フォームを開き、保存した報告がサーバに届く */
    @Test
    public void operationPdfShowsTaskPinsAndSendsTheReport() throws Exception {
        // The home screen is built so that its own operation sync fills the local store.
        OperationListActivity home = Robolectric.buildActivity(OperationListActivity.class).setup().get();
        // Each round advances the main clock by 100 ms and sleeps 50 ms of real time, so both
        // looper tasks and background threads can progress. There are at most 100 rounds.
        for (int i = 0; i < 100 && AbstractLogic.getLogic(OperationLogic.class).getOperation(101L) == null; i++) {
            later(100);
            Thread.sleep(50);
        }
        home.syncOperation(101L, 0, false); // タスクとピンの位置を取り込む
        // Starting the operation's view is expected to launch the viewer. The intent may be
        // started later, so the next loop polls for it.
        home.startTaskDirectionOrReportView(AbstractLogic.getLogic(OperationLogic.class).getOperation(101L));
        Intent started = null;
        for (int i = 0; i < 100 && (started = shadowOf(home).getNextStartedActivity()) == null; i++) {
            later(100);
            Thread.sleep(50);
        }
        assertEquals(ContentViewActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent the home screen produced, not from open, so it is added to the
        // tracked list by hand.
        ActivityController<ContentViewActivity> controller = Robolectric.buildActivity(ContentViewActivity.class, started).setup();
        opened.add(controller);
        // Waits out page loading before any touch.
        later(600);

        List<ActionOperationTaskPin> pins = find(page(controller.get(), 0), ActionOperationTaskPin.class);
        // Two pins on page 0.
        assertEquals(2, pins.size()); // P-01, P-02
        // タスクフォームは作業フォルダ(taskPdf)に展開されたページを開く
        WebView form = find(find(controller.get().getWindow().getDecorView(), OperationTaskLayout.class).get(0), WebView.class).get(0);
        // The form must be loaded from the taskPdf folder inside the extracted content directory.
        String dir = ContentFileExtractor.getInstance().getContentCacheDirWithExtract(1L);
        assertEquals("file://" + dir + "/taskPdf/index.html", shadowOf(form).getLastLoadedUrl());
        assertTrue(new File(dir, "taskPdf/index.html").isFile());
        long t = SystemClock.uptimeMillis();
        // A tap on the first pin must call the form script with that pin's task key.
        touch(pins.get(0), t, 0, MotionEvent.ACTION_DOWN, 5, 5);
        touch(pins.get(0), t, 50, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("javascript:CHK.beforeShowReportForm('" + pins.get(0).taskKey + "')", shadowOf(form).getLastLoadedUrl());

        // フォームの保存:abookcheck-api/insertTaskReport
        String report = "{\"taskKey\":\"" + pins.get(0).taskKey + "\",\"attached\":{},\"pressure\":\"0.9\",\"note\":\"worn seal\"}";
        // A true return means the app handled the custom-scheme URL itself. The JSON report is
        // URL-encoded as UTF-8 into the taskReport parameter.
        assertTrue(shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, "abookcheck-api://abookcheck/insertTaskReport?taskKey=" + pins.get(0).taskKey
                + "&taskReportLevel=0&attachedChangeFlag=0&taskReport=" + java.net.URLEncoder.encode(report, "UTF-8")));
        // The session id of the logged-in member, needed by the server query below.
        String sid = jp.ralnovio.abook.abv.bl.data.ABVDataCache.getInstance().getMemberInfo().sid;
        String onServer = "";
        // Polls the server's data for operation 101 until it contains the note text. There are at
        // most 100 rounds, and each one advances the clock and sleeps.
        for (int i = 0; i < 100 && !onServer.contains("worn seal"); i++) {
            later(100);
            Thread.sleep(50);
            java.net.URL url = new java.net.URL(AcmsServer.start().baseUrl() + "test/api/getOperationData?operationId=101&sid=" + sid);
            onServer = new String(url.openStream().readAllBytes(), "UTF-8");
        }
        // The server response is the failure message, so a failing run shows what the server
        // holds.
        assertTrue(onServer, onServer.contains("worn seal"));
    }

    @Test
    public void readingLogIsSentToTheServerOnLeaving() throws Exception {
        ActivityController<ContentViewActivity> controller = open(0);
        ContentReadingLogDao dao = AbstractDao.getDao(ContentReadingLogDao.class);
        // Opening the viewer creates a reading log row for content 1.
        assertNotNull(dao.getContentReadingLog(1));
        opened.remove(controller);
        // Leaving the viewer triggers sending the log.
        controller.pause().stop().destroy();
        // 送信が成功したログだけが消える(失敗は sendError で残る)
        for (int i = 0; i < 100 && !readingLogs(dao).isEmpty(); i++) {
            // Polls for up to about ten seconds until no log for content 1 remains.
            Thread.sleep(100);
        }
        assertEquals(0, readingLogs(dao).size());
    }

    private static List<ContentReadingLogDto> readingLogs(ContentReadingLogDao dao) {
        // Only content 1's logs are counted, so logs of other contents cannot keep the test
        // waiting or make it fail.
        List<ContentReadingLogDto> logs = new ArrayList<ContentReadingLogDto>();
        for (ContentReadingLogDto log : dao.getContentReadLogs()) {
            if (log.contentId == 1) {
                logs.add(log);
            }
        }
        return logs;
    }
}
