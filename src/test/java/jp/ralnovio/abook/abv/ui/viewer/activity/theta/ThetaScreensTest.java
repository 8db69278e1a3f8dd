/*
 * Robolectric tests for the image list, camera, preview and camera image list screens, which talk
 * over HTTP to ThetaCameraServer. Before each test, setUp starts both servers, logs in, grants
 * permissions, turns location on and sets the shadow WifiManager so the device sees the camera's
 * SSID and is connected to it. waitFor awaits background work and moves the main looper clock
 * forward in 100 ms steps. confirm answers dialogs, and started finds the next screen that was
 * launched. connectToCameraWifi goes through the Wi-Fi picker dialog and completes the network
 * request by calling onAvailable on the registered callback itself.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnevo.helper.ThetaHelper;
import com.jalnevo.network.HttpConnector;
import com.jalnevo.network.ImageInfo;
import com.jalnevo.view.ImageRow;
import com.jalnevo.view.MJpegView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.DeviceImageListActivity;
import standin.acms.AcmsServer;
import standin.theta.ThetaCameraServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The THETA screens against the camera stand-in, with the device joined to the camera's Wi-Fi (shadow WifiManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThetaScreensTest {
    /**
     * setUp makes this SSID both a scan result and the current connection.
     */
    private static final String SSID = "THETAYL00100001.OSC";
    private Application app;
    /**
     * Camera base address from the theta_camera_address string. Tests use it with HttpConnector to
     * read the camera's state directly and compare it with what the screens show.
     */
    private String address;

    @Before
    public void setUp() throws Exception {
        // Both servers are started in each setUp. Login then uses the account_path string and a
        // null token.
        AcmsServer.start();
        ThetaCameraServer.start();
        app = RuntimeEnvironment.getApplication();
        address = app.getString(R.string.theta_camera_address);
        AbstractLogic.getLogic(UserAuthenticateLogic.class).serverLogin(app.getString(R.string.account_path), "user01", "pass01", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Location mode is set to high accuracy in secure settings, so any code reading
        // LOCATION_MODE finds location turned on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // 端末：Wi-Fi ON、カメラのSSIDが見えていて、接続中
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult scan = new ScanResult();
        scan.SSID = SSID;
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo reports SSIDs wrapped in double quotes, so the quoted form is stored.
        shadowOf(info).setSSID("\"" + SSID + "\"");
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Lets the main looper (its clock too) and the background tasks run until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        boolean done = false;
        // done is assigned inside the loop condition, so it still holds the last result when the
        // loop stops at 300 rounds. Each round is 100 ms of looper time plus 30 ms of real sleep.
        for (int i = 0; i < 300 && !(done = condition.getAsBoolean()); i++) {
            // idleFor moves the looper clock forward, which delayed posts need; idle() alone would
            // not run them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(what, done);
    }

    /** Waits for the latest alert dialog to show the given message, and presses its positive button. */
    private static void confirm(String message) throws InterruptedException {
        // Waits until the latest dialog is showing and has exactly this message, so an earlier
        // dialog is not confirmed by mistake.
        waitFor("no dialog: " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        confirm();
    }

    private static Intent started(Activity from, Class<?> clazz) throws InterruptedException {
        // A one-element array lets the lambda hand the found intent out, because captured locals
        // must be effectively final.
        final Intent[] next = new Intent[1];
        waitFor(clazz.getSimpleName() + " not started", () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            // Intents for other screens are taken off the queue and skipped. startsWith also
            // accepts any class whose name begins with clazz's name, such as a nested class.
            return next[0] != null && next[0].getComponent().getClassName().startsWith(clazz.getName());
        });
        return next[0];
    }

    private static void confirm() {
        // Presses OK on whatever dialog was shown last, without checking that it is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void panoEntryConnectsToCamera() throws Exception {
        OperationListActivity home = Robolectric.buildActivity(OperationListActivity.class).setup().get();
        OperationDto pano = new OperationDto();
        pano.operationId = 105L;
        pano.operationName = "360 tour";
        pano.operationType = 2;
        pano.enableReportEdit = 1;
        // After the entry dialog is confirmed, the started intent must open
        // DeviceImageListActivity with BaseContentRegister set.
        home.showPanoEntryDialog(pano);
        confirm();
        Intent entry = started(home, DeviceImageListActivity.class);
        assertTrue(entry.getBooleanExtra("BaseContentRegister", false));
        // The class is loaded from the intent's component name, because started() also accepts
        // names that only begin with DeviceImageListActivity's name.
        DeviceImageListActivity images = (DeviceImageListActivity) Robolectric.buildActivity(
                Class.forName(entry.getComponent().getClassName()).asSubclass(Activity.class), entry).setup().get();
        // 電話の画面でも、バーのボタンはすべて画面内に1行で出る
        shadowOf(Looper.getMainLooper()).idle();
        // Each bar button must have been laid out, fit on one line and end inside its parent,
        // which catches wrapping or overflow on a narrow screen.
        for (int id : new int[] { R.id.close, R.id.theta_camera, R.id.regist }) {
            TextView button = images.findViewById(id);
            assertTrue(button.getText() + " off the bar", button.getWidth() > 0 && button.getLineCount() == 1
                    && button.getRight() <= ((View) button.getParent()).getWidth());
        }

        // カメラボタン → Wi-Fi一覧にカメラのSSID → 選択して接続
        connectToCameraWifi(images);

        started(images, ThetaCameraActivity.class);
        // After connecting, thetaOldVersionFlg must be false. The default of true passed here
        // makes a missing value fail the test.
        assertFalse(PreferenceUtil.getUserPref(app, "thetaOldVersionFlg", true));
    }

    @Test
    public void returningFromCameraLeavesCameraWifi() throws Exception {
        // カメラのWi-Fiにつないだカメラ画面から戻ると、アプリの通信はカメラのWi-Fiから外れる(画像を送れる)
        ActivityController<DeviceImageListActivity> controller = Robolectric.buildActivity(DeviceImageListActivity.class).setup();
        DeviceImageListActivity images = controller.get();
        // Connects from the image list, then opens the camera screen from the intent the list
        // started.
        ConnectivityManager cm = connectToCameraWifi(images);
        ThetaCameraActivity camera = Robolectric.buildActivity(ThetaCameraActivity.class, started(images, ThetaCameraActivity.class)).setup().get();
        // The image list moves to the background, as it would behind the camera screen, and is
        // brought back once the camera screen finishes.
        controller.pause().stop();
        // 端末のWi-Fiを切ってから閉じる
        ((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setWifiEnabled(false);
        camera.findViewById(R.id.btn_close).performClick();
        assertTrue(camera.isFinishing());
        controller.restart().start().resume();
        // The process binding to the camera network must be cleared even though Wi-Fi was off when
        // the screen closed.
        assertNull(cm.getBoundNetworkForProcess());
    }

    @Test
    public void liveViewExposureAndShoot() throws Exception {
        ThetaCameraActivity camera = Robolectric.buildActivity(ThetaCameraActivity.class).setup().get();
        MJpegView live = camera.findViewById(R.id.live_view);
        TextView ev = camera.findViewById(R.id.tv_exposure);
        // getSource() becomes non-null once the live view stream is attached.
        waitFor("no live view", () -> live.getSource() != null);
        // The expected exposure is read from the camera itself, so the test follows whatever value
        // the server holds.
        waitFor("exposure not read", () -> ev.getText().toString().contains(new HttpConnector(address).getOptionExposure()));

        // 露出：スライダーを離すとカメラに設定
        SeekBar bar = camera.findViewById(R.id.sb_exposure);
        // Example: progress 9 must become exposure 1.0 on the camera. setProgress alone sends
        // nothing, so the stop-tracking callback is called by hand.
        bar.setProgress(9);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor("exposure not set", () -> "1.0".equals(new HttpConnector(address).getOptionExposure()));
        assertTrue(ev.getText().toString().contains("1.0"));

        // 撮影 → 撮った画像のプレビュー
        int before = new HttpConnector(address).getList().size();
        // The image count was read before shooting, so exactly one new image must appear on the
        // camera.
        camera.findViewById(R.id.btn_theta_camera_shoot).performClick();
        Intent preview = started(camera, ThetaImagePreviewActivity.class);
        assertEquals(before + 1, new HttpConnector(address).getList().size());
        assertTrue(preview.getStringExtra("OBJECT_ID").endsWith(".JPG"));
        // The camera screen stays open while the preview starts.
        assertFalse(camera.isFinishing());
    }

    @Test
    public void previewShowsPictureAndSavesIt() throws Exception {
        // Uses the first image already on the camera, so the server must hold at least one image.
        ImageInfo picture = new HttpConnector(address).getList().get(0);
        Intent intent = new Intent(app, ThetaImagePreviewActivity.class).putExtra("OBJECT_ID", picture.getFileId());
        ThetaImagePreviewActivity preview = Robolectric.buildActivity(ThetaImagePreviewActivity.class, intent).setup().get();
        // Loading counts as done when the horizontal progress dialog never appeared or is no
        // longer showing.
        waitFor("picture not loaded", () -> preview.progressDialogHorizontal == null || !preview.progressDialogHorizontal.isShowing());

        preview.findViewById(R.id.btn_theta_image_save).performClick();
        confirm();
        ThetaHelper helper = new ThetaHelper(app);
        // Polls ThetaHelper.transferredImage for this file id until it returns true after the save
        // is confirmed.
        waitFor("picture not saved", () -> helper.transferredImage(picture.getFileId()));
    }

    @Test
    public void listSaveAndDelete() throws Exception {
        ActivityController<ThetaImageListActivity> controller = Robolectric.buildActivity(ThetaImageListActivity.class).setup();
        ThetaImageListActivity list = controller.get();
        ListView rows = list.findViewById(R.id.lv_theta_image);
        int count = new HttpConnector(address).getList().size();
        // The list must show exactly as many rows as the camera reports.
        waitFor("list not loaded", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        ImageRow first = (ImageRow) rows.getAdapter().getItem(0);
        assertNotNull(first.getThumbnail());

        // 端末に保存
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_theta_image_save).performClick();
        confirm();
        waitFor("row not saved", first::isTransferred);
        assertTrue(new ThetaHelper(app).transferredImage(first.getFileId()));

        // カメラから削除
        String deleted = first.getFileId();
        // As with save, getView(0, null, rows) builds a new row view to reach its button, without
        // relying on the ListView's laid-out children.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_theta_image_delete).performClick();
        confirm();
        // Polls the camera's own list until the deleted file id no longer appears.
        waitFor("not deleted", () -> {
            for (ImageInfo info : new HttpConnector(address).getList()) {
                if (info.getFileId().equals(deleted)) return false;
            }
            return true;
        });
        // A success dialog follows the delete and is confirmed only once its message matches.
        // After that the adapter must hold one row fewer.
        confirm(list.getString(R.string.msg_theta_image_delete_success));
        assertEquals(count - 1, rows.getAdapter().getCount());
    }

    @Test
    public void closeLeavesCameraWifi() throws Exception {
        // 接続時と同じく、アプリの通信はカメラのWi-Fiに固定されている
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Binds the process to a shadow network with id 7, as the connect step would, so closing
        // has a binding to clear.
        cm.bindProcessToNetwork(ShadowNetwork.newInstance(7));
        ThetaCameraActivity camera = Robolectric.buildActivity(ThetaCameraActivity.class).setup().get();
        camera.findViewById(R.id.btn_close).performClick();
        waitFor("camera screen not closed", camera::isFinishing);
        assertNull(cm.getBoundNetworkForProcess());
    }

    /** カメラボタン → Wi-Fi一覧のカメラのSSIDを選択 → カメラのネットワークにつながる */
    private ConnectivityManager connectToCameraWifi(DeviceImageListActivity images) throws Exception {
        // The camera button opens a Wi-Fi picker. The shown dialog that contains
        // lv_theta_wifi_not_saved is used, and the last one found if there are several.
        images.findViewById(R.id.theta_camera).performClick();
        ListView notSaved = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.lv_theta_wifi_not_saved) != null) {
                notSaved = dialog.findViewById(R.id.lv_theta_wifi_not_saved);
            }
        }
        // Copied into an effectively final local so the lambda below can read it.
        ListView cameras = notSaved;
        // Only the single SSID from setUp's scan result should be listed.
        waitFor("camera SSID not listed", () -> cameras.getAdapter().getCount() == 1);
        cameras.performItemClick(null, 0, 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager does not report networks on its own, so the first
        // registered callback gets onAvailable with a network of id 7 to finish connecting.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(7));
        return cm;
    }
}
