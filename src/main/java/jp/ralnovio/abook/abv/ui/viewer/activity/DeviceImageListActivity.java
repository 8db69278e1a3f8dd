/*
 * Shows the device's gallery images in a grid, lets the user pick up to 20 of them, and uploads
 * the picked paths through SceneSendHelper, with progress, success, failure and retry dialogs. A
 * second path connects to a camera over Wi-Fi. It scans for access points, splits camera SSIDs
 * into saved and unsaved lists, connects (a WifiNetworkSpecifier request on Android Q and later, a
 * stored Wi-Fi configuration before that), waits, runs DeviceInfoTask, and opens
 * ThetaCameraActivity from thetaDeviceInfoTaskFinish. mSelectedImages holds the selection in click
 * order, so the item at index 0 is the first pick. onConfigurationChanged must compute
 * mGridViewRowHeight before displayGalleryGridView builds the adapter. On Q and later, the network
 * callback and process binding stay active until onResume after the camera screen has been
 * launched, or until onDestroy.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.imagepicker.ImageInternalFetcher;
import com.jalnevo.helper.ThetaHelper;
import com.jalnevo.network.ThetaDeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.environment.DeviceInfo;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVUIActivity;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.helper.ABookPermissionHelper;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaCameraActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.task.DeviceInfoTask;
import jp.ralnovio.abook.abv.ui.viewer.adapter.ImageGalleryAdapter;
import jp.ralnovio.abook.abv.ui.viewer.adapter.WifiThetaConnectAdapter;
import jp.ralnovio.abook.abv.ui.viewer.helper.SceneSendHelper;
import jp.ralnovio.abook.abv.ui.viewer.view.CustomImage;

/**
 * 画像選択画面
 */
public class DeviceImageListActivity extends ABVUIActivity {
	private static final String TAG = "DeviceImageListActivity";

    /**
     * Width multipliers applied once in onCreate on normal-size (phone) screens; a camera button
     * laid out 100 px wide becomes 80 px, and a register button 100 px wide becomes 60 px.
     */
    private static final float PHONE_THETA_BUTTON_SCALE = 0.8f;
    private static final float PHONE_REGISTER_BUTTON_SCALE = 0.6f;

    /**
     * Cache directory name handed to ImageInternalFetcher.addImageCache for grid thumbnails.
     */
    private static final String THUMB_IMAGE_CACHE_DIRECTORY_NAME = "thumb";

    /**
     * Phones use a fixed 3-column grid and tablets a 4-column grid; the column count also divides
     * the width to give the row height.
     */
    private static final int PHONE_COLUMNS_PORTRAIT = 3;
    private static final int TABLET_COLUMNS = 4;

    /**
     * Size passed to the ImageInternalFetcher constructor for decoded thumbnails.
     */
    private static final int THUMBNAIL_SIZE = 700;
    /**
     * Upper bound on mSelectedImages; the click handler tests size + 1 against it, so the 21st
     * pick is refused with an alert.
     */
    private static final int IMAGE_SELECT_MAX_COUNT = 20;

    /** THETAの情報取得時に、APIがアクセスできるようになるまで多少時間がかかるので、その待ち時間   */
    private static final int GET_THETA_CAMERA_INFO_DELAY = 3000;
    /** 送信完了ダイアログを表示するまでのディレイ */
    public static final int SEND_FINISH_DIALOG_DELAY_MILLIS = 200;

    /**
     * Read from the "BaseContentRegister" extra. When it is set, deselecting the first image
     * redraws the whole grid, send failures close the screen, and a successful upload returns
     * RESULT_OK.
     */
    private boolean mIsBaseSceneUpload = false;
    /**
     * The initializer is overridden to false in onCreate. It turns true on the first progress
     * callback of a base-scene upload, and then firstCustomImageUri always answers false and
     * activityClose reports RESULT_OK.
     */
    private boolean mIsBaseSceneUploadSuccess = true;

    /**
     * Stays -1 when the caller did not supply "operationId"; it is passed unchanged to
     * sendSceneImages.
     */
    private Long mOperationId;
    private String mOperationName;
    /**
     * Selected image paths as strings, in the order they were tapped; the same list object is
     * handed to sendImageList.
     */
    private ArrayList<String> mSelectedImages;
    ImageGalleryAdapter mGalleryAdapter;
    GridView mGalleryGridView;
    /**
     * Images in query order (newest _ID first); rebuilt from scratch on every reload.
     */
    private List<CustomImage> mLocalImageList;/*デバイス内画像一覧*/
    /**
     * Path strings of every image found on the device, used only to prune selections whose files
     * no longer exist.
     */
    private Set<String> mLocalImageUriList;/*デバイス内画像uri一覧*/
    /**
     * Row height handed to ImageGalleryAdapter, recomputed each time onConfigurationChanged runs.
     */
    private int mGridViewRowHeight;/*GalleryGridViewの調整用*/
    public ImageInternalFetcher mImageFetcher;
    private Button mRegistBtn;
    private Button mCameraBtn;
    /**
     * False until the first onResume completes, so the gallery is loaded once in onCreate and
     * reloaded only on later returns to the screen.
     */
    private boolean mIsOnResume;//復帰フラグ

    /**
     * Taken from the application context; it is used both to start scans and to read results and
     * configured networks.
     */
    private WifiManager mWifiManager;

	/** THETAヘルパークラス */
	protected ThetaHelper mThetaHelper = new ThetaHelper(this);

    /** 画像送信ヘルパー */
    private SceneSendHelper mSceneSendHelper = new SceneSendHelper(this);

    /**
     * Built lazily on first use and reused afterwards; its button listeners and list adapters are
     * rebound every time it is shown.
     */
    private Dialog mThetaDeviceConnectDialog;
    /**
     * List views inside the connect dialog; thetaWifiScanResult fetches their adapters back to
     * fill them with scan results.
     */
    private ListView savedListView;
    private ListView notSavedListView;

	/**
	 * SSID一覧
	 */
	private List< String > savedThetaList_ = new ArrayList<String>();

	/**
	 * THETAカメラ画面を起動済みかどうか（復帰時にネットワークコールバックを解除するため）
	 */
	private boolean isStartCamera_ = false;

    /**
     * Registered by connectThetaWifi on Q and later. It is released before a replacement is
     * registered, in onResume once the camera screen has been started, and in onDestroy.
     */
    private ConnectivityManager.NetworkCallback networkCallback_ = null;

    /** onCreate()メソッド */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_device_image_list);

        Intent intent = getIntent();
        // Extras from the launching intent; operationName may be null when it is absent.
        mIsBaseSceneUpload = intent.getBooleanExtra("BaseContentRegister", false);
        mOperationId = intent.getLongExtra("operationId", -1);
        mOperationName = intent.getStringExtra("operationName");
        mSelectedImages = new ArrayList<String>();
        mLocalImageList = new ArrayList<CustomImage>();
        mLocalImageUriList = new HashSet<String>();
        mIsOnResume = false;
        // Every new screen starts with the base scene not yet uploaded, whatever the field
        // initializer says.
        mIsBaseSceneUploadSuccess = false;

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // ImageInternalFetcher
        mImageFetcher = new ImageInternalFetcher(this, THUMBNAIL_SIZE);
        // Clears whatever the thumbnail cache holds right after attaching it, so the grid decodes
        // its thumbnails afresh.
        mImageFetcher.addImageCache(this, THUMB_IMAGE_CACHE_DIRECTORY_NAME);
        mImageFetcher.clearCache();

        mGalleryGridView = (GridView) findViewById(R.id.gallery_grid);
        Button closeBtn = (Button) findViewById(R.id.close);
        // Closing clears the thumbnail cache first; activityClose then decides whether to report
        // RESULT_OK.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.v(TAG, "CloseBtn.onClick");
                mImageFetcher.clearCache();
                // Close Activity
                activityClose();

            }
        });

        mRegistBtn = (Button) findViewById(R.id.regist);
        // Connectivity is checked before the confirmation dialog and again after the user presses
        // OK, because the network can drop while the dialog is open.
        mRegistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.v(TAG, "RegistBtn.onClick");
                buttonDoubleTapControl(mRegistBtn);

                if (checkNetworkConnected()) {
                    AlertDialogUtil.showAlertDialog(DeviceImageListActivity.this,
                            R.string.app_name,
                            R.string.msg_image_select_send_comfirm,false,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // 確認後通信確認
                                    if (checkNetworkConnected()) {
                                        // Sends the live selection list; a retry later receives
                                        // whatever list SceneSendHelper hands back.
                                        sendImageList(mSelectedImages);
                                    }
                                }
                            });
                }
            }
        });
        // Stays disabled until at least one image is selected; the item click handler and the
        // pruning step toggle it.
        mRegistBtn.setEnabled(false);
        mCameraBtn = (Button) findViewById(R.id.theta_camera);
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.v(TAG, "RegistBtn.onClick");
                buttonDoubleTapControl(mCameraBtn);

                // Stops when deviceWifiEnable reports Wi-Fi unusable (the inline note mentions
                // airplane mode).
                if (!deviceWifiEnable()) {//機内モードON時は中断
                    return;
                }

                // The connect dialog opens only when location services are on and the permission
                // check with request code 1 passes immediately; otherwise nothing opens, or a
                // location-off alert appears.
                if(DeviceInfo.isDeviceLocationEnabled(DeviceImageListActivity.this )) {
                    // THETAカメラ用の権限チェック
                    ABookPermissionHelper permissionHelper = new ABookPermissionHelper(DeviceImageListActivity.this, 1, null);
                    if (permissionHelper.checkMultiPermissions(true)) {

                        showThetaDeviceConnectDialog();
                    }
                }else{
                    //位置情報がOFFの場合エラー
                    showSimpleAlertDialog(R.string.msg_device_location_off);

                }

            }
        });

        // Phone layouts shrink both bottom buttons by their scale constants; tablet layouts keep
        // the sizes from the XML.
        if (isNormalSize()) {
            // Theta button
            ViewGroup.LayoutParams params = mRegistBtn.getLayoutParams();
            params.width = (int) (params.width * PHONE_REGISTER_BUTTON_SCALE);
            mRegistBtn.setLayoutParams(params);

            ViewGroup.LayoutParams thetaParams = mCameraBtn.getLayoutParams();
            thetaParams.width = (int) (thetaParams.width * PHONE_THETA_BUTTON_SCALE);
            mCameraBtn.setLayoutParams(thetaParams);
        }

        // Passed to the storage permission helper so that it can end this screen through finish().
        final Callback finishCallback = new Callback() {
            @Override
            public Object callback(Object result) {
                finish();
                return null;
            }
        };

        // ストレージ用の権限チェック
        ABookPermissionHelper dmPermissionHelper = new ABookPermissionHelper(this, 0, finishCallback);
        // Without the storage permissions nothing is queried. A tablet still sizes its window so
        // the dialog-shaped layout is square, and the grid is built with an empty list.
        if (!dmPermissionHelper.checkMultiPermissions(true)) {
            if (!isNormalSize()) {
                onConfigurationChanged(Resources.getSystem().getConfiguration());
            }
            return;
        }
        // The list is loaded before onConfigurationChanged, which computes the row height and then
        // draws the grid from mLocalImageList.
        getDeviceGalleryImageList();
        // 画面回転処理
        onConfigurationChanged(Resources.getSystem().getConfiguration());

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because onCreate already loaded the gallery; later resumes
        // requery it, drop selections whose files disappeared, and redraw.
        if(mIsOnResume){
            getDeviceGalleryImageList();
            displayGalleryGridView();
        }
        mIsOnResume = true;
        // After returning from the camera screen, unbinding the process and unregistering the
        // callback lets app traffic use the default network again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (networkCallback_ != null &&
                    isStartCamera_) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.bindProcessToNetwork(null);
                    connectivityManager.unregisterNetworkCallback(networkCallback_);
                    networkCallback_ = null;
                    isStartCamera_ = false;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unlike onResume, this releases the callback whether or not the camera screen was
        // started.
        if (networkCallback_ != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.bindProcessToNetwork(null);
                connectivityManager.unregisterNetworkCallback(networkCallback_);
                networkCallback_ = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.v(TAG, "dispatchKeyEvent %s", event);
        // 戻るキーは無効にする
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 画面の向きが変更された時
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int columnWidth = 0;
        int columns = 0;
        // Both sizes are 90% of the display. For example, 1080 px becomes 972 px and 2560 px
        // becomes 2304 px.
        int displayWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
        int displayHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.9f);

        // On a phone the row height is the reduced width divided by 3; a 1080 px wide display
        // gives 972 / 3 = 324 px rows.
        if (isNormalSize()) {
            columns = PHONE_COLUMNS_PORTRAIT;
            columnWidth = displayWidth;
        } else {
            columns = TABLET_COLUMNS;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // A tablet window is made square on the smaller reduced side. A 2560 x 1600 display
            // gives 2304 x 1440, so the window is 1440 x 1440 and rows are 1440 / 4 = 360 px.
            if (displayWidth > displayHeight) {
                lp.width = displayHeight;
                lp.height = displayHeight;
            } else {
                lp.width = displayWidth;
                lp.height = displayWidth;//正方形にするため、Widthに合わせる
            }
            this.getWindow().setAttributes(lp);
            columnWidth = lp.width;
        }
        mGalleryGridView.setNumColumns(columns);

        // GalleryGridViewの調整
        mGridViewRowHeight = columnWidth / columns;

        // スマホは常に、タブレットは初回読み込み時のみここでギャラリーを描画する
        if (isNormalSize()) {
            displayGalleryGridView();
        } else {
            if (!mIsOnResume) {
                displayGalleryGridView();
            }
        }
    }

    /**
     * 端末内のギャラリーから画像の情報を取得
     */
    private void getDeviceGalleryImageList() {
        // Clearing before the query keeps reloads from appending duplicate entries.
        if (mLocalImageList.size() != 0) {
            mLocalImageList.clear();
            mLocalImageUriList.clear();
        }
        // The DATA column holds the file path string; it is parsed into the Uri the adapter shows
        // and is also the key used in mSelectedImages.
        String data = MediaStore.Images.Media.DATA;
        final String[] projection = { data, BaseColumns._ID,
             MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_ADDED,
            };

        // 昇順= _id asc
        // 降順= _id desc
        final String orderBy = BaseColumns._ID + " DESC";
        final Cursor cur = this.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, orderBy);
        // A null cursor leaves both collections empty, so the grid shows nothing.
        if (cur != null) {
            while (cur.moveToNext()) {
                int orientation = 0;// 0 Orientation
                String uri = cur.getString(cur.getColumnIndex(data));
                Uri URI = Uri.parse(uri);
                int columnIndex = cur.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                orientation=cur.getInt(columnIndex);
                mLocalImageList.add(new CustomImage(URI, orientation));
                mLocalImageUriList.add(uri);
            }
            cur.close();
        }

        // Selections whose path is no longer in the device set are removed. The register button is
        // disabled only when this empties the list; it is never enabled here.
        if (mSelectedImages.size() > 0) {
            // デバイスに無い画像を削除
            Iterator<String> selectedImage = mSelectedImages.iterator();
            while (selectedImage.hasNext()) {
                String uri = selectedImage.next();
                if (!mLocalImageUriList.contains(uri)) {
                    selectedImage.remove();
                }
            }
            if (mSelectedImages.size() == 0) {
                mRegistBtn.setEnabled(false);
            }
        }
    }

    private void displayGalleryGridView() {
        // A new adapter and a new click listener are created on each call, so the current row
        // height and image list are used and the isClicked guard starts over as false.
        mGalleryAdapter = new ImageGalleryAdapter(this, mLocalImageList,
                mGridViewRowHeight, mIsBaseSceneUpload);
        mGalleryGridView.setAdapter(mGalleryAdapter);
        // Add a listener that will trigger events on clicking.
        mGalleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        // Blocks repeat max-count alerts for 1000 ms after one is shown.
        private boolean isClicked = false;
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final CustomImage image = mGalleryAdapter.getItem(position);
                // A tap on a selected image deselects it. Whether it was the first pick has to be
                // computed before removal, because removal shifts the next image to index 0.
                if (containsCustomImageUri(image.mUri)) {
                    boolean newInput = firstCustomImageUri(image.mUri);
                    mSelectedImages.remove(image.mUri.toString());
                    // ベースシーンの先頭画像の選択を外した場合は一覧を再描画して終了する
                    if(mIsBaseSceneUpload && newInput){
                    	mGalleryAdapter.notifyDataSetChanged();

                    	mRegistBtn.setEnabled(mSelectedImages.size() != 0);
                    	return;
                    }
                } else {
                    // 選択枚数が20を超えた場合、アラートを表示し、選択させないようにする。
                    int selectedCount = mSelectedImages.size();
                    ++selectedCount;
                    if (selectedCount > IMAGE_SELECT_MAX_COUNT) {
                        if(isClicked){
                            return;
                        }
                        isClicked = true;
                        showSimpleAlertDialog(getResources().getString(
                                R.string.app_name), String.format(
                                getResources().getString(
                                        R.string.msg_image_select_max_count_over),
                                String.valueOf(IMAGE_SELECT_MAX_COUNT)));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               isClicked = false;
                            }
                        }, 1000);
                        return;
                    }
                    mSelectedImages.add(image.mUri.toString());
                }
                // Calling getView with the tapped view rebinds that single cell to reflect the new
                // selection, without refreshing the whole grid.
                mGalleryAdapter.getView(position, view, parent);

                mRegistBtn.setEnabled(mSelectedImages.size() != 0);
            }
        });
    }
    /**
     * GridViewのアイテムがMSelectImagesのリストに加えられているかどうかを返す
     * @param uri
     * @return
     */
    public boolean containsCustomImageUri(Uri uri) {
        // Matching uses the Uri's string form, the same form stored by the click handler and the
        // gallery reload.
        return mSelectedImages.contains(uri.toString());
    }
    /**
     * 初回選択かどうかを返す
     * @param uri
     * @return
     */
    public boolean firstCustomImageUri(Uri uri) {
        // Once a base scene has uploaded, no image counts as first any more. Otherwise the answer
        // is true only at index 0; a path that is not selected gives -1 and therefore false.
        if (mIsBaseSceneUpload && mIsBaseSceneUploadSuccess) {
            return false;
        } else {
            int index = mSelectedImages.indexOf(uri.toString());
            return index == 0;
        }
    }
    /**
     * 画像一覧送信処理
     *
     * @param imagePathList
     *            送信する画像リスト<br>
     */
    private void sendImageList(List<String> imagePathList) {
        // 送信中ポップを表示
        showProgressView(PatternStringUtil.patternToString(
                getApplicationContext(), R.string.msg_access_registing,
                getUserPref("resourcePatternType", 0)));
        // The listener is replaced on every send, so a retry installs a fresh one before calling
        // sendSceneImages again.
        mSceneSendHelper
                .setListener(new SceneSendHelper.DeviceImageListSendListener() {
                    @Override
                    public void sceneSendfinish() {
                        // The success dialog appears SEND_FINISH_DIALOG_DELAY_MILLIS (200 ms)
                        // after the finish callback; its OK button closes the screen through
                        // activityClose.
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        closeProgressPopup();
                                        AlertDialogUtil.showAlertDialog(
                                                DeviceImageListActivity.this,
                                                R.string.app_name,
                                                R.string.msg_image_select_send_success,
                                                true,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        activityClose();
                                                    }
                                                });
                                    }
                                }, SEND_FINISH_DIALOG_DELAY_MILLIS);
                    }

                    @Override
                    public void changeProgress(final int progress) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first progress report of a base-scene upload marks the base
                                // scene as uploaded. Later sends pass true to sendSceneImages, and
                                // deselecting the first image no longer triggers a full redraw.
                                if (mIsBaseSceneUpload && !mIsBaseSceneUploadSuccess) {
                                    //シーンアップロード成功
                                    mIsBaseSceneUploadSuccess = true;
                                }

                                // progressDialogHorizontal is inherited from the base activity and
                                // is updated on the UI thread.
                                progressDialogHorizontal.setProgress(progress);
                            }
                        });
                        
                    }

                    @Override
                    public void sceneSendFail(final String errorMessage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressPopup();
                                // A failed base-scene upload ends the screen once the error dialog
                                // is acknowledged; a normal upload stays open with the selection
                                // intact.
                                if (mIsBaseSceneUpload) {
                                    AlertDialogUtil
                                            .showAlertDialog(
                                                    DeviceImageListActivity.this,
                                                    getString(R.string.app_name),
                                                    errorMessage, true,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            activityClose();
                                                        }
                                                    });
                                } else {
                                    showSimpleAlertDialog(errorMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void sceneSendFailRetry(final List<String> sendImages) {
                        // sendImages is the list SceneSendHelper asks to resend. It is retried
                        // only if the network check passes at the moment OK is pressed.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                closeProgressPopup();
                                // A base-scene upload also offers a negative button that closes
                                // the screen; a normal upload offers only the retry button.
                                if (mIsBaseSceneUpload) {
                                    AlertDialogUtil
                                            .showAlertDialog(
                                                    DeviceImageListActivity.this,
                                                    R.string.app_name,
                                                    R.string.msg_image_select_send_fail_retry,
                                                    // positive
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            if (checkNetworkConnected()) {
                                                                sendImageList(sendImages);
                                                            }
                                                        }
                                                    },
                                                    // negative
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            activityClose();
                                                        }
                                                    });

                                } else {
                                    AlertDialogUtil.showAlertDialog(
                                            DeviceImageListActivity.this,
                                            R.string.app_name,
                                            R.string.msg_image_select_send_fail_retry,
                                            false, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    if (checkNetworkConnected()) {
                                                        sendImageList(sendImages);
                                                    }
                                                }
                                            });
                                }
                            }
                        });

                    }
                });
        // The flags are read at call time, so a retry after a partial base upload sends
        // mIsBaseSceneUploadSuccess as true.
        mSceneSendHelper.sendSceneImages(imagePathList, mOperationId,
                mOperationName, mIsBaseSceneUpload,
                mIsBaseSceneUploadSuccess);
    }

    /**
	 * Wifiを一覧表示するダイアログを表示する。
     *
	 */
    private void showThetaDeviceConnectDialog() {
		// The dialog cannot be cancelled by touching outside it or by Back, so its close button is
		// the only way to dismiss it.
		if (mThetaDeviceConnectDialog == null) {
			mThetaDeviceConnectDialog = new Dialog(this);
            mThetaDeviceConnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mThetaDeviceConnectDialog.setCanceledOnTouchOutside(false);
            mThetaDeviceConnectDialog.setContentView(R.layout.theta_device_connect_dialog);
            mThetaDeviceConnectDialog.setCancelable(false);
		}

        // Pressing the update button starts another scan, which repopulates both lists when its
        // broadcast arrives.
        final Button registerButton = (Button) mThetaDeviceConnectDialog.findViewById(R.id.btn_theta_update);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.v(TAG, "registerButton.onClick");
                buttonDoubleTapControl(registerButton);
                if (!deviceWifiEnable()) {//機内モードON時は中断
                    return;
                }
                wifiScanStart();
            }
        });
        final Button viewCloseButton = (Button) mThetaDeviceConnectDialog.findViewById(R.id.btn_close);
        viewCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                buttonDoubleTapControl(viewCloseButton);
                mThetaDeviceConnectDialog.dismiss();
            }
        });


        savedListView = (ListView) mThetaDeviceConnectDialog.findViewById(R.id.lv_theta_wifi_saved);
        // Both adapters start empty and are filled only by thetaWifiScanResult.
        final WifiThetaConnectAdapter savedWifiAdapter = new WifiThetaConnectAdapter(this, new ArrayList<ThetaDeviceInfo>());
        savedListView.setAdapter(savedWifiAdapter);
        savedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!deviceWifiEnable()) {//機内モードON時は中断
                    return;
                }
                ThetaDeviceInfo info = (ThetaDeviceInfo) parent.getItemAtPosition(position);
                // Saved entries carry the configured network id before Q, or the marker 0 on Q and
                // later, where connectThetaWifi ignores the id.
                connectThetaWifi(info.getSSID(), info.getNetworkId());
            }
        });

        notSavedListView = (ListView) mThetaDeviceConnectDialog.findViewById(R.id.lv_theta_wifi_not_saved);
        final WifiThetaConnectAdapter notSavedWifiAdapter = new WifiThetaConnectAdapter(this, new ArrayList<ThetaDeviceInfo>());
        notSavedListView.setAdapter(notSavedWifiAdapter);
        notSavedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!deviceWifiEnable()) {
                    return;
                }
                // Unsaved entries pass -1, which makes connectThetaWifi create a Wi-Fi
                // configuration first on versions before Q.
                ThetaDeviceInfo info = (ThetaDeviceInfo)parent.getItemAtPosition(position);
                //初回は"-1"
                connectThetaWifi(info.getSSID(), -1);
            }
        });
        // Shows the dialog before scanning so that the progress popup and the results land on a
        // visible dialog.
        mThetaDeviceConnectDialog.show();

        // Wifiスキャンを開始する
        wifiScanStart();
	}

	/**
	 * Shows a progress popup, registers the one-shot receiver, and starts the scan; the receiver
	 * then fills the lists through thetaWifiScanResult.
	 */
	private void wifiScanStart() {
        Logger.v(TAG, "wifiScanStart");
        // プログレス表示後にWifiスキャンを行い、完了時にthetaWifiScanResult()でWifi一覧を表示する
        showProgressPopup();
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiManager.startScan();

	}

	  /**
	   * Unregisters itself on the first results broadcast, so each wifiScanStart produces exactly
	   * one list update.
	   */
	  BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context c, Intent intent) {
	            // 一度受信したらレシーバ登録を解除する
	            unregisterReceiver(wifiReceiver);
	            thetaWifiScanResult();
	        }
	    };

	/**
	 * 選択したネットワークと接続する
	 *
	 * @param ssid
	 * @param networkId
	 */
	private void connectThetaWifi(String ssid, int networkId) {

        // Both branches show a connecting popup that stays up until DeviceInfoTask reports through
        // thetaDeviceInfoTaskFinish, or until a failure path closes it.
        Logger.i(TAG, "connectThetaWifi ssid=%s, networdId=%s, Build.VERSION_CODE=%s", ssid, networkId, Build.VERSION.SDK_INT);

        showProgressPopup(getString(R.string.msg_wifi_connecting));
		// Q and later: ask the system for a specifier-based Wi-Fi connection using the SSID and
		// the WPA2 passphrase that mThetaHelper gives for it; networkId is not used on this path.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            WifiNetworkSpecifier.Builder wifiSpecifierBuilder = new WifiNetworkSpecifier.Builder();
            wifiSpecifierBuilder.setSsid(ssid);
            wifiSpecifierBuilder.setWpa2Passphrase(mThetaHelper.getPassword(ssid));
            WifiNetworkSpecifier specifier = wifiSpecifierBuilder.build();
            NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
            networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            networkRequestBuilder.setNetworkSpecifier(specifier);
            NetworkRequest request = networkRequestBuilder.build();
            ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);


            if (connectivityManager != null) {

                // Any earlier request is dropped and the process binding cleared before a new
                // callback is stored, so only one request is active at a time.
                if (networkCallback_ != null) {
                    connectivityManager.bindProcessToNetwork(null);
                    connectivityManager.unregisterNetworkCallback(networkCallback_);
                }
                networkCallback_ = new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            // The SSID is recorded only after the connection succeeds and is
                            // persisted as a string array under "THETA_SSID"; thetaWifiScanResult
                            // reads that array to classify later scans as saved.
                            addThetaSSID(ssid);
                            PreferenceUtil.put(getApplicationContext(), "THETA_SSID", savedThetaList_.toArray(new String[savedThetaList_.size()]));
                            // Binding the process routes the app's sockets through the camera
                            // network, even though that network has no internet access.
                            connectivityManager.bindProcessToNetwork(network);

                            // GET_THETA_CAMERA_INFO_DELAY (3000 ms) gives the camera's API time to
                            // become reachable before DeviceInfoTask queries it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new DeviceInfoTask(DeviceImageListActivity.this).execute();
                                }
                            }, GET_THETA_CAMERA_INFO_DELAY);
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        // A lost or unavailable network only closes the popup; the callback stays
                        // registered until it is replaced or released.
                        closeProgressPopup();
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        closeProgressPopup();
                    }
                };
                connectivityManager.requestNetwork(request, networkCallback_);
            }
        } else {
            boolean result = false;
            int networdId_tmp = networkId;
            // An unsaved network is saved first; a saved id of -1 means the configuration could
            // not be created, so an alert is shown and nothing connects.
            if(networkId == -1) {
                networdId_tmp = mThetaHelper.saveThetaCameraWifi(ssid);
                if(networdId_tmp == -1){
                    //Wifi設定がうまくいかない場合
                    Logger.e(TAG, "saveThetaCameraWifi networkId -1");
                    closeProgressPopup();
                    showSimpleAlertDialog(getString(R.string.msg_fail_connect_theta_wifi));
                    return;
                }
            }
            result = mThetaHelper.connectThetaCameraWifi(networdId_tmp);

            // On success, the same 3000 ms wait applies before DeviceInfoTask runs; on failure,
            // acknowledging the dialog starts a new scan.
            if(result){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new DeviceInfoTask(DeviceImageListActivity.this).execute();
                    }
                }, GET_THETA_CAMERA_INFO_DELAY);
            } else {
                Logger.e(TAG, "connectThetaCameraWifi fail");
                closeProgressPopup();
                AlertDialogUtil.showAlertDialog(DeviceImageListActivity.this, R.string.app_name, R.string.msg_fail_connect_theta_wifi, true, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.i(TAG, "---AlertDialogUtil.onClick");
                        wifiScanStart();
                    }
                });
            }
        }
    }

	/**
	 * 画面を閉じる
	 */
	private void activityClose() {
	    // RESULT_OK is reported only for a base-scene upload that received at least one progress
	    // report; every other close finishes without setting a result.
	    if (mIsBaseSceneUpload && mIsBaseSceneUploadSuccess) {
            setResult(RESULT_OK);
        }
	    finish();
	}

	/**
	 * THETA情報の取得完了コールバック
	 *
	 * @param info
	 */
	public void thetaDeviceInfoTaskFinish(ThetaDeviceInfo info) {
        // A null info or an empty model string counts as failure, and the dialog's OK button
        // rescans.
        closeProgressPopup();
		if (info != null && info.getModel().length() != 0) {
		    //THETA S,THETA SC
		    String modelTypeS1 = "RICOH THETA S";
		    String modelTypeS2 = "RICOH THETA SC";

		    // The two exact model strings set the "thetaOldVersionFlg" preference to true, which
		    // the logs tie to API 2.0; any other model sets it to false (API 2.1).
		    if(info.getModel().equals(modelTypeS1) || info.getModel().equals(modelTypeS2)){
		        putUserPref("thetaOldVersionFlg", true);
		        Logger.d(TAG, "thetaDeviceInfoTaskFinish　use API2.0");

		    }else{
		        putUserPref("thetaOldVersionFlg", false);
		        Logger.d(TAG, "thetaDeviceInfoTaskFinish use　API2.1");

		    }

		    if (mThetaDeviceConnectDialog != null && mThetaDeviceConnectDialog.isShowing()) {
	            mThetaDeviceConnectDialog.dismiss();
			}

			// isStartCamera_ is set after launching, so the next onResume on Q and later releases
			// the network callback and the process binding.
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), ThetaCameraActivity.class.getName());
            startActivity(intent);
            isStartCamera_ = true;

		} else {
		    AlertDialogUtil.showAlertDialog(DeviceImageListActivity.this, R.string.app_name, R.string.msg_fail_connect_theta_wifi, true, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    wifiScanStart();
                }
            });
		}
	}

	/**
	 * Wifiスキャン結果取得
	 */
	public void thetaWifiScanResult() {
		// スキャン結果を取得
        List<ScanResult> scanResults = mWifiManager.getScanResults();

        // Wifi一覧を作成
		List< ThetaDeviceInfo > savedList = new ArrayList<ThetaDeviceInfo>();
		List< ThetaDeviceInfo > notSavedList = new ArrayList<ThetaDeviceInfo>();
		boolean setupFinish = false;
		for (ScanResult result : scanResults) {
            // Quotes are stripped because ScanResult and WifiConfiguration SSIDs may be wrapped in
            // double quotes; empty SSIDs, such as hidden networks, are skipped.
            String scanSSID = result.SSID.replace("\"", "");
            Logger.d(TAG, "*****scanSSID = " + scanSSID);
			if (scanSSID.length() != 0) {
				// Only access points whose SSID contains the camera name text, at any position,
				// are listed; other networks are ignored.
				int thetaIdx = scanSSID.indexOf("THETA");
				ThetaDeviceInfo info = new ThetaDeviceInfo();
				if (thetaIdx != -1) {
					int networkId = -1;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

						// Before Q, a scanned camera that matches a configured network goes to the
						// saved list with that network id, unless it is the current connection.
						List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
						for (WifiConfiguration conf : configuredNetworks) {
							String confSSID = conf.SSID.replace("\"", "");
							if (confSSID.equals(scanSSID)) {
								// 既に接続中の場合はそのままAPIチェックへ進む
								if (conf.status == WifiConfiguration.Status.CURRENT) {
									setupFinish = true;
									break;
								} else {
									info.setSSID(confSSID);
									info.setNetworkId(conf.networkId);
									networkId = conf.networkId;
									break;
								}
							}
						}
						if (setupFinish) {
							break;
						}
					} else {
						info.setSSID(scanSSID);
						// On Q and later, the persisted SSID array replaces savedThetaList_ for
						// each camera found. A match gets the marker id 0, which puts it in the
						// saved list; without stored SSIDs, every camera stays unsaved.
						String[] savedSsids = PreferenceUtil.get(getApplicationContext(), "THETA_SSID");
						if(savedSsids != null){
							savedThetaList_ = new ArrayList<>(Arrays.asList(savedSsids));
							if(findThetaSSID(scanSSID)) {
								info.setSSID(scanSSID);
								info.setNetworkId(0);
								networkId = 0;
							}
						}
					}
					//保存済みとそれ以外に分ける
					if(networkId == -1) {
						info.setSSID(scanSSID);
						notSavedList.add(info);
					}else {
						savedList.add(info);
					}
				}
			}
		}

        // When the phone is already on a camera network, the popup text changes and DeviceInfoTask
        // runs without showing the lists.
        if (setupFinish) {
        	//APIチェック開始
            changeProgressPopup(getString(R.string.msg_wifi_connecting));
            new DeviceInfoTask(this).execute();
        } else {
            // Wifi一覧表示
        	WifiThetaConnectAdapter adapter = (WifiThetaConnectAdapter)savedListView.getAdapter();
			adapter.setListItem(savedList);
			adapter.notifyDataSetChanged();
			WifiThetaConnectAdapter notSavedAdapter = (WifiThetaConnectAdapter)notSavedListView.getAdapter();
			notSavedAdapter.setListItem(notSavedList);
			notSavedAdapter.notifyDataSetChanged();
        }
        closeProgressPopup();
	}

	/**
	 * SSIDの追加
	 *
	 * @param ssid
	 */
	private List< String > addThetaSSID(String ssid){
		// Appends only if the SSID is absent, so the persisted array holds no duplicates; the same
		// list object is returned.
		if(!findThetaSSID(ssid)){
			savedThetaList_.add(ssid);
		}
		return savedThetaList_;
	}

	/**
	 * SSID の存在確認
	 *
	 * @param ssid
	 */
	private boolean findThetaSSID(String ssid){

		// Linear, case-sensitive exact comparison; an empty list always gives false.
		for(String find : savedThetaList_ ){
			if(find.equals(ssid)){
				return true;
			}
		}

		return false;
	}
}
