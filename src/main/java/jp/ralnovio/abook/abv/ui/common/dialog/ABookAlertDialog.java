/*
 * Lets an AlertDialog be given a message, buttons and a list after construction, without
 * AlertDialog.Builder. Each resource-id overload resolves its string with the dialog's own context
 * and delegates to the CharSequence overload. That overload calls setButton with the matching
 * BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL slot, so a later call for the same slot
 * replaces the earlier button.
 */
package jp.ralnovio.abook.abv.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ABook共通のAlertDialog
 * Builderを使わずにボタン・メッセージ・リストを設定できるようにする。
 */
public class ABookAlertDialog extends AlertDialog {

    public ABookAlertDialog(Context context) {
        super(context);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getString(textId), listener);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getString(textId), listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    public void setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        setNeutralButton(getContext().getString(textId), listener);
    }

    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, text, listener);
    }

    /**
     * リストを表示する。項目タップ時の処理は呼び出し側で行う。
     */
    public void setAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        // The list is a plain ListView set as the dialog's custom view, so tapping an item does
        // not close the dialog by itself; the listener has to call dismiss if the dialog should
        // close.
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        setView(listView);
    }
}
