/*
 * Drives the app's web, survey, photo-editor, scene-upload and media viewers under Robolectric,
 * each test building the intent the app would build or capturing it from ActivityHandlingHelper or
 * the home list, then checking the shadowed web view, dialogs, media player, files or database.
 * The AcmsServer content server is started once for the class, and every test begins logged in as
 * user01, so the server-backed steps can reach it: operation download, report sending, survey
 * replies and scene upload. Tests share state only through the app database, the cache directory,
 * the static chooser counter and the `form` controller, which closeForm tears down after each test
 * and before each new form opens. Bridge methods are invoked on a separate thread named
 * JavaBridge, and the main looper is then idled so the UI work they post actually runs.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.ralnovio.abook.abv.HostAudio;
import jp.ralnovio.abook.abv.HostMedia;
import jp.ralnovio.abook.abv.bl.common.Constant;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.EnqueteDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.EnqueteDto;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.logic.OnlineHTMLWebViewLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.helper.SceneSendHelper;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web, survey and media viewers, opened as ActivityHandlingHelper opens them, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class, instrumentedPackages = "org.xwalk.core", shadows = WebMediaViewerTest.EngineChooser.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebMediaViewerTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class; every test and the login step below talk to it.
        AcmsServer.start();
    }

    @Before
    public void login() throws Exception {
        // The account path comes from the app's own resources, so the login goes to the same path
        // the app uses.
        String urlPath = RuntimeEnvironment.getApplication().getString(R.string.account_path);
        UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
        jp.ralnovio.abook.abv.bl.dto.MemberInfoDto dto = logic.serverLogin(urlPath, "user01", "pass01", null);
        // ログイン直後と同じく、ホーム画面はサーバから作業一覧を取り込む
        dto.loginStatus = jp.ralnovio.abook.abv.bl.acms.type.LoginStatus.LoggedIn.statusCode();
        // Saving the member info with the LoggedIn status set above is what lets activities built
        // later in a test see a logged-in user.
        logic.saveMemberInfo(dto, urlPath);
    }

    /**
     * Registers a content row only when none exists under that id, so tests that share an id (2 is
     * used twice) keep the first row. The returned dto is always the freshly built one, e.g.
     * content(4, "image") gives name "image 4" and type "image".
     */
    private static ContentDto content(long contentId, String type) {
        ContentDto dto = new ContentDto();
        dto.contentId = contentId;
        dto.contentName = type + " " + contentId;
        dto.contentType = type;
        ContentDao dao = AbstractDao.getDao(ContentDao.class);
        if (!dao.isExist(contentId)) {
            dao.insertContent(dto);
        }
        return dto;
    }

    private static File file(String name, byte[] data) throws Exception {
        // The name may hold directories: "html/index/index.html" becomes
        // <cache>/html/index/index.html, with the parents created first. An existing file of that
        // name is overwritten.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** The intent ActivityHandlingHelper starts for a web content, caught from a starting activity. */
    private static Intent startedBy(HelperCall call) throws Exception {
        // A bare activity serves as the context; whatever it starts is only recorded by its
        // shadow, not launched.
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        call.run(starter);
        // getNextStartedActivity takes the intent off the shadow's queue; if the helper started
        // nothing this returns null and the caller's getComponent() throws.
        return shadowOf(starter).getNextStartedActivity();
    }

    /**
     * Lets the lambdas above call helper methods that throw checked exceptions.
     */
    private interface HelperCall {
        void run(Activity starter) throws Exception;
    }

    private static void idle() {
        // Runs only tasks already posted to the main looper; work still running on background
        // threads is waited for by idleUntil instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void htmlContentOpensInHtmlWebView() throws Exception {
        // The content row must exist before the helper and the viewer look up content 2.
        content(2, "html");
        final String url = "file://" + file("html/index/index.html", "<html><body>Safety rules</body></html>".getBytes()).getPath();
        Intent intent = startedBy(starter -> ActivityHandlingHelper.getInstance().startHTMLWebActivity(starter, null, url, 2, -1, -1, -1, -1, -1));
        assertEquals(HTMLWebViewActivity.class.getName(), intent.getComponent().getClassName());

        // setup() runs create, start and resume, which is where the viewer loads the page given in
        // the intent.
        HTMLWebViewActivity activity = Robolectric.buildActivity(HTMLWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView2);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A viewer that rejects its intent would finish itself during setup.
        assertFalse(activity.isFinishing());
        // report pages read ../taskList/taskReport.json by XMLHttpRequest, but no other origin
        assertTrue(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // reload shows the same local page
        activity.findViewById(R.id.btn_reload).performClick();
        assertTrue(new File(Uri.parse(shadowOf(webView).getLastLoadedUrl()).getPath()).isFile());

        // setClass reuses the same extras for the XWalk variant, so both viewers are checked
        // against one page.
        HTMLXWalkWebViewActivity xwalk = Robolectric.buildActivity(HTMLXWalkWebViewActivity.class, intent.setClass(activity, HTMLXWalkWebViewActivity.class)).setup().get();
        xwalk.findViewById(R.id.btn_reload).performClick();
        // The XWalk view's underlying WebView sits as the first child of the first child of
        // xWalkLayout.
        WebView xwalkView = (WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) xwalk.findViewById(R.id.xWalkLayout)).getChildAt(0)).getChildAt(0);
        assertTrue(new File(Uri.parse(shadowOf(xwalkView).getLastLoadedUrl()).getPath()).isFile());
    }

    /** Counts the engine's own file chooser (the one XWalkUIClient opens by default). */
    @org.robolectric.annotation.Implements(org.xwalk.core.XWalkUIClient.class)
    public static class EngineChooser {
        /**
         * Static, so the count survives between tests; each test that reads it resets it first.
         */
        static int opened;

        @org.robolectric.annotation.Implementation
        protected void openFileChooser(org.xwalk.core.XWalkView view, android.webkit.ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // Replaces the engine's default chooser: it only counts, shows nothing and never
            // answers the callback.
            opened++;
        }
    }

    @Test
    public void crosswalkFileInputGetsThePickedPhotoAndOneChooser() throws Exception {
        // Reset because the static counter keeps its value from earlier tests.
        EngineChooser.opened = 0;
        // Camera and storage permissions are granted on the application shadow before the page
        // asks for a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        content(2, "html");
        // The intent is built directly with only the page URL and content id, instead of going
        // through the helper.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HTMLXWalkWebViewActivity.class)
                .putExtra("LINKURL", "file://" + file("html/index/index.html", "<html><body>Photo</body></html>".getBytes()).getPath())
                .putExtra("contentId", 2L);
        HTMLXWalkWebViewActivity activity = Robolectric.buildActivity(HTMLXWalkWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.xWalkLayout)).getChildAt(0)).getChildAt(0);
        // Every value the page callback receives is collected, so the test can check it was called
        // exactly once.
        final List<Uri[]> toPage = new java.util.ArrayList<>();

        // an image input: the camera or gallery chooser opens, and the page gets the photo picked there
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, toPage::add, accept("image/*"));
        // The chooser was started for a result; its request code is handed back below so the
        // activity can match the answer.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "xwalk.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result carries the Uri that HostMedia.add returns for the 8x8 PNG, as a gallery or
        // camera answer would.
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(HostMedia.add(activity, photo)));
        assertEquals(1, toPage.size());
        assertTrue(toPage.get(0) != null && toPage.get(0)[0] != null);
        // Still zero: the image request went to the app's own chooser, not the engine's.
        assertEquals(0, EngineChooser.opened);

        // another type: the engine's own chooser opens once
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, toPage::add, accept("application/pdf"));
        // A non-image type takes the other branch, so the counter moves from 0 to 1.
        assertEquals(1, EngineChooser.opened);
    }

    /**
     * Minimal chooser parameters: open mode, one accept type, no capture, and a null intent, title
     * and file name hint.
     */
    private static WebChromeClient.FileChooserParams accept(final String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] { type }; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void pickedPhotoReachesTheReportPageAndItsEditorDrawsOnIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The form is reached through the home list, so the report content is downloaded just as
        // in the app.
        HTMLWebViewActivity activity = openValveForm(Robolectric.buildActivity(OperationListActivity.class).setup().get());
        WebView webView = activity.findViewById(R.id.webView2);

        // the page's file input: the app starts the gallery or camera chooser, whose answer is a media store entry
        final Uri[][] toPage = new Uri[1][];
        // The one-element array holds the answer because the lambda cannot assign a local;
        // returning true means the viewer handles the request itself.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, files -> toPage[0] = files, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] { "image/*" }; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // 64x48 and all white; both the size and the white corner are checked after the merge.
        Bitmap white = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        white.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(HostMedia.add(activity, photo)));
        // The page's first Uri points at the attached file on disk; the editor's result is later
        // read back from that same path.
        File attached = new File(toPage[0][0].getPath());

        // the page's script opens the photo editor (on the engine's bridge thread), which saves a drawing as a data: URL download
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        java.lang.reflect.Method openEditPage = bridge.getClass().getMethod("openEditPage");
        // setAccessible lets the reflective call through even if the bridge's own class is not
        // public.
        openEditPage.setAccessible(true);
        java.util.concurrent.FutureTask<Object> call = new java.util.concurrent.FutureTask<>(() -> openEditPage.invoke(bridge));
        // Runs the call on its own thread named JavaBridge; call.get waits for it and rethrows any
        // failure wrapped in ExecutionException.
        new Thread(call, "JavaBridge").start();
        call.get();
        // The editor is shown through work posted to the main looper, so the looper is idled
        // before the dialogs are searched.
        idle();
        PhotoEditActivity editor = null;
        // Keeps the last PhotoEditActivity among the shown dialogs; if none was shown, editor
        // stays null and the next call fails.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PhotoEditActivity) editor = (PhotoEditActivity) d;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The drawing is 32x24, half the photo's size, with one red pixel at the top left and
        // transparency everywhere else.
        Bitmap drawing = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        drawing.setPixel(0, 0, Color.RED);
        drawing.compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // Feeding the data URL to the editor's download listener stands for the editor page saving
        // its drawing; the length passed is the PNG's byte count.
        shadowOf((WebView) editor.findViewById(R.id.edit_webview)).getDownloadListener().onDownloadStart(data, "", null, "image/png", png.size());

        // merged into the picture, which keeps its size: red where the drawing is, white elsewhere
        assertFalse(editor.isShowing());
        Bitmap merged = BitmapFactory.decodeFile(attached.getPath());
        assertEquals(64, merged.getWidth());
        assertEquals(48, merged.getHeight());
        // At (0,0) the red drawing gives green near 0, under 100; at (63,47) nothing is drawn, so
        // the white photo shows and green is 255, over 200.
        assertTrue(Color.green(merged.getPixel(0, 0)) < 100 && Color.green(merged.getPixel(63, 47)) > 200);
    }

    @Test
    public void photoEditorAsksBeforeClosingFromTheBridgeThread() throws Exception {
        // An editor on a 64x48 picture, shown over a plain activity.
        PhotoEditActivity editor = photoEditor();
        // 描いたまま閉じる：ページのスクリプトが JavaBridge スレッドから確認を求める
        Object bridge = shadowOf((WebView) editor.findViewById(R.id.edit_webview)).getJavascriptInterface("android");
        java.lang.reflect.Method confirmDismiss = bridge.getClass().getMethod("confirmDismiss", boolean.class);
        confirmDismiss.setAccessible(true);
        java.util.concurrent.FutureTask<Object> call = new java.util.concurrent.FutureTask<>(() -> confirmDismiss.invoke(bridge, true));
        new Thread(call, "JavaBridge").start();
        // The confirmation is raised from the bridge thread, so it reaches the screen only after
        // the looper is idled below.
        call.get();
        idle();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Confirming with the positive button is what dismisses the editor.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(editor.isShowing());
    }

    @Test
    public void photoEditorSizesItsCanvasWithDecimalPoints() throws Exception {
        // The default locale is saved here and restored in finally, so later tests keep the
        // original.
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY); // 小数点がカンマの端末
        try {
            PhotoEditActivity editor = photoEditor();
            final List<String> scripts = new java.util.ArrayList<>();
            // loadUrl is overridden to record each script string instead of running it.
            WebView page = new WebView(editor.getContext()) {
                public void loadUrl(String url) {
                    scripts.add(url);
                }
            };
            // Calling onPageFinished with the recording view sends the editor's start-up scripts
            // into the list.
            shadowOf((WebView) editor.findViewById(R.id.edit_webview)).getWebViewClient().onPageFinished(page, "file:///android_asset/Drawing/index.html");
            // 写真 64x48 の縦横比 0.75 が一つの引数として渡る
            assertTrue(scripts.get(0), scripts.get(0).startsWith("javascript:resizeCanvasToRatio(0.750000, "));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    /** The photo editor opened over an activity on a 64x48 picture. */
    private static PhotoEditActivity photoEditor() throws Exception {
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.png");
        FileOutputStream out = new FileOutputStream(photo);
        // Each call writes the same edit.png again, a blank 64x48 PNG.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PhotoEditActivity editor = new PhotoEditActivity(owner, photo.getPath());
        // show() posts its work; idling makes the editor's web view and bridge ready before it is
        // returned.
        editor.show();
        idle();
        return editor;
    }

    @Test
    public void taskListButtonShowsTheOperationsTaskList() throws Exception {
        // a 360 operation (type 2) whose web content is opened for its reports, as the home opens it
        OperationDto op = new OperationDto();
        // Operation 901 is inserted only when no operation with that id exists yet.
        op.operationId = 901L;
        op.operationName = "Pano round";
        op.operationType = 2;
        // One Date object is shared by the start, end and last-edit fields.
        op.operationStartDate = op.operationEndDate = op.lastEditDate = new java.util.Date();
        if (AbstractDao.getDao(OperationDao.class).getOperation(901L) == null) {
            AbstractDao.getDao(OperationDao.class).insert(op);
        }
        content(901, "panoImage");
        final String url = "file://" + file("pano/index/index.html", "<html><body>Pano round</body></html>".getBytes()).getPath();
        // The open type TASK_REPORT is carried in the extras the helper puts into the intent it
        // starts.
        final Intent extras = new Intent().putExtra("operationId", 901L).putExtra(Constant.ABookCheck.XWALK_OPEN_TYPE, Constant.XWalkOpenType.TASK_REPORT);
        Intent intent = startedBy(starter -> ActivityHandlingHelper.getInstance().startHTMLXWalkWebActivity(starter, extras, url, 901, -1, -1, -1, -1, -1));
        // The captured intent is given to HTMLWebViewActivity, whose task-list button is checked
        // below.
        HTMLWebViewActivity activity = Robolectric.buildActivity(HTMLWebViewActivity.class, intent).setup().get();

        android.view.View button = activity.findViewById(R.id.btn_show_task_list);
        assertEquals(android.view.View.VISIBLE, button.getVisibility());
        // Clicking asks the page itself for its task list rather than opening another screen.
        button.performClick();
        // the page's task list, as the PDF viewer asks its task page for it (page 1)
        assertEquals("javascript:CHK_P.updateTaskListForApp(1)", shadowOf((WebView) activity.findViewById(R.id.webView2)).getLastLoadedUrl());
    }

    @Test
    public void surveyReplyIsSentToTheServer() throws Exception {
        // Content 3 is registered as "enquete" before the survey viewer looks it up.
        content(3, "enquete");
        String url = "file://" + file("enquete/ENQUETE/index.html", "<html><body><form></form></body></html>".getBytes()).getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnqueteWebViewActivity.class);
        intent.putExtra("LINKURL", url);
        intent.putExtra("contentId", 3L);
        intent.putExtra("contentType", "enquete");
        intent.putExtra("replyLimit", 0);
        intent.putExtra("showResult", 1);
        intent.putExtra("sendResult", 1);
        intent.putExtra("pageNumber", -1);
        // Survey 301 with the result-sending flag on, so the reply is sent after it is stored.
        intent.putExtra("abEnqueteId", 301L);
        intent.putExtra("abObjectId", -1L);
        intent.putExtra("objectLogId", -1);
        EnqueteWebViewActivity activity = Robolectric.buildActivity(EnqueteWebViewActivity.class, intent).setup().get();

        // the page submits its form as abook-api://...?answers
        WebView webView = activity.findViewById(R.id.webView3);
        // Returning true means the viewer handles the abook-api URL itself instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "abook-api://enqueteReply?q1=yes&q2=clear"));
        // Storing and sending the reply finish only through work posted to the main looper.
        idle();

        // Once the reply is stored, the page is told to show its end screen.
        assertEquals("javascript:showEnd()", shadowOf(webView).getLastLoadedUrl());
        List<EnqueteDto> replies = AbstractDao.getDao(EnqueteDao.class).getEnqueteList(3, 0);
        assertEquals(1, replies.size());
        // The stored parameter is the query string after the question mark, kept unchanged.
        assertEquals("q1=yes&q2=clear", replies.get(0).param);
        // replyFlg is only set once the server has accepted the reply.
        assertTrue("server did not accept the reply", replies.get(0).replyFlg);
    }

    @Test
    public void imageContentOpensInImageView() throws Exception {
        content(4, "image");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The image sits in its own image/ subfolder of the cache.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image/photo.png");
        image.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Activity activity = openMedia(ImageViewActivity.class, 4, "image", image);
        // The viewer has added its image view to the main frame.
        assertTrue(((FrameLayout) activity.findViewById(R.id.main_frame)).getChildCount() > 0);
    }

    @Test
    @Config(shadows = { HostAudio.Decoder.class, HostAudio.Surface.class })
    public void videoContentPlaysAndPauses() throws Exception {
        content(12, "movie");
        // The movie bytes are copied from the working-directory path stubs/data/acms/content12
        // into the cache.
        File movie = file("movie12/movie.mp4", Files.readAllBytes(new File("stubs/data/acms/content12/movie.mp4").toPath()));
        final MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures the MediaPlayer the viewer builds, so its playing state can
        // be asserted.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        Activity video = openMedia(VideoViewActivity.class, 12, "movie", movie);
        // The seek bar's maximum is the duration in milliseconds: 5 s gives 5000.
        assertEquals(5000, ((SeekBar) video.findViewById(R.id.mVideoSeekBar)).getMax()); // prepared: the movie header's 5 s
        assertTrue(player[0].isPlaying());
        // The play button toggles playback, so one click while playing pauses.
        video.findViewById(R.id.btnPlay).performClick();
        assertFalse(player[0].isPlaying());
    }

    @Test
    @Config(shadows = { HostAudio.Effects.class, HostAudio.Decoder.class })
    public void audioContentPlaysAndPauses() throws Exception {
        content(7, "music");
        File sound = file("music/chime.wav", Files.readAllBytes(new File("stubs/data/acms/content7/chime.wav").toPath()));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        Activity audio = openMedia(AudioPlayActivity.class, 7, "music", sound);
        // 6 s of sound gives a seek bar maximum of 6000 ms.
        assertEquals(6000, ((SeekBar) audio.findViewById(R.id.mVideoSeekBar)).getMax()); // prepared: 6 s of sound
        assertTrue(player[0].isPlaying());
        audio.findViewById(R.id.btnPlay).performClick();
        assertFalse(player[0].isPlaying());
        // A second click toggles back to playing.
        audio.findViewById(R.id.btnPlay).performClick();
        assertTrue(player[0].isPlaying());
    }

    @Test
    public void deviceImageIsRegisteredAsSceneOrBaseContent() throws Exception {
        // One JPEG is uploaded twice, first as a scene and then as base content.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scene/scene.jpg");
        image.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        sendScene(image, false); // a scene (sceneEntry)
        sendScene(image, true);  // the base content of the 360 operation 105, which has none (taskContentEntry)
    }

    private static void sendScene(File image, boolean baseContent) throws Exception {
        // Any of the three callbacks releases the latch; failure[0] stays null only on success.
        final CountDownLatch done = new CountDownLatch(1);
        final String[] failure = new String[1];
        SceneSendHelper helper = new SceneSendHelper(RuntimeEnvironment.getApplication());
        helper.setListener(new SceneSendHelper.DeviceImageListSendListener() {
            public void changeProgress(int progressNum) {
            }

            public void sceneSendfinish() {
                done.countDown();
            }

            public void sceneSendFailRetry(List<String> notSendImages) {
                // The retry case records the list of images that were not sent.
                failure[0] = "retry " + notSendImages;
                done.countDown();
            }

            public void sceneSendFail(String msg) {
                failure[0] = msg;
                done.countDown();
            }
        });
        // Operation 105 with the given name; the last argument is passed as false.
        helper.sendSceneImages(Collections.singletonList(image.getPath()), 105L, "Site 360 view", baseContent, false);
        // Waits up to 20 s for any callback; if none arrives, await returns false and the
        // assertion fails.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Null means the finish callback fired rather than either failure callback.
        assertEquals(null, failure[0]);
    }

    /**
     * Returns "" when the file cannot be read, so polled conditions on a file not yet written
     * simply stay false.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // 300 tries with a 50 ms sleep each waits about 15 s, plus the time spent idling.
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) return; // 一度だけ評価する（getNextStartedActivity は取り出す）
            idle();
            Thread.sleep(50);
        }
        // Reached only if the condition never held within all 300 tries.
        throw new AssertionError("timed out");
    }

    /** Opens operation 104 from the home list as the app does: it downloads the web form content (after the Wi-Fi question), then opens it. */
    private HTMLWebViewActivity openValveForm(OperationListActivity home) throws Exception {
        // Operation 104 is the one whose form the report and print tests use.
        return openForm(home, 104L);
    }

    private HTMLWebViewActivity openForm(OperationListActivity home, long operationId) throws Exception {
        closeForm(); // 開いている報告画面を閉じてから開く（同じ資料の画面は二重に開かない）
        // The operation appears only after the home screen has fetched the list from the server,
        // so this polls instead of assuming it is there.
        idleUntil(() -> AbstractLogic.getLogic(OperationLogic.class).getOperation(operationId) != null);
        home.startTaskDirectionOrReportView(AbstractLogic.getLogic(OperationLogic.class).getOperation(operationId));
        idle();
        // The latest dialog is the Wi-Fi question only when one was shown; its positive button is
        // clicked just when it is a showing alert.
        android.app.Dialog wifi = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (wifi instanceof android.app.AlertDialog && wifi.isShowing()) {
            ((android.app.AlertDialog) wifi).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        final Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent it took, because each
        // getNextStartedActivity call removes the intent it returns.
        idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(HTMLWebViewActivity.class.getName(), started[0].getComponent().getClassName());
        // The controller is kept in the field so closeForm can take the activity through pause,
        // stop and destroy later.
        form = Robolectric.buildActivity(HTMLWebViewActivity.class, started[0]).setup();
        return form.get();
    }

    private org.robolectric.android.controller.ActivityController<HTMLWebViewActivity> form;

    @org.junit.After
    public void closeForm() {
        if (form != null) {
            // The steps follow the lifecycle order: pause, then stop, then destroy.
            form.pause().stop().destroy();
            form = null;
        }
    }

    @Test
    public void taskReportFormIsSavedSentAndShownAgain() throws Exception {
        OperationListActivity home = Robolectric.buildActivity(OperationListActivity.class).setup().get();

        HTMLWebViewActivity form = openValveForm(home);
        WebView webView = form.findViewById(R.id.webView2);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/index/index.html"));
        // For a page at .../X/index/index.html, two getParentFile calls give X, so the reports
        // file is X/taskList/taskReport.json.
        File reports = new File(new File(page.substring("file://".length())).getParentFile().getParentFile(), "taskList/taskReport.json");
        assertTrue(reports.exists());

        // the page's Save button: abookcheck-api/insertTaskReport with the entered values
        String report = "{\"taskKey\":\"T104-1\",\"task\":{},\"attached\":{},\"pressure\":\"0.7\",\"note\":\"leak\"}";
        // The report JSON is URL-encoded so that its quotes and braces pass as a single query
        // value.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "abookcheck-api://abookcheck/insertTaskReport?taskKey=T104-1"
                + "&taskReportLevel=0&attachedChangeFlag=0&taskReport=" + URLEncoder.encode(report, "UTF-8")));
        // saved (taskReport.json has it) and sent (nothing left to send)
        idleUntil(() -> reports.exists() && read(reports).contains("leak")
                && AbstractDao.getDao(jp.ralnovio.abook.abv.bl.data.dao.TaskReportDao.class).getSendableTaskData(104L).isEmpty());

        // 送信後、サーバから受け取り直した報告が再び開いたフォームに渡る
        assertTrue(reports.delete());
        // Fetches operation 104 again from the server after the local reports file has been
        // deleted.
        home.syncOperation(104L, 0, false);
        openValveForm(home);
        // The reopened form's file is rebuilt from the report the server returned, with the same
        // pressure value.
        assertTrue(read(reports).contains("\"pressure\":\"0.7\""));
    }

    @Test
    public void repairReportIsWrittenWhereItsPageReadsIt() throws Exception {
        OperationListActivity home = Robolectric.buildActivity(OperationListActivity.class).setup().get();

        WebView webView = openForm(home, 103L).findViewById(R.id.webView2);
        String page = shadowOf(webView).getLastLoadedUrl();
        // 続報の報告画面は ../processList/phaseList/phase_<フェーズ番号>/taskReport.json を読む
        File reports = new File(new File(page.substring("file://".length())).getParentFile().getParentFile(), "processList/phaseList/phase_1/taskReport.json");
        String report = "{\"taskKey\":\"T103-1\",\"task\":{},\"attached\":{},\"repair\":\"hinge\"}";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "abookcheck-api://abookcheck/insertTaskReport?taskKey=T103-1"
                + "&taskReportLevel=0&attachedChangeFlag=0&processKey=PK103-1&phaseNo=1&taskReport=" + URLEncoder.encode(report, "UTF-8")));
        idleUntil(() -> read(reports).contains("hinge"));

        // 開き直すと保存した報告が再び画面に渡る
        assertTrue(reports.delete());
        // Reopening rebuilds the deleted file from the saved report.
        openForm(home, 103L);
        assertTrue(read(reports).contains("\"repair\":\"hinge\""));
    }

    @Test
    public void quickReportPrintOpensOnlinePage() throws Exception {
        OperationListActivity home = Robolectric.buildActivity(OperationListActivity.class).setup().get();
        HTMLWebViewActivity form = openValveForm(home);

        // The print button starts the online viewer rather than printing inside this activity.
        form.findViewById(R.id.btn_print).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(OnlineHTMLWebViewActivity.class.getName(), intent.getComponent().getClassName());
        OnlineHTMLWebViewActivity online = Robolectric.buildActivity(OnlineHTMLWebViewActivity.class, intent).setup().get();
        assertFalse(online.isFinishing());

        // the page the web view posts to (session id and operation id) comes from the server
        HttpURLConnection c = (HttpURLConnection) new URL(intent.getStringExtra("LINKURL")).openConnection();
        c.setDoOutput(true);
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("operationId", "104");
        // The body is built by the app's own logic from the parameters, as the online viewer would
        // send it.
        c.getOutputStream().write(AbstractLogic.getLogic(OnlineHTMLWebViewLogic.class).getPostData(params));
        assertEquals(200, c.getResponseCode());
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("Valve check"));
    }

    @Test
    public void multiImagePageObjectOpensInPreview() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        // The pictures go in as FILEPATH1 and FILEPATH2, and imageSize says how many there are.
        for (int i = 1; i <= 2; i++) {
            File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preview/" + i + ".png");
            image.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(image);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            intent.putExtra("FILEPATH" + i, image.getPath());
        }
        intent.putExtra("imageSize", 2);
        intent.putExtra("Position", 0);
        intent.putExtra("contentId", 1L);
        intent.putExtra("pageNumber", 0);
        intent.putExtra("objectId", 11L);
        intent.putExtra("objectLogId", -1);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertFalse(preview.isFinishing());
        // The viewer's image count matches imageSize, 2.
        assertEquals(2, preview.getMaxImg());
        preview.goIndex(1);
        // One thumbnail is shown for each of the two pictures.
        assertEquals(2, ((android.widget.LinearLayout) preview.findViewById(R.id.layoutThumbnail)).getChildCount());
    }

    /** Opens a media viewer with the extras ActivityHandlingHelper.startActivity puts. */
    private static Activity openMedia(Class<? extends Activity> type, long contentId, String contentType, File file) {
        // contentName is built like content()'s name, e.g. "movie 12".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("contentId", contentId);
        intent.putExtra("FILEPATH", file.getPath());
        intent.putExtra("contentType", contentType);
        intent.putExtra("contentName", contentType + " " + contentId);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets the viewer's posted start-up work run before it is checked, such as
        // preparing the player.
        idle();
        assertFalse(activity.isFinishing());
        return activity;
    }
}
