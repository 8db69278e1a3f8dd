/*
 * Shows a push notification's message in an alert dialog and acts on the button the user picks.
 * onCreate builds a dialog only when the intent has no "data" extra; with a non-empty one it shows
 * nothing and does not finish. A positive operationId leads to the report path, which runs a chain
 * of screen-state and operation checks before handing the operation to the previous
 * OperationListActivity. Otherwise roomId chooses between a plain notice and a chat dialog, whose
 * move button either posts a blocking dialog through showCannotMoveChatRoomDialog or opens the
 * room through moveChatRoom. The two flag fields carry the meeting and collaboration state from
 * that click to the dismiss listener and the posted dialog, which decide who finishes the
 * activity.
 */
package jp.ralnovio.abook.abv.ui.common.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.appinfo.AppDefType.ChatPushMessageKey;
import jp.ralnovio.abook.abv.ui.common.appinfo.AppDefType.PushMessageKey;
import jp.ralnovio.abook.abv.ui.common.appinfo.AppDefType.UserPrefKey;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.activity.ChatWebViewActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.adf.util.StringUtil;

public class ShowPushMessageDailogActivity extends ABVUIActivity {
    private static final String TAG = "ShowPushMessageDailogActivity";

    /**
     * Used only by the report button, to load the operation for the id taken from the push extras.
     */
    OperationLogic mOperationLogic = AbstractLogic.getLogic(OperationLogic.class);
    /**
     * Set only by the chat move button, from MeetingManager; in every other path both flags stay
     * false, so the dismiss listeners there finish the activity.
     */
    boolean isMeetingRoomConnected = false;
    boolean isCollabration = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replacing null extras with an empty bundle lets the getExtras() reads below run without
        // null checks; a launch with no extras then sees every key as absent.
        if (getIntent().getExtras() == null) {
            getIntent().replaceExtras(new Bundle());
        }
        // Only pushes with a null or empty "data" extra are handled here.
        if (StringUtil.isNullOrEmpty((getIntent().getExtras() != null) ? getIntent().getExtras().getString(PushMessageKey.data) : null)) {
            long operationId = 0;
            // An absent or empty operationId leaves 0, which selects the chat or plain branch; a
            // non-numeric string makes Long.parseLong throw NumberFormatException.
            if (!StringUtil.isNullOrEmpty(getIntent().getExtras().getString(PushMessageKey.operationId))) {
                operationId = Long.parseLong(getIntent().getExtras().getString(PushMessageKey.operationId));
            }

            if (operationId > 0) {
                Logger.d(TAG, "operationId : " + operationId);
                // The title is the app name and the body is the push message text.
                ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this,
                        getRString(R.string.app_name),
                        getIntent().getExtras().getString(PushMessageKey.message));

                // Copied into a final local so the anonymous click listener can capture it.
                final long operationIdValue = operationId;
                // The button label and every toast in this branch are resolved through
                // PatternStringUtil.patternToInt with the stored RESOURCE_PATTERN_TYPE preference,
                // which defaults to 0.
                dialog.setPositiveButton(PatternStringUtil.patternToInt(getApplicationContext(), R.string.work_report, (Integer) getUserPref(UserPrefKey.RESOURCE_PATTERN_TYPE, 0)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checks run in this order and the first one that matches shows a
                        // toast instead of opening the report: refresh running, meeting connected,
                        // batch sync showing on the list screen, operation not found, operation
                        // needing sync, and no list activity.
                        if (contentRefresher.isRefreshing()) {
                            ErrorMessage.showErrorMessageToast(ShowPushMessageDailogActivity.this,
                                    PatternStringUtil.patternToInt(getApplicationContext(), R.string.msg_routineTask_report_disable_refreshing, (Integer) getUserPref(UserPrefKey.RESOURCE_PATTERN_TYPE, 0)));
                        } else if(ActivityHandlingHelper.getInstance().isMeetingConnected()) {
                            ErrorMessage.showErrorMessageToast(ShowPushMessageDailogActivity.this,
                                    PatternStringUtil.patternToInt(getApplicationContext(), R.string.msg_routineTask_report_disable_meeting_room, (Integer) getUserPref(UserPrefKey.RESOURCE_PATTERN_TYPE, 0)));
                        } else {
                            // Fetched once and used twice, first for the batch-sync check and then
                            // to start the report screen.
                            OperationListActivity operationListActivity = ActivityHandlingHelper.getInstance().getPreviousOperationListActivity();
                            if (operationListActivity != null && operationListActivity.isShowingBatchSync()) {
                                Logger.d(TAG, "is showing Batch Sync");
                                ErrorMessage.showErrorMessageToast(ShowPushMessageDailogActivity.this,
                                        getString(R.string.msg_batch_sync_move_operation_view));

                            } else {
                                // The operation is loaded only after the refresh, meeting and
                                // batch-sync checks have passed.
                                OperationDto operationDto = mOperationLogic.getOperation(operationIdValue);
                                if (operationDto == null) {
                                    Logger.d(TAG, "operationDto is null");
                                    ErrorMessage.showErrorMessageToast(ShowPushMessageDailogActivity.this,
                                            PatternStringUtil.patternToInt(getApplicationContext(), R.string.msg_routineTask_report_disable_no_operation, (Integer) getUserPref(UserPrefKey.RESOURCE_PATTERN_TYPE, 0)));
                                } else if (operationDto.needSyncFlg) {
                                    Logger.d(TAG, "needSyncFlg is true");
                                    ErrorMessage.showErrorMessageToast(ShowPushMessageDailogActivity.this,
                                            PatternStringUtil.patternToInt(getApplicationContext(), R.string.msg_routineTask_report_disable_not_updated, (Integer) getUserPref(UserPrefKey.RESOURCE_PATTERN_TYPE, 0)));
                                } else {
                                    // The report screen can only be started through the previous
                                    // list activity, so without one the user gets a toast.
                                    if (operationListActivity != null) {
                                        Logger.d(TAG, "startTaskDirectionOrReportView");
                                        operationListActivity.startTaskDirectionOrReportView(operationDto);
                                    } else {
                                        Logger.d(TAG, "operationListActivity is null");
                                        ErrorMessage.showErrorMessageToast(ShowPushMessageDailogActivity.this,
                                                PatternStringUtil.patternToInt(getApplicationContext(), R.string.msg_routineTask_report_disable_not_list, (Integer) getUserPref(UserPrefKey.RESOURCE_PATTERN_TYPE, 0)));
                                    }
                                }
                            }
                        }

                        // The dialog is dismissed on every outcome, which runs the dismiss
                        // listener and finishes the activity.
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Both buttons dismiss the dialog, so this listener is where this branch finishes
                // the activity.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.show();
            } else {
                // Reached when operationId is missing, empty or not positive.
                ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this,
                        getRString(R.string.app_name),
                        getIntent().getExtras().getString(PushMessageKey.message));

                // for Chat Push
                final Long roomId = getIntent().getExtras().getLong(ChatPushMessageKey.roomId, 0L);
                // A missing roomId reads as 0 and yields a plain notice with only an OK button,
                // which returns RESULT_FIRST_USER with the original intent.
                if (roomId == 0) {
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShowPushMessageDailogActivity.this.setResult(RESULT_FIRST_USER, getIntent());
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    // Chat push: the move button tries to open the room named in the extras.
                    dialog.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The state is read at click time and kept in fields, so the dismiss
                            // listener below can skip finish() and leave that to the blocking
                            // dialog.
                            isMeetingRoomConnected = MeetingManager.getInstance().isConnected();
                            isCollabration = MeetingManager.getInstance().isCollaboration();

                            Bundle extras = getIntent().getExtras();

                            // An active meeting or collaboration blocks the move, and the posted
                            // dialog then ends the activity.
                            if(isMeetingRoomConnected || isCollabration){
                                showCannotMoveChatRoomDialog();
                            }
                            else if(extras != null){
                                boolean needsDisplayOperationOrOperationRelatedContentScreen = extras.getBoolean(ChatPushMessageKey.needsDisplayOperationOrOperationRelatedContentScreen);
                                // When this flag is set, the activity only returns RESULT_CANCELED
                                // with the intent and opens no room itself.
                                if(needsDisplayOperationOrOperationRelatedContentScreen){
                                    ShowPushMessageDailogActivity.this.setResult(RESULT_CANCELED, getIntent());
                                }else{
                                    moveChatRoom(extras);
                                }
                            }
                            dialog.dismiss();
                        }
                    });

                    // Cancel reports the same RESULT_FIRST_USER as the plain notice's OK.
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShowPushMessageDailogActivity.this.setResult(RESULT_FIRST_USER, getIntent());
                            dialog.dismiss();
                        }
                    });
                }

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // When the chat room cannot be opened, the posted dialog finishes this
                        // activity instead.
                        if (!isMeetingRoomConnected && !isCollabration) {
                            ShowPushMessageDailogActivity.this.finish();
                        }
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Does nothing unless roomId is positive and roomName is non-empty. An open
     * ChatWebViewActivity is reloaded in place with the new room; otherwise a new one is started,
     * using the collaboration variant only when collaborationType is non-empty, and roomType is
     * passed only to that variant.
     */
    private void moveChatRoom(Bundle extras){
        final Long roomId = extras.getLong(ChatPushMessageKey.roomId, 0L);
        final String roomName = extras.getString(ChatPushMessageKey.roomName);
        final String collaborationType = extras.getString(ChatPushMessageKey.collaborationType);
        final String roomType = extras.getString(ChatPushMessageKey.roomType);

        if(roomId > 0 && !StringUtil.isNullOrEmpty(roomName)){
            ChatWebViewActivity chatWebViewActivity = activityHandlingHelper.getChatWebViewActivity();
            if(chatWebViewActivity != null){
                chatWebViewActivity.reloadRoomViewCollaboration(roomId, roomName, collaborationType);
            }else{
                if(StringUtil.isNullOrEmpty(collaborationType)){
                    ActivityHandlingHelper.getInstance().startChatWebViewActivity(roomId, roomName, ChatWebViewActivity.class.getName(), "");
                }else{
                    ActivityHandlingHelper.getInstance().startChatWebViewActivityWithCollaboration(roomId, roomName, collaborationType, roomType, ChatWebViewActivity.class.getName(), "");
                }
            }
        }
    }

    /**
     * チャット画面を開けない場合、ダイアログで表示する。
     */
    private void showCannotMoveChatRoomDialog() {
        // The only caller invokes this when one of the flags is set. When both are set, the
        // collaboration message wins, so the message is never null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String message = null;

                if(isCollabration){
                    message = getRString(R.string.chat_open_fail_collaborattion_connected);
                }else if(isMeetingRoomConnected){
                    message = getRString(R.string.chat_open_fail_meeting_connected);
                }

                ABookAlertDialog builder = AlertDialogUtil.createAlertDialog(ShowPushMessageDailogActivity.this,
                        getRString(R.string.app_name),
                        message);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK returns RESULT_FIRST_USER and finishes the activity.
                        ShowPushMessageDailogActivity.this.setResult(RESULT_FIRST_USER, getIntent());
                        ShowPushMessageDailogActivity.this.finish();
                    }
                });
                // Any other way of closing the dialog also finishes the activity, but sets no
                // result.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ShowPushMessageDailogActivity.this.finish();
                    }
                });
                builder.show();
            }
        });
    }
}
