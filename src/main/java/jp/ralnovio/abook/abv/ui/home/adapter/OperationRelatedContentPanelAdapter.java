/*
 * Binds content items to grid panels that show a thumbnail, number, delivery date, name, a
 * new-content ribbon and download buttons chosen from each item's download flags. getView fills or
 * reuses a ViewHolder, loads the thumbnail, draws the download area through createDownloadView and
 * configureOperationButton, then records the holder in viewHolderMap under the item's content ID.
 * Button taps change the ContentDto and call the OperationRelatedContentPanelListener from
 * AsyncTask background threads. updateDownloadView uses the map to redraw a single panel when a
 * download changes state. setAdapterListener must be called before any button is tapped, because
 * the click handlers call the listener without a null check.
 */
package jp.ralnovio.abook.abv.ui.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * 関連コンテンツ一覧をパネル表示するアダプタークラス
 *
 */
public class OperationRelatedContentPanelAdapter extends BaseAdapter {
    private final String TAG = "OperationRelatedContentPanelAdapter";
    private int categoryId;
    private Context context;
    private LayoutInflater inflater;
    private List<ContentDto> listItem = new ArrayList<>();

    /**
     * Panel border width in pixels: 4dp times the screen density, plus 0.5 and truncated, so
     * density 2.0 gives 4*2.0+0.5 = 8.5, stored as 8 px.
     */
    private final int padding;
    private final int thumbnailSizeWidth; // サムネイルサイズ：縁の部分の設定幅を含まない
    private final int thumbnailSizeHeight; // サムネイルサイズ：縁の部分の設定幅を含まない
    /**
     * Entries are added in getView and never removed, so a key can still point to a holder that
     * has since been reused for another item; updateDownloadView checks holder.contentId to reject
     * such entries.
     */
    private ConcurrentHashMap<Long, ViewHolder> viewHolderMap; //コンテンツIDとViewHolderのペアのハッシュマップ
    /**
     * Receives every button action; set through setAdapterListener and called without a null
     * check.
     */
    private OperationRelatedContentPanelListener mListener;

    public interface OperationRelatedContentPanelListener {
        boolean onContentDownload(long contentId);
        void onContentDownloadPause(ContentDto contentDto);
        void onContentDownloadResume(ContentDto contentDto);
        void onContentDelete(ContentDto contentDto);
        void onContentDownloadCancel(ContentDto contentDto);
        void onOpenContentView(long contentId);
    }

    /**
     * Keeps the caller's list reference, so getListItem and updateDownloadView see the same list
     * the caller holds. The thumbnail sizes subtract the padding from the panel dimensions so that
     * the image plus its border fits the panel size.
     */
    public OperationRelatedContentPanelAdapter(Context context, List<ContentDto> listItem) {
        this.context = context;
        this.listItem = listItem;

        //paddingをdpからpxに変換
        padding = (int) ((4 * context.getResources().getDisplayMetrics().density) + 0.5f);
        thumbnailSizeWidth = context.getResources().getDimensionPixelSize(R.dimen.content_panel_image_size_width) - padding;
        thumbnailSizeHeight = context.getResources().getDimensionPixelSize(R.dimen.content_panel_image_size_height) - padding;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewHolderMap = new ConcurrentHashMap<>();
    }

    public void setAdapterListener(OperationRelatedContentPanelListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public ContentDto getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are content IDs; getView stores the same value in holder.contentId.
        return listItem.get(position).contentId;
    }

    public List<ContentDto> getListItem() {
        return listItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Logger.i(TAG, "OperationRelatedContentPanelAdapter getView ......");
        ViewHolder holder;
        //holderの初期化
        if (convertView == null) {
            // A fresh view gets one holder, stored as its tag so later reuses of the view skip the
            // findViewById lookups.
            holder = new ViewHolder();

            // Devices whose Build.MODEL equals this exact string get their own panel layout and
            // all others get the default one; both layouts must contain every view ID looked up
            // below.
            if(Build.MODEL.equals("SHT-W09")) {
                convertView = inflater.inflate(R.layout.item_related_content_panel_render_sht_w09, null);
            } else {
                convertView = inflater.inflate(R.layout.item_related_content_panel_render, null);
            }

            //初期フィールド入力
            holder.tvContentId = (TextView) convertView.findViewById(R.id.content_id);
            holder.tvLastDeliveryDate = (TextView) convertView.findViewById(R.id.last_delivery_date);
            holder.tvNewContentMark = (TextView) convertView.findViewById(R.id.new_content_mark);
            holder.tvContentName = (TextView) convertView.findViewById(R.id.content_name);

            holder.thumbnailLayout = (RelativeLayout) convertView.findViewById(R.id.content_thumbnail_layout);
            holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.content_thumbnail);
            holder.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.content_download_progress);
            holder.operationLayout = (LinearLayout) convertView.findViewById(R.id.operation_layout);

            holder.btnSaveContent = (Button) convertView.findViewById(R.id.save_content);
            holder.btnOpenContent = (Button) convertView.findViewById(R.id.open_content);
            holder.btnUpdateContent = (Button) convertView.findViewById(R.id.update_content);
            holder.btnDeleteContent = (Button) convertView.findViewById(R.id.delete_content);
            holder.btnPauseSave = (Button) convertView.findViewById(R.id.pause_save);
            holder.btnRestartSave = (Button) convertView.findViewById(R.id.restart_save);
            holder.btnCancelSave = (Button) convertView.findViewById(R.id.cancel_save);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContentDto contentDto = getItem(position);
        // The number shown is contractContentId, which is separate from the contentId used for
        // item IDs and map keys.
        holder.tvContentId.setText(context.getString(R.string.content_num) + " " + contentDto.contractContentId);

        //更新日表示
        String displayDate = DateTimeUtil.toString(contentDto.lastDeliveryDate, "yyyy/MM/dd");
        // DateTimeUtil returns null when there is no delivery date, and then the date view is
        // cleared.
        if(displayDate != null)
        {
            // The suffix text is resolved by PatternStringUtil with the user's resourcePatternType
            // preference, which defaults to 0.
            displayDate += " " + PatternStringUtil.patternToString(context, R.string.content_update, PreferenceUtil.getUserPref(context, "resourcePatternType", 0));
            holder.tvLastDeliveryDate.setText(displayDate);
        }
        else
        {
            holder.tvLastDeliveryDate.setText("");
        }
        holder.tvContentName.setText(" " + contentDto.contentName);

        //サムネイル表示
        if(holder.ivThumbnail.getDrawable() != null)
            ((BitmapDrawable) holder.ivThumbnail.getDrawable()).getBitmap().recycle();
        // The bitmap of a reused view is recycled just above before a new one is decoded. The
        // thumbnail file is decoded at the thumbnail size in RGB_565, and when that gives null the
        // bundled not-exist image is used instead.
        Bitmap bitmap = BitmapUtil.getResizedBitmap(contentDto.thumbnailNormalPath, thumbnailSizeWidth, thumbnailSizeHeight, Bitmap.Config.RGB_565);
        if(bitmap == null)
            bitmap = BitmapUtil.getResizedBitmapResource(context.getResources(), R.drawable.not_exist_thumbnail, thumbnailSizeWidth, thumbnailSizeHeight, Bitmap.Config.RGB_565);
        ViewGroup.LayoutParams thumbnailLayout = holder.thumbnailLayout.getLayoutParams();
        // The frame is sized from the decoded bitmap plus the padding border, e.g. a 200x150
        // bitmap with 8 px padding gives a 208x158 frame.
        thumbnailLayout.width = bitmap.getWidth() + padding;
        thumbnailLayout.height = bitmap.getHeight() + padding;
        holder.ivThumbnail.setImageBitmap(bitmap);

        //ダウンロード可能・済の時
        {
            //ダウンロードViewを生成する
            createDownloadView(holder, contentDto);

            //ボタン設定
            this.configureOperationButton(holder, contentDto);
            // コンテンツIDを記録
            holder.contentId = getItemId(position);
        }

        //ViewHolderをmapに保存
        viewHolderMap.put(contentDto.contentId, holder);

        return convertView;
    }

    /**
     * Hides the new mark and every button, then shows one set of buttons from the item's flags,
     * tested in this order: downloading and not paused shows pause; not downloaded and not paused
     * shows save; downloaded, updated and not paused shows open, delete and update; downloaded and
     * not updated shows open and delete; paused shows restart and cancel. Because of that order, a
     * paused item that is downloaded and not updated gets open and delete. Click listeners are
     * replaced on each call, so each button acts on the dto last bound.
     */
    public void configureOperationButton(final ViewHolder holder, final ContentDto contentDto) {
        Logger.i(TAG, "configureOperationButton ......");

        holder.tvNewContentMark.setVisibility(View.GONE);
        holder.operationLayout.setVisibility(View.VISIBLE);

        holder.btnSaveContent.setVisibility(View.GONE);
        holder.btnDeleteContent.setVisibility(View.GONE);
        holder.btnOpenContent.setVisibility(View.GONE);
        holder.btnUpdateContent.setVisibility(View.GONE);
        holder.btnPauseSave.setVisibility(View.GONE);
        holder.btnRestartSave.setVisibility(View.GONE);
        holder.btnCancelSave.setVisibility(View.GONE);

        // Runs after the reset above so it can show the mark again.
        setNewRibbon(holder, contentDto);

        if (contentDto.downloadingFlg == true && contentDto.isDownloadPaused() == false) {
            Logger.i(TAG, "isPauseDownloading ......");

            holder.btnPauseSave.setVisibility(View.VISIBLE);
            holder.btnPauseSave.setOnClickListener(new OnDownloadPauseButtonClickListener(contentDto));
        }
        //ダウンロードしていない場合
        else if (contentDto.downloadedFlg == false && contentDto.isDownloadPaused() == false) {
            Logger.i(TAG, "isDownloadable ......");

            holder.btnSaveContent.setVisibility(View.VISIBLE);
            holder.btnSaveContent.setOnClickListener(new OnDownloadButtonClickListener(contentDto));
        }
        //ダウンロードしている場合
        else if (contentDto.downloadedFlg == true && contentDto.updatedFlg == true && contentDto.isDownloadPaused() == false) {
            Logger.i(TAG, "isOpenable & isDeletable & isUpdatable......");

            holder.btnOpenContent.setVisibility(View.VISIBLE);
            holder.btnOpenContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onOpenContentView(contentDto.contentId);
                }
            });

            holder.btnDeleteContent.setVisibility(View.VISIBLE);
            holder.btnDeleteContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onContentDelete(contentDto);
                }
            });
            holder.btnUpdateContent.setVisibility(View.VISIBLE);
            // Update starts a download the same way save does, through
            // OnDownloadButtonClickListener.
            holder.btnUpdateContent.setOnClickListener(new OnDownloadButtonClickListener(contentDto));
        }
        //ダウンロードしている場合
        else if  (contentDto.downloadedFlg == true && contentDto.updatedFlg == false) {
            Logger.i(TAG, "isOpenable & isDeletable......");

            holder.btnOpenContent.setVisibility(View.VISIBLE);
            holder.btnOpenContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onOpenContentView(contentDto.contentId);
                }
            });

            holder.btnDeleteContent.setVisibility(View.VISIBLE);
            holder.btnDeleteContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onContentDelete(contentDto);
                }
            });
        }
        else if (contentDto.isDownloadPaused()) {
            Logger.i(TAG, "isDownloadPaused & isCancelable......");

            holder.btnRestartSave.setVisibility(View.VISIBLE);
            holder.btnRestartSave.setOnClickListener(new OnDownloadResumeButtonClickListener(contentDto));

            holder.btnCancelSave.setVisibility(View.VISIBLE);
            holder.btnCancelSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onContentDownloadCancel(contentDto);
                }
            });
        }
    }

    /**
     * The new mark shows only for items that are not downloaded and have newFlg set; its text is
     * resolved with the user's resourcePatternType preference.
     */
    private void setNewRibbon(final ViewHolder holder, final ContentDto contentDto){
        //リボンマークの設定
        if(contentDto.downloadedFlg == false && contentDto.newFlg){
            holder.tvNewContentMark.setVisibility(View.VISIBLE);
            holder.tvNewContentMark.setText(PatternStringUtil.patternToString(context, R.string.new_content, PreferenceUtil.getUserPref(context, "resourcePatternType", 0)));
        }
        else
            holder.tvNewContentMark.setVisibility(View.GONE);
    }

    /**
     * Carries the content ID into the AsyncTasks below.
     */
    class Params {
        long contentId;
    }
    /**
     * Wraps the boolean returned by onContentDownload so onPostExecute can read it on the UI
     * thread.
     */
    class Result {
        boolean result;
    }

    /**
     * Starts a download. It marks the item as downloading and redraws its panel at once on the UI
     * thread, so the pause button and progress bar replace save before the listener runs. It then
     * calls onContentDownload in doInBackground, off the UI thread.
     */
    private class OnDownloadButtonClickListener implements View.OnClickListener {
        private ContentDto contentDto;

        public OnDownloadButtonClickListener(ContentDto contentDto) {
            this.contentDto = contentDto;
        }

        @Override
        public void onClick(View v) {
            //ダウンロードをタップ後ボタンを無効化
            contentDto.downloadingFlg = true;
            updateDownloadView(contentDto);

            AsyncTask<Params, Void, Result> task = new AsyncTask<Params, Void, Result>() {
                @Override
                protected Result doInBackground(Params... params) {
                    Logger.i(TAG, "onContentDownload start ......");
                    Result result = new Result();
                    // The listener runs on the background thread, so its result comes back to the
                    // panel only through onPostExecute.
                    result.result = mListener.onContentDownload(params[0].contentId);
                    return result;
                }
                @Override
                protected void onPostExecute(Result result) {
                    Logger.i(TAG, "onContentDownload after ......");
                    // A failed start clears the flag and redraws the panel.
                    if (result.result == false) {
                        contentDto.downloadingFlg = false;
                        updateDownloadView(contentDto);
                    }
                }
            };

            Params param = new Params();
            param.contentId = contentDto.contentId;
            task.execute(param);
        }
    };

    /**
     * Asks the listener to pause the download on a background thread. This class does not redraw
     * the panel after the call, so the paused state appears only once updateDownloadView is called
     * with the changed dto.
     */
    private class OnDownloadPauseButtonClickListener implements View.OnClickListener {
        private ContentDto contentDto;

        public OnDownloadPauseButtonClickListener(ContentDto contentDto) {
            this.contentDto = contentDto;
        }

        @Override
        public void onClick(View v) {
            AsyncTask<Params, Void, Void> task = new AsyncTask<Params, Void, Void>() {
                @Override
                protected Void doInBackground(Params... params) {
                    Logger.i(TAG, "onContentDownloadPause start ......");
                    mListener.onContentDownloadPause(contentDto);
                    return null;
                }
            };

            Params param = new Params();
            param.contentId = contentDto.contentId;
            task.execute(param);
        }
    };

    /**
     * Asks the listener to resume the download on a background thread; as with pause, the panel
     * changes only through a later updateDownloadView call.
     */
    private class OnDownloadResumeButtonClickListener implements View.OnClickListener {
        private ContentDto contentDto;

        public OnDownloadResumeButtonClickListener(ContentDto contentDto) {
            this.contentDto = contentDto;
        }

        @Override
        public void onClick(View v) {
            AsyncTask<Params, Void, Void> task = new AsyncTask<Params, Void, Void>() {
                @Override
                protected Void doInBackground(Params... params) {
                    Logger.i(TAG, "onContentDownloadResume start ......");
                    mListener.onContentDownloadResume(contentDto);
                    return null;
                }
            };

            Params param = new Params();
            param.contentId = contentDto.contentId;
            task.execute(param);
        }
    };

    /**
     * Redraws one panel's progress bar and buttons without rebuilding the list. The holder found
     * by content ID is used only if it still shows that content. For example, if content 5's view
     * is recycled to show content 9, key 5 still maps to that holder but its contentId is 9, so
     * nothing is redrawn.
     */
    public void updateDownloadView(ContentDto contentDto) {
        Logger.i(TAG, "updateDownloadView ......");

        ViewHolder holder = viewHolderMap.get(contentDto.contentId);
        if (holder != null && holder.contentId == contentDto.contentId) {
            //ダウンロードビューを更新
            createDownloadView(holder, contentDto);

            // A full notifyDataSetChanged is also done only when the item is first in the list,
            // found by indexOf with ContentDto's equals. Items further down, or not found (index
            // -1), rely on the direct view changes above.
            int index = listItem.indexOf(contentDto);
            if (index == 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the progress bar from the download flags, then redraws the buttons through
     * configureOperationButton. The thumbnail is made untappable on every panel.
     */
    private void createDownloadView(final ViewHolder holder, final ContentDto contentDto) {
        Logger.i(TAG, "createDownloadView ......");
        ProgressBar progressBar = holder.downloadProgressBar;

        //サムネイルのタップを無効にする
        holder.ivThumbnail.setEnabled(false);

        //ダウンロード中の場合
        if (contentDto.downloadingFlg) {
            //ダウンロード一時停止の場合
            if (contentDto.isDownloadPaused()) {
                // A paused download keeps its bar visible at the last progress but disabled;
                // initializing and active downloads both get an enabled bar.
                progressBar.setEnabled(false);
            }
            //ダウンロード初期化中の場合
            else if (contentDto.isDownloadInitializing()) {
                progressBar.setEnabled(true);
            }
            //ダウンロード中の場合
            else {
                progressBar.setEnabled(true);
            }

            progressBar.setProgress(contentDto.downloadProgress);
            progressBar.setVisibility(View.VISIBLE);
        }
        //ダウンロード中以外の場合
        else {
            progressBar.setProgress(0);
            // INVISIBLE rather than GONE keeps the bar's space, so the panel layout does not shift
            // when a download starts or stops.
            progressBar.setVisibility(View.INVISIBLE);
        }

        this.configureOperationButton(holder, contentDto);
    }

    /**
     * Views of one panel, plus the content ID the panel currently shows.
     */
    private static class ViewHolder {
        TextView tvContentId; //コンテンツ番号
        TextView tvLastDeliveryDate; //配信日
        TextView tvContentName; //コンテンツ名
        TextView tvNewContentMark; //新着マーク
        TextView tvGenreName; //ジャンル

        ImageView ivThumbnail; // スライダーサムネイル
        ProgressBar downloadProgressBar; //ダウンロードプログレス
        RelativeLayout thumbnailLayout;
        LinearLayout operationLayout;

        Button btnSaveContent; // 保存ボタン
        Button btnOpenContent; // 開くボタン
        Button btnUpdateContent; //更新ボタン
        Button btnDeleteContent; // 削除ボタン
        Button btnPauseSave; // 停止ボタン
        Button btnRestartSave; // 再開ボタン
        Button btnCancelSave; // キャンセルボタン

        /**
         * Compared in updateDownloadView to spot holders that have been reused for another item.
         */
        long contentId; //コンテンツID
    }
}
