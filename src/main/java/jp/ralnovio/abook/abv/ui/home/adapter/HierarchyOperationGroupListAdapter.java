/*
 * Shows operation group names, each with an arrow for groups that have a next level and an
 * operation count in parentheses. The name list and the two arrays are parallel: index i of each
 * describes the same row. The adapter keeps the caller's list and arrays by reference, not copies.
 * remove keeps the three aligned, and getView reads all three by position.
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

import jp.ralnovio.abook.abv.launcher.android.R;

public class HierarchyOperationGroupListAdapter extends BaseAdapter {
    private ArrayList<String> mNameList = new ArrayList<String>();
    /**
     * Static, so all instances share one inflater, and each constructor replaces it with one from
     * its own context.
     */
    private static LayoutInflater mInflater;
    private boolean[] mHaveChildFlags;
    private int[] mOperationCounts;

    /**
     * Both arrays must be at least as long as nameList, or getView throws
     * ArrayIndexOutOfBoundsException for the rows past their end.
     */
    public HierarchyOperationGroupListAdapter(Context context, ArrayList<String> nameList, boolean[] haveChildFlags, int[] operationCounts) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNameList = nameList;
        mHaveChildFlags = haveChildFlags;
        mOperationCounts = operationCounts;
    }

    @Override
    public int getCount() {
        return mNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after remove the rows below the removed one get new ids.
        return position;
    }

    /**
     * Removes the name with its flag and count, shifting the later ones up, and notifies the view.
     */
    public void remove(int position) {
        mNameList.remove(position);
        // Shifts later entries left in place. For length 4 and position 1, indices 2 and 3 move to
        // 1 and 2. The last slot keeps its old value, but getCount has dropped by one, so it is
        // never read. These are the caller's arrays, so they change too.
        System.arraycopy(mHaveChildFlags, position + 1, mHaveChildFlags, position, mHaveChildFlags.length - position - 1);
        System.arraycopy(mOperationCounts, position + 1, mOperationCounts, position, mOperationCounts.length - position - 1);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout params on the row XML's root are not applied.
            convertView = mInflater.inflate(R.layout.item_popup_list_item, null);

            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.itemText);
            holder.nextLevel = (ImageView)convertView.findViewById(R.id.nextLevel);
            holder.itemCount = (TextView)convertView.findViewById(R.id.itemCountText);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.title.setText((String)getItem(position));
        if (mHaveChildFlags[position] == true) {
            holder.nextLevel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so counts line up whether or not
            // a row has children.
            holder.nextLevel.setVisibility(View.INVISIBLE);
        }
        // A count of 5 shows as "(5)".
        holder.itemCount.setText("(" + mOperationCounts[position] + ")");
        return convertView;
    }

    static class ViewHolder {
        public TextView title;
        public ImageView nextLevel;
        public TextView itemCount;
    }
}
