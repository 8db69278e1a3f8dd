/*
 * Base activity for screens that talk to a Theta camera over Wi-Fi and must return to the default
 * network afterwards. Callers register wifiReceiver, start a Wi-Fi scan and set mWifiScanType.
 * When the scan results arrive, the receiver checks whether the device is still on the camera's
 * Wi-Fi. Type 0 (closing) disconnects from the camera if needed, restores the app's default Wi-Fi
 * and finishes. Type 1 (retry after an error) either calls the thetaCameraWifiConnected hook for
 * subclasses, or shows an alert that closes every Theta activity and restores the default Wi-Fi.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.jalnevo.helper.ThetaHelper;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVUIActivity;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;

public class ThetaActivity extends ABVUIActivity {
    private static final String TAG = "ThetaActivity";
    protected ThetaHelper mThetaHelper = new ThetaHelper(this);
    /**
     * 0 means the scan follows a close request, and 1 means it follows an error dialog; no other
     * value is set here.
     */
    private int mWifiScanType;
    private WifiManager mWifiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The receiver unregisters itself first, so each registration handles exactly one scan
            // result.
            unregisterReceiver(this);

            boolean thetaConnectFlg = mThetaHelper.checkThetaCameraWifiConnected(mWifiManager);

            // The progress popup shown before the scan is closed on every outcome, before the
            // dialog or finish.
            closeProgressPopup();

            if (mWifiScanType == 0) {
                if (thetaConnectFlg) {
                    mThetaHelper.disConnectThetaCameraWifi(mWifiManager);
                }
                mThetaHelper.appConnectedWifiDefault();
                finish();
            } else if (mWifiScanType == 1) {
                if (thetaConnectFlg) {
                    thetaCameraWifiConnected();
                } else {
                    AlertDialogUtil.showAlertDialog(ThetaActivity.this, R.string.app_name,
                            R.string.msg_theta_wifi_disconnect, true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityHandlingHelper.getInstance().finishAllThetaActivity();
                                    mThetaHelper.appConnectedWifiDefault();
                                }
                            });
                }
            }
        }
    };

    /**
     * Hook run when a retry scan finds the camera Wi-Fi still connected; it does nothing here.
     */
    protected void thetaCameraWifiConnected() {
    }

    protected void thetaConnectError(int errorId) {
        AlertDialogUtil.showAlertDialog(ThetaActivity.this, R.string.app_name, errorId, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeProgressPopup(getString(R.string.progress));
                        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                        mWifiManager.startScan();
                        // Setting the type after startScan still works, because the receiver is
                        // registered without a handler and runs on the main thread only after this
                        // click handler returns.
                        mWifiScanType = 1;
                    }
                });
    }

    protected void closeThetaCameraActivity() {
        Logger.i(TAG, "closeThetaCameraActivity");
        //CLOSEボタンを押された場合、中継器WiFiに戻します。
        showProgressPopup();
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiManager.startScan();
        mWifiScanType = 0;
    }
}
