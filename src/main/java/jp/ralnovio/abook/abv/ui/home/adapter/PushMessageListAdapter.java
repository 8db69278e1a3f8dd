package jp.ralnovio.abook.abv.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import jp.ralnovio.abook.abv.bl.dto.PushMessageDto;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.adf.util.DateTimeUtil;

public class PushMessageListAdapter extends BaseAdapter {
    private static final String TAG = PushMessageListAdapter.class.getSimpleName();
    List<PushMessageDto> mListItem;
    private Context mContext;
    private LayoutInflater mInflater;
    private PushMessageListAdapterListener listener;

    private class ViewHolder {
        TextView operationNameTextView;
        TextView sendDateTextView;
        TextView messageTextView;
        Button detailButton;
    }

    public PushMessageListAdapter(Context context, List<PushMessageDto> list) {
        mContext = context;
        mListItem = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mListItem.size();
    }

    @Override
    public PushMessageDto getItem(int position) {
        return mListItem.get(position);
    }

    public void setItem(List<PushMessageDto> list) {
        this.mListItem = list;
        notifyDataSetChanged();
    }

    public List<PushMessageDto> getItems() {
        return this.mListItem;
    }

    @Override
    public long getItemId(int position) {
        return mListItem.get(position).pushMessageId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_push_message_list, parent, false);

            holder = new ViewHolder();
            holder.operationNameTextView = (TextView) convertView.findViewById(R.id.tv_operation_name);
            holder.sendDateTextView = (TextView) convertView.findViewById(R.id.tv_send_date);
            holder.messageTextView = (TextView) convertView.findViewById(R.id.tv_message);
            holder.detailButton = (Button) convertView.findViewById(R.id.btn_detail);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        settingDisplay(holder, getItem(position));
        return convertView;
    }

    private void settingDisplay(ViewHolder holder, final PushMessageDto pushMessageDto) {
        if (pushMessageDto != null) {
            holder.operationNameTextView.setText(pushMessageDto.operationName);
            holder.sendDateTextView.setText(DateTimeUtil.toString(pushMessageDto.pushSendDate, "yyyy/MM/dd HH:mm"));
            holder.messageTextView.setText(pushMessageDto.pushMessage);
            holder.detailButton.setText(PatternStringUtil.patternToString(mContext, R.string.detail, PreferenceUtil.getUserPref(mContext, "resourcePatternType", 0)));

            // unread messages show the button with a badge
            if(pushMessageDto.readingFlg) {
                holder.detailButton.setBackgroundResource(R.drawable.btn_detail);
            } else {
                holder.detailButton.setBackgroundResource(R.drawable.btn_detail_with_badge);
            }

            holder.detailButton.findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDetailView(pushMessageDto);
                }
            });
        }

    }

    public void setAdapterListener(PushMessageListAdapterListener listener) {
        this.listener = listener;
    }

    public interface PushMessageListAdapterListener {
        void onDetailView(PushMessageDto pushMessageDto);
    }
}
