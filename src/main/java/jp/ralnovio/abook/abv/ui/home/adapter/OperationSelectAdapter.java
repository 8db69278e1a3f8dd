/*
 * Lists operations by name, using each operation's operationId as the item ID. Rows reuse recycled
 * views through a ViewHolder stored as the view's tag. setItem swaps the backing list without
 * calling notifyDataSetChanged, so the caller must call it for the list to refresh.
 */
package jp.ralnovio.abook.abv.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.launcher.android.R;

public class OperationSelectAdapter extends BaseAdapter {

	private static final String TAG = "OperationSelectAdapter";

	private Context mContext;
	private LayoutInflater mInflater;
	private List<OperationDto> mListItem = new ArrayList<>();

    public OperationSelectAdapter(Context context, List<OperationDto> listItem) {
        mContext = context;
        mListItem = listItem;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the list this adapter reads from, the same reference passed in or set through
     * setItem.
     */
    public List<OperationDto> getData() {
        return mListItem;
    }

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public OperationDto getItem(int position) {
		return mListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mListItem.get(position).operationId;
	}

    public void setItem(List<OperationDto> listItem) {
        mListItem = listItem;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_operation_select, parent, false);
			holder = new ViewHolder();
			holder.tvOperationName = (TextView) convertView.findViewById(R.id.operation_name);
			holder.ivNaviNext = (ImageView) convertView.findViewById(R.id.nextLevel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OperationDto operationDto = getItem(position);
		// A null entry leaves the name text as the reused view had it.
		if (operationDto != null) {
			holder.tvOperationName.setText(operationDto.operationName);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tvOperationName;
		ImageView ivNaviNext;
	}
}
