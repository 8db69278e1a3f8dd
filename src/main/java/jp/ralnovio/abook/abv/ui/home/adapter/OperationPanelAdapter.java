/*
 * Draws each operation as a panel tile with report-type and operation-type icons, the name, and a
 * date range or report period. It also shows or hides the sync and edit icons, and unlike the list
 * rows it has no alternating background. The class declares its own five-method listener, stored
 * by an overload of setAdapterListener. The click handlers in getView call the inherited base
 * listener instead, so taps go to whatever was passed to the base setAdapterListener. The
 * constructor casts its context to OperationListActivity, so only that activity can host it. Each
 * bind resets all per-tile state because views are recycled.
 */
package jp.ralnovio.abook.abv.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.StringUtil;

public class OperationPanelAdapter extends AbstractOperationAdapter {
    private final String TAG = "OperationPanelAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Set only by the overload below. getView's click handlers read the inherited listener field,
     * not this one.
     */
    private OperationListPanelAdapterListener mListener;
    private boolean mNormalSizeFlg;
    private int categoryId;

    private static class ViewHolder {
        LinearLayout panelLayout;
        TextView tvOperationName;
        TextView tvDate;
        ImageView ivReportType;
        ImageView ivOperationType;
        ImageView ivPanoEdit;
        ImageView ivSync;
    }

    /**
     * Keeps the caller's list in the inherited field by reference. The cast below throws
     * ClassCastException for any other kind of Context.
     */
    public OperationPanelAdapter(Context context, final List<OperationDto> listItem) {
        this.mContext = context;
        this.listItem = listItem;
        OperationListActivity operationListActivity = (OperationListActivity)mContext;
        // Read once here, so later size changes in the activity are not seen by this adapter.
        mNormalSizeFlg = operationListActivity.isNormalSize();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Overloads, not overrides, the base method. Java picks a version by the argument's static
     * type, so passing an AbstractOperationListAdapterListener still calls the base version.
     */
    public void setAdapterListener(OperationListPanelAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Five callbacks for tile actions. Only the three on the base interface are called from
     * getView's handlers.
     */
    public interface OperationListPanelAdapterListener {
        void onShowEntryPanoContentDialog(OperationDto dto);
        void onPanoEdit(OperationDto dto);
        void onSyncOperation(OperationDto dto);
        void onOpenDirectionsOrReportView(OperationDto dto);
        void onOpenRelatedContentList(OperationDto dto);
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public OperationDto getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses operationId, where the base class would use contentId.
        return listItem.get(position).operationId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The parent is passed with attach false so the tile XML's layout params apply while
            // the grid attaches the view itself.
            convertView = mInflater.inflate(R.layout.item_operation_panel, parent, false);
            holder = new ViewHolder();
            holder.panelLayout = (LinearLayout) convertView.findViewById(R.id.panel_layout);
            holder.tvOperationName = (TextView) convertView.findViewById(R.id.operation_name);
            holder.tvDate = (TextView) convertView.findViewById(R.id.operation_date);
            holder.ivReportType = (ImageView) convertView.findViewById(R.id.report_type);
            holder.ivOperationType = (ImageView) convertView.findViewById(R.id.operation_type);
            holder.ivPanoEdit = (ImageView) convertView.findViewById(R.id.btn_pano_edit);
            holder.ivSync = (ImageView) convertView.findViewById(R.id.btn_sync);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OperationDto operationDto = getItem(position);
        // A null item returns the recycled tile unchanged, with its old text, icons and listeners.
        if (operationDto != null) {
            // Types outside the handled cases leave the previous drawable, so a recycled tile can
            // keep another item's icon.
            setImageReportType(holder, operationDto.reportType);
            setImageOperationType(holder, operationDto.operationType);

            if (operationDto.reportType == 1) {
                int count = operationDto.reportCount;
            }

            // The operation name
            holder.tvOperationName.setText(operationDto.operationName);

            // The operation date
            if (operationDto.reportType == 1) {
                if (StringUtil.isNullOrEmpty(operationDto.reportPeriod)) {
                    // The saved pattern type, 0 if none is stored, picks which wording of the
                    // no-data message to use.
                    int patternType = PreferenceUtil.getUserPref(mContext, "resourcePatternType", 0);
                    holder.tvDate.setText(PatternStringUtil.patternToString(mContext, R.string.msg_no_report_data, patternType));
                } else {
                    holder.tvDate.setText(operationDto.reportPeriod);
                }
            } else {
                holder.tvDate.setText(DateTimeUtil.toString(operationDto.operationStartDate, "yyyy/MM/dd") + " ~ " + DateTimeUtil.toString(operationDto.operationEndDate, "yyyy/MM/dd"));
            }

            // set show/hide sync icon
            if (operationDto.contentId == null || operationDto.contentId == 0) {
                // The sync icon needs a non-null, non-zero contentId and needSyncFlg true.
                // Otherwise it is hidden.
                holder.ivSync.setVisibility(View.INVISIBLE);
            } else {
                holder.ivSync.setVisibility(operationDto.needSyncFlg?View.VISIBLE:View.INVISIBLE);
            }

            // Pano Edit Icon
            if (operationDto.operationType == 2) {

                // enableReportEdit 0 hides the icon whatever the other fields hold.
                if (operationDto.enableReportEdit == 0) {
                    holder.ivPanoEdit.setVisibility(View.INVISIBLE);
                } else if (operationDto.contentCreatingFlg) {
                    holder.ivPanoEdit.setVisibility(View.INVISIBLE);
                    holder.ivSync.setVisibility(View.INVISIBLE);
                } else if (operationDto.contentId != null && operationDto.contentId != 0) {
                    holder.ivPanoEdit.setVisibility(View.VISIBLE);//contentId y = File Info y
                } else {
                    holder.ivPanoEdit.setVisibility(View.INVISIBLE);//contentId x = File Info x
                }

            } else {
                // Any other operation type hides the edit icon, resetting a recycled tile that
                // showed one.
                holder.ivPanoEdit.setVisibility(View.INVISIBLE);
            }

            // Open Report from tapping on Operation title
            holder.panelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the inherited listener field, so a tap before the base
                    // setAdapterListener is called throws NullPointerException.
                    listener.openReport(operationDto);
                }
            });

            //PanoEdit
            holder.ivPanoEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPanoEdit(operationDto);
                }
            });

            //Manual Sync
            holder.ivSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSyncOperation(operationDto);
                }
            });
        }

        return convertView;
    }

    /**
     * Maps report types 0 to 3 to the four panel drawables. Other values leave the current
     * background unchanged.
     */
    private void setImageReportType(ViewHolder holder, int type) {
        switch (type) {
            case 0:
                holder.ivReportType.setBackgroundResource(R.drawable.ic_panel_type1);
                break;
            case 1:
                holder.ivReportType.setBackgroundResource(R.drawable.ic_panel_type2);
                break;
            case 2:
                holder.ivReportType.setBackgroundResource(R.drawable.ic_panel_type3);
                break;
            case 3:
                holder.ivReportType.setBackgroundResource(R.drawable.ic_panel_type4);
                break;
            default:
                break;
        }
    }

    /**
     * Handles operation types 0, 2 and 3. Type 1 and unknown values keep the view's current
     * background.
     */
    private void setImageOperationType(ViewHolder holder, int type) {
        switch (type) {
            case 0:
                holder.ivOperationType.setBackgroundResource(R.drawable.ic_panel_list);
                break;
            case 2:
                holder.ivOperationType.setBackgroundResource(R.drawable.ic_panel_360);
                break;
            case 3:
                holder.ivOperationType.setBackgroundResource(R.drawable.ic_panel_draw);
                break;
            default:
                break;
        }
    }
}
