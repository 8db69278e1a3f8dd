/*
 * Gives the app's screens a common base for progress dialogs, one tracked alert dialog, window
 * setup and login-session policy checks. onCreate builds a spinner dialog and a horizontal
 * progress dialog once per instance, keeps the screen on, initializes the database and clears any
 * orientation lock; the show and close methods then reuse those two instances, and closing the
 * horizontal one runs and clears the one-shot mCallBack. Lifecycle callbacks write the visible
 * activity name into the shared UI cache and the leave time into user preferences. onStop and
 * onWindowFocusChanged share static flags so that the recorded visible activity, on regaining
 * focus after a stop, triggers onApplicationBroughtFromBackground. The policy checks read contract
 * settings and either route to LoginActivity or drive a chain of password-change dialogs, while
 * the rest wraps resources, preferences, permissions and media pickers for subclasses.
 */
package jp.ralnovio.abook.abv.ui.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.RequirePasswordChangeCode;
import jp.ralnovio.abook.abv.bl.acms.type.SecurityPolicyType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.AcmsDao;
import jp.ralnovio.abook.abv.bl.dto.AcmsDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentLogic;
import jp.ralnovio.abook.abv.bl.logic.ContractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.cl.helper.ABVUncaughtExceptionHandler;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.ABVUIDataCache;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.constant.NaviConsts;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.Initializer;
import jp.ralnovio.abook.abv.ui.home.activity.ChangePasswordActivity;
import jp.ralnovio.abook.abv.ui.home.activity.LoginActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ABookPermissionHelper;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * 共通 Activity クラス
 */
@SuppressLint("Registered")
public abstract class ABVActivity extends Activity {
    private static final String TAG = ABVActivity.class.getSimpleName();

    /**
     * Public key names for intent extras or bundles; nothing in this class reads or writes them,
     * so they are shared constants for other code.
     */
    public static final String CID = "cid";
    public static final String MESSAGE = "message";
    public static final String PAGE = "page";
    public static final String PASSWORD = "password";
    public static final String URL = "url";

    /**
     * Size shorthands for subclasses that build layouts in code; R_FP is all bits set, which is -1
     * as an int, the same numeric value as FILL_PARENT.
     */
    protected static final int FP = LayoutParams.FILL_PARENT;
    protected static final int R_FP = 0xffffffff;  // RelativeLayout でのみ使用
    protected static final int WC = LayoutParams.WRAP_CONTENT;

    /**
     * Static, so one ContentLogic instance is fetched when the class loads and is shared by every
     * subclass instance.
     */
    protected static ContentLogic contentLogic = AbstractLogic.getLogic(ContentLogic.class);

    /**
     * Spinner dialog created in onCreate; the null checks in the show, change and close methods
     * cover calls made before onCreate has run.
     */
    protected ProgressDialog progressDialog = null;
    /**
     * Horizontal bar with a maximum of 100, so values passed to setProgress read as percentages;
     * it is public so other code can update progress while it is shown.
     */
    public ProgressDialog progressDialogHorizontal = null;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * every runnable posted through it runs on the UI thread even when the post happens on a
     * worker thread.
     */
    protected Handler handler = new Handler();

    /**
     * Set only by the image branch of showCameraOrAlbumSelectView to the MediaStore row the camera
     * app is asked to write into, so a subclass can read the photo when the result comes back.
     */
    protected Uri imageUri;


    /**
     * One-shot action that _closeProgressPopup runs right after it dismisses a showing horizontal
     * dialog, then clears; if that dialog is not showing at close time the callback stays pending.
     */
    public Runnable mCallBack;
    /**
     * Static and shared by all subclass instances: set true in onCreate and onResume, false in
     * onPause, so it reflects whichever instance made the latest of those calls.
     */
    private static boolean isVisible;

    /**
     * At most one alert is tracked: showAlertDialog dismisses the previous one before replacing
     * it, and onPause dismisses whatever is held.
     */
    protected AlertDialog mAlertDialog = null;

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.i(TAG, "onUserLeaveHint");
        saveLeaveAppTime();
    }

    /**
     * Hook called from HomeButtonReceiver.onReceive; the base version only logs, so subclasses
     * override it to react.
     */
    protected void onClickHomeButton() {
        Logger.d(TAG, "[onClickHomeButton]");
    }

    private void printLog(String msg) {
        Logger.d(TAG, "%s:%s", msg, getClass().getName());
    }

    /**
     * Closes both dialogs first, which may run mCallBack if the horizontal bar was showing, then
     * shows the horizontal bar unless the activity is finishing; a null message keeps the previous
     * text.
     */
    public void showProgressView(String message) {
        _closeProgressPopup();
        if (!isFinishing() && progressDialogHorizontal != null && !progressDialogHorizontal.isShowing()) {
            if (message != null) {
                progressDialogHorizontal.setMessage(message);
            }
            progressDialogHorizontal.show();
            Logger.d(TAG, "-------------------------progressDialogHorizontal show");
        }
    }

    /**
     * ステータス表示：プログレス表示開始
     * <p>
     * プログレス表示していない場合のみ、プログレス表示します。アクティビティが破棄中ならば表示しません。
     */
    public void showProgressPopup(String message) {
        // isFinishing blocks showing a window for an activity that is going away, and the
        // isShowing check keeps repeated calls from stacking shows; a null message keeps the
        // current text.
        if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            Logger.d(TAG, "-------------------------showProgressPopup");
            printLog("showProgressPopup");
            if (message != null) {
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        }
    }

    /**
     * プログレス表示開始
     * <p>
     * プログレス表示していない場合のみ、プログレス表示します。アクティビティが破棄中ならば表示しません。
     *
     */
    public void showProgressPopup() {
        // Uses the progress string resource, the same text onCreate gives the spinner dialog.
        showProgressPopup(getResources().getString(R.string.progress));
    }

    /**
     * ステータス変更
     * <p>
     * 既に表示されている場合、メッセージのみ変更します。<br/>
     * プログレス表示が無い場合は、プログレス表示を開始します。
     *
     */
    public void changeProgressPopup(String message) {
        // Only the fallback path goes through showProgressPopup, so the isFinishing check applies
        // only when the dialog is not showing yet.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            showProgressPopup(message);
        }
    }

    public void closeProgressPopup() {
        // Posting lets worker threads request the close, and the close runs after any runnables
        // already queued on the UI thread.
        handler.post(new Runnable() {
            public void run() {
                _closeProgressPopup();
            }
        });
    }

    /**
     * Closes both dialogs independently; exceptions from dismiss are logged and not rethrown, so a
     * failure on the spinner still lets the horizontal bar be handled.
     */
    private void _closeProgressPopup() {
        if (progressDialog != null && progressDialog.isShowing()) {
            printLog("closeProgressPopup");
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.e(TAG, "_closeProgressPopup error. " + e.toString());
            }
        }
        if (progressDialogHorizontal != null && progressDialogHorizontal.isShowing()) {
            printLog("closeProgressPopup progressDialogHorizontal");
            try {
                // Resetting to 0 before dismissing means the next showProgressView starts from an
                // empty bar rather than the last percentage.
                progressDialogHorizontal.setProgress(0);
                progressDialogHorizontal.dismiss();
            } catch (Exception e) {
                Logger.e(TAG, "_closeProgressPopup error. progressDialogHorizontal error = " + e.toString());
            }
            // Runs only when the horizontal bar was showing, and is nulled afterwards so the same
            // action cannot fire again on a later close.
            if (mCallBack != null) {
                mCallBack.run();
                mCallBack = null;
            }
        }
    }

    /**
     * Callers must pass a non-null dialog because show is called without a check; any alert still
     * on screen is dismissed first, so at most one tracked alert is visible.
     */
    protected void showAlertDialog(AlertDialog dialog) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        this.mAlertDialog = dialog;
        this.mAlertDialog.show();
    }

    /**
     * Dismisses but keeps the reference, so a later showAlertDialog still sees it and skips the
     * dismiss because isShowing is false.
     */
    private void closeAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Posted so callers on any thread can report errors; this class passes either an ErrorCode or
     * a plain String as msg, and ErrorMessage decides how to render it.
     */
    public void handleErrorMessageToast(final Object msg) {
        handler.post(new Runnable() {
            public void run() {
                ErrorMessage.showErrorMessageToast(ABVActivity.this, msg);
            }
        });
    }

    /**
     * Same posting pattern as the toast variant, so the dialog is created on the UI thread
     * regardless of the caller's thread.
     */
    protected void handleErrorMessageDialog(final int titleId, final ErrorCode errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ErrorMessage.showErrorMessageDialog(ABVActivity.this, titleId, errorCode);
            }
        });
    }
    //------------------------------------------------------
    //Activityライフサイクル関係 Start
    //------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the app visible as soon as any screen is created, before onResume runs.
        isVisible = true;
        // The window feature has to be requested before content is added, so subclasses must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // titlebar非表示

        // 画面が消えない様にする
        configureKeepScreen();

        // Runs for every activity creation, so each screen can use the database whichever one
        // starts first.
        Initializer.getInstance().initDB();


        // The task dump runs only in debug logging builds.
        if (Logger.isDebugEnabled()) {
            logRunningTaskInfo();
        }

        {
            // Fresh instances start with a null field, so the dialog is built here; the styling is
            // applied only if the dialog reports a window.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
                if (progressDialog.getWindow() != null) {
                    progressDialog.setMessage(getResources().getString(R.string.progress));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.getWindow().setFormat(PixelFormat.TRANSPARENT);
                }
            }
        }
        {
            if (progressDialogHorizontal == null) {
                progressDialogHorizontal = new ProgressDialog(this, R.style.MyDialogTheme);
                if (progressDialogHorizontal.getWindow() != null) {
                    progressDialogHorizontal.setIndeterminate(false);
                    // A maximum of 100 makes setProgress(50) show a half-filled bar.
                    progressDialogHorizontal.setMax(100);
                    progressDialogHorizontal.setCancelable(false);
                    progressDialogHorizontal.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialogHorizontal.getWindow().setFormat(PixelFormat.TRANSPARENT);
                }
            }
        }

        // 画面の向きを固定しない
        setFixedOrientation(false);
    }
    /**
     * Reads the system auto-rotate setting, where 1 means on; any other value, or a missing
     * setting (logged), yields false.
     */
    protected boolean isRotatable() {
        boolean result = false;
        try {
            int orientationState = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (orientationState == 1) {
                result = true;
            }
        } catch (SettingNotFoundException ex) {
            Logger.e(TAG, "onCreate error.", ex);
        }
        return result;
    }

    /**
     * Protected so a subclass can override it to let the screen turn off; the flag holds only
     * while this window is visible.
     */
    protected void configureKeepScreen() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Debug aid called from onCreate when debug logging is on; logs task id, root and top class
     * names and activity counts for each running task.
     */
    public void logRunningTaskInfo() {
        // 検証用コード
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Requests at most 10 tasks.
        List<RunningTaskInfo> tasks = am.getRunningTasks(10);
        for (RunningTaskInfo task : tasks) {
            @SuppressWarnings("deprecation")
            int numActivities = task.numActivities;
            int taskId = task.id;
            int numRunning = task.numRunning;
            String activityClassName = task.topActivity.getClassName();
            String rootClassName = task.baseActivity.getClassName();
            Logger.v(TAG, String.format("RunningTaskInfo ID[%3d] ROOT[%30s] num[%2d] run[%2d] TOP[%30s]", taskId, rootClassName, numActivities, numRunning, activityClassName));
        }
    }

    /**
     * Stores this class name as the visible activity in the shared UI cache; onStop and
     * onWindowFocusChanged compare against this name to decide whether this instance counts as the
     * foreground screen.
     */
    protected void onResume() {
        super.onResume();
        // サイネージスキャナーにアプリが表示していることを伝える
        sendBroadcast(new Intent("jp.ralnovio.abook.saas.signage.on"));

        getABVUIDataCache().visibleActivityName = getClass().getName();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // サイネージスキャナーにアプリが表示していが終了したことを伝える
        sendBroadcast(new Intent("jp.ralnovio.abook.saas.signage.off"));

        // Dismisses any tracked alert so it does not stay on screen while the activity is paused.
        closeAlertDialog();
        isVisible = false;


        // Unregisters only when a receiver instance is held; unregisterReceiver throws for a
        // receiver that was not registered, so the field must be set only together with a
        // registration.
        if (mHomeButtonReceiver != null) {
            // unregister a home key listener
            unregisterReceiver(mHomeButtonReceiver);
        }
    }

    /**
     * Starts the activity, then immediately applies the navigation transition chosen by nc through
     * ActivityHandlingHelper.
     */
    protected void startActivity(Intent intent, NaviConsts nc) {
        super.startActivity(intent);
        ActivityHandlingHelper.transitionNavi(this, nc);
    }

    /**
     * Same as the NaviConsts overload of startActivity, but the result comes back to
     * onActivityResult with requestCode.
     */
    protected void startActivityForResult(Intent intent, int requestCode, NaviConsts nc) {
        super.startActivityForResult(intent, requestCode);
        ActivityHandlingHelper.transitionNavi(this, nc);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Restyles the menu every time it is prepared, before the default preparation runs.
        setMenuBackground(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Restyles the options menu in two passes. First, if the inflater has no factory yet, it
     * installs one that builds the hidden icon menu view by reflection and paints it black; the
     * factory can be set only once per inflater, hence the null check. Then, for each item, it
     * reflectively calls a hidden getItemView(0, null) and sets the returned text white.
     * Reflection failures are logged, except a missing method, which is silently skipped.
     */
    protected void setMenuBackground(Menu menu) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater.getFactory() == null) {
            inflater.setFactory(new LayoutInflater.Factory() {
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    // For every other view name the factory returns null, which makes the inflater
                    // fall back to its normal construction; a reflection failure also returns null
                    // for the same reason.
                    if (name.equals("com.android.internal.view.menu.IconMenuView")) {
                        try {
                            // Uses the (Context, AttributeSet) constructor, the signature the
                            // inflater itself uses for XML views.
                            Object obj = getClassLoader().loadClass("com.android.internal.view.menu.IconMenuView").getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                            View v = null;
                            if (obj instanceof View) {
                                v = (View) obj;
                                v.setBackgroundColor(Color.BLACK);
                            }
                            return v;
                        } catch (ClassNotFoundException e) {
                            Logger.w(TAG, e);
                            return null;
                        } catch (SecurityException e) {
                            Logger.w(TAG, e);
                            return null;
                        } catch (NoSuchMethodException e) {
                            Logger.w(TAG, e);
                            return null;
                        } catch (IllegalArgumentException e) {
                            Logger.w(TAG, e);
                            return null;
                        } catch (InstantiationException e) {
                            Logger.w(TAG, e);
                            return null;
                        } catch (IllegalAccessException e) {
                            Logger.w(TAG, e);
                            return null;
                        } catch (InvocationTargetException e) {
                            Logger.w(TAG, e);
                            return null;
                        }
                    }
                    return null;
                }
            });
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView mMenuTxtView = null;
            try {
                @SuppressWarnings("rawtypes")
                Class parrent = item.getClass();
                // Looks up the method on the item's concrete class only, because getDeclaredMethod
                // ignores inherited methods; setAccessible allows a non-public method to be
                // called.
                Method enabled = parrent.getDeclaredMethod("getItemView", new Class[]{int.class, ViewGroup.class});
                enabled.setAccessible(true);
                mMenuTxtView = (TextView) enabled.invoke(item, new Object[]{0, null});
                mMenuTxtView.setTextColor(Color.WHITE);
            } catch (SecurityException e) {
                Logger.w(TAG, e);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, e);
            } catch (IllegalAccessException e) {
                Logger.w(TAG, e);
            } catch (InvocationTargetException e) {
                Logger.w(TAG, e);
            }
        }
    }

    //------------------------------------------------------
    //Activityライフサイクル関係 End
    //------------------------------------------------------

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release by calling Activity.finish directly through super, which
        // skips any finish override in a subclass, then plays the right-to-left exit animation;
        // other keys return false without calling the default key-up handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ABVActivity.super.finish();
                ABVActivity.this.overridePendingTransition(R.anim.viewin_right_to_left, R.anim.viewout_right_to_left);
                return true;
        }

        return false;
    }

    @Override
    public void onLowMemory() {

        Logger.d(TAG, "\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
        Logger.w(TAG, "\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u3000onLowMemory\u3000\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
        Logger.d(TAG, "\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
        // Beyond logging, the only action is forwarding the low-memory signal to the app's
        // uncaught-exception handler.
        ABVUncaughtExceptionHandler.getInstancer().onLowMemory();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Only the activity last recorded as visible marks the app as paused; for example, if A
        // starts B, B.onResume records B, so A.onStop finds a different name and sets nothing.
        if (this.getClass().getName().equals(getABVUIDataCache().visibleActivityName)) {
            IsAppPaused = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also stores the leave time here, so the stored time is updated when a screen is
        // destroyed as well as when the user leaves it.
        saveLeaveAppTime();
    }

    /**
     * Static flags shared by all activities: IsAppPaused is set by the visible activity's onStop
     * and cleared once that activity regains focus.
     */
    private static boolean IsAppVisible;
    private static boolean IsAppPaused;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Acts only for the recorded visible activity. While the paused flag is set, any focus
        // change posts onApplicationBroughtFromBackground; posting defers the hook until after the
        // focus dispatch. The flag is cleared only on gaining focus. Example: home press, so
        // onStop sets paused; return, so onResume records the name, and focus true posts the hook
        // and clears the flag.
        if (this.getClass().getName().equals(getABVUIDataCache().visibleActivityName)) {
            IsAppVisible = hasFocus;
            if (IsAppPaused) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        onApplicationBroughtFromBackground();
                    }
                });
            }

            if (IsAppVisible) {
                IsAppPaused = false;
            }
        }
    }

    /**
     * Empty hook that subclasses override for work needed when the app comes back to the
     * foreground.
     */
    protected void onApplicationBroughtFromBackground() {
        // 共通のアプリ起動時の処理を追加
    }


    /**
     * Returns true only when the periodic-login check sent the user to LoginActivity; an exception
     * from the check is logged and the result stays false.
     */
    protected boolean checkValidAuthTime() {
        boolean isTimerException = false;
        try {
            if (checkForceLoginPeriodically()) {
                callLoginActivity(false, true, false);
                isTimerException = true;
            }

        } catch (Exception e) {
            Logger.e("Exception LoginTimeOutCheck", e);
        }
        return isTimerException;
    }


    /**
     * Compares the stored leave time plus 90 days with the current device time. Example: left on
     * day 0, so the limit is day 90; on day 91 the result is true, and at exactly day 90 after()
     * is false. A missing preference, read as -1L, or the contract flag off both give false.
     */
    protected boolean checkForceLoginPeriodically() {
        ContractLogic contractLogic = AbstractLogic.getLogic(ContractLogic.class);
        boolean isForceLoginPeriodically = contractLogic.getForceLoginPeriodically();
        if (isForceLoginPeriodically) {
            Date leaveAppDate = null;
            // The -1L literal selects the long overload of getUserPref; a plain -1 would resolve
            // to the int overload instead.
            long tempDate = getUserPref("leaveApp", -1L);
            if (tempDate != -1L) {
                leaveAppDate = new Date(tempDate);

                Date currentDate = new Date(System.currentTimeMillis());
                Date loginLimitDate = DateTimeUtil.add(leaveAppDate, DateTimeUtil.DateUnit.Day, 90);

                if (currentDate.after(loginLimitDate)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Compares the last CMS access date plus the contract's offline wait in days with the current
     * time. Server time is preferred; device time is used when the network is down, and any other
     * ACMS error returns false with no logout. Example: last access day 10, wait 7, so the
     * decision day is 17; on day 18 it signs out via callLoginActivity with the force flag, leaves
     * this activity running and returns true.
     */
    protected boolean checkForceOfflineLogout() {
        ContractLogic contractLogic = AbstractLogic.getLogic(ContractLogic.class);
        boolean isForceOfflineLogout = contractLogic.getForceOfflineLogout();
        if (isForceOfflineLogout) {
            UserAuthenticateLogic userAuthenticateLogic = AbstractLogic.getLogic(UserAuthenticateLogic.class);

            Date currentDate = null;
            try {
                currentDate = userAuthenticateLogic.getServerTime();
            } catch (NetworkDisconnectedException e) {
                currentDate = DateTimeUtil.getCurrentDate();
            } catch (AcmsException e) {
                Logger.e("Exception checkForceOfflineLogout", e);
                return false;
            }

            Date lastCmsAccessDate = ABVDataCache.getInstance().getMemberInfo().lastCMSAccessDate;
            Logger.d(TAG, "checkForceOfflineLogout():lastCmsAccessDate=" + lastCmsAccessDate);
            // Either date being null ends the check with no logout.
            if (lastCmsAccessDate == null || currentDate == null) {
                return false;
            }
            int forceOfflineWait = contractLogic.getForceOfflineWait();
            Date decisionDate = DateTimeUtil.add(lastCmsAccessDate, DateTimeUtil.DateUnit.Day, forceOfflineWait);
            if (currentDate.after(decisionDate)) {
                callLoginActivity(false, false, true);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Shows a password-change prompt when the contract policy is not None and the server reports a
     * change as Required. Reminder adds a No button wired to the caller's listener and is skipped
     * when isTodayLastAnnounceChangePasswordDate is true or when this screen is
     * ChangePasswordActivity; Enforcement cannot be cancelled and has no No button. Returns true
     * only if a dialog was shown; exceptions are logged and give false.
     */
    protected boolean checkRequiredChangePassword(final DialogInterface.OnClickListener listener) {
        boolean needDisplay = false;
        try {
            final ContractLogic contractLogic = AbstractLogic.getLogic(ContractLogic.class);
            // Built before the policy is known; branches that should show nothing set it to null
            // instead of returning.
            ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(ABVActivity.this, R.string.pwd_change);

            final SecurityPolicyType securityPolicyType = contractLogic.getForcePwChangePeriodically();
            if (securityPolicyType == SecurityPolicyType.None) return false;

            UserAuthenticateLogic userAuthenticateLogic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
            if (userAuthenticateLogic.requirePasswordChange() == RequirePasswordChangeCode.Required) {
                if (securityPolicyType == SecurityPolicyType.Reminder) {
                    if (!contractLogic.isTodayLastAnnounceChangePasswordDate() && !(this instanceof ChangePasswordActivity)) {
                        dialog.setMessage(R.string.pwd_change_reminder_message);

                        dialog.setNegativeButton(R.string.no, listener);
                    } else {
                        dialog = null;
                    }
                } else if (securityPolicyType == SecurityPolicyType.Enforcement) {
                    dialog.setMessage(R.string.pwd_change_reminder_enforcement_message);
                    dialog.setCancelable(false);
                } else {
                    dialog = null;
                }

                if (dialog != null) {
                    // The change button opens the entry dialog with the logged-in member's ID,
                    // passing the same policy and listener on.
                    dialog.setPositiveButton(R.string.pwd_change, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ABVDataCache dataCache = ABVDataCache.getInstance();
                            String memberId = dataCache.getMemberInfo().loginId;
                            showChangePasswordDialog(R.string.pwd_change, securityPolicyType, memberId, null, listener);
                        }
                    });
                    showAlertDialog(dialog);
                    needDisplay = true;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "checkRequiredChangePassword failed.", e);
        }

        return needDisplay;
    }

    /**
     * Builds the password entry dialog for Reminder or Enforcement; for any other policy there is
     * no content view, the field lookups yield null and the first check fails with E101. Each
     * validation or server failure opens a fresh dialog, so typed text is not kept, while loginId,
     * the policy and the listener are carried over. Enforcement shows the login ID and cannot be
     * cancelled.
     */
    private void showChangePasswordDialog(int titleId, final SecurityPolicyType securityPolicyType, final String loginId, final String password, final DialogInterface.OnClickListener listener) {
        ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(ABVActivity.this, titleId);

        View contentView = null;
        switch (securityPolicyType) {
            case Reminder:
                contentView = getLayoutInflater().inflate(R.layout.ac_setting_password_change, null);
                dialog.setView(contentView);
                dialog.setNegativeButton(R.string.no, listener);
                break;
            case Enforcement:
                contentView = getLayoutInflater().inflate(R.layout.ac_setting_password_change_enforcement, null);
                EditText edtId = (EditText) contentView.findViewById(R.id.edt_id);
                edtId.setText(loginId);
                dialog.setCancelable(false);
                dialog.setView(contentView);
                break;
        }

        // Each field is looked up only when a layout was inflated; a null field leaves its value
        // null, which the emptiness checks below treat as missing.
        final EditText edtPwdNow = (EditText) (contentView != null ? contentView.findViewById(R.id.edt_pwd_now) : null);
        final EditText edtPwdNew = (EditText) (contentView != null ? contentView.findViewById(R.id.edt_pwd_new) : null);
        final EditText edtPwdReNew = (EditText) (contentView != null ? contentView.findViewById(R.id.edt_pwd_renew) : null);

        dialog.setNeutralButton(R.string.pwd_change, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nowPassword = null, newPassword = null, reNewPassword = null;
                if (edtPwdNow != null) {
                    nowPassword = edtPwdNow.getText().toString();
                }
                if (edtPwdNew != null) {
                    newPassword = edtPwdNew.getText().toString();
                }
                if (edtPwdReNew != null) {
                    reNewPassword = edtPwdReNew.getText().toString();
                }

                // Checks run in order: current empty gives E101, new empty E102, retype empty
                // E103, mismatch E104. Example: new "abc" with retype "abd" passes the first three
                // and reopens the dialog titled with E104.
                if (StringUtil.isNullOrEmpty(nowPassword)) {
                    showChangePasswordDialog(R.string.E101, securityPolicyType, loginId, password, listener);
                    return;
                } else if (StringUtil.isNullOrEmpty(newPassword)) {
                    showChangePasswordDialog(R.string.E102, securityPolicyType, loginId, password, listener);
                    return;
                } else if (StringUtil.isNullOrEmpty(reNewPassword)) {
                    showChangePasswordDialog(R.string.E103, securityPolicyType, loginId, password, listener);
                    return;
                } else if (!newPassword.equals(reNewPassword)) {
                    showChangePasswordDialog(R.string.E104, securityPolicyType, loginId, password, listener);
                    return;
                }

                try {
                    // The text is read again from the fields; a false result shows nothing and
                    // calls no hook, and only true reaches onPasswordChanged.
                    boolean isSuccess = AbstractLogic.getLogic(UserAuthenticateLogic.class).changePassword(edtPwdNow.getText().toString(), edtPwdNew.getText().toString(), false);
                    if (isSuccess) {
                        onPasswordChanged();
                    }

                } catch (NetworkDisconnectedException e) {
                    Logger.e("NetworkDisconnectedException", e);
                    handleErrorMessageToast(ErrorCode.NETWORK);
                    showChangePasswordDialog(R.string.pwd_change, securityPolicyType, loginId, password, listener);
                } catch (ABVException e) {
                    Logger.e("ABVException", e.toString());
                    handleErrorMessageToast(ErrorMessage.getErrorCode(e));
                    showChangePasswordDialog(R.string.pwd_change, securityPolicyType, loginId, password, listener);
                } catch (IllegalArgumentException e) { // 半角数値以外
                    Logger.e("IllegalArgumentException", e);
                    handleErrorMessageToast(ErrorCode.E109);
                    showChangePasswordDialog(R.string.pwd_change, securityPolicyType, loginId, password, listener);
                } catch (Exception e) {
                    Logger.e("Exception ", e);
                    handleErrorMessageToast(ErrorCode.E107);
                    showChangePasswordDialog(R.string.pwd_change, securityPolicyType, loginId, password, listener);
                }
            }
        });
        showAlertDialog(dialog);
    }

    /**
     * Called only after changePassword returns true.
     */
    protected void onPasswordChanged() {
        // Override method when create password change dialog.
    }

    /**
     * Signs out before opening LoginActivity, but only when member info exists: isLimitTimeout
     * wins over isForceLogout, and with both false a normal sign-out runs. A sign-out failure is
     * logged and navigation still happens. NO_HISTORY keeps LoginActivity out of the back stack
     * once the user leaves it, and bFinish also closes the current screen.
     */
    protected void callLoginActivity(boolean bFinish, boolean isLimitTimeout, boolean isForceLogout) {
        try {
            UserAuthenticateLogic userAuthenticateLogic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
            if (userAuthenticateLogic.getMemberInfo() != null) {
                if (isLimitTimeout) {
                    userAuthenticateLogic.limitLoginSignoutUser();
                } else if (isForceLogout) {
                    userAuthenticateLogic.forceSignoutUser();
                } else {
                    userAuthenticateLogic.signoutUser();
                }
            }
        } catch (Exception e) {
            Logger.w("signoutUser failed at callLoginActivity", e);
        }

        Intent intentLogin = new Intent(this, LoginActivity.class);
        intentLogin.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intentLogin);
        if (bFinish) {
            finish();
        }
    }

    protected ABVUIDataCache getABVUIDataCache() {
        return getABVApplication().getABVUIDataCache();
    }

    /**
     * Casts the application object, so the app must run with ABVApplication as its application
     * class, or a ClassCastException is thrown.
     */
    public ABVApplication getABVApplication() {
        return ((ABVApplication) getApplication());
    }

    //------------------------------------------------------
    // UI Wrapper
    //------------------------------------------------------

    public boolean isNormalSize() {
        boolean result = false;
        // Masks out the screen-size bits; only NORMAL gives true, so small, large and xlarge
        // screens all give false.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    public boolean isOrientationPortrait() {
        boolean result = false;
        // Only ORIENTATION_PORTRAIT gives true; landscape and undefined both give false.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                result = true;
                break;
        }
        return result;
    }
    /**
     * With fixed true, locks the current orientation, including the reversed variants: portrait
     * with rotation 0 or 270 becomes PORTRAIT and otherwise REVERSE_PORTRAIT; landscape with
     * rotation 90 or 0 becomes LANDSCAPE and otherwise REVERSE_LANDSCAPE. Example: landscape at
     * rotation 270 gives REVERSE_LANDSCAPE. With fixed false, UNSPECIFIED lets the system choose.
     */
    protected void setFixedOrientation(boolean fixed) {
        if (fixed) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (isOrientationPortrait()) {
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) { // 90度,270度に対応させる
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }

            } else {
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_0) { // 90度,270度に対応させる
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Locks only normal-size screens to portrait; other sizes keep whatever orientation was
     * requested before.
     */
    protected void setPortraitIfNormal() {
        if (isNormalSize()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    //------------------------------------------------------
    // Resource Getter
    //------------------------------------------------------


    protected String getRString(int resid) {
        return getResources().getString(resid);
    }

    protected int getRInteger(int resid) {
        return getResources().getInteger(resid);
    }

    protected String[] getRStringArray(int resid) {
        return getResources().getStringArray(resid);
    }

    protected boolean getRBoolean(int resid) {
        return getResources().getBoolean(resid);
    }

    protected Drawable getRDrawable(int resid) {
        return getResources().getDrawable(resid);
    }

    protected int getRColor(int resid) {
        return getResources().getColor(resid);
    }

    //intじゃないけど、dimension系のresourceをここ使っている
    protected int getRDimensionSize(int resid) {
        // getDimensionPixelOffset converts to pixels and truncates, so a dimension of 10.7px
        // returns 10.
        return getResources().getDimensionPixelOffset(resid);
    }

    //------------------------------------------------------
    // Utilities
    //------------------------------------------------------

    protected int convertDensitySize(int orignalPX) {
        // Multiplies by the display density and truncates the product; for example, 15 at density
        // 1.5 gives 22.5, returned as 22.
        float density = getResources().getDisplayMetrics().density;
        return (int) (orignalPX * density);
    }

    protected void saveLeaveAppTime() {
        Logger.d(TAG, "saveLeaveAppTime()");
        // Stores epoch milliseconds under "leaveApp", the key and long type that
        // checkForceLoginPeriodically reads back.
        PreferenceUtil.putUserPref(this, "leaveApp", System.currentTimeMillis());
    }

    public void showSimpleAlertDialog(int messageId) {
        // Overloads without a title use the app name; all of them end in the String, String
        // version.
        showSimpleAlertDialog(getString(R.string.app_name), getString(messageId));
    }

    public void showSimpleAlertDialog(String message) {
        showSimpleAlertDialog(getString(R.string.app_name), message);
    }

    public void showSimpleAlertDialog(int titleId, int messageId) {
        showSimpleAlertDialog(getString(titleId), getString(messageId));
    }

    public void showSimpleAlertDialog(final String title, final String message) {
        // Shows after a 500 ms delay through showAlertDialog, so it replaces any tracked alert;
        // the OK button has no listener and only closes the dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(ABVActivity.this, title, message);
                dialog.setPositiveButton(R.string.ok, null);
                showAlertDialog(dialog);
            }
        }, 500L);
    }

    //------------------------------------------------------
    // SharedPreferences
    //------------------------------------------------------

    public static boolean isVisible() {
        // Static, so it answers for the app rather than one screen: it reflects the latest
        // onCreate, onResume or onPause of any subclass instance.
        return isVisible;
    }


    /**
     * Every getter and putter below passes this activity as context to PreferenceUtil; Java picks
     * the overload from the type of the default or value argument.
     */
    protected int getUserPref(String key, int defaultValue) {
        return PreferenceUtil.getUserPref(this, key, defaultValue);
    }

    protected String getUserPref(String key, String defaultValue) {
        return PreferenceUtil.getUserPref(this, key, defaultValue);
    }

    protected long getUserPref(String key, long defaultValue) {
        return PreferenceUtil.getUserPref(this, key, defaultValue);
    }

    protected boolean getUserPref(String key, boolean defaultValue) {
        return PreferenceUtil.getUserPref(this, key, defaultValue);
    }

    protected float getUserPref(String key, float defaultValue) {
        return PreferenceUtil.getUserPref(this, key, defaultValue);
    }

    protected void putUserPref(String key, boolean value) {
        PreferenceUtil.putUserPref(this, key, value);
    }

    protected void putUserPref(String key, int value) {
        PreferenceUtil.putUserPref(this, key, value);
    }

    protected void putUserPref(String key, long value) {
        PreferenceUtil.putUserPref(this, key, value);
    }

    protected void putUserPref(String key, String value) {
        PreferenceUtil.putUserPref(this, key, value);
    }

    protected void loadAddressIfSaasGeneral() {
        // Acts only when the login_mode integer resource equals 3; it then copies the four server
        // addresses from the stored ACMS record into the environment singleton and logs them, and
        // does nothing if no record exists.
        int mode = getRInteger(R.integer.login_mode);
        if (mode == 3) {
            AcmsDto acms = AbstractDao.getDao(AcmsDao.class).getAcms();
            if (acms != null) {
                ABVEnvironment.getInstance().acmsAddress = acms.acmsAddress;
                ABVEnvironment.getInstance().downloadServerAddress = acms.downloadServerAddress;
                ABVEnvironment.getInstance().websocketServerHttpUrl = acms.websocketServerHttpUrl;
                ABVEnvironment.getInstance().websocketServerWsUrl = acms.websocketServerWsUrl;
                Logger.i(TAG, "acmsAddress=%s,", ABVEnvironment.getInstance().acmsAddress);
                Logger.i(TAG, "downloadServerAddress=%s,", ABVEnvironment.getInstance().downloadServerAddress);
                Logger.i(TAG, "websocketServerHttpUrl=%s,", ABVEnvironment.getInstance().websocketServerHttpUrl);
                Logger.i(TAG, "websocketServerWsUrl=%s,", ABVEnvironment.getInstance().websocketServerWsUrl);
            }
        }
    }


    /**
     * The first argument is a format and the rest are its arguments; for example, ("%s=%s", "a",
     * "b") shows "a=b", and a single argument is shown as is. Nothing happens for no arguments or
     * when debug logging is off.
     */
    protected void showToastOnDebug(String... args) {
        if (args == null || args.length == 0) {
            return;
        }
        if (Logger.isDebugEnabled()) {
            String msg;
            if (args.length <= 1) {
                msg = args[0];
            } else {
                String[] params = new String[args.length - 1];
                System.arraycopy(args, 1, params, 0, params.length);
                msg = String.format(args[0], (Object[]) params);
            }
            handleErrorMessageToast(msg);
        }
    }

    /**
     * カメラインテント呼び出し前のパーミッション処理用
     *
     * @param requestCode リクエストコード
     * @param title       選択画面のタイトル
     * @param type        "image" または "video"
     * @param mediaOnly   true = 撮影も選択肢に含める
     * @return パーミッションがあり選択画面を表示した場合 true
     */
    public boolean startCameraIntent(int requestCode, String title, String type, boolean mediaOnly) {

        // Camera permission is checked only when mediaOnly is true, and storage read permission
        // every time; the first missing permission logs a warning and returns false before any
        // chooser opens.
        if (mediaOnly) {
            // カメラ
            ABookPermissionHelper cameraPermissionHelper = new ABookPermissionHelper(this, 2, null);
            if (!cameraPermissionHelper.checkMultiPermissions(true)) {
                Logger.w(TAG, "startCameraIntent Camera Permission  false");
                return false;
            }
        }
        // ストレージ読み込み
        ABookPermissionHelper readExternalStorageHelper = new ABookPermissionHelper(this, 0, null);
        if (!readExternalStorageHelper.checkMultiPermissions(true)) {
            Logger.w(TAG, "startCameraIntent ReadExternalStorage Permission  false");
            return false;
        }


        showCameraOrAlbumSelectView(requestCode, title, type, mediaOnly);
        return true;
    }

    /**
     * Matches type without regard to case; a type other than image or video starts nothing. Both
     * branches wrap a gallery pick intent in a chooser and, when mediaOnly is true, add a capture
     * intent as an extra choice; the result returns to onActivityResult with requestCode.
     */
    private void showCameraOrAlbumSelectView(int requestCode, String title, String type, boolean mediaOnly) {
        if (type.toLowerCase().equals("image")) {

            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
            pickPhotoIntent.setType("image/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, pickPhotoIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, title);

            if (mediaOnly) {
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                values.put(Images.Media.TITLE, "New Picture");
                values.put(Images.Media.DESCRIPTION, "From your Camera");
                // Inserts an empty MediaStore row before capture so the camera has an output URI;
                // the URI is kept in imageUri for reading the result.
                imageUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
            }

            startActivityForResult(chooserIntent, requestCode);
        } else if (type.toLowerCase().equals("video")) {
            Intent pickVideoIntent = new Intent(Intent.ACTION_PICK, Video.Media.EXTERNAL_CONTENT_URI);
            pickVideoIntent.setType("video/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, pickVideoIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, title);

            if (mediaOnly) {
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Unlike the image branch, the video capture intent gets no output URI, so the
                // capture result is not tied to imageUri.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takeVideoIntent});
            }

            startActivityForResult(chooserIntent, requestCode);
        }
    }

    /**
     * マイクのパーミッションをチェックする
     *
     * @return パーミッションがある場合 true
     */
    public boolean checkMicPermission() {
        // Same permission-helper pattern as startCameraIntent; it returns false after logging when
        // the audio permission is missing.
        ABookPermissionHelper micPermissionHelper = new ABookPermissionHelper(this, 3, null);
        if (!micPermissionHelper.checkMultiPermissions(true)) {
            Logger.w(TAG, "checkMicPermission Audio Permission  false");
            return false;
        }
        return true;
    }

    protected boolean checkNetworkConnected() {
        // Returns false at once while the alert is posted; showSimpleAlertDialog adds its own 500
        // ms delay, so the offline message appears after the caller has already moved on.
        if (!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showSimpleAlertDialog(R.string.app_name, R.string.msg_network_offline);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Forwards every broadcast it receives to onClickHomeButton, so a subclass's override decides
     * the response.
     */
    private class HomeButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onClickHomeButton();
        }
    }

    /**
     * Unregistered in onPause only when non-null, so it must be set only alongside a matching
     * registerReceiver call.
     */
    private HomeButtonReceiver mHomeButtonReceiver;

}
