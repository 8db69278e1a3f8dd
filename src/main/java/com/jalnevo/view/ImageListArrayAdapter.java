/*
 * Binds a list of ImageRow items to list rows, each showing a thumbnail decoded from bytes, a file
 * name, a capture date, a transferred marker and save and delete buttons. getView reuses row views
 * through a ViewHolder kept in each view's tag, and shrinks the thumbnail and buttons once, at
 * inflation, when built for phones. Button clicks are passed to the parent ListView as item clicks
 * whose id is the button's resource id, so one item-click listener can tell save from delete.
 * setListItem swaps the list that getView reads items from.
 */
package com.jalnevo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.ralnovio.abook.abv.launcher.android.R;

public class ImageListArrayAdapter extends ArrayAdapter<ImageRow> {
    /**
     * Items indexed by position in getView; the same list is given to the superclass, and
     * setListItem replaces it.
     */
    private List<ImageRow> rows;
    private LayoutInflater inflater;
    /**
     * When true, newly inflated rows get a smaller thumbnail and smaller buttons.
     */
    private boolean isPhone;

    public ImageListArrayAdapter(Context context, int resource, List<ImageRow> objects, boolean isPhone) {
        super(context, resource, objects);
        rows = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isPhone = isPhone;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched for child views; a recycled row already carries
        // its holder in its tag.
        if ( convertView == null ) {
            convertView = inflater.inflate(R.layout.listlayout_object, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.object_thumbnail);
            holder.fileNameTextView = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.creatDateTextView = (TextView) convertView.findViewById(R.id.tv_create_date);
            holder.saveButton = (Button) convertView.findViewById(R.id.btn_theta_image_save);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_theta_image_delete);
            holder.transferredTextView = (TextView) convertView.findViewById(R.id.tv_transferred_status);
            convertView.setTag(holder);
            // Scaling runs only at inflation, so a recycled row is never shrunk twice; for
            // example, a 200-pixel thumbnail becomes 120 pixels wide and high.
            if(isPhone) {
                float scaleRate = 0.6f;
                resizeView(holder.thumbnail,scaleRate);
                scaleRate = 0.7f;
                resizeView(holder.saveButton,scaleRate);
                resizeView(holder.deleteButton,scaleRate);
            }
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ImageRow item = rows.get(position);
        // Non-photo rows clear the image so a recycled row does not keep the previous item's
        // thumbnail.
        if(item.isPhoto()) {

            byte[] rawData = item.getThumbnail();
            Bitmap thumbnail = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);

            holder.thumbnail.setImageBitmap(thumbnail);
        } else {
            holder.thumbnail.setImageBitmap(null);
        }
        holder.fileNameTextView.setText(item.getFileName());
        holder.creatDateTextView.setText(item.getCaptureDate());
        // Listeners are set on every bind so the captured position matches the item now shown; the
        // parent must be a ListView for the cast to hold.
        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView listView = (ListView) parent;
                listView.performItemClick(v, position, R.id.btn_theta_image_save);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView listView = (ListView) parent;
                listView.performItemClick(v, position, R.id.btn_theta_image_delete);
            }
        });
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the item was
        // transferred.
        if(item.isTransferred()) {
            holder.transferredTextView.setVisibility(View.VISIBLE);
        } else {
            holder.transferredTextView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView thumbnail;
        TextView fileNameTextView;
        TextView creatDateTextView;
        Button saveButton;
        Button deleteButton;
        TextView transferredTextView;
    }

    /**
     * Scales width for any view but height only for ImageViews, so buttons keep their height; the
     * int cast truncates, so a 45-pixel width at 0.7 becomes 31, not 31.5.
     */
    private void resizeView(View targetView, float scale) {
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        params.width = (int)(params.width * scale);
        if(targetView instanceof ImageView) {
            params.height = (int)(params.height * scale);
        }
        targetView.setLayoutParams(params);
    }

    /**
     * Replaces only the list getView reads items from; the list passed to the superclass
     * constructor is left as it was.
     */
    public void setListItem(List<ImageRow> objects) {
        rows = objects;
    }
}
