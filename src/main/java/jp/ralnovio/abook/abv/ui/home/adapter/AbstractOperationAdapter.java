/*
 * Base adapter for operation rows that holds the list of OperationDto, a ContentDao fetched when
 * the adapter is created, and one listener. The subclasses shown here call that listener when a
 * row, its edit icon or its sync icon is tapped. setItem swaps the whole list and asks the view to
 * redraw. Every position reports itself as disabled, so taps reach only the click listeners that
 * subclasses put on child views.
 */
package jp.ralnovio.abook.abv.ui.home.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;

public abstract class AbstractOperationAdapter extends BaseAdapter {
    protected List<OperationDto> listItem = new ArrayList<>();
    protected ContentDao mContentDao = AbstractDao.getDao(ContentDao.class);
    protected AbstractOperationListAdapterListener listener;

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
        // Unboxes the row's contentId. Both subclasses shown here override this to return
        // operationId instead.
        return listItem.get(position).contentId;
    }

    public void setItem(List<OperationDto> listItem){
        // Keeps the caller's list itself, not a copy, so later edits to that list appear after the
        // next notify.
        this.listItem = listItem;
        this.notifyDataSetChanged();
    }

    public void setAdapterListener(AbstractOperationListAdapterListener listener){
        this.listener = listener;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false keeps the AdapterView from handling row clicks or selection, so clicks
        // must be wired on the row's child views.
        return false;
    }

    /**
     * Callbacks the subclasses fire from their click handlers. The listener must be set through
     * setAdapterListener before the user can tap, or the handler dereferences null.
     */
    public interface AbstractOperationListAdapterListener{
        void openReport(OperationDto item);
        void onPanoEdit(OperationDto item);
        void onSyncOperation(OperationDto item);
    }
}
