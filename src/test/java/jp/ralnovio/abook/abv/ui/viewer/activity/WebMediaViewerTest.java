package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.EnqueteDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.EnqueteDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.helper.SceneSendHelper;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web, survey and media viewers, opened as ActivityHandlingHelper opens them, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
public class WebMediaViewerTest {

    @BeforeClass
    public static void startServer() {
        AcmsServer.start();
    }

    @Before
    public void login() throws Exception {
        String urlPath = RuntimeEnvironment.getApplication().getString(R.string.account_path);
        AbstractLogic.getLogic(UserAuthenticateLogic.class).serverLogin(urlPath, "user01", "pass01", null);
    }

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
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** The intent ActivityHandlingHelper starts for a web content, caught from a starting activity. */
    private static Intent startedBy(HelperCall call) throws Exception {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        call.run(starter);
        return shadowOf(starter).getNextStartedActivity();
    }

    private interface HelperCall {
        void run(Activity starter) throws Exception;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void htmlContentOpensInHtmlWebView() throws Exception {
        content(2, "html");
        final String url = "file://" + file("html/index/index.html", "<html><body>Safety rules</body></html>".getBytes()).getPath();
        Intent intent = startedBy(starter -> ActivityHandlingHelper.getInstance().startHTMLWebActivity(starter, null, url, 2, -1, -1, -1, -1, -1));
        assertEquals(HTMLWebViewActivity.class.getName(), intent.getComponent().getClassName());

        HTMLWebViewActivity activity = Robolectric.buildActivity(HTMLWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView2);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void surveyReplyIsSentToTheServer() throws Exception {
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
        intent.putExtra("abEnqueteId", 301L);
        intent.putExtra("abObjectId", -1L);
        intent.putExtra("objectLogId", -1);
        EnqueteWebViewActivity activity = Robolectric.buildActivity(EnqueteWebViewActivity.class, intent).setup().get();

        // the page submits its form as abook-api://...?answers
        WebView webView = activity.findViewById(R.id.webView3);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "abook-api://enqueteReply?q1=yes&q2=clear"));
        idle();

        assertEquals("javascript:showEnd()", shadowOf(webView).getLastLoadedUrl());
        List<EnqueteDto> replies = AbstractDao.getDao(EnqueteDao.class).getEnqueteList(3, 0);
        assertEquals(1, replies.size());
        assertEquals("q1=yes&q2=clear", replies.get(0).param);
        assertTrue("server did not accept the reply", replies.get(0).replyFlg);
    }

    @Test
    public void imageContentOpensInImageView() throws Exception {
        content(4, "image");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image/photo.png");
        image.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Activity activity = openMedia(ImageViewActivity.class, 4, "image", image);
        assertTrue(((FrameLayout) activity.findViewById(R.id.main_frame)).getChildCount() > 0);
    }

    @Test
    public void videoAndAudioContentsOpenInTheirPlayers() throws Exception {
        content(5, "movie");
        content(6, "music");
        Activity video = openMedia(VideoViewActivity.class, 5, "movie", file("movie/movie.mp4", new byte[16]));
        assertTrue(((FrameLayout) video.findViewById(R.id.main_frame)).getChildCount() > 0);
        assertNotNull(video.findViewById(R.id.btnPlay));

        Activity audio = openMedia(AudioPlayActivity.class, 6, "music", file("music/music.mp3", new byte[16]));
        assertTrue(((FrameLayout) audio.findViewById(R.id.main_frame)).getChildCount() > 0);
        assertNotNull(audio.findViewById(R.id.visualizer));
    }

    @Test
    public void deviceImageIsRegisteredAsScene() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scene/scene.jpg");
        image.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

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
                failure[0] = "retry " + notSendImages;
                done.countDown();
            }

            public void sceneSendFail(String msg) {
                failure[0] = msg;
                done.countDown();
            }
        });
        helper.sendSceneImages(Collections.singletonList(image.getPath()), 101L, "Daily inspection", false, false);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(null, failure[0]);
    }

    /** Opens a media viewer with the extras ActivityHandlingHelper.startActivity puts. */
    private static Activity openMedia(Class<? extends Activity> type, long contentId, String contentType, File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("contentId", contentId);
        intent.putExtra("FILEPATH", file.getPath());
        intent.putExtra("contentType", contentType);
        intent.putExtra("contentName", contentType + " " + contentId);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        assertFalse(activity.isFinishing());
        return activity;
    }
}
