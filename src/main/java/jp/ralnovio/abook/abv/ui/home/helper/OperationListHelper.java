/*
 * Builds the pull-to-refresh panel (grid) or list view that shows operations, filled with the list
 * a subclass supplies. getOperationView reads the view mode from the UI data cache and calls one
 * of two private builders. Each builder fetches through filterOperationList, which stores the
 * result in operationDtoList, so getOperationCount and getOperationList reflect the latest fetch.
 * Both builders send refresh gestures and adapter item callbacks back to the activity and keep the
 * built adapter in mAdapter. The two pull-to-refresh widgets are created once in the constructor
 * and reused each time a view is built.
 */
package jp.ralnovio.abook.abv.ui.home.helper;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.adapter.AbstractOperationAdapter;
import jp.ralnovio.abook.abv.ui.home.adapter.OperationListAdapter;
import jp.ralnovio.abook.abv.ui.home.adapter.OperationPanelAdapter;

/**
 * Subclasses choose which operations appear by implementing findOperationList; view building,
 * labels, column counts and callback routing are shared here.
 */
public abstract class OperationListHelper {

    private static final String TAG = "OperationListHelper";

    /**
     * Used as the context for widgets and strings, and as the target of every refresh and item
     * callback.
     */
    protected OperationListActivity mAppActivity;
    private AbstractOperationAdapter mAdapter;

    private PullToRefreshListView mPullToRefreshListView;
    private PullToRefreshGridView mPullToRefreshGridView;

    /**
     * Protected so subclasses can use it in their findOperationList.
     */
    protected OperationLogic operationLogic = AbstractLogic.getLogic(OperationLogic.class);
    /**
     * Starts empty, so getOperationCount returns 0 before any fetch. It is replaced only when
     * findOperationList returns normally.
     */
    private List<OperationDto> operationDtoList = new ArrayList<OperationDto>();

    /**
     * Both widgets are created up front, so later calls to getOperationView configure and return
     * these same instances.
     */
    public OperationListHelper(OperationListActivity activity) {
        mAppActivity = activity;

        mPullToRefreshListView = new PullToRefreshListView(activity);
        mPullToRefreshGridView = new PullToRefreshGridView(activity);
    }

    /**
     * Exceptions from findOperationList never reach the caller. They are logged and an E107 toast
     * is shown, and the list from the previous successful fetch is returned, or the initial empty
     * list if none succeeded.
     */
    public List<OperationDto> filterOperationList() {
        try {
            operationDtoList = findOperationList();
        } catch (Exception e) {
            Logger.e(TAG, "findOperationList", e);
            ErrorMessage.showErrorMessageToast(mAppActivity.getApplicationContext(), ErrorCode.E107);
        }
        return operationDtoList;
    }

    /**
     * オペレーション一覧表示タイプフラグからパネルの表示ViewGroupを返却する.
     */
    public ViewGroup getOperationView() {

        // Example: mode 1 gives the list view; mode 0, or any other value such as 2, gives the
        // panel view.
        int viewMode = ABVApplication.getABVUIDataCache(mAppActivity).getViewMode();
        // 0: パネル表示、1: リスト表示
        switch (viewMode) {
            case 0:
                return getPanelModeView();
            case 1:
                return getListModeView();
            default:
                return getPanelModeView();
        }
    }

    private ViewGroup getPanelModeView() {
        Logger.d(TAG, "getPanelModeView");
        mPullToRefreshGridView.setEmptyView(mAppActivity.findViewById(android.R.layout.simple_list_item_1));
        GridView gridView = mPullToRefreshGridView.getRefreshableView();


        // A pull on the grid is passed to the activity together with the refreshing widget.
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                mAppActivity.pullToGridViewRefresh(refreshView);
            }
        });

        mAppActivity.getIntent();

        // Each label resource is mapped by PatternStringUtil.patternToInt using the user
        // preference "resourcePatternType" (default 0), so the text follows the selected resource
        // pattern. The list builder repeats the same three lookups.
        mPullToRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel(
            mAppActivity.getString(PatternStringUtil.patternToInt(mAppActivity.getApplicationContext(), R.string.updating,
                PreferenceUtil.getUserPref(mAppActivity.getApplicationContext(), "resourcePatternType", 0))));

        mPullToRefreshGridView.getLoadingLayoutProxy().setPullLabel(
            mAppActivity.getString(PatternStringUtil.patternToInt(mAppActivity.getApplicationContext(), R.string.pull_to_refresh_label,
                PreferenceUtil.getUserPref(mAppActivity.getApplicationContext(), "resourcePatternType", 0))));

        mPullToRefreshGridView.getLoadingLayoutProxy().setReleaseLabel(
            mAppActivity.getString(PatternStringUtil.patternToInt(mAppActivity.getApplicationContext(), R.string.release_to_refresh_label,
                PreferenceUtil.getUserPref(mAppActivity.getApplicationContext(), "resourcePatternType", 0))));


        // Normal-size screens get 1 column in either orientation; other sizes get 2 columns in
        // portrait and 3 in landscape.
        if (mAppActivity.isNormalSize()) {
            gridView.setNumColumns(NORMAL_SIZE_COLUMN);
        } else if (mAppActivity.isOrientationPortrait()) {
            // 縦
            gridView.setNumColumns(LARGE_ORIENTATION_PORTRAIT_SIZE_COLUMN);
        } else {
            // 横
            gridView.setNumColumns(LARGE_ORIENTATION_LANDSCAPE_SIZE_COLUMN);
        }

        // A fresh fetch runs every time the panel is built, which also refreshes operationDtoList.
        OperationPanelAdapter adapter = new OperationPanelAdapter(mAppActivity, filterOperationList());

        gridView.setAdapter(adapter);

        // openReport opens the report when contentId is non-null and non-zero. Otherwise
        // operationType 2 shows the panorama entry dialog, and anything else is only logged.
        // Example: contentId null with type 2 shows the dialog; contentId 0 with type 1 does
        // nothing visible.
        adapter.setAdapterListener(new AbstractOperationAdapter.AbstractOperationListAdapterListener() {
            @Override
            public void openReport(OperationDto operationDto) {
                if (operationDto.contentId != null && operationDto.contentId != 0) {
                    mAppActivity.openReportView(operationDto);
                } else {
                    // operationType 2: パノラマ
                    if (operationDto.operationType == 2) {
                        mAppActivity.showPanoEntryDialog(operationDto);
                    } else {
                        Logger.e("not open target");
                    }
                }
            }

            @Override
            public void onPanoEdit(OperationDto operationDto) {
                mAppActivity.startPanoEdit(operationDto);
            }

            @Override
            public void onSyncOperation(OperationDto dto) {
                mAppActivity.startSyncOperation(dto);
            }
        });

        // Turns off the grid's scrolling drawing cache.
        gridView.setScrollingCacheEnabled(false);


        // mAdapter holds whichever adapter was built most recently, panel or list.
        mAdapter = adapter;

        // The pull-to-refresh wrapper is returned rather than the inner grid, so the caller
        // attaches the whole widget, refresh header included.
        return mPullToRefreshGridView;
    }

    /**
     * Mirrors the panel builder with a ListView and list adapter and without column setup.
     */
    private ViewGroup getListModeView() {
        Logger.d(TAG, "getListModeView");
        mPullToRefreshListView.setEmptyView(mAppActivity.findViewById(android.R.layout.simple_list_item_1));
        ListView listView = mPullToRefreshListView.getRefreshableView();
        OperationListAdapter adapter = new OperationListAdapter(mAppActivity, filterOperationList());


        listView.setAdapter(adapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mAppActivity.pullToListViewRefresh(refreshView);
            }
        });

        mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
            mAppActivity.getString(PatternStringUtil.patternToInt(mAppActivity.getApplicationContext(), R.string.updating,
                PreferenceUtil.getUserPref(mAppActivity.getApplicationContext(), "resourcePatternType", 0))));

        mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel(
            mAppActivity.getString(PatternStringUtil.patternToInt(mAppActivity.getApplicationContext(), R.string.pull_to_refresh_label,
                PreferenceUtil.getUserPref(mAppActivity.getApplicationContext(), "resourcePatternType", 0))));

        mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
            mAppActivity.getString(PatternStringUtil.patternToInt(mAppActivity.getApplicationContext(), R.string.release_to_refresh_label,
                PreferenceUtil.getUserPref(mAppActivity.getApplicationContext(), "resourcePatternType", 0))));

        // Same routing rules as the panel adapter: the report first, then the panorama dialog for
        // type 2, otherwise a log entry.
        adapter.setAdapterListener(new AbstractOperationAdapter.AbstractOperationListAdapterListener() {
            @Override
            public void openReport(OperationDto operationDto) {
                if (operationDto.contentId != null && operationDto.contentId != 0) {
                    mAppActivity.openReportView(operationDto);
                } else {
                    // operationType 2: パノラマ
                    if (operationDto.operationType == 2) {
                        mAppActivity.showPanoEntryDialog(operationDto);
                    } else {
                        Logger.e("not open target");
                    }
                }
            }

            @Override
            public void onPanoEdit(OperationDto operationDto) {
                mAppActivity.startPanoEdit(operationDto);
            }

            @Override
            public void onSyncOperation(OperationDto dto) {
                mAppActivity.startSyncOperation(dto);
            }

        });

        listView.setScrollingCacheEnabled(false);


        mAdapter = adapter;
        return mPullToRefreshListView;
    }

    /**
     * Size of the list from the latest fetch; 0 before the first build.
     */
    public int getOperationCount() {
        return operationDtoList.size();
    }

    /**
     * Returns the held list object itself.
     */
    public List<OperationDto> getOperationList() {
        return operationDtoList;
    }

    /**
     * Implementations may throw; filterOperationList handles the exception.
     */
    protected abstract List<OperationDto> findOperationList() throws Exception;

    // パネル表示の列数
    private static final int NORMAL_SIZE_COLUMN = 1;
    /**
     * Column counts for the panel grid, chosen in getPanelModeView by screen size and orientation.
     */
    private static final int LARGE_ORIENTATION_PORTRAIT_SIZE_COLUMN = 2;
    private static final int LARGE_ORIENTATION_LANDSCAPE_SIZE_COLUMN = 3;
}
