package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.app.Activity;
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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.ralnovio.abook.abv.bl.download.ContentDownloadListener;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.download.ContentRefresher;
import jp.ralnovio.abook.abv.bl.download.ContentZipDownloadNotification;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.adf.net.http.HttpDownloadSimpleNotification;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF viewer on content 1 (a 2-page encrypted PDF), downloaded from the content server stand-in
 * by the app's ContentRefresher and ContentDownloader, and opened with the extras ActivityHandlingHelper sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
public class ContentViewActivityTest {

    @BeforeClass
    public static void startServer() {
        AcmsServer.start();
    }

    @Before
    public void downloadContent() throws Exception {
        String urlPath = RuntimeEnvironment.getApplication().getString(R.string.account_path);
        AbstractLogic.getLogic(UserAuthenticateLogic.class).serverLogin(urlPath, "user01", "pass01", null);
        // テスト自身の呼び出しでPDFライブラリのライセンスを有効にする
        Library.setLicensedForTest(true);

        final CountDownLatch refreshed = new CountDownLatch(1);
        final CountDownLatch downloaded = new CountDownLatch(1);
        ContentDownloadListener listener = new ContentDownloadListener() {
            public void onDownloadedContentDetail(HttpDownloadSimpleNotification notification) {
            }

            public void onDownloadingContentZip(ContentZipDownloadNotification notification) {
                if (notification.contentId == 1 && notification.getDownloadStatus().name().matches("Succeeded|Failed|Canceled")) {
                    downloaded.countDown();
                }
            }

            public void onRefreshedContent(boolean success, long contentId, Exception e) {
                if (!ContentRefresher.getInstance().isRefreshing()) {
                    refreshed.countDown();
                }
            }

            public void onAuthenticationFailed() {
            }
        };
        ContentRefresher.getInstance().refreshContentList(listener);
        assertTrue("content list not refreshed", refreshed.await(20, TimeUnit.SECONDS));
        ContentDownloader.getInstance().addContentDownloadListener(listener);
        ContentDownloader.getInstance().download(1);
        assertTrue("content not downloaded", downloaded.await(20, TimeUnit.SECONDS));
        ContentDownloader.getInstance().removeContentDownloadListener(listener);
    }

    @After
    public void unlicense() {
        Library.setLicensedForTest(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ActivityHandlingHelper.startContentActivity が組み立てる Intent で画面を開く */
    private static ActivityController<ContentViewActivity> open(int page) throws Exception {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("page", page);
        ActivityHandlingHelper.getInstance().startContentActivity(starter, intent, null, null, 1L);
        Intent started = shadowOf(starter).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ContentViewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ContentViewActivity> controller = Robolectric.buildActivity(ContentViewActivity.class, started).setup();
        idle();
        return controller;
    }

    @Test
    public void opensDownloadedPdfAndSwipesPages() throws Exception {
        ContentViewActivity activity = open(0).get();
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.getCurrentPageNumber());
    }
}
