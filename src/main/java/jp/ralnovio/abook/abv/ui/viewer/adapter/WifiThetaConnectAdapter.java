/*
 * Backs a list view of THETA devices, one simple_list_item_1 row per entry, with each row showing
 * the device's SSID. setListItem swaps the backing list without refreshing the view.
 */
package jp.ralnovio.abook.abv.ui.viewer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevo.network.ThetaDeviceInfo;

import java.util.List;

/**
 * THETAカメラのWi-Fi（SSID）一覧。行はSSIDを表示する。
 */
public class WifiThetaConnectAdapter extends BaseAdapter {

    /**
     * Must not be null: getCount and getItem dereference it directly.
     */
    List<ThetaDeviceInfo> deviceInfoList;
    LayoutInflater inflater;

    public WifiThetaConnectAdapter(Activity activity, List<ThetaDeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 一覧を差し替える。表示の更新は呼び出し側がnotifyDataSetChangedで行う。
     */
    public void setListItem(List<ThetaDeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }

    @Override
    public int getCount() {
        return deviceInfoList.size();
    }

    @Override
    public ThetaDeviceInfo getItem(int position) {
        return deviceInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row is reused as-is; only the text is rewritten.
        if (v == null) {
            v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).getSSID());
        return v;
    }
}
