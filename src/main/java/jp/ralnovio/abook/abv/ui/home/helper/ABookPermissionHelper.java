/*
 * Checks Android runtime permissions and, when one is missing, can send the user to the app's
 * system settings page to grant it. The three-argument constructor sets which permission group
 * checkMultiPermissions(boolean) examines and which Callback hears the user's choice. The
 * one-argument constructor leaves the group at 0 (storage) and the callback null, which fits the
 * list-returning checkMultiPermissions(). Below Android 6.0 (API 23) both checks report everything
 * as granted, because they only test permissions from that version on. The last dialog shown is
 * kept in mAlertDialog, so a repeated check replaces it instead of stacking another.
 */
package jp.ralnovio.abook.abv.ui.home.helper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.DeviceImageListActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.HTMLWebViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.HTMLXWalkWebViewActivity;

public class ABookPermissionHelper {
    private Context mContext;
    /**
     * Permission group selector: 0 storage, 1 location, 2 camera, 3 microphone. Any other value
     * checks nothing and is reported as granted.
     */
    private int mPermitionType;
    /**
     * The dialog this helper showed last, kept so that the next dialog can dismiss it first.
     */
    private AlertDialog mAlertDialog;
    /**
     * Gets true when the user chooses to open the settings page and false on cancel. It may be
     * null, and each call site tests for that.
     */
    private Callback mCallback;

    public ABookPermissionHelper(Context context, int type, Callback callback) {
        mContext = context;
        mPermitionType = type;
        mCallback=callback;
    }

    public ABookPermissionHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns the permissions still not granted, out of six, in a fixed order: fine location,
     * coarse location, read storage, write storage, camera, microphone. Nothing is prompted. An
     * empty list means all six are granted or the device is below API 23.
     */
    public ArrayList<String> checkMultiPermissions(){
        ArrayList<String> permissions=new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CAMERA);
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        return permissions;
    }

    /**
     * Returns false when the group picked by mPermitionType lacks a permission, otherwise true.
     * With showDialog true, a missing permission also shows a dialog offering the app settings
     * page. messageId starts at -1 and is only set when a check fails, so it also serves as the
     * "something is missing" flag.
     */
    public boolean checkMultiPermissions(boolean showDialog) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int messageId=-1;
            switch (mPermitionType) {
                case 0: // storage
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The four listed activity types get the album storage message; every
                        // other context gets the update storage message.
                        if(mContext instanceof HTMLWebViewActivity || mContext instanceof HTMLXWalkWebViewActivity || mContext instanceof OperationListActivity || mContext instanceof DeviceImageListActivity){
                            messageId = PatternStringUtil.patternToInt(mContext, R.string.msg_permission_dialog_storage_album, PreferenceUtil.getUserPref(mContext, "resourcePatternType", 0));
                        }else{
                            messageId= PatternStringUtil.patternToInt(mContext, R.string.msg_permission_dialog_storage_update,PreferenceUtil.getUserPref(mContext, "resourcePatternType", 0));
                        }
                    }
                    break;

                case 1: // location
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        messageId= PatternStringUtil.patternToInt(mContext, R.string.msg_permission_dialog_location,PreferenceUtil.getUserPref(mContext, "resourcePatternType", 0));
                    }
                    // Either location permission missing gives the same message, so when both are
                    // missing this second check just sets the same id again.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        messageId= PatternStringUtil.patternToInt(mContext, R.string.msg_permission_dialog_location,PreferenceUtil.getUserPref(mContext, "resourcePatternType", 0));
                    }
                    break;
                case 2: // camera
                    if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        messageId= PatternStringUtil.patternToInt(mContext, R.string.msg_permission_dialog_camera,PreferenceUtil.getUserPref(mContext, "resourcePatternType", 0));
                    }
                    break;
                case 3: // microphone
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        messageId= PatternStringUtil.patternToInt(mContext, R.string.msg_permission_dialog_mic,PreferenceUtil.getUserPref(mContext, "resourcePatternType", 0));
                    }
                    break;
                default:
                    break;
            }
            // Only a failed check in the chosen group replaces the initial -1, so an unknown group
            // or a fully granted one falls through to true.
            if(messageId>0){
                if(showDialog){
                    ABookAlertDialog builder = AlertDialogUtil.createABookAlertDialog(mContext);
                    builder.setTitle(PatternStringUtil.patternToString(mContext, R.string.title_permission_dialog, PreferenceUtil.getUserPref(mContext, "resourcePatternType", 0)));
                    builder.setMessage(messageId);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Opens the system app-details screen for this package via a
                            // "package:" URI. The grant itself is not checked here, so the
                            // callback's true only means that screen was opened.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                            intent.setData(uri);
                            mContext.startActivity(intent);
                            if(mCallback!=null)
                                mCallback.callback(true);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mCallback!=null)
                                mCallback.callback(false);
                        }
                    });
                    // A dialog still showing from an earlier call is dismissed first, so only the
                    // newest one stays on screen.
                    if (mAlertDialog != null) {
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                    }
                    mAlertDialog = builder;
                    mAlertDialog.show();
                }
                // false is returned even when no dialog is shown, so callers can test silently by
                // passing showDialog false.
                return false;
            }
            return true;
        }
        return true;
    }

}
