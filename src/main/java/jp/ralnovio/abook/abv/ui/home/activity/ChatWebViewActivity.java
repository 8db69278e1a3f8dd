/*
 * Hosts the chat screen as a ChatWebView that shows bundled HTML pages, and binds the page to
 * native dialogs, downloads, camera capture, local chat storage and collaboration meetings.
 * onCreate copies intent extras into the shared ChatData singleton and attaches the Chrome client,
 * download listener, network receiver and WebView client. Only then does it check the session and
 * post the room page, the last visited room or the room list. Page alerts and confirms become
 * localized native dialogs. The public methods in the JavaScript-interface region create and join
 * rooms, sync messages and favorites, and start or join meetings through MeetingManager while the
 * activity shrinks to picture-in-picture. mUploadMessage carries a file-chooser callback from
 * onShowFileChooser to onActivityResult.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PictureInPictureParams;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.CreatedRoomJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.MessageInfoListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.UserInviteResultJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.constant.ABookCommConstants;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.dto.ChatMessageDto;
import jp.ralnovio.abook.abv.bl.dto.ChatRoomDto;
import jp.ralnovio.abook.abv.bl.dto.MeetingDto;
import jp.ralnovio.abook.abv.bl.dto.ShopMemberDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.CommunicationLogic;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.data.ChatData;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVAuthenticatedActivity;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.constant.NaviConsts;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.home.helper.VideoEncoder;
import jp.ralnovio.abook.abv.ui.home.view.ChatWebView;
import jp.ralnovio.abook.abv.ui.home.view.ChatWebViewDelegate;
import jp.ralnovio.abook.abv.ui.home.view.FullscreenableChromeClient;
import jp.ralnovio.abook.abv.ui.viewer.activity.CommunicationWebViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.ParentWebViewActivity;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONObject;

/**
 * The view's progress callbacks arrive through ChatWebViewDelegate. Helpers such as
 * showCommunicationMenuDialog, startCameraIntent, imageUri, attachmentImageProcessing,
 * activityHandlingHelper and baseActivityName are used here but declared in the superclass chain.
 */
public class ChatWebViewActivity extends CommunicationWebViewActivity implements ChatWebViewDelegate {

    private final String TAG = ChatWebViewActivity.class.getSimpleName();

    /**
     * Reads the shared ChatData, so it only has a value after initiateDatas has run during
     * onCreate.
     */
    public Long getRoomID() {
        return chatData.roomId;
    }

    /**
     * Set by startPIPMode and cleared by finishPIPMode; finishPIPMode does nothing while it is
     * false.
     */
    private boolean startPIP = false;
    /**
     * True between onStop and the next onResume. onPictureInPictureModeChanged uses it to end the
     * collaboration when the PiP window is closed rather than expanded.
     */
    private boolean isActivityStop = false;

    /**
     * Registered in observeNetworkChange, then unregistered and nulled in onDestroy so it is
     * released only once.
     */
    private BroadcastReceiver receiver;
    private ChatWebView mChatWebView;
    private ChatData chatData;
    private String chatWebviewUrl;

    /**
     * Pending callback of the page's file input. Each callback handed over by WebView must be
     * answered exactly once, with URIs or null, or the page cannot open another chooser.
     */
    private ValueCallback<Uri[]> mUploadMessage;

    private AlertDialog myAlertDialog;

    /**
     * collaborationType and meetingId are remembered by joinCollaboration; joinRoom reads them to
     * decide whether a document collaboration in PiP must end before it switches rooms.
     */
    private String collaborationType = null;
    private String meetingId = null;

    /**
     * Process-wide meeting connection; connectMeetingServer fetches the instance again before each
     * connect.
     */
    private MeetingManager meetingManager = MeetingManager.getInstance();
    /**
     * Session key from connectMeetingServer, passed to every meeting list, create and join call.
     */
    private String mSkey;

    private final CommunicationLogic communicationLogic = AbstractLogic.getLogic(CommunicationLogic.class);
    /**
     * Stored by setSelectedUserIdList and read back by getSelectedUserList, so the two calls must
     * come in that order.
     */
    private String selectedUserIdList;

    /**
     * One-shot flag: set by setExitHostAlert and consumed by the first later getExitHostAlert
     * call.
     */
    private boolean needHostAlert = false;

    /**
     * Mirrors the system PiP state from onPictureInPictureModeChanged. startPIPMode checks it to
     * avoid entering twice, and onJsConfirm refuses dialogs while it is true.
     */
    private boolean mIsInPictureInPictureMode = false;

    /// ---------------------------------------------- ///
    // region Activity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must run first so inherited helpers such as activityHandlingHelper are
        // ready before the web view is built.
        super.onCreate(savedInstanceState);

        // Portrait is locked only on normal-size screens; the same size test drives ChatData's
        // mobile flag in initiateDatas.
        if (isNormalSize()) {
            setPortraitIfNormal();
        }

        // Creates mChatWebView, so it must run before setContentView hands that view to the
        // window.
        initializeWebView();

        FrameLayout containerLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The web view itself is the whole content, filling the window.
        setContentView(mChatWebView, layoutParams);
    }

    /**
     * Data is prepared first because setupChatWebView passes chatData to the view. All clients and
     * listeners are attached before setupDefaultChatWebViewURL posts the first page, so even that
     * page's alerts, permission requests and resource loads pass through them.
     */
    private void initializeWebView() {
        // Prepare dependencies and triggers
        initiateDatas(getIntent());
        setupChatWebView();

        // apply setting
        registJSReactor();
        addDownloadListener();
        observeNetworkChange();
        loadWebViewResource();

        setupDefaultChatWebViewURL();
    }

    // region Data Configurations

    private void initiateDatas(Intent intent) {
        // The trailing slash lets the logic append file names directly to the app's files
        // directory.
        communicationLogic.setPackagePath(getFilesDir().getAbsolutePath() + "/");
        // ChatData is a singleton, so state from a previous chat launch remains unless it is
        // overwritten below.
        chatData = ChatData.getInstance();
        chatData.setSid(intent.getStringExtra("sid"));
        // A missing roomId extra becomes 0, which registChatRoomPageLoader treats as no explicit
        // room.
        chatData.setRoomID(intent.getLongExtra("roomId", 0));
        chatData.roomName = intent.getStringExtra("roomName");

        // The Long room id is turned into an Integer through its decimal text, e.g. 42L gives "42"
        // and then 42. A value outside int range throws NumberFormatException here.
        Integer chatRoomId = Integer.parseInt(this.chatData.roomId.toString());
        ChatRoomDto chatRoom = communicationLogic.getChatRoom(chatRoomId);
        // A room known to the local database keeps its stored name instead of the name from the
        // intent.
        if (chatRoom != null) {
            chatData.roomName = chatRoom.chatRoomName;
        }

        chatData.roomType = intent.getStringExtra("roomType");
        chatData.loginId = intent.getStringExtra("loginId");
        chatData.shopName = intent.getStringExtra("shopName");
        chatData.setStrCollaborationType(intent.getStringExtra("collaborationType"));
        // Starts offline; only a valid session check or a connectivity broadcast switches it to
        // online.
        chatData.setIsOnline(false);
        chatData.setContext(this);
        chatData.setIsMobile(!isNormalSize());

        // Remembered so that backToHome and finishPIPMode can return to, or relaunch with, the
        // same origin screen.
        baseActivityName = intent.getStringExtra("baseActivityName");
    }

    private void setupChatWebView() {
        // The delegate is set so that ChatWebView's progress requests reach
        // chatWebViewNeedsShowProgressBar and chatWebViewNeedsDismissProgressBar.
        mChatWebView = new ChatWebView(this);
        mChatWebView.configue(chatData);
        mChatWebView.delegate = this;
    }

    private void setupDefaultChatWebViewURL() {
        // Without a local member record, shopMemberId keeps whatever value it had before; the
        // online path reads it again after the server update.
        ShopMemberDto myDto = communicationLogic.getMyShopMemberDto();
        if (myDto != null) {
            chatData.shopMemberId = myDto.shopMemberId;
        }

        chatWebviewUrl = "file:///android_asset/chat/public_new/chat.html";

        // With no network the page is posted at once from local data, without a session check.
        if (!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
            registChatRoomPageLoader();
            Logger.d("DEVICE_NOT_CONNECTED_NETWORK:");
            return;
        }

        // online version
        boolean isValidSid = false;
        try {
            // checkSid runs on the calling thread. Any exception counts as an invalid session,
            // which leads to the offline-style load in the else branch.
            isValidSid = AcmsClient.getInstance(chatData.shopName, ABVEnvironment.getInstance().networkAdapter).checkSid(chatData.sid);
        } catch (Exception e) {
            Logger.d("SID_CHECK_ERROR");
        }

        if (isValidSid) {
            chatData.setIsOnline(true);
            chatWebviewUrl = "file:///android_asset/chat/public_new/chat.html";

            // The three server refreshes run on a background executor. The page is posted only
            // after they finish, and that post goes back to the UI thread because WebView may only
            // be touched there.
            CommonExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        chatData.updateMyInfoFromServer();
                        chatData.updateAllGroupInfo();
                        chatData.updateFavoriteInfo();
                        chatData.shopMemberId = communicationLogic.getMyShopMemberDto().shopMemberId;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    registChatRoomPageLoader();
                                } catch (Exception e) {
                                    Logger.d("registChatRoomPageLoader Error");
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d("Update error");
                    }
                }
            });
        } else {
            registChatRoomPageLoader();
        }
    }

    /**
     * Picks one of three loads. A known room opens the room page or, with a collaboration type,
     * the collaboration screen. Otherwise the last visited room saved by saveVisitRoomInfo is
     * passed to the list page, or the list page opens bare. For example, roomId 0 with saved
     * "Sales" and "7" posts chat.html with roomId=7&roomName=Sales.
     */
    private void registChatRoomPageLoader() {

        String recentName = PreferenceUtil.getUserPref(getApplicationContext(), "chatLastRoom", "");
        String recentId = PreferenceUtil.getUserPref(getApplicationContext(), "chatLastRoomId", "");
        // Appended to every post body; its leading '&' joins it to the last field before it.
        String chatUri = "&platform=android&isMobile=true&chatServerUrl=" + ABVEnvironment.getInstance().websocketServerHttpUrl;

        if (chatData.roomId != 0 && chatData.roomName != null) {
            try {
                // A failed room-list refresh is only printed; the room still opens.
                mChatWebView.updateRoomList();

            } catch (Exception e) {
                e.printStackTrace();
            }
            Integer chatRoomId = Integer.parseInt(this.chatData.roomId.toString());
            // The room type falls back to the local room's type only when the intent carried none.
            if (StringUtil.isNullOrEmpty(chatData.roomType)) {
                ChatRoomDto chatRoom = communicationLogic.getChatRoom(chatRoomId);
                if (chatRoom != null) {
                    chatData.roomType = chatRoom.type.toString();
                }
            }

            if (StringUtil.isNullOrEmpty(chatData.getStrCollaborationType())) {
                // The parameters reach the bundled page as a form-style POST body instead of a
                // query string.
                String postData = "sid=" + chatData.sid + "&loginId=" + chatData.loginId + "&shopName=" + chatData.shopName +
                        "&roomId=" + chatData.roomId + "&roomName=" + chatData.roomName + chatUri;
                mChatWebView.postUrl("file:///android_asset/chat/public_new/chat_room.html", postData.getBytes());
            } else {
                // Marks this entry as joining by invitation before moveCollaborationScreen loads
                // the collaboration page.
                chatData.setCollaborationJoinFlg(ABookCommConstants.FLAG.COLLABORATION_JOIN_FLG.INVITE);

                try {
                    // A failed server join is printed and the collaboration screen is still
                    // opened.
                    AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).joinCollaboration(chatData.sid, chatData.roomId.intValue());
                } catch (NetworkDisconnectedException | AcmsException e) {
                    e.printStackTrace();
                }

                // The collaboration type travels as text and must parse as an integer.
                moveCollaborationScreen(Integer.parseInt(chatData.getStrCollaborationType()));
            }

        } else if (recentName.length() > 0 && recentId.length() > 0) {
            String postData = "sid=" + chatData.sid + "&loginId=" + chatData.loginId + "&shopName=" + chatData.shopName +
                    "&roomId=" + recentId + "&roomName=" + recentName + chatUri;
            mChatWebView.postUrl(chatWebviewUrl, postData.getBytes());
        } else {
            String postData = "sid=" + chatData.sid + "&loginId=" + chatData.loginId + "&shopName=" + chatData.shopName + chatUri;
            mChatWebView.postUrl(chatWebviewUrl, postData.getBytes());
        }
    }
    // endregion

    // region ChatWebView Setup Configs
    private void registJSReactor() {

        // FullscreenableChromeClient is subclassed so the chat page keeps its fullscreen handling
        // while this activity takes over permissions, file choosers, alerts and confirms.
        mChatWebView.setWebChromeClient(new FullscreenableChromeClient(this) {

            // PermissionRequest exists only from API 21. When the origin passes, every resource in
            // the request is granted, not a chosen subset. isSameOrigin comes from
            // ParentWebViewActivity.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // camera and microphone only for the app's own chat pages (assets) and the chat server's pages
                Uri origin = request.getOrigin();
                if ("file".equals(origin.getScheme())
                        || ParentWebViewActivity.isSameOrigin(ABVEnvironment.getInstance().websocketServerHttpUrl, origin.toString())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                boolean boolFlag = false;
                if (fileChooserParams.getAcceptTypes()[0].toLowerCase().contains("image")) {
                    boolFlag = startCameraIntent(103, "Camera", "image", true);
                } else if (fileChooserParams.getAcceptTypes()[0].toLowerCase().contains("video")) {
                    boolFlag = startCameraIntent(104, "Video", "video", true);
                }
                if (boolFlag) {
                    // A callback that is still pending is answered with null before it is
                    // replaced, because WebView waits for each one to be answered.
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = filePathCallback;
                }

                return boolFlag;
            }

            @Override
            public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {
                // Every page alert extends the heartbeat first, even one that is confirmed
                // silently below.
                mChatWebView.extendHeartBeatIfNeeded();

                // While the stored dialog is showing, further alerts are confirmed without opening
                // a second dialog.
                if (myAlertDialog != null && myAlertDialog.isShowing() == true) {
                    result.confirm();
                    return true;
                }

                // Known English messages from the page are swapped for localized strings; unknown
                // text is shown as it arrived. The first branches need an exact match, the later
                // ones only a substring.
                if (message.equals("server error Ocurred")) {
                    message = getString(R.string.msg_error_chat_server);
                } else if (message.equals("Disconnected from the server")) {
                    message = getString(R.string.msg_error_chat_disconnected);
                } else if (message.equals("connect_error")) {
                    message = getString(R.string.msg_error_chat_connect);
                } else if (message.equals("Room not found")) {
                    message = getString(R.string.msg_error_chat_room_not_found);
                } else if (message.equals("ServerError 500")) {
                    message = getString(R.string.msg_error_chat_500);
                } else if (message.equals("error chat join")) {
                    message = getString(R.string.msg_error_chat_join);
                } else if (message.equals("Message length error")) {
                    message = getString(R.string.msg_error_chat_text_length);
                } else if (message.equals("Input RoomName")) {
                    message = getString(R.string.msg_error_chat_input_roomname);
                } else if (message.equals("Please enter room name less than 20 characters")) {
                    message = getString(R.string.msg_error_chat_room_name_too_long);
                } else if (message.equals("InvalidSpecialCharacterRoomName")) {
                    message = getString(R.string.msg_error_chat_name_has_invalid_character);
                } else if (message.equals("SC_FORBIDDEN")) {
                    message = getString(R.string.msg_error_chat_room_sc_forbidden);
                } else if (message.contains("Send owner complete")) {
                    mChatWebView.hideNameCardInCollaboaration();
                    result.confirm();
                    return true;
                } else if (message.contains("REJECT for owner user")) {
                    mChatWebView.hideNameCardInCollaboaration();
                    mChatWebView.hideHostRequestModal();
                    mChatWebView.hideNameCardInCollaboaration();
                    message = getString(R.string.msg_rejected_by_host);
                } else if (message.contains("Invalid Parameters")) {
                    message = getString(R.string.msg_invalid_parameters);
                } else if (message.contains("사용 가능한 카메라 기기를 찾을수 없습니다")) {
                    message = getString(R.string.not_found_camera);
                } else if (message.contains("Exception while creating MediaRecorder")) {
                    message = getString(R.string.error_fail_record);
                }

                ABookAlertDialog alertDialog = AlertDialogUtil.createAlertDialog(ChatWebViewActivity.this, R.string.app_name);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // message is reassigned above, so an effectively final copy is needed inside the
                // dismiss listener.
                final String tempMessage = message;

                // Follow-up actions compare the localized text, so they run on any dismissal, not
                // only on the OK button. Disconnect and forbidden leave the room and close the
                // screen, a join error only closes it, invalid parameters rejoin the current room
                // or reload the list, and a recording failure tells the page recording has ended.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (tempMessage.equals(getString(R.string.msg_error_chat_disconnected))) {
                            mChatWebView.leaveRoom();
                            finish();
                        } else if (tempMessage.equals(getString(R.string.msg_error_chat_room_sc_forbidden))) {
                            mChatWebView.leaveRoom();
                            finish();
                        } else if (tempMessage.equals(getString(R.string.msg_error_chat_join))) {
                            finish();
                        } else if (tempMessage.equals(getString(R.string.msg_invalid_parameters))) {
                            if (ChatWebViewActivity.this.chatData.roomId != null) {
                                joinRoom(ChatWebViewActivity.this.chatData.roomId.toString(), ChatWebViewActivity.this.chatData.roomName);
                            } else {
                                ChatWebViewActivity.this.mChatWebView.loadUrl("file:///android_asset/chat/public_new/chat.html");
                            }
                        } else if (tempMessage.equals(getString(R.string.error_fail_record))) {
                            mChatWebView.recordFinished();
                        }
                    }
                });

                // A page alert whose text is "false" is swallowed, and no dialog is shown while
                // the activity is finishing.
                if (!isFinishing() && !message.equals("false")) {
                    alertDialog.show();
                }

                // The alert is confirmed at once, so page script carries on without waiting for
                // the user to tap OK.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                // Exception case
                if (mIsInPictureInPictureMode) {
                    ABookAlertDialog builder = AlertDialogUtil.createAlertDialog(activityHandlingHelper.getCurrentActivity(), R.string.app_name);
                    builder.setMessage(R.string.msg_fail_collaboration_pip_change_host);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            result.cancel();
                        }
                    });
                    mChatWebView.removePIPIndicator();
                    builder.show();
                    return true;
                }

                // Same mapping as onJsAlert, but for confirm questions. The two Korean literals
                // are matched exactly and mapped to msg_confirm_send_host_change and
                // msg_confirm_share_image.
                if (message.equals("Do you want to leave this room?")) {
                    message = getString(R.string.msg_chat_confirm_exit);
                } else if (message.equals("Do you want to remove selected members from the list?")) {
                    message = getString(R.string.msg_chat_confirm_member);
                } else if (message.equals("Do you want to delete this room?")) {
                    message = getString(R.string.msg_chat_confirm_delete);
                } else if (message.equals("error_already_exist_same_user")) {
                    message = getString(R.string.msg_error_already_exist_same_room);
                } else if (message.equals("방장 권한을 전달 받으시겠습니까?")) {
                    message = getString(R.string.msg_confirm_send_host_change);
                    // With the host-request flag at 1 the transfer is accepted automatically: the
                    // same steps as the confirm button below run without showing a dialog.
                    if (chatData.getHostRequestFlg() == 1) {
                        mChatWebView.penOff();
                        mChatWebView.hideHostRequestModal();
                        mChatWebView.hideNameCardInCollaboaration();

                        // The promote request goes out only when the meeting socket is both
                        // connected and subscribed; the page's confirm is accepted either way.
                        if (meetingManager.isConnected() && meetingManager.isSubscribed()) {
                            sendPromoteRequest();
                        }

                        result.confirm();
                        return true;
                    }
                } else if (message.equals("캡쳐한 사진을 공유 하시겠습니까?")) {
                    message = getString(R.string.msg_confirm_share_image);
                } else if (message.contains("Create room anyway?")) {
                    message = getString(R.string.msg_destroy_exist_collaboration);
                }

                final ABookAlertDialog alertDialog = AlertDialogUtil.createAlertDialog(ChatWebViewActivity.this, R.string.app_name);
                alertDialog.setMessage(message);

                // Only the positive label and action depend on the question; the same-room error
                // offers a "move" button instead of "confirm".
                if (message.equals(getString(R.string.msg_error_already_exist_same_room))) {
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.move), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                } else if (message.equals(getString(R.string.msg_confirm_send_host_change))) {
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mChatWebView.penOff();
                            mChatWebView.hideHostRequestModal();
                            mChatWebView.hideNameCardInCollaboaration();

                            if (meetingManager.isConnected() && meetingManager.isSubscribed()) {
                                sendPromoteRequest();
                            }

                            result.confirm();
                        }
                    });
                } else {
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                }

                // Every confirm gets the same cancel button, which makes the page's confirm()
                // return false.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });

                // The dialog cannot be cancelled by back or an outside tap, so the JsResult is
                // settled only by a button or the timer below.
                alertDialog.setCancelable(false);
                showAlertDialog(alertDialog);

                // These questions time out. After 30000 ms the TimerTask cancels the result and
                // dismisses the dialog, so a host transfer left unanswered for 30 seconds counts
                // as declined. The extra thread only schedules the timer; the task runs on the
                // Timer's own thread.
                if (message.equals(getString(R.string.msg_confirm_send_host_change)) || message.contains(getString(R.string.host_confirm)) || message.equals(getString(R.string.msg_confirm_share_image))) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    result.cancel();
                                    alertDialog.dismiss();
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(timerTask, 30000);
                        }
                    }).start();
                }

                // Returning true tells WebView that the app handles the confirm and will settle
                // the result.
                return true;
            }
        });
    }  // endregion

    /**
     * Files the page asks to download go through DownloadManager into the public Downloads folder.
     * The WebView's cookies for the URL and its user agent go along so the server treats the
     * request like the page's own.
     */
    private void addDownloadListener() {
        mChatWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri source = Uri.parse(url);

                DownloadManager.Request request = new DownloadManager.Request(source);
                // The saved file name and notification title come from the fileName query
                // parameter, not from Content-Disposition.
                String fileName = source.getQueryParameter("fileName");

                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                request.addRequestHeader("User-Agent", userAgent);
                request.setTitle(fileName);

                // Scanning by the media scanner makes downloaded images and videos show up in
                // gallery apps.
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                // get download service and enqueue source

                DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                // The toast appears even when no DownloadManager could be obtained.
                if (manager != null) {
                    manager.enqueue(request);
                }

                Toast.makeText(getApplicationContext(), getString(R.string.download_start), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * One receiver handles download completion and connectivity changes. It is unregistered in
     * onDestroy.
     */
    private void observeNetworkChange() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);

                // Hides the indicator that shouldOverrideUrlLoading shows when it starts a media
                // download.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    mChatWebView.hideLoadingIndicator();
                }

                // Wi-Fi state broadcasts are registered too, but they match neither check and
                // change nothing.
                if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                    // A connection that is still being set up already counts as online.
                    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                        chatData.setIsOnline(true);
                        mChatWebView.refreshForOnline();
                        // Only these bundled pages are reloaded when the connection comes back.
                        // archive_detail.html is matched by substring because its URL carries a
                        // query string.
                        if (mChatWebView.getUrl() != null
                                && (mChatWebView.getUrl().equals("file:///android_asset/chat/public_new/chat_room.html")
                                || mChatWebView.getUrl().equals("file:///android_asset/chat/public_new/chat.html")
                                || mChatWebView.getUrl().equals("file:///android_asset/chat/public_new/contact.html")
                                || mChatWebView.getUrl().equals("file:///android_asset/chat/public_new/archive.html")
                                || mChatWebView.getUrl().indexOf("file:///android_asset/chat/public_new/archive_detail.html") != -1
                        )) {
                            mChatWebView.windowReload();
                        }
                    } else {
                        chatData.setIsOnline(false);
                        mChatWebView.refreshForOffline();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(receiver, filter);
    }

    /**
     * Intercepts resource loads to cache profile and chat images in the files directory, falls
     * back to the local list on DNS failure, and sends media links to DownloadManager.
     */
    private void loadWebViewResource() {
        mChatWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // For example "...?profileFileName=a.png" is fetched again by NetworkTask and
                // saved as <filesDir>/a.png. WebView still loads the resource itself, because
                // onLoadResource is only a notification.
                if (url.contains("profileFileName")) {
                    String fileName = Uri.parse(url).getQueryParameter("profileFileName");
                    String downloadPath = getFilesDir().getAbsolutePath() + "/" + fileName;
                    Logger.d(TAG, downloadPath);
                    File file = new File(downloadPath);

                    // isInsideFilesDir drops names that would land outside the files directory,
                    // such as "../x.png".
                    if (isInsideFilesDir(file)) {
                        new NetworkTask(url, downloadPath).execute();
                    }

                } else if (url.contains("/file/getImage") && !url.contains(".mp4")) {

                    String fileName = Uri.parse(url).getQueryParameter("fileName");
                    String downloadPath = getFilesDir().getAbsolutePath() + "/" + fileName;
                    Logger.d(TAG, downloadPath);
                    File file = new File(downloadPath);

                    if (isInsideFilesDir(file)) {
                        NetworkTask networkTask = new NetworkTask(url, downloadPath);
                        networkTask.execute();
                    }

                } else {
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // When the host cannot be resolved, the view is reloaded with the bundled chat
                // list so the user sees the local page instead of an error page.
                if (errorCode == ERROR_HOST_LOOKUP) {

                    mChatWebView.removeView(view);
                    view.removeAllViews();
                    mChatWebView.reload();
                    mChatWebView.loadUrl("file:///android_asset/chat/public_new/chat.html");
                }
                Logger.d("WEB_VIEW_ERROR", "error code:" + errorCode + " - " + description);
            }

            // Links whose lowercased URL ends in .png, .jpg, .jpeg, .mov or .mp4 are downloaded to
            // the root of external storage under their last path segment, e.g. ".../pic.JPG"
            // becomes pic.JPG. A URL with a query string after the extension does not match.
            // Returning false means WebView also navigates to the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("url", "url : " + url);

                Uri u = Uri.parse(url);

                String fileName = new File(Objects.requireNonNull(u.getPath())).getName();
                if (url.toLowerCase().endsWith(".png")
                        || url.toLowerCase().endsWith(".jpg")
                        || url.toLowerCase().endsWith(".jpeg")
                        || url.toLowerCase().endsWith(".mov")
                        || url.toLowerCase().endsWith(".mp4")) {
                    // Shows the page's loading indicator; the receiver hides it on
                    // DOWNLOAD_COMPLETE.
                    view.loadUrl("javascript:Common.showLoadingIndicator()");

                    DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    File downloadFile = new File(Environment.getExternalStorageDirectory(), fileName);

                    request.setDescription("Downloading ...");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationUri(Uri.fromFile(downloadFile));
                    mgr.enqueue(request);

                } else {
                    Logger.d("download ", "download URL :" + url);
                }
                return false;
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. With the separator
     * appended, a sibling such as "files2" or the files directory itself does not count as inside.
     * An IOException counts as outside.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            String basePath = getFilesDir().getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    // endregion

    // region Override Methods
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isNormalSize()) {
            setPortraitIfNormal();
        }
        chatData.setIsMobile(!isNormalSize());
    }

    public void showCommunicationChatMenuDialog() {
        showCommunicationMenuDialog();
    }

    /**
     * The name is the current time in milliseconds plus ".jpg", e.g. 123456789.jpg; the argument
     * is not used in building it.
     */
    public String getFileName(String extension) {
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * Finishes an image request. With no returned URI the inherited imageUri, the camera output,
     * is used. The image goes through attachmentImageProcessing, and a null result is answered
     * with null. Any exception is logged, answered with null and shown as the E107 toast, so the
     * callback is always answered.
     */
    private void activityResultReceivedImage(Uri img) {
        if (mUploadMessage == null)
            return;

        try {
            img = img == null ? imageUri : img;

            img = attachmentImageProcessing(img);
            if (img != null)
                mUploadMessage.onReceiveValue(new Uri[]{img});
            else mUploadMessage.onReceiveValue(null);

        } catch (Exception e) {
            Logger.e(TAG, e);

            mUploadMessage.onReceiveValue(null);
            ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
        }
    }

    /**
     * Written by the encoder thread through the return value of changeResolution and read in
     * encodingDone, which posts it to the page on the UI thread.
     */
    private String encodedFilePath;

    /**
     * Finishes a video request. The content URI is resolved to a file path through the DATA
     * column, and the video is re-encoded with VideoEncoder. The result reaches the page through
     * finishedVideoEncoding, or failedVideoEncoding on any Throwable. The file input itself is
     * always answered with null.
     */
    private void activityResultReceivedMovie(final Uri video) {
        if (mUploadMessage == null)
            return;

        if (video != null) {
            mChatWebView.showLoadingIndicator();
            Cursor cursor = getContentResolver().query(video, null, null, null, null);
            cursor.moveToNext();
            final String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            cursor.close();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Runnable encodingDone = new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mChatWebView.finishedVideoEncoding(encodedFilePath);
                                    }
                                });
                            }

                        };
                        Context context = getApplicationContext();
                        File file = new File(path);
                        encodedFilePath = new VideoEncoder().changeResolution(file, encodingDone);
                    } catch (Throwable e) {
                        mChatWebView.failedVideoEncoding();
                    }
                }
            };
            // run() is called directly, so the encoding starts on the calling thread instead of a
            // new one.
            runnable.run();
        }

        mUploadMessage.onReceiveValue(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Uri imgUri = null;

        if (intent != null && resultCode == RESULT_OK) {

            String dataString = intent.getDataString();
            if (dataString != null) imgUri = Uri.parse(dataString);
        }

        if (requestCode == 103) {
            activityResultReceivedImage(imgUri);
        } else if (requestCode == 104) {
            activityResultReceivedMovie(imgUri);
        }

        mUploadMessage = null;
    }

    /**
     * Leaves the chat room and tears down any meeting before finishing. It then returns to the
     * related-content screen when that was the base activity, otherwise to the operation list.
     * CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a new one.
     * The two-argument startActivity is an inherited overload taking a navigation direction.
     */
    public void backToHome() {
        mChatWebView.leaveRoom();
        exitAndDeleteMeetingRoom();
        finish();
        Intent intent = new Intent();

        if (OperationRelatedContentActivity.class.getName().equals(baseActivityName)) {
            intent.setClass(this, OperationRelatedContentActivity.class);
        } else {
            intent.setClass(this, OperationListActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("baseActivityName", ChatWebViewActivity.class.getName());
        startActivity(intent, NaviConsts.Left);
    }

    /**
     * Downloads a bitmap off the main thread in doInBackground and writes it as PNG to filePath in
     * onPostExecute.
     */
    public class NetworkTask extends AsyncTask<Void, Void, Bitmap> {

        private String url = null;
        private String filePath = null;
        private Bitmap mBitmap;
        private ContentValues values;

        public NetworkTask(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL mUrl = new URL(url);
                // An IOException leaves mBitmap null, and so does data that BitmapFactory cannot
                // decode; both reach onPostExecute as null.
                mBitmap = BitmapFactory.decodeStream((InputStream) mUrl.getContent());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // if error occurance on downloading
            if (bitmap == null) {
                return;
            }

            try {
                File file = new File(filePath);
                file.createNewFile();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality argument 0.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();

                // createNewFile returns false for an existing file, but FileOutputStream
                // overwrites it anyway, so newer images replace cached ones.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bitmapdata);

                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes any related-content activity in the stack, so the meeting flows that call this open
     * a fresh one afterwards.
     */
    public void finishBeforeContentListActivity() {
        OperationRelatedContentActivity contentListActivity = activityHandlingHelper.getActivity(OperationRelatedContentActivity.class);
        if (contentListActivity != null) {
            contentListActivity.finish();
        }
    }

    /**
     * Does nothing unless this activity entered PiP. It blanks the view and relaunches this
     * activity at full size with the same room extras, started from the current foreground
     * activity. No collaboration type is passed, so the new instance opens the plain room page. It
     * then resets the PiP state and finishes this instance.
     */
    public void finishPIPMode() {
        if (startPIP) {
            mChatWebView.loadBlank();

            Intent intent = new Intent();
            intent.setClass(this, ChatWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("sid", chatData.sid);
            intent.putExtra("roomId", chatData.roomId);
            intent.putExtra("roomName", chatData.roomName);
            intent.putExtra("roomType", chatData.roomType);
            intent.putExtra("loginId", chatData.loginId);
            intent.putExtra("shopName", chatData.shopName);
            intent.putExtra("baseActivityName", baseActivityName);

            Activity currentActivity = activityHandlingHelper.getCurrentActivity();
            currentActivity.startActivity(intent);

            collaborationType = Integer.toString(0);
            startPIP = false;
            finish();
        }
    }

    /**
     * Only a connected owner deletes the meeting, and a failed delete is logged. The manager is
     * closed and the saved meeting info cleared in every case. onDestroy, backToHome and
     * exitMeetingRoom call this.
     */
    public void exitAndDeleteMeetingRoom() {
        if (meetingManager.isConnected() && meetingManager.isOwner()) {
            try {
                meetingManager.deleteMeeting();
            } catch (Exception e) {
                Logger.e(TAG, "showMeetingExitDialog deleteMeeting error", e);
            }
        }
        meetingManager.close();
        activityHandlingHelper.saveMeetingInfo(null, null, null, false);
    }

    /**
     * When this chat activity is on top, the content list is started from the activity below it,
     * e.g. a stack of [list, chat] starts it from list. EXCLUDE_FROM_RECENTS keeps the content
     * list out of the recents screen.
     */
    public void startContentListActivity(boolean isClear) {
        Activity currentActivity = activityHandlingHelper.getCurrentActivity();
        if (currentActivity instanceof ChatWebViewActivity) {
            Stack<ABVAuthenticatedActivity> stack = activityHandlingHelper.getCurrentActivityStack();
            if (stack.size() > 1) {
                currentActivity = stack.get(stack.size() - 2);
            }
        }
        Intent intent = new Intent();
        intent.setClass(currentActivity, OperationRelatedContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        currentActivity.startActivity(intent);
    }

    /**
     * Exceptions propagate to the meeting methods below, which turn them into the meeting
     * connection error alert.
     */
    public void connectMeetingServer() throws Exception {
        meetingManager = MeetingManager.getInstance();
        mSkey = meetingManager.getSessionKey(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Document collaboration needs isValidVersion, which is true only from API 26. That is also
     * the level of PictureInPictureParams used by startPIPMode. Other types skip this check.
     */
    public void moveCollaborationScreen(Integer collaborationType) {
        if (collaborationType.equals(ABookCommConstants.FLAG.COLLABORATION_TYPE.DOCUMENT)) {

            if (isValidVersion() == false) {
                // The argument is passed to the page as a JavaScript expression that looks up a
                // localized string.
                mChatWebView.showAlert("getLocalizedString('not_support_version')");
                return;
            }
        }

        chatData.setJoinCollaborationType(collaborationType);
        mChatWebView.loadChatViewUrl("file:///android_asset/chat/public_new/collaboration.html");
    }

    /**
     * The server delete comes first, and the local favorite rows are removed only when it
     * succeeds. The id must parse as an integer.
     */
    public boolean deleteFavoriteGroup(String groupShopMemberId) throws NetworkDisconnectedException, AcmsException {
        AcmsClient client = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter);
        boolean result = client.deleteFavoriteGroup(chatData.sid, Integer.parseInt(groupShopMemberId));

        if (result == false) {
            return false;
        }

        List<Integer> favoriteGroupIdList = new ArrayList<Integer>();
        favoriteGroupIdList.add(Integer.parseInt(groupShopMemberId));

        communicationLogic.deleteavoriteGroup(favoriteGroupIdList);

        return true;
    }

    /**
     * Entering PiP removes the in-page indicator. Leaving it while stopped means the PiP window
     * was closed, so the collaboration is exited. The indicator returns in both cases, and the PiP
     * button returns only when no meeting is connected.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {
        mIsInPictureInPictureMode = isInPictureInPictureMode;

        if (isInPictureInPictureMode) {
            mChatWebView.removePIPIndicator();
        } else {

            if (isActivityStop) {
                mChatWebView.exitCollaboration();
            }
            mChatWebView.addPIPIndicator();

            if (!meetingManager.isConnected())
                mChatWebView.addPIPButton();
        }
    }

    /**
     * Opens the related-content screen, reusing the instance on top through SINGLE_TOP.
     */
    public void showCommonContent() {
        Intent intent = new Intent();
        intent.setClass(this, OperationRelatedContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent, NaviConsts.Left);
    }

    /**
     * Created lazily on first use and reused afterwards.
     */
    private ProgressDialog chatProgressDialog;

    private void showChatWebViewProgressPopup() {
        if (chatProgressDialog == null) {
            chatProgressDialog = new ProgressDialog(this);
            chatProgressDialog.setMessage(getResources().getString(R.string.progress));
            chatProgressDialog.setIndeterminate(true);
            chatProgressDialog.setCancelable(false);
            if (chatProgressDialog.getWindow() != null) {
                chatProgressDialog.getWindow().setFormat(PixelFormat.TRANSPARENT);
            }
        }
        // No dialog is shown twice or while finishing, which avoids showing on a closing window.
        if (chatProgressDialog != null && !chatProgressDialog.isShowing() && !isFinishing()) {
            chatProgressDialog.show();
        }
    }

    private void closeChatWebViewProgressPopup() {
        // A failed dismiss, for example after the window has gone, is logged instead of thrown.
        if (chatProgressDialog != null && chatProgressDialog.isShowing()) {
            try {
                chatProgressDialog.dismiss();
            } catch (Exception e) {
                Logger.e(TAG, "closeProgressPopup error. ", e);
            }
        }
    }

    @Override
    public void chatWebViewNeedsShowProgressBar() {
        // The view may call this delegate from any thread, and dialogs must be touched on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showChatWebViewProgressPopup();
            }
        });
    }

    @Override
    public void chatWebViewNeedsDismissProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissal is also marshalled to the UI thread so it runs in order after any
                // pending show.
                closeChatWebViewProgressPopup();
            }
        });
    }

    @Override
    protected void onResume() {
        // Cleared before super so the PiP callback sees the activity as running again.
        isActivityStop = false;
        super.onResume();

        // Returning to an open room page asks the page to check its socket connection.
        if (mChatWebView.getUrl() != null && mChatWebView.getUrl().equals("file:///android_asset/chat/public_new/chat_room.html"))
            mChatWebView.socketCheck();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // onPictureInPictureModeChanged reads this flag once PiP ends.
        isActivityStop = true;
    }

    @Override
    public void onDestroy() {
        // The meeting is torn down before super.onDestroy while the activity is still intact.
        exitAndDeleteMeetingRoom();
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;

        // The back key is consumed here and always goes through backToHome, which also leaves the
        // room and ends any meeting.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backToHome();
                result = true;
                break;
        }

        return result;
    }
    // endregion

    // region Collab Methods

    public boolean isValidVersion() {
        boolean returnValue = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * Asks for presenter rights over the meeting socket, sending the session key and login id. The
     * content id comes from the last content viewer, or 0 when there is none.
     */
    public void sendPromoteRequest() {
        ABVContentViewActivity lastContentViewActivity = ActivityHandlingHelper.getInstance().getContentViewActivity();

        JSONObject msg = new JSONObject();
        msg.put("id", meetingManager.getSkey());
        msg.put("loginId", ABVDataCache.getInstance().getMemberInfo().loginId);

        meetingManager.sendWs("presenterRequest", lastContentViewActivity != null ? lastContentViewActivity.getContentId() : 0L, null, null, msg);
    }

    // endregion

    // region JavaScript Interface Methods

    public void setSelectedUserIdList(String userIdList) {
        this.selectedUserIdList = userIdList;
    }


    public String getSelectedUserList() {
        // Uses the ids stored by setSelectedUserIdList.
        String userList = communicationLogic.getUserList(selectedUserIdList);
        Log.d("getSelectedUserList ", userList);
        return userList;
    }

    public void updateMyInfo() throws NetworkDisconnectedException, AcmsException {
        chatData.updateMyInfoFromServer();
    }

    public void updateGroupUser() throws NetworkDisconnectedException, AcmsException {
        chatData.updateGroupInfoFromServer();
    }

    /**
     * Creates the room on the server first. On the make-room screen, a returned id that already
     * exists locally means the room already existed, and that room is shown instead. Otherwise the
     * room is stored with its members plus the current user, then either an audio collaboration
     * starts in it or it is joined like any room.
     */
    public void createChatRoom(String roomName, String memberIds, String roomType, String screenFlag, boolean isCollaborationCreate) throws NetworkDisconnectedException, AcmsException {
        AcmsClient client = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter);
        CreatedRoomJSON json = client.createRoom(chatData.sid, roomName, memberIds, roomType, chatData.loginId);

        // screenFlag must be numeric text; it is compared with MAKE_ROOM after parsing.
        if (ABookCommConstants.FLAG.SCREEN_FLG.MAKE_ROOM.equals(Integer.parseInt(screenFlag))) {
            ChatRoomDto chatRoom = communicationLogic.getChatRoom(json.chatRoomDto.chatRoomId);
            if (chatRoom != null) {
                mChatWebView.displayExistRoom(chatRoom.chatRoomId);
                return;
            }
        }

        communicationLogic.insertChatRoom(json.chatRoomDto);
        communicationLogic.addUserInRoom(StringUtil.join(",", memberIds, chatData.shopMemberId.toString()), json.chatRoomDto.chatRoomId);
        Integer roomId = json.chatRoomDto.chatRoomId;
        String newRoomName = json.chatRoomDto.chatRoomName;

        if (isCollaborationCreate) {
            // Collaboration creation sets the room in ChatData directly instead of loading the
            // room page.
            chatData.roomId = roomId.longValue();
            chatData.roomName = newRoomName;
            mChatWebView.startAudioCollaboration();
        } else {
            joinRoom(roomId.toString(), newRoomName);
        }
    }

    public void changeRoomName(String newRoomName) throws NetworkDisconnectedException, AcmsException {
        // The new name is pushed to ChatData and the room is joined again under it before the room
        // page reloads.
        chatData.changeRoomName(newRoomName);
        chatData.joinRoom(chatData.roomId.toString(), newRoomName);
        mChatWebView.loadChatViewUrl("file:///android_asset/chat/public_new/chat_room.html");
    }

    public void joinRoom(String roomId, String roomName) {
        // Only a document collaboration that has entered PiP is ended before switching rooms;
        // other kinds keep running.
        if (StringUtil.isNullOrEmpty(collaborationType) == false && StringUtil.isNullOrEmpty(meetingId) == false) {
            if (collaborationType.equals(Integer.toString(ABookCommConstants.FLAG.COLLABORATION_TYPE.DOCUMENT))) {
                if (startPIP == true) {
                    finishPIPMode();
                }
            }
        }

        chatData.joinRoom(roomId, roomName);
        mChatWebView.loadChatViewUrl("file:///android_asset/chat/public_new/chat_room.html");
    }

    public void roomDisplayOff() {
        // Hides the current room locally and goes back to the room list.
        communicationLogic.roomDisplayOff(chatData.roomId.intValue(), ABookCommConstants.FLAG.ROOM_VIEW_FLAG.INVISIBLE);
        mChatWebView.loadChatViewUrl("file:///android_asset/chat/public_new/chat.html");
    }

    public void inviteUsers(String selectedUserIds) throws NetworkDisconnectedException, AcmsException {
        AcmsClient client = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter);
        UserInviteResultJSON result = client.inviteUsers(chatData.sid, chatData.roomId.intValue(), chatData.roomName, selectedUserIds);
        // A null roomId in the result means the users were added to this room; otherwise the
        // returned existing room is shown.
        if (result.roomId == null) {
            communicationLogic.addUserInRoom(selectedUserIds, chatData.roomId.intValue());
            mChatWebView.loadChatViewUrl("file:///android_asset/chat/public_new/chat_room.html");
        } else {
            mChatWebView.displayExistRoom(result.roomId);
            return;
        }
    }

    public String getRoomType() {
        return chatData.roomType;
    }

    public String getBeforeRoomType() {
        return chatData.getBeforeRoomType();
    }

    public void clearBeforeRoomType() {
        chatData.setBeforeRoomType(null);
    }

    public void updateMessages(String roomId) throws NetworkDisconnectedException, AcmsException {
        // Messages are synced incrementally per room. The last server update stamp is kept under
        // "MessageUpdatedDate" plus the room id, e.g. MessageUpdatedDate5, and a room never synced
        // starts from "0000000000".
        SharedPreferences pref = getSharedPreferences("ABookComm", MODE_PRIVATE);

        String updateMicroTime = pref.getString("MessageUpdatedDate" + roomId, "0000000000");
        AcmsClient client = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter);
        MessageInfoListJSON json = client.getMessages(chatData.sid, roomId, null, updateMicroTime);

        for (ChatMessageDto dto : json.chatMessageDtoArrayList) {
            // Each message is stamped with this room's id before storing.
            dto.chatRoomId = Integer.parseInt(roomId);
        }

        communicationLogic.insertMessageList(json.chatMessageDtoArrayList);
        communicationLogic.insertShopMember(json.shopMemberDtoArrayList);
        chatData.updateUnreadCount();

        SharedPreferences.Editor editor = pref.edit();
        // The stamp advances only after the messages and members are stored; commit writes
        // synchronously.
        editor.putString("MessageUpdatedDate" + roomId, json.updateDate);
        editor.commit();
    }

    public String searchMessages(String searchText, String searchUserIds) {
        // This query and the member queries below are all scoped to the current room in ChatData.
        String messages = communicationLogic.searMessages(chatData.roomId.intValue(), searchText, searchUserIds);
        return messages;
    }

    public String getFavoriteUsersNotInRoom() {
        String result = communicationLogic.getFavoriteUsersNotInRoom(chatData.roomId.intValue());
        return result;
    }

    public String getMyGroupUsersNotInRoom() {
        String result = communicationLogic.getMyGroupUsersNotInRoom(chatData.roomId.intValue());
        return result;
    }

    public String getMyGroupShopMemberNotInRoomByName(String targetShopMemberId) {
        return communicationLogic.getMyGroupUserNotInRoomByName(targetShopMemberId, chatData.roomId.intValue());
    }

    public String getAllGroupShopMemberNotInRoomByName(String targetShopMemberId) {
        return communicationLogic.getAllGroupShopMemberNotInRoomByName(targetShopMemberId, chatData.roomId.intValue());
    }

    public void updateUserInfo(String shopMemberId) throws NetworkDisconnectedException, AcmsException {
        chatData.updateUserInfoFromServer(shopMemberId);
    }

    public String getGroupInfoForAddUser(String groupId) {
        String users = communicationLogic.getGroupSearchDataForAddUser(Integer.parseInt(groupId), chatData.roomId.intValue());
        return users;
    }

    /**
     * The limit check runs first. An offline failure becomes an alert and false, while server
     * errors propagate to the caller.
     */
    public boolean addFavoriteUser(String shopMemberId) throws AcmsException {
        if (validateFavoriteLimit() == false) {
            return false;
        }

        try {
            return chatData.insertFavoriteUser(shopMemberId);
        } catch (NetworkDisconnectedException e) {
            mChatWebView.showAlert(getString(R.string.msg_eroor_network_offline));
            return false;
        }
    }

    public boolean removeFavoriteUser(String shopMemberId) throws AcmsException {
        try {
            return chatData.deleteFavoriteUser(shopMemberId);
        } catch (NetworkDisconnectedException e) {
            mChatWebView.showAlert(getString(R.string.msg_eroor_network_offline));
            return false;
        }
    }

    public boolean addFavoriteGroup(String groupId) throws AcmsException {
        if (validateFavoriteLimit() == false) {
            return false;
        }

        try {
            return chatData.insertFavoriteGroup(groupId);
        } catch (NetworkDisconnectedException e) {
            mChatWebView.showAlert(getString(R.string.msg_eroor_network_offline));
            return false;
        }
    }

    /**
     * Goes through deleteFavoriteGroup so the local rows are removed only after the server agrees.
     */
    public boolean removeFavoriteGroup(String groupShopMemberId) throws AcmsException {
        try {
            return deleteFavoriteGroup(groupShopMemberId);
        } catch (NetworkDisconnectedException e) {
            mChatWebView.showAlert(getString(R.string.msg_eroor_network_offline));
            return false;
        }
    }

    public void updateFavorite() throws NetworkDisconnectedException, AcmsException {
        chatData.updateFavoriteInfo();
    }

    /**
     * Rejects once the stored count reaches the maximum, so a count equal to MAX_FAVORITE_COUNT
     * already fails.
     */
    private boolean validateFavoriteLimit() {
        Integer favoriteCount = communicationLogic.getFavoriteCount();
        if (favoriteCount >= ABookCommConstants.SIZE.MAX_FAVORITE_COUNT) {
            mChatWebView.showAlert(getString(R.string.msg_error_favorites_100_over));
            return false;
        }
        return true;
    }

    /**
     * Starts a new meeting for the current room. Any open connection is closed, and when the
     * manager reports this user as owner, every meeting titled "Collaboration_<roomId>", e.g.
     * Collaboration_12, is deleted first. A new one is then created and joined with the owner
     * flag. On failure the error alert is shown but PiP and the content list still start, and the
     * returned id stays 0 unless createMeeting returned one.
     */
    public int createContentView() {
        finishBeforeContentListActivity();
        meetingManager.close();

        int meetingId = 0;

        try {
            connectMeetingServer();

            List<MeetingDto> meetingList = meetingManager.getMeetingList(mSkey);
            for (MeetingDto dto : meetingList) {
                if (dto.title.equals("Collaboration_" + chatData.roomId) && meetingManager.isOwner()) {
                    meetingManager.deleteMeeting(dto.meetingId, mSkey);
                }
            }

            meetingId = meetingManager.createMeeting(mSkey, "Collaboration_" + chatData.roomId, chatData.roomId.toString());
            meetingManager.join(meetingId, mSkey, chatData.roomId.toString(), true);
            meetingManager.setCollaboration(true);
        } catch (Exception e) {
            mChatWebView.showAlert(getString(R.string.msg_error_connection_error_meeting_room));
        }
        startPIPMode();
        startContentListActivity(true);
        return meetingId;
    }

    public void startContentView() {
        // Joins the existing meeting in chatData.joinMeetingId instead of creating one; the
        // meeting list result is not used.
        finishBeforeContentListActivity();
        meetingManager.close();
        try {
            connectMeetingServer();
            meetingManager.getMeetingList(mSkey);
            meetingManager.join(chatData.joinMeetingId, mSkey, chatData.roomId.toString(), false);
            meetingManager.setCollaboration(true);
        } catch (Exception e) {
            mChatWebView.showAlert(getString(R.string.msg_error_connection_error_meeting_room));
        }
        startPIPMode();
        startContentListActivity(false);
    }

    public void joinMeetingRoom(int id) {
        // Does nothing while a meeting is already connected. Unlike startContentView, PiP is
        // entered before connecting.
        if (meetingManager.isConnected() == true) {
            return;
        }

        finishBeforeContentListActivity();
        startPIPMode();
        meetingManager.close();
        try {
            connectMeetingServer();
            meetingManager.getMeetingList(mSkey);
            meetingManager.join(chatData.joinMeetingId, mSkey, chatData.roomId.toString(), false);
            meetingManager.setCollaboration(true);
        } catch (Exception e) {
            mChatWebView.showAlert(getString(R.string.msg_error_connection_error_meeting_room));
        }
        startContentListActivity(false);
    }

    public void startPIPMode() {
        // PictureInPictureParams requires API 26; moveCollaborationScreen checks that level for
        // document collaboration.
        if (!mIsInPictureInPictureMode) {
            PictureInPictureParams params = new PictureInPictureParams.Builder().build();
            enterPictureInPictureMode(params);
            startPIP = true;
        }
    }

    public void exitPIPmode() {
        finishPIPMode();
    }

    public void exitMeetingRoom() {
        // The meeting is closed before PiP ends, then the collaboration content screens are
        // finished and the PiP flag reset.
        exitAndDeleteMeetingRoom();
        finishPIPMode();

        ActivityHandlingHelper.getInstance().finishCollaborationOperationRelatedContentActivity();
        ActivityHandlingHelper.getInstance().finishAllContentViewActivity();
        mIsInPictureInPictureMode = false;
    }

    public void finishPIP() {
        finishPIPMode();
    }

    public void setExitHostAlert() {
        needHostAlert = true;
    }

    public boolean getExitHostAlert() {
        // Returns true once per setExitHostAlert and false afterwards.
        if (needHostAlert == true) {
            needHostAlert = false;
            return true;
        }

        return needHostAlert;
    }

    public void joinCollaboration(String type, String meetingId) throws NetworkDisconnectedException, AcmsException {
        // Remembered so joinRoom can detect a document collaboration later.
        this.collaborationType = type;
        this.meetingId = meetingId;

        chatData.joinCollaboration(type, meetingId);

        moveCollaborationScreen(Integer.parseInt(type));
    }

    public void startCollaboration(String type) {
        // Marks this user as the creator before the collaboration page loads.
        chatData.setCollaborationJoinFlg(ABookCommConstants.FLAG.COLLABORATION_JOIN_FLG.CREATE);

        moveCollaborationScreen(Integer.parseInt(type));
    }

    public void saveVisitRoomInfo(String roomId, String roomName) {
        // registChatRoomPageLoader reads these values back to reopen the last room.
        PreferenceUtil.putUserPref(getApplicationContext(), "chatLastRoom", roomName);
        PreferenceUtil.putUserPref(getApplicationContext(), "chatLastRoomId", roomId);
    }

    /**
     * Points ChatData at the given room and runs the loader again; a non-empty collaboration type
     * sends it down the collaboration branch.
     */
    public void reloadRoomViewCollaboration(Long roomId, String roomName, String collaborationType) {
        chatData.roomId = roomId;
        chatData.roomName = roomName;
        chatData.setStrCollaborationType(collaborationType);
        registChatRoomPageLoader();
    }

    // endregion
}
