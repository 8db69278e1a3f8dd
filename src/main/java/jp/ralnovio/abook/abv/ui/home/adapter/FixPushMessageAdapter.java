/*
 * Lists FixPushMessageDto entries as a title (name) and a message (value), and marks one row with
 * a check image. The marked row is the index given to the constructor, and this class has no
 * setter, so moving the mark needs a new adapter. Row views are recycled through a ViewHolder kept
 * in each view's tag. Position 0 is drawn with its title only.
 */
package jp.ralnovio.abook.abv.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.ralnovio.abook.abv.bl.dto.FixPushMessageDto;
import jp.ralnovio.abook.abv.launcher.android.R;

public class FixPushMessageAdapter extends ArrayAdapter<FixPushMessageDto> {
	private LayoutInflater mInflater;
	/**
	 * Index of the marked row. A value outside 0 to count-1 matches no position, so no row shows
	 * the check.
	 */
	private int selectedPosition;

	private class ViewHolder {
        TextView titleTextView;
        TextView messageTextView;
		ImageView selectedImageView;
	}

	public FixPushMessageAdapter(Context context, List<FixPushMessageDto> dtoList, int selectedPosition) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the base
		// class's default row view.
		super(context, 0, dtoList);
		this.selectedPosition = selectedPosition;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			// Passing the parent with attach false applies the parent's layout params without
			// adding the row to it; the ListView adds it.
			convertView = mInflater.inflate(R.layout.item_fix_push_message_list, parent, false);

			holder = new ViewHolder();
			holder.titleTextView = (TextView) convertView.findViewById(R.id.push_message_title_text_view);
            holder.messageTextView = (TextView) convertView.findViewById(R.id.push_message_text_view);
            holder.selectedImageView = (ImageView) convertView.findViewById(R.id.selectedImageView);

			// Storing the holder lets a recycled row skip the findViewById lookups on later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The check image is set on each call, because rows are recycled for other positions.
		if(selectedPosition == position){
			holder.selectedImageView.setVisibility(View.VISIBLE);
		}
		else{
			holder.selectedImageView.setVisibility(View.INVISIBLE);
		}

		FixPushMessageDto dto = getItem(position);

		// Row 0 uses GONE so it shrinks to the title's height. The other rows must set VISIBLE
		// again, because a recycled view may last have shown row 0.
		if(position == 0){
			holder.messageTextView.setVisibility(View.GONE);
		}
		else{
			holder.messageTextView.setVisibility(View.VISIBLE);
		}

		// With a null item the recycled view keeps the text of whatever row it showed before.
		if (dto != null) {
			holder.titleTextView.setText(dto.name);
			holder.messageTextView.setText(dto.value);
		}

		return convertView;
	}

}
