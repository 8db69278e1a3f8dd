/*
 * Handles incoming FCM data messages for a signed-in member and sends each one either to an in-app
 * popup or to a system notification. onMessageReceived drops a message when its message value is
 * blank, when the push_message integer resource is not 1, or when getMemberInfo returns null. It
 * then checks whether the app is in the foreground. In the foreground, chat JSON with a room name
 * goes to showChatRoomPopupMessage and anything else goes to the ShowPushMessageDailogActivity
 * dialog. In the background, sendNotification posts a notification whose tap opens
 * SplashScreenActivity with extras built by instantiatePushNotificationIntent, and onCreate must
 * run first to set up the NotificationManager and, on Android O and later, the channel.
 */
package jp.ralnovio.abook.abv.cl.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.CommunicationLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.cl.util.AppUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVAuthenticatedActivity;
import jp.ralnovio.abook.abv.ui.common.activity.ShowPushMessageDailogActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationRelatedContentActivity;
import jp.ralnovio.abook.abv.ui.home.activity.SplashScreenActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.activity.AudioPlayActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.ContentViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.HTMLWebViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.ImageViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.VideoViewActivity;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class ABVFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "ABVFcmListenerService";

    /**
     * Notification id used only below Android O. It is static, so every service instance in the
     * process shares it and it survives a new instance. It is incremented before use, so the first
     * id is 1 and the step after 999 gives 0.
     */
    private static int mNotificationConnect = 0;
    private NotificationManager mNotificationManager;

    /**
     * Fetched once per service instance and used only to derive the optional collaborationType
     * extra from a chat message text.
     */
    private CommunicationLogic communicationLogic = AbstractLogic.getLogic(CommunicationLogic.class);

    @Override
    public void onCreate() {
        super.onCreate();
        // May be null; every later use of mNotificationManager checks for that before calling it.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, the same value sendNotification passes to
            // setChannelId, so notifications posted on O and later land in this channel.
            NotificationChannel channel = new NotificationChannel(getApplicationContext().getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> messageMap = remoteMessage.getData();
        Logger.d(TAG, "onMessageReceived(): " + "messageMap :" + messageMap);

        try {
            UserAuthenticateLogic authenticateLogic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
            MemberInfoDto memberInfo = authenticateLogic.getMemberInfo();
            // The message value must be non-blank, the push_message resource must be 1 and member
            // info must exist; if any of the three fails, nothing is shown.
            boolean isMessage = !StringUtil.isNullOrWhiteSpace(messageMap.get("message"));
            boolean isPush = getResources().getInteger(R.integer.push_message) == 1;

            if (isMessage && isPush && memberInfo != null) {
                String messageBody = messageMap.get("message");
                String roomNameString = "";
                // A body is parsed as chat JSON only when it contains pushSendLoginId after its
                // first character; otherwise roomNameString stays empty and the message is treated
                // as an operation message. Example:
                // {"message":"hi","roomName":"R1","pushSendLoginId":"u1"} yields R1, so a
                // foreground app shows the chat popup.
                if (Objects.requireNonNull(messageBody).indexOf("pushSendLoginId") > 0) {
                    PushMessageJSON pushMessageJSON = new PushMessageJSON(messageBody);
                    roomNameString = pushMessageJSON.getRoomName();
                }
                // The foreground check chooses between an immediate in-app dialog and a status-bar
                // notification; a backgrounded app never gets a popup from here.
                if(AppUtil.isAppForground(this)) {
                    if (roomNameString.length() > 0) {
                        showChatRoomPopupMessage(messageMap);
                    } else {
                        showOperationPopUpMessage(messageBody, messageMap.get("data"), messageMap.get("operationId"));
                    }
                } else {
                    sendNotification(messageMap);
                }
            }
        } catch (ABVException e) {
            // Both failures are only logged, so the message is dropped without any popup or
            // notification; JSONException can also come from parsing inside
            // instantiatePushNotificationIntent during sendNotification.
            Logger.e(TAG, e.toString());
        } catch (JSONException e) {
            Logger.e(TAG, e.toString());
        }
    }

    private void showChatRoomPopupMessage(Map<String, String> messageMap) {
        // ビューア等の画面表示中は、その画面からチャットのポップアップを表示する。
        // それ以外の画面ではプッシュメッセージダイアログを表示する。
        String messageBody = messageMap.get("message");
        Logger.d("messageBody = " + messageBody);
        // The only caller, onMessageReceived, already rejects blank messages, so this return
        // covers an empty body reaching the method by another path.
        if (StringUtil.isNullOrEmpty(messageBody)) {
            return;
        }

        // Invalid JSON throws here, before any screen is touched, and onMessageReceived logs it.
        PushMessageJSON pushMessageJSON = new PushMessageJSON(messageBody);

        ABVAuthenticatedActivity baseActivity = ActivityHandlingHelper.getInstance().getCurrentActivity();
        String baseActivityName = baseActivity.getClass().getName();
        // The comparison is on the exact class, so subclasses of these activities take the dialog
        // branch instead.
        if (baseActivity.getClass().equals(HTMLWebViewActivity.class) ||
            baseActivity.getClass().equals(ContentViewActivity.class) ||
            baseActivity.getClass().equals(OperationRelatedContentActivity.class) ||
            baseActivity.getClass().equals(OperationListActivity.class) ||
            baseActivity.getClass().equals(ImageViewActivity.class) ||
            baseActivity.getClass().equals(VideoViewActivity.class) ||
            baseActivity.getClass().equals(AudioPlayActivity.class) ) {
            // These two keys travel with messageMap into the activity's showChatRoomPopupMessage;
            // the second is the string "true", not a boolean.
            messageMap.put("baseActivityName", baseActivityName);
            messageMap.put("needsDisplayOperationOrOperationRelatedContentScreen", "true");
            baseActivity.showChatRoomPopupMessage(baseActivity, messageMap);
        } else {
            Intent intent = new Intent(this, ShowPushMessageDailogActivity.class);
            // Needed because the activity is started from a Service context rather than from an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("message", pushMessageJSON.getMessage());
            intent.putExtra("data", pushMessageJSON.getData());
            intent.putExtra("operationId", pushMessageJSON.getOperationID());
            intent.putExtra("roomId", pushMessageJSON.getRoomId());
            intent.putExtra("roomName", pushMessageJSON.getRoomName());
            intent.putExtra("pushSendLoginId", pushMessageJSON.getPushSendLoginId());
            intent.putExtra("pushSendDate", pushMessageJSON.getPushSendDate());
            intent.putExtra("roomType", pushMessageJSON.getRoomType());
            // CommunicationLogic derives this from the message text, and the extra is added only
            // when non-null, so the dialog receives it only sometimes.
            String collaborationType = communicationLogic.getCollaborationType(pushMessageJSON.getMessage());
            if(collaborationType != null) {
                intent.putExtra("collaborationType", collaborationType);
            }
            startActivity(intent);
        }
    }

    /**
     * Operation popup for non-chat messages: passes the FCM map values straight through, where
     * data and operationId may be null.
     */
    private void showOperationPopUpMessage(String message, String data, String operationId) {
        Intent intent = new Intent(this, ShowPushMessageDailogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", message);
        intent.putExtra("data", data);
        intent.putExtra("operationId", operationId);
        startActivity(intent);
    }

    /**
     * On O and later, each notification gets its own id and request code from the clock; older
     * versions use request code 0 and the cycling mNotificationConnect id.
     */
    private void sendNotification(Map<String, String> messageMap) {
        Intent intent = instantiatePushNotificationIntent(messageMap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The cast keeps only the low 32 bits of the millisecond clock; the value has to
            // differ between notifications so each keeps its own PendingIntent and extras, and it
            // is also used as the notification id.
            int requestID = (int) System.currentTimeMillis();
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = getNotificationBuilder(pendingIntent, messageMap)
                    .setChannelId(getApplicationContext().getPackageName())
                    .build();

            if (mNotificationManager != null) {
                mNotificationManager.notify(requestID, notification);
            }
        } else {
            // With request code 0 and intents that differ only in extras, all pre-O notifications
            // share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with those of
            // the newest message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder notificationBuilder = getNotificationBuilder(pendingIntent, messageMap);
            Notification notification;
            // getNotification is the older equivalent of build and is used on versions before
            // JELLY_BEAN_MR1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                notification = notificationBuilder.getNotification();
            } else {
                notification = notificationBuilder.build();
            }
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // 通知IDは0〜999で循環させる
            mNotificationConnect = (mNotificationConnect + 1) % 1000;
            if (mNotificationManager != null) {
                mNotificationManager.notify(mNotificationConnect, notification);
            }
        }
    }

    /**
     * Builds the notification tap target, which always opens SplashScreenActivity. An operationId
     * in the FCM map takes priority and forwards the raw message. Otherwise, only chat JSON with a
     * non-empty roomName adds chat extras, and any other payload gives an intent with no extras.
     */
    Intent instantiatePushNotificationIntent(Map<String, String> messageMap) {
        Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), SplashScreenActivity.class.getName());

        if (messageMap.get("operationId") != null) {
            intent.putExtra("operationId", messageMap.get("operationId"));
            intent.putExtra("message", messageMap.get("message"));
        } else {
            if (!StringUtil.isNullOrWhiteSpace(messageMap.get("message"))) {
                String roomNameString;
                String messageString = messageMap.get("message");
                if (Objects.requireNonNull(messageString).indexOf("pushSendLoginId") > 0) {
                    // getString and getLong throw JSONException on a missing key; it reaches the
                    // catch in onMessageReceived and no notification is posted.
                    JSONObject json = new JSONObject(messageString);
                    String messageBodyString = json.getString("message");
                    roomNameString = json.getString("roomName");
                    // Overwrites the map's message with the inner text before sendNotification
                    // builds the notification from the same map, so the notification shows
                    // readable text instead of JSON; this happens even when roomName is empty.
                    messageMap.put("message", json.getString("message"));
                    if (roomNameString.length() > 0) {
                        long roomIDLong = json.getLong("roomId");
                        long pushSendDate = json.getLong("pushSendDate");
                        String pushSendLoginId = json.getString("pushSendLoginId");
                        String roomType = "";

                        intent.putExtra("message", messageBodyString);
                        intent.putExtra("roomId", roomIDLong);
                        intent.putExtra("roomName", roomNameString);
                        intent.putExtra("pushSendLoginId", pushSendLoginId);
                        intent.putExtra("pushSendDate", pushSendDate);
                        intent.putExtra("roomType", roomType);
                        String collaborationType = communicationLogic.getCollaborationType(messageBodyString);
                        if(collaborationType != null) {
                            intent.putExtra("collaborationType", collaborationType);
                        }
                    }
                }
            }
        }

        return intent;
    }

    /**
     * The builder has no channel; on O and later sendNotification adds the channel id before
     * build. The text is the map's message, already unwrapped from chat JSON by
     * instantiatePushNotificationIntent where it applies.
     */
    private Notification.Builder getNotificationBuilder(PendingIntent pendingIntent, Map<String, String> messageMap) {
        // messageの設定
        String message = messageMap.get("message");

        // 標準の通知音・バイブレーション・ライトを使う(-1はDEFAULT_ALL)
        return new Notification.Builder(this)
                .setDefaults(-1)
                .setSmallIcon(R.drawable.icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent);
    }

    private String getDownloadUrlByShareKey(String audienceShareKey) {
        String downloadUrl = null;
        if (!StringUtil.isNullOrEmpty(audienceShareKey)) {
            downloadUrl = "https://" + getString(R.string.repository_fqdn) + "/" + audienceShareKey;
        }
        return downloadUrl;
    }
}
