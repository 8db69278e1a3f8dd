/*
 * Grid adapter for picking device images in a DeviceImageListActivity. That activity is queried
 * for selection state, and its image fetcher loads the thumbnails. Each cell is sized to a fixed
 * row height and shows a check mark when its URI is selected. In scene-upload mode, the first
 * chosen image gets a distinct icon. Cells keep their views and last loaded image in a ViewHolder,
 * so recycled cells can skip reloading.
 */
package jp.ralnovio.abook.abv.ui.viewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.viewer.activity.DeviceImageListActivity;
import jp.ralnovio.abook.abv.ui.viewer.view.CustomImage;

public class ImageGalleryAdapter extends BaseAdapter {

    /**
     * When true, the first selected image shows icon_base_content_check instead of the plain check
     * mark.
     */
    boolean isBaseSceneUpload;
    int mRowHeight;
    List<CustomImage> imageUriList;
    LayoutInflater inflater;
    Context context;

    public ImageGalleryAdapter(Context context, List<CustomImage> imageUriList, int rowHeight,
            boolean isBaseSceneUpload) {
        this.context = context;
        this.imageUriList = imageUriList;
        mRowHeight = rowHeight;
        this.isBaseSceneUpload = isBaseSceneUpload;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageUriList.size();
    }

    @Override
    public CustomImage getItem(int position) {
        return imageUriList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.item_device_thumbnail, null);
            holder = new ViewHolder();
            holder.mThumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail);
            holder.mThumbnailSelected = (ImageView) v.findViewById(R.id.iv_thumbnail_selected);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // 画像の高さを変更
        holder.mThumbnail.getLayoutParams().height = mRowHeight;
        // The height is set on every bind, for new and recycled cells alike, and requestLayout
        // makes the new height take effect.
        holder.mThumbnail.requestLayout();

        CustomImage customImage = getItem(position);

        // サムネイルのチェックマークを初期化
        boolean isCheckCustomImageUri = ((DeviceImageListActivity) context).containsCustomImageUri(customImage.mUri);
        // The mark is reset to the plain check and hidden first, because a recycled cell may still
        // show the previous image's mark or base icon.
        holder.mThumbnailSelected.setImageResource(R.drawable.check_mark);
        holder.mThumbnailSelected.setVisibility(View.INVISIBLE);

        // サムネイルの右上に丸つきのチェックマークを出す
        // 端末からの画像のアップロードが、ものさしのアップロード時のみ、かつ最初に選択した画像と判断したときのみ実行
        if (isBaseSceneUpload) {
            boolean isFirstSelectedImage = ((DeviceImageListActivity) context).firstCustomImageUri(customImage.mUri);
            if (isFirstSelectedImage == true) {
                holder.mThumbnailSelected.setImageResource(R.drawable.icon_base_content_check);
            }
        }

        // Only visibility signals selection; the icon chosen above matters only when this line
        // shows it.
        if (isCheckCustomImageUri) {
            holder.mThumbnailSelected.setVisibility(View.VISIBLE);
        }

        // The fetcher runs only when the cell has no image yet or holds a different URI, so
        // rebinding the same image does not reload it.
        if (holder.customImage == null || !holder.customImage.mUri.equals(customImage.mUri)) {
            // デバイス内の画像をロード
            ((DeviceImageListActivity) context).mImageFetcher.loadImage(customImage.mUri, holder.mThumbnail,
                    customImage.mOrientation);
            holder.customImage = customImage;
        }

        return v;
    }

    class ViewHolder {
        ImageView mThumbnail;
        ImageView mThumbnailSelected;
        CustomImage customImage;
    }
}
