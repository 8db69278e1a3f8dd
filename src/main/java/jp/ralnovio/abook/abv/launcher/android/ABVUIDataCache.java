/*
 * Holds UI state for the launcher screens. Some fields live only in memory for the life of the
 * process. View mode, sort order, operation group mode and id, last update time and the location
 * permission flags are read from or written to user preferences through PreferenceUtil on each
 * call. The constructor and clear() both run init(), which reloads the view mode from preferences
 * and replaces the operation group stack with an empty one. Other public fields, such as the
 * search text, the chat return list and the first-launch flag, keep their values across clear().
 */
package jp.ralnovio.abook.abv.launcher.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterDto;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * ABVのUI情報のCacheを保持するクラスです。
 */
public class ABVUIDataCache {
    private static final String TAG = "ABVUIDataCache";

    private Context context;

    // 最終同期日時
    public long lastUpdateTime = -1;

    // 操作一覧画面の表示モード
    private int viewMode;

    // 業務グループのスタック
    public Stack<OperationGroupMasterDto> operationGroupMasterStack;

    // 配信レポートの条件種類とそれぞれの条件ID
    private ArrayList<Integer> mReportTypes;

    // 初回起動フラグ
    public boolean isFirstLaunching = true;

    // 検索文字列
    public String searchText;

    // LocationManager チェックフラグ
    public boolean checkLocationServiceFlg = true;

    // 前回カタログ画面で表示したオペフラグ
    public boolean preIsCatalogEdition;

    // チャット転送もとコンテンツID
    public long srcContentId = -1;

    // チャット 戻り値を保存するフラグ{コンテンツID,ページID}のリスト
    public List<long[]> returnContentIdList = new ArrayList<>();

    // 1番上のActivity
    public String visibleActivityName = null;

    // チャット Pushメッセージから起動した場合の処理変数
    public boolean isChatPushMessageOpenOperationList = false;

    public ABVUIDataCache(Context context) {
        this.context = context;
        init();
    }

    /**
     * Shared by the constructor and clear(), so both leave the view mode matching the stored
     * preference and the group stack empty.
     */
    private void init() {
        this.viewMode = loadViewMode();
        operationGroupMasterStack = new Stack<OperationGroupMasterDto>();
    }

    //時間を保存する用
    public long saveLastUpdateTime() {
        // Takes the current time in epoch milliseconds and stores it in this field and in the
        // "lastUpdateTime" preference, so the value survives a process restart.
        lastUpdateTime = DateTimeUtil.getCurrentDate().getTime();
        PreferenceUtil.putUserPref(context, "lastUpdateTime", lastUpdateTime);
        return lastUpdateTime;
    }

    /**
     * 端末のキャッシュの情報をクリアします。
     */
    public void clear() {
        Logger.i(TAG, "clear all data");
        init();
    }

    public boolean getPermissionAccessLocation() {
        return PreferenceUtil.getUserPref(this.context, "permissionAccessLocation", false);
    }

    public boolean isShowedPermissionAccessLocationAlert() {
        return PreferenceUtil.getUserPref(this.context, "showedPermissionAccessLocationAlert", false);
    }

    /**
     * 操作一覧画面の表示モード取得
     *
     * @return 操作一覧画面の表示モード
     */
    public int getViewMode() {
        // Returns 0 when the preference has never been written.
        return PreferenceUtil.getUserPref(this.context, "viewMode", 0);
    }

    /**
     * 操作一覧画面の表示モード設定
     *
     * @param viewMode 操作一覧画面の表示モード
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        PreferenceUtil.putUserPref(this.context, "viewMode", viewMode);
    }

    /**
     * 操作一覧画面の表示モードロード
     *
     * @return 操作一覧画面の表示モード
     */
    private int loadViewMode() {
        return PreferenceUtil.getUserPref(this.context, "viewMode", 0);
    }

    /**
     * 業務画面を表示したフラグを取得
     */
    public int getOperationGroupMasterMode() {
        // Returns 0 when never set; clearOperationGroupMaster also writes 0 here.
        return PreferenceUtil.getUserPref(this.context, "operation_group_master", 0);
    }

    /**
     * 業務画面を表示したフラグを設定
     */
    public void setOperationGroupMasterMode(int mode) {
        PreferenceUtil.putUserPref(this.context, "operation_group_master", mode);
    }

    /**
     * コンテンツの並び順を設定
     *
     * @param sortId
     */
    public void setSortCondition(int sortId) {
        PreferenceUtil.putUserPref(this.context, "operation_sort_condition", sortId);
    }

    /**
     * コンテンツの並び順を取得
     */
    public int getSortCondition() {
        // The default sort id is 1 when nothing has been saved, unlike the other settings here,
        // which default to 0.
        int condition = PreferenceUtil.getUserPref(this.context, "operation_sort_condition", 1);
        return condition;
    }

    /**
     * 表示している業務IDを取得
     */
    public int getOperationGroupMasterId() {
        return PreferenceUtil.getUserPref(this.context, "operation_group_master_id", 0);
    }

    /**
     * 表示している業務IDを設定
     */
    public void setOperationGroupMasterId(int operationGroupMasterId) {
        PreferenceUtil.putUserPref(this.context, "operation_group_master_id", operationGroupMasterId);
    }


    /**
     * 現在の業務グループを削除
     */
    public void clearOperationGroupMaster() {
        // Resets both persisted values to 0 and empties the in-memory stack. A later
        // getOperationGroupMasterId then returns 0, just as on a fresh install.
        setOperationGroupMasterMode(0);
        setOperationGroupMasterId(0);
        operationGroupMasterStack.clear();
    }

    /**
     *　戻り値を保存する{コンテンツID,ページID}のリストに値を追加
     * @param contentId
     * @param returnValueType
     */
    public void setReturnContentIdList(long contentId, int returnValueType) {
        // The int type is widened into the long array, so index 0 holds the content id and index 1
        // the return value type; for example, (42, 3) is stored as {42, 3}.
        long[] returnValueList = new long[]{contentId, returnValueType};
        this.returnContentIdList.add(returnValueList);
    }

    /**
     * 戻り値を保存する{コンテンツID,ページID}のリストを取得
     * @return contentIdList
     */
    public List<long[]> getReturnContentIdList() {
        // Returns the field itself, so callers that add or remove entries change this cache
        // directly.
        return this.returnContentIdList;
    }

    /**
     * 戻り値を保存する{コンテンツID,ページID}のリストをからに更新
     */
    public void resetReturnContentIdList() {
        if(this.returnContentIdList.size() != 0){
            this.returnContentIdList.clear();
        }
    }
}
