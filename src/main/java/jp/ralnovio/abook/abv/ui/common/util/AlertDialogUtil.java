/*
 * Builds ABookAlertDialog instances that carry the app icon, a title and optionally a message,
 * buttons or a scrolling text body. The create methods return the dialog unshown so callers can
 * add their own buttons. The showAlertDialog overloads add OK and possibly Cancel, make the dialog
 * non-cancelable and show it at once. Every dialog starts in createABookAlertDialog, so the icon
 * is set in one place.
 */
package jp.ralnovio.abook.abv.ui.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;

public class AlertDialogUtil {

    /**
     * Base of every dialog in this class; titles, messages and buttons are later set on the object
     * it returns.
     */
    public static ABookAlertDialog createABookAlertDialog(Context context) {
        ABookAlertDialog alertDialog = new ABookAlertDialog(context);
        alertDialog.setIcon(R.drawable.icon);
        return alertDialog;
    }

    public static ABookAlertDialog createAlertDialog(Context context, int resId) {
        ABookAlertDialog alertDialog = createABookAlertDialog(context);
        alertDialog.setTitle(resId);
        return alertDialog;
    }

    public static ABookAlertDialog createAlertDialog(Context context, String title) {
        ABookAlertDialog alertDialog = createABookAlertDialog(context);
        alertDialog.setTitle(title);
        return alertDialog;
    }

    /**
     * resId is the string resource for the title and messageId the one for the message.
     */
    public static ABookAlertDialog createAlertDialog(Context context, int resId, int messageId) {
        ABookAlertDialog alertDialog = createABookAlertDialog(context);
        alertDialog.setTitle(resId);
        alertDialog.setMessage(messageId);
        return alertDialog;
    }

    public static ABookAlertDialog createAlertDialog(Context context, String title, String message) {
        ABookAlertDialog alertDialog = createABookAlertDialog(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        return alertDialog;
    }

    /**
     * OKボタンと、isNegativeHiddenがfalseの場合はCANCELボタンを持つAlert
     *
     * @param context
     * @param title
     * @param message
     */
    public static void showAlertDialog(Context context, String title, String message, boolean isNegativeHidden, DialogInterface.OnClickListener onClickListener) {
        ABookAlertDialog alertDialog = createAlertDialog(context, title, message);
        // When isNegativeHidden is false, a Cancel button is added with no listener, so the caller
        // hears only about OK presses.
        if (!isNegativeHidden) {
            alertDialog.setNegativeButton(R.string.cancel, null);
        }
        // With cancelable off, the back key and outside taps do not close the dialog; it ends only
        // through its buttons.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.ok, onClickListener);
        alertDialog.show();
    }

    /**
     * OK、CANCELボタンを持っているAlertDialog
     *
     * @param context
     * @param titleId
     * @param messageId
     * @param onClickListener
     * @param onClickListener2
     */
    public static void showAlertDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        // Both strings are resolved first so the String overload of createAlertDialog can be
        // reused.
        String title = context.getResources().getString(titleId);
        String message = context.getResources().getString(messageId);
        ABookAlertDialog alertDialog = createAlertDialog(context, title, message);
        // Here Cancel and OK each get their own listener, unlike the other show methods, which
        // give Cancel none.
        alertDialog.setNegativeButton(R.string.cancel, onClickListener2);
        alertDialog.setPositiveButton(R.string.ok, onClickListener);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * OK,CALCELボタンを持っているAlert
     *
     * @param context
     * @param titleId
     * @param messageId
     * @param isNegativeHidden CANCELボタンを隠す場合、trueに設定。
     * @param onClickListener
     */
    public static void showAlertDialog(Context context, int titleId, int messageId, boolean isNegativeHidden, DialogInterface.OnClickListener onClickListener) {
        String title = context.getResources().getString(titleId);
        String message = context.getResources().getString(messageId);
        // Same flow as the String overload above, but title and message come from resource ids.
        ABookAlertDialog alertDialog = AlertDialogUtil.createAlertDialog(context, title, message);
        if (!isNegativeHidden) {
            alertDialog.setNegativeButton(R.string.cancel, null);
        }
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.ok, onClickListener);
        alertDialog.show();
    }

    public static ABookAlertDialog deleteContentAlertDialog(Context context, int messageId) {
        // The title is always the shared delete string and only the message varies. The dialog is
        // returned unshown so the caller attaches the confirm and cancel actions.
        ABookAlertDialog alertDialog = AlertDialogUtil.createAlertDialog(context, R.string.delete);
        alertDialog.setMessage(messageId);
        return alertDialog;
    }


    public static ABookAlertDialog deleteContentAlertDialog(Context context) {
        // Falls back to the standard message for deleting content.
        return deleteContentAlertDialog(context, R.string.message_delete_content);
    }


    /**
     * 長い文字列を表示する予定のAlertDialog
     *
     * @param context
     * @param titleId
     * @param message
     * @return
     */
    public static ABookAlertDialog scrollableAlertDialog(Context context, int titleId, String message) {
        ABookAlertDialog dialog = createAlertDialog(context, titleId);
        // Placing the TextView inside a ScrollView lets long text scroll within the dialog instead
        // of growing past the screen.
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(context.getResources().getColor(R.color.text_select));
        // The single-argument setTextSize takes scaled sp units, so the text follows the user's
        // font-size setting.
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The margin is in pixels and keeps the text off the left edge of the dialog.
        tvParams.leftMargin = 10;
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView, tvParams);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dialog.setView(scrollView);
        return dialog;
    }
}
