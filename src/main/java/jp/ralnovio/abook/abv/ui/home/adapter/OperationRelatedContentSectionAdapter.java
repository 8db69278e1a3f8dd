/*
 * Shows one row per category, each holding the category name and a GridView of that category's
 * content panels. getView builds a fresh OperationRelatedContentPanelAdapter for the row on every
 * call and sets one or two columns from the size flag. It also forwards every panel action to this
 * adapter's own listener, which must be set before a panel button is tapped. Rows are remembered
 * by category name, so updateDownloadView can pass a download state change down to the right
 * grid's adapter.
 */
package jp.ralnovio.abook.abv.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.CategoryContentDto;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.launcher.android.R;

/**
 * カテゴリごとのコンテンツの一覧を表示するためのセクションアダプタ
 */
public class OperationRelatedContentSectionAdapter extends BaseAdapter {
    private final String TAG = "OperationRelatedContentSectionAdapter";
    private List<CategoryContentDto> categoryContentDtorArray = new ArrayList<>();
    /**
     * Holds only the adapter made by the latest getView call; updateDownloadView reads each grid's
     * own adapter instead.
     */
    private OperationRelatedContentPanelAdapter mOperationRelatedContentPanelAdapter;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean mNomalSizeFlg;
    private static final int NORMAL_SIZE_COLUMN = 1;    //サムネイルのサイズが普通サイズでのカラム数
    private static final int LARGE_SIZE_COLUMN = 2;     //サムネイルのサイズが大きいサイズでのカラム数
    /**
     * Keyed by category name. Entries are added or replaced in getView and never removed, so a
     * reused row can stay under the name of a category it no longer shows.
     */
    private ConcurrentHashMap<String, ViewHolder> mViewHolderMap;

    private OperationRelatedContentSectionListener mListener;

    public interface OperationRelatedContentSectionListener {
        boolean onContentDownload(long contentId);
        void onContentDownloadPause(ContentDto contentDto);
        void onContentDownloadResume(ContentDto contentDto);
        void onContentDelete(ContentDto contentDto);
        void onContentDownloadCancel(ContentDto contentDto);
        void onOpenContentView(long contentId);
    }

    public void setAdapterListener(OperationRelatedContentSectionListener listener) {
        mListener = listener;
    }

    public OperationRelatedContentSectionAdapter(Context context, List<CategoryContentDto> listItem, boolean normalSizeFlg) {
        this.mContext = context;
        this.categoryContentDtorArray = listItem;
        this.mNomalSizeFlg = normalSizeFlg;
        this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewHolderMap = new ConcurrentHashMap<>();
    }

    @Override
    public int getCount() {
        return categoryContentDtorArray.size();
    }

    @Override
    public CategoryContentDto getItem(int position) {
        return categoryContentDtorArray.get(position);
    }

    public List<CategoryContentDto> getListItem() {
        return categoryContentDtorArray;
    }

    @Override
    public long getItemId(int position) {
        // Every row returns 0; rows are found by category name, not by ID.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_related_content_section, parent, false);
            holder = new ViewHolder();

            //部品の取得
            holder.categoryNameTextView = (TextView) convertView.findViewById(R.id.tv_category_name);
            holder.contentListGridView = (GridView) convertView.findViewById(R.id.gv_content_list);

            //部品のキャッシュ
            convertView.setTag(holder);
        }
        //キャッシュからholderを取得
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        //カテゴリ情報をセクションに展開する
        final CategoryContentDto itemDto = this.getItem(position);

        //カテゴリ名を設定
        holder.categoryNameTextView.setText(itemDto.categoryName);

        //コンテンツのアダプタを設定
        Logger.d(TAG, "holder.mOperationRelatedContentPanelAdapter == null");
        // A new panel adapter on each call means its holder map starts empty whenever the row is
        // rebound, until the grid draws its panels again.
        mOperationRelatedContentPanelAdapter = new OperationRelatedContentPanelAdapter(this.mContext, itemDto.contentDtoArray);
        holder.contentListGridView.setAdapter(mOperationRelatedContentPanelAdapter);
        //カラム数を設定
        if(mNomalSizeFlg){
            holder.contentListGridView.setNumColumns(NORMAL_SIZE_COLUMN);
        }else{
            holder.contentListGridView.setNumColumns(LARGE_SIZE_COLUMN);
        }

        //Adapterからのリスナを設定
        mOperationRelatedContentPanelAdapter.setAdapterListener(new OperationRelatedContentPanelAdapter.OperationRelatedContentPanelListener() {
            @Override
            public boolean onContentDownload(long contentId) {
                return mListener.onContentDownload(contentId);
            }
            @Override
            public void onContentDownloadPause(ContentDto contentDto) {
                mListener.onContentDownloadPause(contentDto);
            }
            @Override
            public void onContentDownloadResume(ContentDto contentDto) {
                mListener.onContentDownloadResume(contentDto);
            }
            @Override
            public void onContentDelete(ContentDto contentDto) {mListener.onContentDelete(contentDto);}
            @Override
            public void onContentDownloadCancel(ContentDto contentDto) {mListener.onContentDownloadCancel(contentDto);}
            @Override
            public void onOpenContentView(long contentId) {mListener.onOpenContentView(contentId);}
        });

        //セクションデータをhashに保存する
        mViewHolderMap.put(itemDto.categoryName, holder);
        return convertView;
    }

    public void updateDownloadView(ContentDto contentDto) {
        // The content's categoryNames value is the lookup key, so it must equal the row's
        // categoryName string; otherwise the update is dropped. The cast holds because getView
        // only sets panel adapters on these grids.
        ViewHolder holder = mViewHolderMap.get(contentDto.categoryNames);
        if(holder != null) {
            OperationRelatedContentPanelAdapter adapter = (OperationRelatedContentPanelAdapter)(holder.contentListGridView.getAdapter());
            adapter.updateDownloadView(contentDto);
        }
    }

    private static class ViewHolder {
        TextView categoryNameTextView;//カテゴリ名
        GridView contentListGridView; //コンテンツリスト
    }
}
