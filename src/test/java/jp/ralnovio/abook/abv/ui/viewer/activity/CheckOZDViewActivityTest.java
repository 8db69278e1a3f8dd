/*
 * Robolectric tests for CheckOZDViewActivity, started either from a plain activity through
 * ActivityHandlingHelper or from the form link on the HTMLWebViewActivity report page. setUp logs
 * in, inserts operation 101 if it is missing and writes FORM as the task's form file, so each test
 * opens a known form. Every controller a test builds goes into opened, and tearDown pauses, stops
 * and destroys it. A test that closes a screen early removes it from the list first. Save and
 * delete finish off the main thread, so tests poll the database while idling the main looper.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ralnovio.abook.abv.bl.download.ContentRefresher;
import jp.ralnovio.abook.abv.HostPdf;
import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationDao;
import jp.ralnovio.abook.abv.bl.data.dao.TaskReportDao;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.TaskReportDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import oz.api.OZReportViewer;
import oz.api.OZReportViewerImpl;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 報告(帳票)画面: 作業の帳票を開き、保存・削除が作業報告とサーバに届き、参照のみでは入力できず、PDFを共有できる。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ABVApplication.class)
public class CheckOZDViewActivityTest {
    private static final long OPERATION_ID = 101;
    private static final long CONTENT_ID = 1;
    /**
     * Used with CONTENT_ID to place the form file in setUp, and to look up the saved task report
     * with second argument 0.
     */
    private static final String TASK_KEY = "T101-1";
    /**
     * The form's contents. The save test checks that the saved copy has exactly these bytes.
     */
    private static final byte[] FORM = "ozd-form".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void startServer() {
        // The server instance is not kept; the tests only need it running for the login in setUp.
        AcmsServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // ログイン済みで、帳票(taskReportOzd.ozd)を持つ作業101
        UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
        // Logs in with account path "test", then marks the member as logged in and saves it so the
        // screens see an active session.
        MemberInfoDto member = logic.serverLogin("test", "user01", "pass01", "token");
        member.loginStatus = LoginStatus.LoggedIn.statusCode();
        logic.saveMemberInfo(member, "test");

        OperationDto op = new OperationDto();
        op.operationId = OPERATION_ID;
        op.contentId = CONTENT_ID;
        op.operationName = "Daily inspection";
        op.reportType = 0;
        op.enableReportHistory = 1;
        op.operationStartDate = new Date();
        op.operationEndDate = new Date();
        op.lastEditDate = new Date();
        // The insert is skipped when operation 101 already exists, so setUp can run before every
        // test without inserting it twice.
        if (AbstractDao.getDao(OperationDao.class).getOperation(OPERATION_ID) == null) {
            AbstractDao.getDao(OperationDao.class).insert(op);
        }

        // Rewritten before every test, so each test opens the FORM bytes at the default form path.
        File form = new File(ABVEnvironment.getInstance().getDefaultOzFilePath(CONTENT_ID, TASK_KEY, "taskReportOzd.ozd"));
        // mkdirs() creates the content and task folders first, because Files.write needs the
        // parent folder to exist.
        form.getParentFile().mkdirs();
        Files.write(form.toPath(), FORM);
    }

    /**
     * Controllers of the form screens a test has opened; tearDown closes whatever is still in the
     * list.
     */
    private final List<ActivityController<CheckOZDViewActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<CheckOZDViewActivity> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Starts the screen as the app does. A blank activity asks ActivityHandlingHelper for the
     * viewer, and the intent it started is taken back from the shadow to build
     * CheckOZDViewActivity. The remaining arguments are fixed values, including the form name
     * taskReportOzd.ozd.
     */
    private CheckOZDViewActivity open(boolean readOnly) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHandlingHelper.getInstance().startOZViewerActivity(home, OPERATION_ID, CONTENT_ID, TASK_KEY, readOnly,
                0, "2025-01-01T00:00:00", "taskReportOzd.ozd", true, true, 0, null, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        opened.add(Robolectric.buildActivity(CheckOZDViewActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    private static OZReportViewer viewer(CheckOZDViewActivity activity) throws Exception {
        // mOzReportViewer is private, so it is read through reflection. Renaming that field breaks
        // these tests at run time, not at compile time.
        Field f = CheckOZDViewActivity.class.getDeclaredField("mOzReportViewer");
        f.setAccessible(true);
        return (OZReportViewer) f.get(activity);
    }

    private static void confirm() {
        // Idling first lets the confirmation dialog posted by the click appear before the latest
        // dialog is fetched. Idling again runs what the positive button posted.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openFormAndSaveReachesTaskReportAndServer() throws Exception {
        CheckOZDViewActivity activity = open(false);
        ViewGroup stage = (ViewGroup) activity.findViewById(R.id.ozd_layout);
        // The first child of ozd_layout is a TextView holding the opened file's name, which the
        // tests use to tell which form opened.
        assertEquals("taskReportOzd.ozd", ((TextView) stage.getChildAt(0)).getText().toString());
        // Delete stays hidden while nothing has been saved for this task.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());

        activity.findViewById(R.id.btn_save).performClick();
        confirm();

        TaskReportDao dao = AbstractDao.getDao(TaskReportDao.class);
        TaskReportDto report = null;
        // Polls up to 100 times, 100 ms apart, until a report exists and its dataSendFlg is false,
        // the state that follows the send to the server.
        for (int i = 0; i < 100 && (report == null || report.dataSendFlg); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            report = dao.getTaskReport(TASK_KEY, 0);
        }
        // 作業報告に保存され、サーバへの送信が済んでいる
        assertNotNull(report);
        assertTrue(report.jsonData, report.jsonData.contains("taskReportOzd.ozd"));
        assertFalse(report.dataSendFlg);
        // The saved copy sits in the task report folder for this operation, task key and argument
        // 0, separate from the form path written in setUp.
        File saved = new File(ABVEnvironment.getInstance().getOperationTaskReportLevelDirPath(OPERATION_ID, TASK_KEY, 0), "taskReportOzd.ozd");
        assertArrayEquals(FORM, Files.readAllBytes(saved.toPath()));

        // 保存済みの帳票を開き直すと削除でき、報告とファイルが消える
        opened.remove(0).pause().stop().destroy();
        // The first screen was removed from opened before being closed, so tearDown does not close
        // it again.
        activity = open(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete).getVisibility());
        // 上部のボタンと題が320pxの画面に収まる
        View save = activity.findViewById(R.id.btn_save);
        assertTrue(save.getRight() <= save.getRootView().getWidth() && activity.findViewById(R.id.tv_title).getWidth() > 0);
        activity.findViewById(R.id.btn_delete).performClick();
        confirm();
        // Polls for up to about ten seconds until the deleted report row is gone.
        for (int i = 0; i < 100 && report != null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            report = dao.getTaskReport(TASK_KEY, 0);
        }
        assertNull(report);
        // The saved form file must be removed together with the database row.
        assertFalse(saved.exists());
    }

    @Test
    public void readOnlyDisablesInput() throws Exception {
        CheckOZDViewActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_temp_save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());
        // Read-only mode is also checked on the viewer object itself, reached through reflection,
        // and not only through the hidden buttons.
        assertFalse(((OZReportViewerImpl) viewer(activity)).isInputEnabled());
    }

    @Test
    @Config(shadows = HostPdf.Writer.class)
    public void exportedPdfIsSharedThroughPdfFileProvider() throws Exception {
        // Writes a json.txt with this content's basic fields into the content folder before the
        // screen opens, so the export step has content details to read.
        File info = new File(ABVEnvironment.getInstance().getContentDirectoryPath(CONTENT_ID, true), "json.txt");
        Files.write(info.toPath(), "{\"contentId\":1,\"categoryId\":1,\"contentName\":\"Report\",\"metaVersion\":1,\"resourceVersion\":1}".getBytes(StandardCharsets.UTF_8));
        CheckOZDViewActivity activity = open(false);

        // 帳票エンジンのツールバーでPDFに書き出す
        ViewGroup stage = (ViewGroup) activity.findViewById(R.id.ozd_layout);
        // The second child of ozd_layout is the engine toolbar's export control. The test runs
        // with the HostPdf.Writer shadow from its Config, so a PDF can be written here.
        stage.getChildAt(1).performClick();

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI uses the pdffileprovider authority, content id 1 and the form name with a .pdf
        // extension.
        assertEquals("content://" + activity.getPackageName() + ".pdffileprovider/1/taskReportOzd.pdf", uri.toString());
        // プロバイダが有効期限内にそのPDFを返す
        try (InputStream pdf = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // Only the first five bytes are read and decoded as ISO-8859-1, so any file that
            // starts with the PDF header passes.
            assertEquals("%PDF-", new String(pdf.readNBytes(5), StandardCharsets.ISO_8859_1));
        }
    }

    /** メインルーパーを回しながら、値が得られるまで待つ(バックグラウンド処理の結果がそこへ届く) */
    private static <T> T idleUntil(java.util.function.Supplier<T> value) throws Exception {
        T v = null;
        // Runs up to 300 rounds 50 ms apart, about 15 seconds. A null result means "not ready", so
        // this cannot wait for a value that is legitimately null.
        for (int i = 0; i < 300 && v == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            v = value.get();
            Thread.sleep(50);
        }
        assertNotNull(v);
        return v;
    }

    @Test
    public void reportPageFormLinkOpensReportForm() throws Exception {
        // ホームから作業106の報告画面を開く(Wi-Fiの確認のあと資料6をダウンロードして開く)
        final OperationListActivity home = Robolectric.buildActivity(OperationListActivity.class).setup().get();
        // The operation is fetched only once ContentRefresher has stopped refreshing, so operation
        // 106 is loaded before the report view is requested.
        home.startTaskDirectionOrReportView(idleUntil(() -> ContentRefresher.getInstance().isRefreshing() ? null
                : AbstractLogic.getLogic(OperationLogic.class).getOperation(106L)));
        // Each round presses OK on the Wi-Fi dialog if it is showing, then returns the next
        // started activity or null. This lets the same loop cover the download that follows.
        Intent started = idleUntil(() -> {
            AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
            if (wifi != null && wifi.isShowing()) {
                wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return shadowOf(home).getNextStartedActivity();
        });
        ActivityController<HTMLWebViewActivity> page = Robolectric.buildActivity(HTMLWebViewActivity.class, started).setup();
        WebView webView = page.get().findViewById(R.id.webView2);

        // 報告画面の帳票リンクをたどると、帳票画面が作業106の帳票を開く
        String html = new String(Files.readAllBytes(new File(shadowOf(webView).getLastLoadedUrl().substring("file://".length())).toPath()), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"(abookcheck-api://[^\"]*/showReportForm\\?[^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        // Handing the link to the WebViewClient plays the role of a tap. true means the client
        // handled the URL itself instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(CheckOZDViewActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry what the page link chose: operation 106, content 6, task T106-1 and the
        // ozr form, editable and saved locally.
        assertEquals(106L, intent.getLongExtra("operationId", -1));
        assertEquals(6L, intent.getLongExtra("contentId", -1));
        assertEquals("T106-1", intent.getStringExtra("taskKey"));
        assertEquals("taskReportOzr.ozr", intent.getStringExtra("fileName"));
        assertFalse(intent.getBooleanExtra("readOnlyFlg", true));
        assertTrue(intent.getBooleanExtra("localSave", false));
        opened.add(Robolectric.buildActivity(CheckOZDViewActivity.class, intent).setup());
        ViewGroup stage = (ViewGroup) opened.get(0).get().findViewById(R.id.ozd_layout);
        assertEquals("taskReportOzr.ozr", ((TextView) stage.getChildAt(0)).getText().toString());

        // 保存した帳票(taskReportOzd.ozd)は、同じリンクで開き直すと保存済みとして開き、削除できる
        opened.get(0).get().findViewById(R.id.btn_save).performClick();
        confirm();
        // Waits until the save has created the task report for T106-1 before the screen closes, so
        // the reopen finds a saved form.
        idleUntil(() -> AbstractDao.getDao(TaskReportDao.class).getTaskReport("T106-1", 0));
        opened.remove(0).pause().stop().destroy();
        // Following the same link again should now open the saved taskReportOzd.ozd instead of
        // taskReportOzr.ozr, with delete visible.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
        opened.add(Robolectric.buildActivity(CheckOZDViewActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup());
        stage = (ViewGroup) opened.get(0).get().findViewById(R.id.ozd_layout);
        assertEquals("taskReportOzd.ozd", ((TextView) stage.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, opened.get(0).get().findViewById(R.id.btn_delete).getVisibility());
        // The page controller was never added to opened, so it is closed here.
        page.pause().stop().destroy();
    }
}
