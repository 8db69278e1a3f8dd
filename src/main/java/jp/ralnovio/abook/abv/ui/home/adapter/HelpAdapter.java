/*
 * Shows help entries as rows of an icon and a description text, reusing row views through a
 * ViewHolder kept in the tag. Every row is disabled, so the list is for display only and taps do
 * nothing.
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

import jp.ralnovio.abook.abv.bl.dto.HelpDisplayInfoDto;
import jp.ralnovio.abook.abv.launcher.android.R;

public class HelpAdapter extends ArrayAdapter<HelpDisplayInfoDto> {
	private LayoutInflater mInflater;
	
	private class ViewHolder {
		ImageView helpIconImageView;
		TextView descriptionTextView;
	}
	
	public HelpAdapter(Context context, List<HelpDisplayInfoDto> dtoList) {
		super(context, 0, dtoList);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			// The parent is passed with attach false so the row XML's layout params are applied
			// and the ListView attaches the row itself.
			convertView = mInflater.inflate(R.layout.item_help_list, parent, false);
			
			holder = new ViewHolder();
			holder.helpIconImageView = (ImageView) convertView.findViewById(R.id.iv_help_icon);
			holder.descriptionTextView = (TextView) convertView.findViewById(R.id.tv_help_description);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		HelpDisplayInfoDto dto = getItem(position);
		
		// A null item leaves the recycled view's old icon and text in place.
		if (dto != null) {
			// resourceId is used as a drawable resource id, so it must name a drawable in this
			// app.
			holder.helpIconImageView.setImageResource(dto.resourceId);
			holder.descriptionTextView.setText(dto.helpDescription);
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
