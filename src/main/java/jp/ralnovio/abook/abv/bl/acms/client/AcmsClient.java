/*
 * Sends every request this app makes to the ACMS server and turns each reply into a DTO or JSON
 * object: login, password, groups, content, logs, chat rooms, favorites, collaboration, task data
 * and scenes. Most public methods build a parameter object and pass it to the private send(method,
 * params), which builds the URL from env.acmsAddress and urlPath. The public send(url, method,
 * params) then runs the request on an HttpTaskWorker thread, waits up to 10 seconds and maps
 * non-2xx statuses to AcmsException through validateHttpResponse, before the caller parses the
 * body. Multipart uploads and file downloads skip that path and call HttpRequestSender or
 * HttpFileDownloader directly, so each checks errors itself. Callers share one lazily created
 * instance from getInstance, and urlPath stays null until the two-argument overload sets it; many
 * calls also copy the server's presentTime into lastPresentTime.
 */
package jp.ralnovio.abook.abv.bl.acms.client;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;

import jp.ralnovio.abook.abv.bl.acms.client.json.AcmsBooleanResultJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.AcmsCommonJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.AcmsMessageJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ApertureMasterDataJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.AppLatestVersionJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ArchiveDetailJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ArchiveListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.AuthLevelJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.CategoriesJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ChangeRoomNameJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ChatPushDataJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ContentCheckDeliverableJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ContentVersionsJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.CreatedRoomJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.FixPushMessageJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.GetFavoriteGroupJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.GetFavoriteUserJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.GroupListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.GroupsJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.LogSendFlagJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.MessageInfoListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.MyInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.NewAppStoreLoginJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.OperationDataJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.OperationGroupMasterJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.OperationListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ProcessDataJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.RequirePasswordChangeJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ResultJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.RoomJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.RoomListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.SceneEntryJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ServerTimeZoneJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ServiceOptionsJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.TermsOfUseJson;
import jp.ralnovio.abook.abv.bl.acms.client.json.UnreadCountJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.UserInviteResultJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.WorkerGroupJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AbstractAcmsLoginParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AcmsContentParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AcmsParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AddMemberGroupParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AppStoreNewLoginParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.ArchiveDetailRequestParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.ArchiveRequestParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.ChangeCollaborationParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.ChangeRoomNameParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.CheckSendLogParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.ContentReadingLogParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.CreateRoomParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.DeleteProcessParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.EnqueteReplyParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.EnterpriseLoginParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.EnterpriseNewLoginParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.FavoriteGroupParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.FavoriteUserParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.FinishCollaborationParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetApertureMasterDataParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetContentParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetEnqueteReplyParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetFavoriteParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetGroupInfoParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetMessagesParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetNameCardParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetOperationDataParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetTaskFileParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.InviteCollaborationParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.InviteUsersParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.JoinCollaborationParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.NewAppStoreLoginParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.PasswordChangeParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.PostEnqueteReplyParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.SendPushMessageParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.ServerTimeParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.UpdateDeviceTokenParameters;
import jp.ralnovio.abook.abv.bl.acms.type.AcmsApis;
import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.acms.type.RequirePasswordChangeCode;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.nw.NetworkAdapter;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.MemberInfoDao;
import jp.ralnovio.abook.abv.bl.dto.GroupDto;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.dto.ServiceOptionDto;
import jp.ralnovio.abook.abv.bl.dto.TaskDto;
import jp.ralnovio.abook.abv.bl.dto.TaskReportDto;
import jp.ralnovio.adf.net.http.HttpDownloadState;
import jp.ralnovio.adf.net.http.HttpFileDownloader;
import jp.ralnovio.adf.net.http.HttpMultipart;
import jp.ralnovio.adf.net.http.HttpParameterObject;
import jp.ralnovio.adf.net.http.HttpRequestSender;
import jp.ralnovio.adf.net.http.HttpResponse;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * 【利用目的】<br>
 * ACMS サーバとの通信を一括で担うクラス<br>
 */
public class AcmsClient implements AcmsClientResponseListener {

    /**
     * シングルトンインスタンス
     */
    private static AcmsClient instance;

    /**
     * ネットワークアクセス用オブジェクト
     */
    private NetworkAdapter networkAdapter = null;

    /**
     * Server time from the most recent reply that carried presentTime, read back through
     * getLastPresentTime. Only the login, password, service option, log, group, category, version
     * and deliverable calls update it; the chat, task and favorite calls leave it unchanged.
     */
    private Date lastPresentTime;

    // ABV環境情報
    protected ABVEnvironment env = null;

    /**
     * Tag passed to every Logger call in this class, except the deliverable check and one error
     * log in sendTaskData.
     */
    private static final String TAG = "ACMS";

    /**
     * Path segment passed with the server address to AcmsApis for every API URL. Only
     * getInstance(String, NetworkAdapter) assigns it, and it stays null until then.
     */
    private String urlPath;

    // private コンストラクタ
    private AcmsClient(NetworkAdapter nwAdapter) {
        // Seeds lastPresentTime with the device clock, so getLastPresentTime returns a value
        // before any server reply has arrived.
        lastPresentTime = DateTimeUtil.getCurrentDate();
        env = ABVEnvironment.getInstance();
        this.networkAdapter = nwAdapter;
    }

    // URLパスを設定せずにインスタンスを取得
    public static AcmsClient getInstance(NetworkAdapter networkAdapter) {
        // Lazy creation without synchronization. Once the instance exists, the adapter passed on
        // later calls is ignored and the first caller's adapter is kept for all connectivity
        // checks.
        if (instance == null) {
            instance = new AcmsClient(networkAdapter);
        }
        return instance;
    }

    // URLパスを設定してインスタンスを取得
    public static AcmsClient getInstance(String serverAddress, NetworkAdapter networkAdapter) {
        if (instance == null) {
            instance = new AcmsClient(networkAdapter);
        }

        // Unlike the one-argument overload, this overwrites urlPath on every call. Because the
        // instance is shared, the latest address set here is used by every later request from any
        // caller.
        instance.urlPath = serverAddress;
        return instance;
    }

    /**
     * ログイン処理
     * 
     * @param param
     * @param memberInfo
     * @return
     * @throws NetworkDisconnectedException
     */
    public MemberInfoDto newAppStoreLogin(NewAppStoreLoginParameters param, MemberInfoDto memberInfo)
            throws NetworkDisconnectedException, ABVException {
        // loginAPI呼び出し
        HttpResponse response = send("newAppStoreLogin", param);
        // send has already thrown for every status outside 2xx except 304, so only a successful or
        // not-modified body is parsed here.
        NewAppStoreLoginJSON json = new NewAppStoreLoginJSON(response.httpResponseBody);
        // The server's clock is recorded before login() runs, so it is kept even when login()
        // throws for a rejected login.
        lastPresentTime = json.presentTime;

        // The shared helper copies the parsed reply into memberInfo and decides whether a false
        // result is allowed.
        return login(param, memberInfo, json);
    }

    /**
     * ログイン処理(App Store ID and Password Authentication / Key Authentication用。）
     * 
     * @param param
     * @param memberInfo
     * @return
     * @throws NetworkDisconnectedException
     */
    public MemberInfoDto appNewStoreLogin(AppStoreNewLoginParameters param, MemberInfoDto memberInfo)
            throws NetworkDisconnectedException, ABVException {
        // loginAPI呼び出し
        HttpResponse response = send("appStoreNewLogin", param);
        // Same flow as newAppStoreLogin, but for the "appStoreNewLogin" endpoint. That name is
        // also in the worker's POST list.
        NewAppStoreLoginJSON json = new NewAppStoreLoginJSON(response.httpResponseBody);
        lastPresentTime = json.presentTime;

        return login(param, memberInfo, json);
    }

    /**
     * エンタープライズID/パスワードログイン処理（エンタープライズIDログイン用）
     *
     * @param param
     * @param memberInfo
     * @return
     * @throws NetworkDisconnectedException
     */
    public MemberInfoDto enterpriseLogin(EnterpriseLoginParameters param, MemberInfoDto memberInfo)
            throws NetworkDisconnectedException, ABVException {
        // The enterprise login goes through the same parse, record and login() sequence as the App
        // Store logins.
        HttpResponse response = send("enterpriseLogin", param);
        NewAppStoreLoginJSON json = new NewAppStoreLoginJSON(response.httpResponseBody);
        lastPresentTime = json.presentTime;

        return login(param, memberInfo, json);
    }

    /**
     * エンタープライズ新ログイン処理
     */
    public MemberInfoDto enterpriseNewLogin(EnterpriseNewLoginParameters param, MemberInfoDto memberInfo)
            throws NetworkDisconnectedException, ABVException {
        // Uses the same sequence for the "enterpriseNewLogin" endpoint. That name is not in
        // validateHttpResponse's login list, so a 403 here maps to S_E_ACMS_1403 rather than
        // S_E_ACMS_0403.
        HttpResponse response = send("enterpriseNewLogin", param);
        NewAppStoreLoginJSON json = new NewAppStoreLoginJSON(response.httpResponseBody);
        lastPresentTime = json.presentTime;

        return login(param, memberInfo, json);
    }

    /**
     *
     * @param param
     * @param memberInfo
     * @param <P> 各種リクエストパラメータースーパークラス
     * @param <J> 各種レスポンスJSONスーパークラス
     * @return
     * @throws NetworkDisconnectedException
     */
    private <P extends AbstractAcmsLoginParameters, J extends NewAppStoreLoginJSON> MemberInfoDto login(P param, MemberInfoDto memberInfo, J json) throws NetworkDisconnectedException, ABVException {

        // These fields are copied before result is checked. Even a rejected login leaves sid,
        // name, user id, worker code and requiredPasswordChange in the caller's object, including
        // when the method throws below.
        memberInfo.sid = json.sid;
        memberInfo.loginId = param.getLoginId();
        memberInfo.memberName = json.userName;
        memberInfo.requiredPasswordChange = json.requirePasswordChange;
        memberInfo.userId = json.userId;
        memberInfo.workerCode = json.workerCode;

        // resultがtrueの場合
        if (json.result) {
            // Success resets the failed-password counter, takes the login date from the server
            // clock rather than the device, and keeps the password from the request parameters.
            memberInfo.invalidPasswordCount = 0;
            memberInfo.lastLoginDate = json.presentTime;
            memberInfo.password = param.getPassword();
        } else {
            // 失敗でもパスワード変更が必要な場合のみ保存させてあげる

            if (json.requirePasswordChange == RequirePasswordChangeCode.FirstTime
                    || json.requirePasswordChange == RequirePasswordChangeCode.Required) {
                // 未ログイン状態
                memberInfo.loginStatus = LoginStatus.LoggedOut.statusCode();
            } else {
                // パスワード変更が不要なのにresultがfalseの場合はエラー
                throw new ABVException(
                        ABVExceptionCode.C_E_SECURITY_1001);
            }
        }

        // Returns the same object the caller passed in, mutated. A false result with FirstTime or
        // Required marks it LoggedOut without storing the password; any other false result throws
        // C_E_SECURITY_1001.
        return memberInfo;
    }
    
    /**
     * PUSH通知デバイストークン更新
     * 
     * @param param
     * @throws AcmsException
     * @throws NetworkDisconnectedException
     */
    public void updateDeviceToken(UpdateDeviceTokenParameters param) throws AcmsException,
            NetworkDisconnectedException {
        // The reply body is ignored, so failure is reported only through the exceptions that send
        // raises.
        send("updateDeviceToken", param);
    }


    /**
     * パスワード変更
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public boolean passwordChange(PasswordChangeParameters param) throws NetworkDisconnectedException, AcmsException {
        // "passwordChange" is in the worker's POST list, so the parameters go in a POST rather
        // than a query string.
        HttpResponse response = send("passwordChange", param);
        AcmsBooleanResultJSON json = new AcmsBooleanResultJSON(response.httpResponseBody);

        lastPresentTime = json.presentTime;

        // This is the server's own result flag; an HTTP error would already have thrown inside
        // send.
        return json.result;
    }
    
    
    /**
     * ユーザをグループに追加
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public AcmsMessageJSON addMemberGroup(AddMemberGroupParameters param) throws NetworkDisconnectedException, AcmsException {
        // Posted (the name is in the POST list). The raw message JSON is returned for the caller
        // to inspect, and lastPresentTime is not updated.
        HttpResponse response = send("addMemberGroup", param);
        AcmsMessageJSON json = new AcmsMessageJSON(response.httpResponseBody);

        return json;
    }

    /**
     * SID残存チェック
     * <p>
     * SIDがサーバー上に無い場合はfalseを返す。
     *
     * @throws AcmsException
     * @throws NetworkDisconnectedException
     */
    public boolean checkSid(String sid) throws NetworkDisconnectedException, AcmsException {

        // 通信自体は成功したとき
        try {
            // The request goes through validateHttpResponse, so a missing sid normally surfaces as
            // an AcmsException rather than as a status in the parsed body.
            HttpResponse response = send("checkSid", new AcmsParameters(sid));
            AcmsCommonJSON json = new AcmsCommonJSON(response.httpResponseBody);

            // sid残存チェックには http statusのみで判断する
            if (json.httpStatus == 200) { // SIDが残っている。
                // The decision uses the httpStatus field parsed from the body, not the transport
                // response code.
                return true;
            }

        } catch (AcmsException e) {
            // Only 400 and 403 are read as "sid no longer exists". Other server errors are
            // rethrown, and a NetworkDisconnectedException from send is never caught here.
            if (e.getHttpStatus() == 400 || e.getHttpStatus() == 403) {
                // SIDが無いとき"400"もしくは"403"
                Logger.w(TAG, "checkSid error."+e.toString());
                return false;
            } else {
                throw e;
            }
        }

        // Reached when the call succeeds but the body's httpStatus is not 200, for example a 304
        // passed through by send.
        return false;
    }

    /**
     * サーバ時間取得 UTC/time zone
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public ServerTimeZoneJSON serverTimeZone(ServerTimeParameters param) throws NetworkDisconnectedException, AcmsException {
        // Returns the parsed JSON as is and, unlike most calls, does not touch lastPresentTime.
        HttpResponse response = send("serverTimeZone", param);
        ServerTimeZoneJSON json = new ServerTimeZoneJSON(response.httpResponseBody);

        return json;
    }

    /**
     * サービスオプション情報を返却する
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public List<ServiceOptionDto> serviceOption(AcmsParameters param) throws NetworkDisconnectedException, AcmsException {
        // Logged before the request so that the log shows the attempt even if send throws.
        Logger.d(TAG, "try to get serviceOption");
        
        HttpResponse response = send("serviceOption", param);
        ServiceOptionsJSON json = new ServiceOptionsJSON(response.httpResponseBody);
        // Server time is recorded here, so a service option refresh also updates
        // getLastPresentTime.
        lastPresentTime = json.presentTime;
        
        return json.serviceOptionList;
    }

    /**
     * アクセスログ登録
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public boolean contentReadingLog(ContentReadingLogParameters param) throws NetworkDisconnectedException,
            AcmsException {

        HttpResponse response = send("contentReadingLog", param);
        AcmsBooleanResultJSON json = new AcmsBooleanResultJSON(response.httpResponseBody);

        lastPresentTime = json.presentTime;

        return json.result;
    }

    /**
     * ダウンロードログ登録
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public boolean contentDownloadLog(AcmsParameters param) throws NetworkDisconnectedException, AcmsException {
        HttpResponse response = send("contentDownloadLog", param);
        AcmsBooleanResultJSON json = new AcmsBooleanResultJSON(response.httpResponseBody);

        lastPresentTime = json.presentTime;
        return json.result;
    }

    /**
     * グループ情報一覧取得
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public List<GroupDto> group(AcmsParameters param) throws NetworkDisconnectedException, AcmsException {

        // Calls the same "group" endpoint as userGroup. group keeps the full group list and
        // records presentTime.
        HttpResponse response = send("group", param);
        GroupsJSON json = new GroupsJSON(response.httpResponseBody);
        lastPresentTime = json.presentTime;

        return json.groupList;
    }

    /**
     * ユーザ所属グループID一覧取得
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public Integer[] userGroup(AcmsParameters param) throws NetworkDisconnectedException, AcmsException {
        // Re-requests "group" and keeps only the ids of the user's groups. Calling group and
        // userGroup therefore makes two round trips and updates lastPresentTime only once.
        HttpResponse response = send("group", param);
        GroupsJSON json = new GroupsJSON(response.httpResponseBody);

        return json.userGroupIds;
    }

    /**
     * カテゴリ一覧取得
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public CategoriesJSON category(AcmsParameters param) throws NetworkDisconnectedException, AcmsException {
        // The whole CategoriesJSON is returned so that callers can read more than the list.
        HttpResponse response = send("category", param);
        CategoriesJSON json = new CategoriesJSON(response.httpResponseBody);
        lastPresentTime = json.presentTime;

        return json;
    }

    /**
     * コンテンツとバージョン情報を取得
     * 
     * @param param
     * @return 304の場合はnull
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public ContentVersionsJSON contentVersion(AcmsParameters param) throws NetworkDisconnectedException, AcmsException {
        // "contentVersion" is in the POST list. send does not validate a 304, so it reaches this
        // method and becomes a null return meaning "unchanged"; callers must handle null.
        HttpResponse response = send("contentVersion", param);
        if (response.httpResponseCode == 304) {
            return null;
        } else {
            ContentVersionsJSON json = new ContentVersionsJSON(response.httpResponseBody);

            return json;
        }
    }

    /**
     * コンテンツ(詳細)ダウンロード
     * 
     * @param param
     * @param filePath
     * @param observer
     * @param tag
     * @return
     * @throws MalformedURLException
     */
    public Thread getContentInfoAsync(GetContentParameters param, String filePath, Observer observer, Long tag)
            throws MalformedURLException {
        Logger.d(TAG, "call api : getContentForAndroid [getContentInfoAsync]");
        // Built from env.downloadServerAddress rather than acmsAddress. The download does not go
        // through send, so there is no connectivity check, no status mapping and no
        // lastCMSAccessDate update.
        String url = AcmsApis.getDownloadUrl(env.downloadServerAddress, urlPath, param.getContentId(), param.getSid(), param.getContentType());
        Logger.d(TAG, "[url : %s], [param : %s]", url, param.toHttpParameterString());
        // Starts at offset 0L with the caller's observer and tag. The running thread is returned
        // so the caller can track or join it.
        HttpFileDownloader download = new HttpFileDownloader(url, filePath, 0L, observer, tag);
        return download.downloadAsync();
    }

    /**
     * アプリ最新バージョン取得
     * 
     * @param param
     * @return
     * @throws AcmsException
     * @throws NetworkDisconnectedException
     */
    public String appLatestVersion(AcmsParameters param) throws NetworkDisconnectedException, AcmsException {
        HttpResponse response = send("appLatestVersion", param);
        AppLatestVersionJSON json = new AppLatestVersionJSON(response.httpResponseBody);

        lastPresentTime = json.presentTime;

        return json.appLatestVersion;
    }

    /**
     * コンテンツダウンロード可否確認
     * 
     * @param param
     * @return 0:配信可かつ比較結果true、1:配信不可、2:配信可かつ比較結果false
     * @throws AcmsException
     * @throws NetworkDisconnectedException
     */
    public int contentCheckDeliverable(AcmsContentParameters param) throws AcmsException, NetworkDisconnectedException {
        // The returned code combines two flags from the reply into one int, as described in the
        // method's javadoc.
        HttpResponse response = send("contentCheckDeliverable", param);
        ContentCheckDeliverableJSON json = new ContentCheckDeliverableJSON(response.httpResponseBody);

        lastPresentTime = json.presentTime;

        int returnValue;

        Logger.d("ContentCheckDeliverable", "result：%s, comparisonResult:%s", json.result, json.comparisonResult);

        // コンテンツダウンロード可否確認
        if (json.result) {
            // A deliverable result starts as 2 and is narrowed to 0 below only if the version
            // comparison also passed.
            returnValue = 2;
        } else {
            // コンテンツダウンロード不可
            returnValue = 1;
        }

        // Trace: result=true and comparisonResult=true gives 0; result=true and
        // comparisonResult=false keeps 2.
        if (json.result && json.comparisonResult) {
            returnValue = 0;
        }

        return returnValue;
    }

    /**
     * パスワード変更が必要か判断する。
     * 
     * @param param
     * @return
     * @throws AcmsException
     * @throws NetworkDisconnectedException
     */
    public RequirePasswordChangeCode requirePasswordChange(AcmsParameters param) throws AcmsException,
            NetworkDisconnectedException {
        // Only the enum parsed from the reply is returned; lastPresentTime is not updated.
        HttpResponse response = send("requirePasswordChange", param);
        RequirePasswordChangeJSON json = new RequirePasswordChangeJSON(response.httpResponseBody);
        return json.requirePasswordChange;
    }

    /**
     * 権限レベル取得
     * 
     * @param param
     * @return
     * @throws AcmsException
     * @throws NetworkDisconnectedException
     */
    public AuthLevelJSON getAuthLevel(AcmsParameters param) throws AcmsException,
            NetworkDisconnectedException {
        HttpResponse response = send("getAuthLevel", param);
        AuthLevelJSON json = new AuthLevelJSON(response.httpResponseBody);
        // Logs the whole parsed JSON at debug level before returning it.
        Logger.d(TAG, "json : %s", json);
        return json;
    }

    /**
     * ログファイルのアップロード
     * 
     * @param sid
     * @return
     * @throws AcmsException
     * @throws NetworkDisconnectedException
     * @throws IOException
     */
    public AcmsMessageJSON uploadLogFile(String sid, File file, String appVersion, String deviceTypeId, String uid,
            String ma) throws AcmsException, NetworkDisconnectedException, IOException {
        // The multipart upload posts directly through HttpRequestSender. There is no connectivity
        // check, no 10-second worker timeout and no validateHttpResponse, so the caller must
        // inspect the returned JSON for errors.
        String url = AcmsApis.getApiUrl(env.acmsAddress, urlPath, "uploadLogFile");
        HttpMultipart query1 = new HttpMultipart("sid", sid);
        HttpMultipart query2 = new HttpMultipart("appVersion", appVersion);
        // The file is attached as the "formFile" part, the same part name used by the task and
        // scene uploads.
        HttpMultipart query3 = new HttpMultipart("formFile", file);
        HttpMultipart query4 = new HttpMultipart("deviceTypeId", deviceTypeId);
        HttpMultipart query5 = new HttpMultipart("uid", uid);
        HttpMultipart query6 = new HttpMultipart("ma", ma);

        Logger.d(TAG, "[uploadLogFile]: deviceTypeId=%s, uid=%s, ma=%s", deviceTypeId, uid, ma);

        HttpResponse response = HttpRequestSender.post(url, new HttpMultipart[] { query1, query2, query3, query4,
                query5, query6 });
        AcmsMessageJSON json = new AcmsMessageJSON(response.httpResponseBody);
        Logger.d(TAG, "uploadLogFile res: %s", json);
        return json;
    }

    /**
     * アンケート回答を送信する
     * 
     * @param parameters
     * @param enqueteReplyParameters
     * @return
     * @throws AcmsException
     * @throws NetworkDisconnectedException
     */
    public String enqueteReply(EnqueteReplyParameters parameters, GetEnqueteReplyParameters enqueteReplyParameters)
            throws AcmsException, NetworkDisconnectedException {
        // Turns the encoded answer string into a key/value map. Later duplicate keys overwrite
        // earlier ones, because HashMap.put replaces the value.
        Map<String, String> enqueteParams = new HashMap<String, String>();

        // After the scheme and label prefixes are removed, the string is split on "&entry_field_".
        // For "a=1&entry_field_b=2&entry_field_c=3&q_1=x" this gives ["a=1", "b=2", "c=3&q_1=x"].
        String[] enqueteParamList1 = parameters.getEnqueteParam().replace("abook-api://?", "").replace("enqueteParam:", "").split("&entry_field_");
        // The last entry chunk still holds the question pairs. Splitting "c=3&q_1=x" on "&q_"
        // gives ["c=3", "1=x"].
        String[] enqueteParamList2 = enqueteParamList1[enqueteParamList1.length - 1].split("&q_");

        // Every chunk except the last is an entry field. In the example, i=0 stores key "a" with
        // no prefix because the leading pair had none, and i=1 restores the prefix as
        // "entry_field_b".
        for (int i = 0; i < enqueteParamList1.length - 1; i++) {
            String[] params = enqueteParamList1[i].split("=");
            try {
                // URLエンコードを実施
                enqueteParams.put((i == 0 ? "" : "entry_field_") + params[0], params.length > 1 ? URLEncoder.encode(params[1], "UTF-8").replace("%2B", "%20") : "");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime must support, so this branch only wraps a
                // checked exception that is declared but not expected.
                throw new RuntimeException(e);
            }

        }

        // In the example, "c=3" gets key "entry_field_c" and "1=x" gets "q_1". If no
        // "&entry_field_" occurs at all, the first pair keeps its bare key, such as "a".
        for (int i = 0; i < enqueteParamList2.length; i++) {
            String prefix = "";
            String[] params = enqueteParamList2[i].split("=");

            if (enqueteParamList1.length > 1) {
                prefix = "entry_field_";
            }

            // 先頭要素はentry_fieldの最後の項目なのでprefixを付ける
            try {

                // URLエンコードを実施
                enqueteParams.put(i == 0 ? prefix + params[0] : "q_" + params[0], params.length > 1 ? URLEncoder.encode(params[1], "UTF-8").replace("%2B","%20") : "");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        // The request parameters go in the URL query string, while the answer map is sent as the
        // POST body, since "enqueteReply" is in the POST list.
        String url = AcmsApis.getApiUrl(env.acmsAddress, urlPath, "enqueteReply");
        url = String.format("%s?%s", url, enqueteReplyParameters.toHttpParameterString());
        // Calls the public send directly, so the member's lastCMSAccessDate is not updated for
        // this request.
        HttpResponse response = send(url, "enqueteReply", new PostEnqueteReplyParameters(enqueteParams));
        ResultJSON json = new ResultJSON(response.httpResponseBody);

        Logger.d(TAG, "앙케이트 전송 결과 : %s", json);
        // Returns the server's result value as a string, without turning it into a boolean.
        return json.result;
    }
    
    /**
     * ログファイル転送の可否をチェック
     * 
     * @param param
     * @return  
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public int checkSendLogFile(CheckSendLogParameters param) throws NetworkDisconnectedException, AcmsException
    {
        HttpResponse response = send("checkSendLogFile", param);
        LogSendFlagJSON json = new LogSendFlagJSON(response.httpResponseBody);

        // Logs the flag exactly as the server sent it, and the same int is returned without being
        // mapped.
        Logger.d(TAG, "[checkSendLogFile]: returnValue=" + json.logSendFlg);

        return json.logSendFlg;
    }

    //ヘッダー情報を取得（サーバー上の作業データ一覧）
    public OperationListJSON getOperationList(AcmsParameters param)
            throws NetworkDisconnectedException, AcmsException
    {
        // The API name sent is "operationList", which differs from the method name.
        HttpResponse response = send("operationList", param);
        OperationListJSON json = new OperationListJSON(response.httpResponseBody);
        return json;
    }

    //チャットのプッシュ情報一覧を取得
    public ChatPushDataJSON getChatPushList(AcmsParameters param)
            throws NetworkDisconnectedException, AcmsException
    {
        // The "push" endpoint is read as a GET, since the name is not in the POST list.
        HttpResponse response = send("push", param);
        ChatPushDataJSON json = new ChatPushDataJSON(response.httpResponseBody);
        return json;
    }


    //ワーキンググループ一覧を取得
    public WorkerGroupJSON getWorkingGroupList(AcmsParameters param)
            throws NetworkDisconnectedException, AcmsException {
        // The parsed JSON is returned without updating lastPresentTime.
        HttpResponse response = send("workingGroupList", param);
        WorkerGroupJSON json = new WorkerGroupJSON(response.httpResponseBody);
        return json;
    }

    // ========================== Chat API ==========================

    public RoomListJSON getRoomList(String sid)
            throws NetworkDisconnectedException, AcmsException {
        // The chat endpoints ("room", "user", "message", "favorite", "archive", "collaboration")
        // are shared, and the string code passed as the second parameter selects the operation.
        // Listing rooms uses code "5" on "room".
        HttpResponse response = send("room", new AcmsParameters(sid, "5"));
        RoomListJSON json = new RoomListJSON(response.httpResponseBody);
        return json;
    }

    public RoomJSON getRoom(String sid, String roomId)
            throws NetworkDisconnectedException, AcmsException {
        // Reuses GetMessagesParameters with code "7" and only the room id set; the other three
        // fields are null.
        HttpResponse response = send("room",
                new GetMessagesParameters(sid, "7", roomId, null, null, null));
        RoomJSON json = new RoomJSON(response.httpResponseBody);
        return json;
    }

    public MyInfoJSON getMyInfo(String sid)
            throws NetworkDisconnectedException, AcmsException {
        // Code "9" on "user" returns the signed-in user's own details.
        HttpResponse response = send("user", new AcmsParameters(sid, "9"));
        MyInfoJSON json = new MyInfoJSON(response.httpResponseBody);
        return json;
    }

    public MyInfoJSON getNameCard(String sid, String userId)
            throws NetworkDisconnectedException, AcmsException {
        // Code "11" on the same "user" endpoint; the reply is parsed with MyInfoJSON, the same
        // type used for getMyInfo.
        HttpResponse response = send("user", new GetNameCardParameters(sid, "11", userId));
        MyInfoJSON json = new MyInfoJSON(response.httpResponseBody);
        return json;
    }

    public GroupListJSON getGroupInfo(String sid, String groupId)
            throws NetworkDisconnectedException, AcmsException {

        // Code "10" on "user", with the group id as the extra parameter.
        HttpResponse response = send("user", new GetGroupInfoParameters(sid, "10", groupId));
        GroupListJSON json = new GroupListJSON(response.httpResponseBody);
        return json;
    }

    public CreatedRoomJSON createRoom(String sid, String roomName, String memberIds, String roomType, String ownerId)
            throws NetworkDisconnectedException, AcmsException {
        // Code "2" on "room" creates the room. Member ids are passed as one string, so the caller
        // formats the list.
        HttpResponse response = send("room", new CreateRoomParameters(sid, "2", roomName, memberIds, roomType, ownerId));
        CreatedRoomJSON json = new CreatedRoomJSON(response.httpResponseBody);
        return json;
    }

    public ChangeRoomNameJSON changeRoomName(String sid, String roomId, Integer revisionNo)
            throws NetworkDisconnectedException, AcmsException {
        // Code "6" on "room", which sends the room id and a revision number.
        HttpResponse response = send("room", new ChangeRoomNameParameters(sid, "6", roomId, revisionNo));
        ChangeRoomNameJSON json = new ChangeRoomNameJSON(response.httpResponseBody);
        return json;
    }

    public MessageInfoListJSON getMessages(String sid, String roomId, String after, String limit)
            throws NetworkDisconnectedException, AcmsException {
        // Code "2" on "message". The after and limit values are passed through for paging, with
        // "0" in the fourth slot.
        HttpResponse response = send("message", new GetMessagesParameters(sid, "2", roomId, "0", after, limit));
        MessageInfoListJSON json = new MessageInfoListJSON(response.httpResponseBody);
        return json;
    }

    public UnreadCountJSON getMessagesUnreadCount(String sid, String roomId)
            throws NetworkDisconnectedException, AcmsException {
        // Code "4" on "message" with no paging values.
        HttpResponse response = send("message", new GetMessagesParameters(sid, "4", roomId, "0", null, null));
        UnreadCountJSON json = new UnreadCountJSON(response.httpResponseBody);
        return json;
    }

    public UserInviteResultJSON inviteUsers(String sid, Integer roomId, String userIds, String appendMessage)
            throws NetworkDisconnectedException, AcmsException {
        // Code "3" on "user", which sends the room id as an Integer and the user ids as one
        // string.
        HttpResponse response = send("user", new InviteUsersParameters(sid, "3", roomId, userIds, appendMessage));
        UserInviteResultJSON json = new UserInviteResultJSON(response.httpResponseBody);
        return json;
    }

    public boolean insertFavoriteUser(String sid, Integer userId) throws NetworkDisconnectedException, AcmsException {
        // Code "1" adds a favorite user. Success is judged only by status 200, and since send
        // already throws for other non-2xx codes, false means a different 2xx or a 304.
        HttpResponse response = send("favorite", new FavoriteUserParameters(sid, "1", userId));
        return response.httpResponseCode == 200;
    }

    public boolean deleteFavoriteUser(String sid, Integer userId) throws NetworkDisconnectedException, AcmsException {
        // Code "7" removes a favorite user, checked the same way as insertFavoriteUser.
        HttpResponse response = send("favorite", new FavoriteUserParameters(sid, "7", userId));
        return response.httpResponseCode == 200;
    }

    public boolean insertFavoriteGroup(String sid, Integer groupId) throws NetworkDisconnectedException, AcmsException {
        // Groups use code "2" to add and "8" to remove, with the same status 200 test.
        HttpResponse response = send("favorite", new FavoriteGroupParameters(sid, "2", groupId));
        return response.httpResponseCode == 200;
    }

    public boolean deleteFavoriteGroup(String sid, Integer groupId) throws NetworkDisconnectedException, AcmsException {
        HttpResponse response = send("favorite", new FavoriteGroupParameters(sid, "8", groupId));
        return response.httpResponseCode == 200;
    }

    public GetFavoriteUserJSON getFavoriteUser(String sid) throws NetworkDisconnectedException, AcmsException {
        // Code "4" lists favorite users and "5" lists favorite groups, both through
        // GetFavoriteParameters.
        HttpResponse response = send("favorite", new GetFavoriteParameters(sid, "4"));
        GetFavoriteUserJSON json = new GetFavoriteUserJSON(response.httpResponseBody);
        return json;
    }

    public GetFavoriteGroupJSON getFavoriteGroup(String sid) throws NetworkDisconnectedException, AcmsException {
        HttpResponse response = send("favorite", new GetFavoriteParameters(sid, "5"));
        GetFavoriteGroupJSON json = new GetFavoriteGroupJSON(response.httpResponseBody);
        return json;
    }

    public ArchiveListJSON getArchives(String sid, String roomId)
            throws NetworkDisconnectedException, AcmsException {
        // Code "1" on "archive" lists the archives for a room; code "2" with an archive id and
        // revision fetches one.
        HttpResponse response = send("archive", new ArchiveRequestParameters(sid, "1",roomId));
        ArchiveListJSON json = new ArchiveListJSON(response.httpResponseBody);
        return json;
    }

    public ArchiveDetailJSON getArchiveDetail(String sid, Integer archiveId, Integer revisionNo)
            throws NetworkDisconnectedException, AcmsException {
        HttpResponse response = send("archive", new ArchiveDetailRequestParameters(sid, "2", archiveId, revisionNo));
        ArchiveDetailJSON json = new ArchiveDetailJSON(response.httpResponseBody);
        return json;
    }

    public void joinCollaboration(String sid, Integer recorderId) throws NetworkDisconnectedException, AcmsException {
        // Code "2" on "collaboration". Failures are reported only by the exceptions that send
        // throws.
        HttpResponse response = send("collaboration", new JoinCollaborationParameters(sid, "2", recorderId));
        int responseCode = response.httpResponseCode;
    }

    public void finishCollaboration(String sid, int recorderId) throws NetworkDisconnectedException, AcmsException {
        // Code "3" ends one collaboration and code "5" below ends all of them; both send the same
        // parameter type.
        send("collaboration", new FinishCollaborationParameters(sid, "3", recorderId));
    }

    public void finishAllCollaboration(String sid, int recorderId) throws NetworkDisconnectedException, AcmsException {
        send("collaboration", new FinishCollaborationParameters(sid, "5", recorderId));
    }

    public void changeCollaboration(String sid, int recorderId, int activeType, int activeStatus) throws NetworkDisconnectedException, AcmsException {
        // Code "1" sends the new active type and status for the recorder.
        send("collaboration",
                new ChangeCollaborationParameters(sid, "1", recorderId, activeType, activeStatus));
    }

    public void inviteCollaboration(String sid, Integer recorderId, String users, String subject, String body) throws NetworkDisconnectedException, AcmsException {
        // Code "4" sends the invitees, subject and body in one request.
        HttpResponse response = send("collaboration", new InviteCollaborationParameters(sid, "4", recorderId, users, subject, body));
        int responseCode = response.httpResponseCode;
    }

    public AcmsMessageJSON sendTaskData(String sid, Long starterId, TaskReportDto reportDto, File image,
                                        Date saveDate, int process, boolean updateHotSpotOnlyFlg, TaskDto taskDto) throws ABVException, NetworkDisconnectedException, IOException {
        // Unlike send, this checks connectivity only when an adapter is present; with a null
        // adapter the upload is tried anyway.
        if (networkAdapter != null && !networkAdapter.isNetworkConnected()) {
            throw new NetworkDisconnectedException();
        }

        // The parts are built by hand and posted directly, so this method does its own error
        // mapping instead of relying on validateHttpResponse.
        String url = AcmsApis.getApiUrl(env.acmsAddress, urlPath, "taskData");

        // 送信データを生成
        List<HttpMultipart> dataList = new ArrayList<HttpMultipart>();
        dataList.add(new HttpMultipart("sid", sid));
        dataList.add(new HttpMultipart("operationId", StringUtil.toString(starterId)));
        dataList.add(new HttpMultipart("taskKey", reportDto.taskKey));
        // Booleans are sent as "1" or "0". reportDto is always read here, so it must not be null.
        dataList.add(new HttpMultipart("delFlag", reportDto.delFlg ? "1" : "0"));
        dataList.add(new HttpMultipart("taskReportLevel", StringUtil.toString(reportDto.taskReportLevel)));

        dataList.add(new HttpMultipart("taskHotspotInfo", reportDto.taskHotSpotInfo));
        dataList.add(new HttpMultipart("taskReportInfo", reportDto.jsonData));


        dataList.add(new HttpMultipart("attachedChangeFlag", (reportDto.attachedFileSendFlg) ? "1" : "0"));
        dataList.add(new HttpMultipart("updateHotSpotOnlyFlag", updateHotSpotOnlyFlg ? "1" : "0"));

        // process selects extra parts. With 1, the report ids and a GMT start date are added; with
        // 3, processKey and phaseNo come from taskDto, which is only read in that branch.
        if(process == 1) {
            dataList.add(new HttpMultipart("taskReportId", StringUtil.toString(reportDto.taskReportId)));
            dataList.add(new HttpMultipart("taskReportInfoId", StringUtil.toString(reportDto.taskReportInfoId)));
            dataList.add(new HttpMultipart("reportStartDate", DateTimeUtil.toStringForCmsGMT(reportDto.reportStartDate)));
        }
        else if (process == 3) {
            dataList.add(new HttpMultipart("processKey", taskDto.processKey));
            dataList.add(new HttpMultipart("phaseNo", StringUtil.toString(taskDto.phaseNo)));
        }
        // The image and save date are optional parts, added only when non-null.
        if (image != null) {
            dataList.add(new HttpMultipart("formFile", image));
        }
        if (saveDate != null) {
            dataList.add(new HttpMultipart("saveDate", DateTimeUtil.toStringForCmsGMT(saveDate)));
        }

        HttpMultipart[] toUploadData = dataList.toArray(new HttpMultipart[dataList.size()]);

        // There is no worker thread or 10-second limit here; the call blocks for as long as
        // HttpRequestSender.post takes.
        HttpResponse response = HttpRequestSender.post(url, toUploadData);
        AcmsMessageJSON json = new AcmsMessageJSON(response.httpResponseBody);
        Logger.d(TAG, "sendTaskData res: %s", json);


        // Known server codes in the first error message are checked before the status, so for
        // example "P004" raises P_E_ACMS_P004 even when the status is not 200.
        if (json.errorMessage != null) {
            if (json.errorMessage[0].equals("P003")) {
                throw new AcmsException(ABVExceptionCode.P_E_ACMS_P003, json);
            }
            if (json.errorMessage[0].equals("P004")) {
                throw new AcmsException(ABVExceptionCode.P_E_ACMS_P004, json);
            }
            if (json.errorMessage[0].equals("P005")) {
                throw new AcmsException(ABVExceptionCode.P_E_ACMS_P005, json);
            }
            if (json.errorMessage[0].equals("P006")) {
                throw new AcmsException(ABVExceptionCode.P_E_ACMS_P006, json);
            }
        }
        // Any other non-200 body status maps through fromResponseCode using the transport code.
        // For example an unlisted "P009" with HTTP 400 becomes the exception for 400.
        if (json.httpStatus != 200) {
            Logger.e("error code : " + json.httpStatus);
            throw new AcmsException(ABVExceptionCode.fromResponseCode(response.httpResponseCode), json);
        }

        return json;
    }

    /**
     * 作業データを取得
     *
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public OperationDataJSON getOpereationData(GetOperationDataParameters param) throws NetworkDisconnectedException, AcmsException {
        // Posted or fetched through the common send path, and the reply is parsed as
        // OperationDataJSON.
        HttpResponse response = send("getOperationData", param);
        OperationDataJSON json = new OperationDataJSON(response.httpResponseBody);

        return json;
    }

    /**
     * 作業ファイルを同期ダウンロード
     *
     * @param param
     * @param operationId
     * @param outputFilePath
     * @throws InterruptedException
     * @throws ABVException
     */
    public void getTaskFile(GetTaskFileParameters param, Long operationId, String outputFilePath) throws InterruptedException, ABVException {
        // A blocking download through HttpFileDownloader, outside send: no connectivity check and
        // no status mapping, only the final download state.
        String url = AcmsApis.getApiUrl(env.acmsAddress, urlPath, "getTaskFile");
        Logger.d(TAG, "[url : %s], [param : %s]", url, param.toHttpParameterString());
        HttpFileDownloader downloader = new HttpFileDownloader(url, param, outputFilePath);
        // Switches off the downloader's require-file-size-first option before the synchronous
        // download starts.
        downloader.setRequireFileSizeFirst(false);
        downloader.downloadSync();
        // Any end state other than finished becomes C_E_CONTENT_1001, carrying the downloader's
        // own error.
        if (downloader.getState() != HttpDownloadState.finished) {
            throw new ABVException(ABVExceptionCode.C_E_CONTENT_1001, downloader.getError());
        }
    }

    /**
     * シーン登録
     */
    public SceneEntryJSON sceneEntry(String sid, Long operationId, File image) throws IOException, AcmsException, NetworkDisconnectedException {

        // Like sendTaskData, connectivity is checked only when an adapter is present.
        if (networkAdapter != null && !networkAdapter.isNetworkConnected())
        {
            throw new NetworkDisconnectedException();
        }

        String url = AcmsApis.getApiUrl(env.acmsAddress, urlPath, "sceneEntry");
        HttpMultipart query1 = new HttpMultipart("sid", sid);
        // The operation id is sent under the part name "contentId".
        HttpMultipart query2 = new HttpMultipart("contentId", StringUtil.toString(operationId));
        HttpMultipart query3 = new HttpMultipart("formFile", image);

        HttpResponse response = HttpRequestSender.post(url, new HttpMultipart[]{query1, query2, query3});

        SceneEntryJSON json = new SceneEntryJSON(response.httpResponseBody);

        // The status is checked first here, so "P007" is only recognised on a non-200 reply; the
        // order in sendTaskData is the reverse.
        if (json.httpStatus != 200) {
            if (json.errorMessage != null) {
                if (json.errorMessage[0].equals("P007")) {
                    throw new AcmsException(ABVExceptionCode.P_E_ACMS_P007, json);
                }
            }
            // Other failures are mapped from the transport code, and the body is parsed a second
            // time as AcmsMessageJSON for the exception.
            throw new AcmsException(ABVExceptionCode.fromResponseCode(response.httpResponseCode), new AcmsMessageJSON(response.httpResponseBody));
        }

        Logger.d(TAG, "sceneEntry res: %s", json.toString());
        return json;
    }

    public AcmsMessageJSON taskContentEntry(String sid, long operationId, String contentName, File image)
            throws IOException, ABVException {

        // There is no connectivity check at all before this upload, unlike sceneEntry and
        // sendTaskData.
        String url = AcmsApis.getApiUrl(env.acmsAddress, urlPath, "taskContentEntry");
        HttpMultipart query1 = new HttpMultipart("sid", sid);
        HttpMultipart query2 = new HttpMultipart("operationId", String.valueOf(operationId));
        HttpMultipart query3 = new HttpMultipart("contentName", contentName);
        HttpMultipart query4 = new HttpMultipart("formFile", image);

        HttpResponse response = HttpRequestSender.post(url, new HttpMultipart[]{query1, query2, query3, query4});
        Logger.d(TAG, "[taskContentEntry]: operatoinId=%s, contentName=%s", operationId, contentName);
        AcmsMessageJSON json = new AcmsMessageJSON(response.httpResponseBody);
        Logger.d(TAG, "taskContentEntry res: %s", json);

        // "P001" and "P002" raise a plain ABVException without the reply JSON, unlike the
        // AcmsException cases elsewhere in this class.
        if (json.errorMessage != null) {
            if (json.errorMessage[0].equals("P001")) {
                throw new ABVException(ABVExceptionCode.P_E_ACMS_P001);
            }
            if (json.errorMessage[0].equals("P002")) {
                throw new ABVException(ABVExceptionCode.P_E_ACMS_P002);
            }
        }
        // Every other non-200 body status becomes S_E_ACMS_0001, whatever the actual code.
        if (json.httpStatus != 200) {
            throw new AcmsException(ABVExceptionCode.S_E_ACMS_0001, json);
        }

        return json;
    }

    /**
     * ユーザ間Push通知リクエスト
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public AcmsMessageJSON sendPushMessageRequest(SendPushMessageParameters param)
            throws NetworkDisconnectedException, AcmsException {

        // "sendPushMessage" is in the POST list; the message JSON is returned for the caller to
        // check.
        HttpResponse response = send("sendPushMessage", param);
        AcmsMessageJSON json = new AcmsMessageJSON(response.httpResponseBody);
        return json; 
    }
    
    /**
     * 定型　Push通知の取得リクエスト
     * 
     * @param sid
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public FixPushMessageJSON getFixPushMessage(String sid) throws NetworkDisconnectedException, AcmsException {

        HttpResponse response = send("getPushMessage", new AcmsParameters(sid));
        // The reply is parsed before the status is checked, so the JSON exists even for the error
        // path.
        FixPushMessageJSON json = new FixPushMessageJSON(response.httpResponseBody);

        validateHttpResponse(response , "getPushMessage");

        return json;
    }
    
    /**
     * ログイン済ユーザに紐づく、担当グループのマスタ情報一覧を取得
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public OperationGroupMasterJSON getOperationGroupMaster(AcmsParameters param) throws NetworkDisconnectedException, AcmsException {
        // The parsed master list is returned without updating lastPresentTime.
        HttpResponse response = send("operationGroupMaster", param);
        OperationGroupMasterJSON json = new OperationGroupMasterJSON(response.httpResponseBody);
        
        return json;
    }
    
    /**
     * 工程一覧を含む作業情報を取得
     * 
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public ProcessDataJSON getProcessData(GetOperationDataParameters param) throws NetworkDisconnectedException, AcmsException {
        // Takes the same parameter type as getOpereationData but calls "getProcessData".
        HttpResponse response = send("getProcessData", param);
        ProcessDataJSON json = new ProcessDataJSON(response.httpResponseBody);
        
        return json;
    }

    /**
     * アパーチャマスタを含む開口情報を取得
     *
     * @param param
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public ApertureMasterDataJSON getApertureMasterData(GetApertureMasterDataParameters param) throws NetworkDisconnectedException, AcmsException {
        // Calls "getApertureMasterData" and returns the parsed JSON unchanged.
        HttpResponse response = send("getApertureMasterData", param);
        ApertureMasterDataJSON json = new ApertureMasterDataJSON(response.httpResponseBody);

        return json;
    }


    /**
     * 工程削除リクエスト
     * 
     * @param param
     * @throws NetworkDisconnectedException
     * @throws ABVException
     */
    public void sendDeleteProcess(DeleteProcessParameters param) throws ABVException, NetworkDisconnectedException {
        // The reply is only validated; nothing is parsed or returned.
        HttpResponse response = send("deleteProcess", param);
        
        // Validated under the name "getPushMessage". Neither that name nor "deleteProcess" is a
        // login method, so a 403 maps to S_E_ACMS_1403 either way.
        validateHttpResponse(response , "getPushMessage");
    }

    /**
     * 利用規約テキストを取得する
     *
     * @param targetUrl
     * @return
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public TermsOfUseJson getTermsOfServiceText(String targetUrl) throws NetworkDisconnectedException, AcmsException {
        // The device's default language is added as a query. For example, a Japanese locale gives
        // "?language=ja".
        String urlExtention = "?language=" + Locale.getDefault().getLanguage();
        String url = targetUrl + urlExtention;
        // Goes through the singleton's public send with an empty method name, so the request is a
        // GET with no parameters and the status is validated.
        HttpResponse response = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).send(url, "", null);
        return new TermsOfUseJson(response.httpResponseBody);
    }

    /**
     * Maps a status to an exception, checked in this order: 404 gives 0404; 503 gives 0500; 2xx
     * passes; 400 gives 0400; 403 gives 0403 for three login names and 1403 otherwise; 500 gives
     * 0500; anything else, for example 302 or a 401 with a body, gives 0001.
     */
    private void validateHttpResponse(HttpResponse httpResponse, String methodName) throws AcmsException {
        // The body is parsed before the status is checked, so every exception carries the server's
        // message JSON.
        AcmsMessageJSON json = new AcmsMessageJSON(httpResponse.httpResponseBody);

        if (httpResponse.httpResponseCode == 404) {
            throw new AcmsException(ABVExceptionCode.S_E_ACMS_0404, json);
        } else if (httpResponse.httpResponseCode == 503) {
            throw new AcmsException(ABVExceptionCode.S_E_ACMS_0500, json);
        } else if (httpResponse.httpResponseCode >= 200 && httpResponse.httpResponseCode < 300) {
            // 成功時はこれ
        } else if (httpResponse.httpResponseCode == 400) {
            throw new AcmsException(ABVExceptionCode.S_E_ACMS_0400, json);
        } else if (httpResponse.httpResponseCode == 403) {

            // ログインAPIの場合のみエラー詳細を出す
            if (methodName.equals("newAppStoreLogin") || methodName.equals("appStoreNewLogin")
                    || methodName.equals("enterpriseLogin")) {
                throw new AcmsException(ABVExceptionCode.S_E_ACMS_0403, json);
            } else {
                throw new AcmsException(ABVExceptionCode.S_E_ACMS_1403, json);
            }
        } else if (httpResponse.httpResponseCode == 500) {
            throw new AcmsException(ABVExceptionCode.S_E_ACMS_0500, json);
        } else {
            throw new AcmsException(ABVExceptionCode.S_E_ACMS_0001, json);
        }
    }
    
    /**
     * The common path for named APIs. After a successful call it stamps lastCMSAccessDate on the
     * logged-in member, if there is one; if send throws, no stamp is written.
     */
    private HttpResponse send(String method, HttpParameterObject params) throws NetworkDisconnectedException, AcmsException {
        Logger.d(TAG, "call api : %s", method);

        String url = AcmsApis.getApiUrl(env.acmsAddress, urlPath, method);
        HttpResponse httpResponse = send(url, method, params);

        MemberInfoDao memberDao = AbstractDao.getDao(MemberInfoDao.class);
        // Looks up the member whose status is LoggedIn. A null result, such as before login, skips
        // the update.
        MemberInfoDto memberInfo = memberDao.getMemberInfo(LoginStatus.LoggedIn.statusCode());
        
        if (memberInfo != null) {
            memberInfo.lastCMSAccessDate = DateTimeUtil.getCurrentTimestamp();
            memberDao.updateMemberInfo(memberInfo);
        }
        return httpResponse;
    }

    /**
     * Runs one request on a worker thread and returns the reply only when it is 2xx or 304. Every
     * transport failure is reported as NetworkDisconnectedException.
     */
    public HttpResponse send(String url, String method, HttpParameterObject params) throws NetworkDisconnectedException, AcmsException {
        // This dereferences networkAdapter directly, so a client created with a null adapter fails
        // here.
        if (!networkAdapter.isNetworkConnected()) {
            Logger.w(TAG, "network is disconnected.");
            throw new NetworkDisconnectedException();
        }

        // パラメータにはパスワード等が含まれるためURLのみ出力する
        Logger.d(TAG, "[url : %s]", url);

        // The worker has no listener set, so the result is read from its fields after join rather
        // than through onResponse.
        HttpTaskWorker httpWorker = new HttpTaskWorker(method, url, params);

        try {
            // join(10000) returns after at most 10 seconds. A request still running leaves
            // response null, which is reported below as a disconnect, while the thread keeps
            // running in the background.
            httpWorker.start();
            // 10秒タイムアウト
            httpWorker.join(10000);
        } catch (Exception e) {
            Logger.d(TAG, "server is disconnected.");
            throw new NetworkDisconnectedException("server is disconnected.", e);
        }

        // Any exception from the HTTP layer, not only a connection failure, is reported as a
        // disconnect with the original exception as its cause.
        if (httpWorker.exception != null) {
            Logger.w(TAG, "call api failed.", httpWorker.exception);
            throw new NetworkDisconnectedException("server is disconnected.", httpWorker.exception);
        } else if (httpWorker.response == null) {
            Logger.d(TAG, "response from %s : %s", method, "null");
            throw new NetworkDisconnectedException("server is disconnected.");
        }

        Logger.v(TAG, "response from %s : %s", method, httpWorker.response);

        // 401でレスポンス本文がない場合
        if (httpWorker.response.httpResponseCode == 401 && httpWorker.response.httpResponseBody == null) {
            throw new AcmsException(ABVExceptionCode.S_E_ACMS_0401, null);
        }
        // 304は成功扱いとする。
        if (httpWorker.response.httpResponseCode != 304) {
            validateHttpResponse(httpWorker.response, method);
        }

        return httpWorker.response;
    }

    /**
     * Same thread-and-timeout pattern for multipart posts. It has no 304 exemption and no special
     * case for a 401 without a body, so every non-2xx reply goes to validateHttpResponse.
     */
    private HttpResponse sendMultipart(String method, String url, HttpMultipart[] params) throws NetworkDisconnectedException, AcmsException {
        Logger.d(TAG, "call api : %s", method);

        if (!networkAdapter.isNetworkConnected()) {
            Logger.w(TAG, "network is disconnected.");
            throw new NetworkDisconnectedException();
        }

        HttpMultipartTaskWorker httpWorker = new HttpMultipartTaskWorker(
                url, params);

        try {
            httpWorker.start();
            // 10秒タイムアウト
            httpWorker.join(10000);
        } catch (Exception e) {
            Logger.d(TAG, "server is disconnected.");
            throw new NetworkDisconnectedException("server is disconnected.", e);
        }

        if (httpWorker.exception != null) {
            Logger.w(TAG, "call api failed.", httpWorker.exception);
            throw new NetworkDisconnectedException("server is disconnected.", httpWorker.exception);
        } else if (httpWorker.response == null) {
            Logger.d(TAG, "response from %s : %s", method, "null");
            throw new NetworkDisconnectedException("server is disconnected.");
        }

        Logger.d(TAG, "response from %s : %s", method, httpWorker.response);

        validateHttpResponse(httpWorker.response, method);

        return httpWorker.response;
    }

    /**
     * Fire-and-forget: the worker reports to this client's onResponse and nothing is returned or
     * thrown for a failed request.
     */
    private void sendAsync(String method, HttpParameterObject params)
            throws NetworkDisconnectedException {

        if (!networkAdapter.isNetworkConnected()) {
            throw new NetworkDisconnectedException();
        }

        String url = AcmsApis.getApiUrl(env.acmsAddress, urlPath, method);
        HttpTaskWorker httpWorker = new HttpTaskWorker(method, url, params);
        // Registering this client means onResponse runs on the worker thread once the request
        // ends.
        httpWorker.setOnResponseListener(this);
        httpWorker.start();
    }

    /**
     * ACMS APIがレスポンスを返したときのコールバックメソッド
     * 
     * @param taskName レスポンスを返したAPI
     * @param result レスポンスの成否
     * @param response APIの実行結果
     * @param exception APIの実行中に発生した例外
     */
    @Override
    public void onResponse(String taskName, boolean result, HttpResponse response,
            Exception exception) {
        // Only logs a 304; failed requests and other statuses are ignored here.
        if (result) {
            if (response.httpResponseCode < 200 || response.httpResponseCode >= 300) {
                // 304はNOT MODIFIED。これはエラーではない。
                if (response.httpResponseCode == 304) {
                    Logger.d(TAG, "[httpResponseCode]:304");
                }
            }
        }
    }

    /**
     * ACMS APIに対してリクエストを発行するクラス
     * 
     */
    private class HttpTaskWorker<T extends HttpParameterObject> extends Thread {
        /**
         * The sending thread fills in result, exception and response, and the caller reads them
         * after join, which makes the thread's writes visible to it.
         */
        private String methodName = null;
        private boolean result = false;
        private Exception exception = null;
        private HttpResponse response = null;

        private String url = null;
        private T params = null;

        private AcmsClientResponseListener listener = null;

        /**
         * Methods named here are sent as POST and every other name as GET. Adding a new POST API
         * requires adding its name to this list.
         */
        private String[] postMethod = { "enqueteReply", "contentReadingLog", "addMemberGroup", "contentVersion", "newAppStoreLogin",
                "appStoreNewLogin", "enterpriseLogin", "enterpriseNewLogin", "passwordChange", "getPushMessage", "sendPushMessage" };

        public HttpTaskWorker(String methodName, String url, T params) {
            this.methodName = methodName;
            this.url = url;
            this.params = params;
        }

        public void setOnResponseListener(AcmsClientResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // The verb is chosen by method name, not by URL, so the empty name used for the
                // terms text always gives a GET.
                if (StringUtil.contains(this.methodName, postMethod)) {
                    this.response = HttpRequestSender.post(url, params);
                } else {
                    this.response = HttpRequestSender.get(url, params);
                }
                // result becomes true only when the sender returns without throwing, whatever the
                // HTTP status is.
                this.result = true;
                this.exception = null;
            } catch (Exception e) {
                this.exception = e;
            } finally {
                // Called in finally, so a listener hears about failures too; it runs on this
                // worker thread, not the caller's.
                if (this.listener != null) {
                    this.listener.onResponse(this.methodName, this.result, this.response,
                            this.exception);
                }
            }
        }
    }

    /**
     * A multipart counterpart of HttpTaskWorker that always posts and has no listener hook.
     */
    private class HttpMultipartTaskWorker<T extends HttpMultipart> extends Thread {
        private Exception exception = null;
        private HttpResponse response = null;

        private String url = null;
        private T[] params = null;

        public HttpMultipartTaskWorker(String url, T[] params) {
            this.url = url;
            this.params = params;
        }

        @Override
        public void run() {
            try {
                // The reply or the exception is kept for sendMultipart to read after join.
                this.response = HttpRequestSender.post(url, params);
                this.exception = null;
            } catch (Exception e) {
                this.exception = e;
            }
        }
    }

    /**
     * Returns the stored time, which is the device clock at construction until a call records the
     * server's presentTime.
     */
    public Date getLastPresentTime() {
        return lastPresentTime;
    }

}
