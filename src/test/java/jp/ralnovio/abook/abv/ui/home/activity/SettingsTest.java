/*
 * Robolectric tests that drive the settings screen, the app update check, a log upload requested
 * by the server, crash report capture and upload, and the two file content providers, all against
 * the AcmsServer started once for the class. Most tests first call login(), which points
 * ABVEnvironment at that server and saves a logged-in member, because the screens read that saved
 * state. Main-thread work is run by idling the main looper with idle(). Work on other threads is
 * awaited with waitFor, which polls until uploads() finds the file in the server's logs folder.
 * The provider tests set each provider's static expired field directly to open or close its access
 * window.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.BackgroundDownloadService;
import jp.ralnovio.abook.abv.launcher.android.LogFileProvider;
import jp.ralnovio.abook.abv.launcher.android.PDFFileProvider;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.LogUtil;
import jp.ralnovio.adf.util.DateTimeUtil;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 設定画面・アプリ更新・ログ送信・エラーレポート・ファイルプロバイダ（コンテンツサーバはスタンドイン）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
public class SettingsTest {

    /**
     * Shared by all tests. Its baseUrl() becomes the address login() uses, and its work folder
     * holds the uploaded files that uploads() counts.
     */
    private static AcmsServer server;

    @BeforeClass
    public static void startServer() {
        // Started once per class, so every login and upload check in this class reaches the same
        // running server.
        server = AcmsServer.start();
    }

    @Test
    public void settingsShowLoginIdAndAccountPath() throws Exception {
        login("user01", "pass01");
        PreferenceFragment f = openSettings();

        assertEquals("user01", f.findPreference("loginid").getSummary());
        // "test" is the account path that login() passes to serverLogin and saveMemberInfo.
        assertEquals("test", f.findPreference("accountPath").getSummary());
        // Only checks that a last-login summary exists, because its value depends on when the
        // login ran.
        assertNotNull(f.findPreference("lastLogin").getSummary());
        // チェックマニュアルは表示しない。更新確認は check_app_update=1 で表示する
        assertNull(f.findPreference("abookCheckManual"));
        assertNotNull(f.findPreference("checkAppUpdate"));
    }

    @Test
    public void aboutShowsTheBuildCommit() throws Exception {
        login("user01", "pass01");
        Preference about = openSettings().findPreference("aboutABook");
        // The listener is called directly rather than through a click, and the dialog it posts
        // appears only after idle().
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        idle();
        // ビルドがアセット（githash.txt）に入れたコミット
        String version = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textVersion)).getText().toString();
        // (?s) lets .* span the earlier lines of the version text, so only the last line has to be
        // "build:" followed by non-space characters.
        assertTrue(version, version.matches("(?s).*\\nbuild:\\S+"));
    }

    @Test
    public void updateCheckDownloadsTheNewVersionInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login("user01", "pass01");
        // Grants these runtime permissions in the shadow application, so any permission check made
        // during the update flow finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Preference update = openSettings().findPreference("checkAppUpdate");
        ABVEnvironment env = ABVEnvironment.getInstance();
        // The real version is kept so the second click can be compared against the server after
        // the first click forces "1.0.0".
        String appVersion = env.appVersion;

        // サーバの最新バージョンと同じなら、その旨を表示するだけ
        env.appVersion = "1.0.0";
        update.getOnPreferenceClickListener().onPreferenceClick(update);
        idle();
        assertEquals(app.getString(R.string.msg_latest_version), ShadowToast.getTextOfLatestToast());

        // 違うなら更新を勧め、OKでバックグラウンドのダウンロードを始める
        env.appVersion = appVersion;
        update.getOnPreferenceClickListener().onPreferenceClick(update);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button only records a service start. Robolectric does not run started
        // services, so the test builds the service itself below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundDownloadService.class.getName(), start.getComponent().getClassName());

        // startCommand(0, 1) runs onStartCommand with the captured intent, flags 0 and start id 1.
        BackgroundDownloadService service = Robolectric.buildService(BackgroundDownloadService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request must be queued. The URL check then ties it to the server
        // base, the "test" account path and a sid query.
        assertEquals(1, shadowOf(dm).getRequestCount());
        String url = shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
        assertTrue(url, url.startsWith(server.baseUrl() + "test/") && url.contains("downloadApplicationFile?sid="));

        // ダウンロード完了：インストールを通知で促す（APKはFileProvider経由）
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "abook_plus.apk");
        // Writes a small file in the app's external Downloads folder before the completion
        // broadcast, so the install step has an APK to point at.
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        // The test sends the completion broadcast itself, and idle() then lets the receiver run on
        // the main looper.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Notification n = null;
        // Scans every posted notification for the one whose text is the app_update string; if
        // several match, the last one is kept.
        for (Notification each : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (app.getString(R.string.app_update).contentEquals(each.extras.getCharSequence(Notification.EXTRA_TEXT))) n = each;
        }
        assertNotNull("no install notification", n);
        Intent install = shadowOf(n.contentIntent).getSavedIntent();
        // The install intent must carry the APK MIME type and a content URI from the package's
        // ".provider" authority.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
    }

    @Test
    public void serverLogRequestUploadsTheLog() throws Exception {
        // user02 はサーバからログ送信を求められている
        login("user02", "pass02");
        Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        // One second of slack covers file timestamp granularity: an upload written within this
        // second still counts, while files left by earlier runs do not.
        long since = System.currentTimeMillis() - 1000;

        LogUtil.checkSendLogFlag();
        // The upload happens off the main thread, so the test polls until exactly one user02_ file
        // ending in ExportLog.zip is newer than since.
        assertTrue("log not uploaded", waitFor(() -> uploads("user02_", "ExportLog.zip", since) == 1));

        // 送信後はサーバの要求がなくなり、再度の確認では送らない
        LogUtil.checkSendLogFlag();
        // This is a fixed pause rather than waitFor because the test waits for something not to
        // happen. One second is the window a second upload would have to appear in.
        Thread.sleep(1000);
        assertEquals(1, uploads("user02_", "ExportLog.zip", since));
    }

    @Test
    public void crashReportIsWrittenAndSentOnTheNextStart() throws Exception {
        login("user01", "pass01");
        // The report lives under the log folder of the environment's cache directory. Deleting it
        // first makes the checks below depend on this crash alone.
        File report = new File(ABVEnvironment.getInstance().cacheDirectory, "log/UncaughtErrReport.txt");
        report.delete();

        // An exception left uncaught on a separate thread reaches the default uncaught-exception
        // handler, which is expected to write the report, while the test thread keeps running.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("crash for the report");
        });
        crash.start();
        // join() waits until the handler has finished on the crashing thread before the file is
        // read.
        crash.join();
        assertTrue(report.exists());
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains("crash for the report"));

        // 次の起動（認証済み画面の開始）で送信を確認する
        long since = System.currentTimeMillis() - 1000;
        // Setting up an authenticated activity plays the role of the next start. It should show a
        // dialog, and its positive button starts the report upload.
        Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("report not uploaded", waitFor(() -> uploads("user01_", "UncaughtErrReport.txt", since) == 1));
        // The report file must also be gone after the upload, so its absence is polled too.
        assertTrue("report kept after upload", waitFor(() -> !report.exists()));
    }

    @Test
    public void logFileProviderServesTheExportedLogForTenMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] zip = "log zip".getBytes(StandardCharsets.UTF_8);
        // Both files hold the same bytes, so only the file name can make the provider serve one
        // and refuse the other.
        Files.write(new File(app.getCacheDir(), "ExportLog.zip").toPath(), zip);
        Files.write(new File(app.getCacheDir(), "other.zip").toPath(), zip);
        String base = "content://" + app.getPackageName() + ".logfileprovider/";

        // expired is a static deadline on the provider class. Ten minutes ahead opens the window,
        // and one minute in the past closes it.
        LogFileProvider.expired = DateTimeUtil.add(new Date(), DateTimeUtil.DateUnit.Minute, 10);
        assertArrayEquals(zip, read(Uri.parse(base + "ExportLog.zip")));
        assertUnreadable(Uri.parse(base + "other.zip"));

        LogFileProvider.expired = DateTimeUtil.add(new Date(), DateTimeUtil.DateUnit.Minute, -1);
        assertUnreadable(Uri.parse(base + "ExportLog.zip"));
    }

    @Test
    public void pdfFileProviderSharesTheReportPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long contentId = 7;
        byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
        // The PDF goes into the content cache folder for content id 7, which the URI names in its
        // first path segment.
        Files.write(new File(ABVEnvironment.getInstance().getContentCacheDirectoryPath(contentId), "report.pdf").toPath(), pdf);
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".pdffileprovider/" + contentId + "/report.pdf");

        PDFFileProvider.expired = DateTimeUtil.add(new Date(), DateTimeUtil.DateUnit.Minute, 60);
        assertArrayEquals(pdf, read(uri));
        // The %2F-encoded ../ segments try to climb out of that folder, and the provider must
        // refuse the URI.
        assertUnreadable(Uri.parse("content://" + app.getPackageName() + ".pdffileprovider/" + contentId + "/..%2F..%2Fx.pdf"));

        PDFFileProvider.expired = DateTimeUtil.add(new Date(), DateTimeUtil.DateUnit.Minute, -1);
        assertUnreadable(uri);
    }

    /**
     * Logs in with account path "test" and a fixed token argument, then marks the member as logged
     * in and saves it. acmsAddress is set on every call, so each test reaches this class's server
     * whatever ran before it.
     */
    private static MemberInfoDto login(String loginId, String password) throws Exception {
        ABVEnvironment.getInstance().acmsAddress = server.baseUrl();
        UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
        MemberInfoDto dto = logic.serverLogin("test", loginId, password, "token");
        dto.loginStatus = LoginStatus.LoggedIn.statusCode();
        logic.saveMemberInfo(dto, "test");
        return dto;
    }

    private static PreferenceFragment openSettings() {
        // setup() runs create, start and resume, so the preference fragment is attached and can be
        // found by its tag when this returns.
        ABookSettingActivity settings = Robolectric.buildActivity(ABookSettingActivity.class).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("setting_fragment");
    }

    private static int uploads(String prefix, String suffix, long since) {
        // listFiles() returns null while the logs folder does not exist yet, and that case counts
        // as zero uploads.
        File[] files = new File(server.work, "logs").listFiles();
        int n = 0;
        for (File f : files == null ? new File[0] : files) {
            // Example: with prefix user02_ and suffix ExportLog.zip, a file named that way and
            // modified at or after since counts once.
            if (f.getName().startsWith(prefix) && f.getName().endsWith(suffix) && f.lastModified() >= since) n++;
        }
        return n;
    }

    private static byte[] read(Uri uri) throws Exception {
        // try-with-resources closes the stream after a successful read. A provider that yields no
        // stream fails here instead, and assertUnreadable catches that failure.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private static void assertUnreadable(Uri uri) throws Exception {
        try {
            read(uri);
            // Reached only when read succeeds, which turns a readable URI into a test failure.
            fail("readable: " + uri);
        } catch (FileNotFoundException | NullPointerException expected) {
            // openFile が null を返した
        }
    }

    /**
     * Unlike BooleanSupplier, ok() may throw checked exceptions.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    private static boolean waitFor(Check check) throws Exception {
        // Tries up to 100 times about 100 ms apart, roughly ten seconds, then returns false so the
        // caller's assertion message names what was missing.
        for (int i = 0; i < 100; i++) {
            // idle() runs first in each round, so callbacks that background work posted to the
            // main thread are delivered before the condition is checked.
            idle();
            if (check.ok()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private static void idle() {
        // Runs every task that is due on the paused main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
