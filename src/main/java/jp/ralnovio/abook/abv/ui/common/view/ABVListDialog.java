/*
 * Wraps an inflated list layout in a dialog that has a title, an optional header and footer,
 * optional title-bar buttons and a ListView. The constructor inflates the layout from the
 * Activity, removes the window title bar and installs the layout as content. Each setter then
 * finds its child view in that root by id. setListViewAdapter attaches a private footer container
 * to the list, and addNewView later places an extra view either in the empty-state layout or in
 * that footer. show sizes the window to a square based on the shorter screen side, and
 * showHalfSize uses the full width and half the height.
 */
package jp.ralnovio.abook.abv.ui.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.launcher.android.R;

public class ABVListDialog extends Dialog {

    /**
     * Filled in by the constructor and read by show, which caps its width at three fifths of the
     * window size.
     */
    public TextView titleView;

    private View mRoot = null;
    /**
     * The view that addNewView last put into the list footer, kept so that the next call can
     * remove it and the footer holds only the newest one.
     */
    private View mAddedView = null;
    /**
     * Created once and attached as the list footer by setListViewAdapter, so that addNewView can
     * append views after the last row.
     */
    private LinearLayout mListFooterLayout = null;

    private ListAdapter mAdapter = null;

    public ABVListDialog(Context context) {
        super(context);

        // The context must be an Activity, because the cast throws ClassCastException for any
        // other Context.
        mRoot = ((Activity)context).getLayoutInflater().inflate(R.layout.list_dialog, null);

        setCanceledOnTouchOutside(true);

        // Window features have to be requested before setContentView, which is why this call comes
        // before the last step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        titleView = (TextView)mRoot.findViewById(R.id.popup_title);

        mListFooterLayout = new LinearLayout(context);

        setContentView(mRoot);
    }

    public ABVListDialog(Activity activity, String title){
        this(activity);
        setTitle(title);
    }

    public void setTitle(String title){
        setTitle(title, 0);
    }

    /**
     * A titleImage of 0 means no image and leaves any existing drawable in place. Any other value
     * is used as a drawable resource id and drawn to the left of the text.
     */
    public void setTitle(String title, int titleImage){
        titleView.setText(title);
        if(titleImage != 0){
            titleView.setCompoundDrawablesWithIntrinsicBounds(titleImage,0,0,0);
        }
    }

    public void setListViewAdapter(final ListAdapter listAdapter) {

        mAdapter = listAdapter;

        final ListView listView = getListView();
        // The footer is added before setAdapter, the order that older ListView versions require
        // for footer views.
        listView.addFooterView(mListFooterLayout);
        listView.setAdapter(listAdapter);
        listView.setItemsCanFocus(true);

        // Posted so that the selection is applied after the list has laid out its new rows, which
        // scrolls it back to the first row.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
    }

    public ListAdapter getListViewAdapter(){
        return mAdapter;
    }

    public void setHeaderView(View headerView) {
        LinearLayout layout = (LinearLayout)mRoot.findViewById(R.id.popup_header);
        layout.addView(headerView);
        layout.setVisibility(View.VISIBLE);
    }

    public void setFooterView(View mFooterView) {
        LinearLayout layout = (LinearLayout)mRoot.findViewById(R.id.popup_footer);
        layout.addView(mFooterView);
        layout.setVisibility(View.VISIBLE);
    }

    public void setListEmptyText(String text) {
        ((TextView)mRoot.findViewById(R.id.empty_list_item)).setText(text);
        // With empty_layout set as the empty view, the ListView shows that layout instead of
        // itself whenever the adapter has no rows.
        getListView().setEmptyView(mRoot.findViewById(R.id.empty_layout));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getListView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getListView().setOnItemLongClickListener(listener);
    }

    public void setHeaderItemOnClickListener(String titleName, View.OnClickListener onClickListener) {
        LinearLayout headerItem = (LinearLayout)mRoot.findViewById(R.id.header_item);
        headerItem.setOnClickListener(onClickListener);
        headerItem.setVisibility(View.VISIBLE);

        TextView textView = (TextView)mRoot.findViewById(R.id.header_title);
        // The to_back string is used as a format pattern, and titleName fills its placeholder.
        String text = String.format(getContext().getResources().getString(R.string.to_back), titleName );
        textView.setText(text);
    }

    public void setLeftItemOnClickListener(String text, View.OnClickListener onClickListener) {
        Button btn = (Button)mRoot.findViewById(R.id.popup_left_title);
        // The button is optional in the layout, so the call does nothing when the id is not found.
        if(btn != null){
            btn.setText(text);
            btn.setVisibility(View.VISIBLE);

            btn.setOnClickListener(onClickListener);
        }
    }

    public void setRightItemOnClickListener(int imageRes, View.OnClickListener onClickListener) {
        ImageButton imBtn = (ImageButton)mRoot.findViewById(R.id.popup_right_image);
        if(imBtn != null){
            imBtn.setBackgroundResource(imageRes);
            imBtn.setVisibility(View.VISIBLE);
            imBtn.setOnClickListener(onClickListener);
        }
    }

    public void setRightItemOnClickListener(String text, View.OnClickListener onClickListener) {
        Button btn = (Button)mRoot.findViewById(R.id.popup_right_title);
        if(btn != null) {
            btn.setText(text);
            btn.setVisibility(View.VISIBLE);

            btn.setOnClickListener(onClickListener);
        }
    }

    public ListView getListView() {
        // The list is looked up on every call rather than cached, so each caller gets the view
        // that is currently in the inflated root.
        return (ListView)mRoot.findViewById(R.id.popup_list_menu);
    }

    /**
     * Adds a view in one of two places. If the empty layout is showing, the view replaces its
     * children and the adapter is notified. Otherwise it replaces the previous footer view and the
     * list scrolls to the end.
     */
    public void addNewView(View view) {

        LinearLayout.LayoutParams canvasParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = ((LinearLayout)mRoot.findViewById(R.id.empty_layout));
        if(layout.getVisibility() == View.VISIBLE) {
            Logger.d("empty_layout is visible addNewView:count=" + layout.getChildCount());
            if(layout.getChildCount()>0)
                Logger.d("empty_layout child "+layout.getChildAt(0));
            // Clears earlier children so that the empty area shows only the new view.
            layout.removeAllViews();
            layout.addView(view, canvasParam);
            ((BaseAdapter)mAdapter).notifyDataSetChanged();
        }
        else {
            Logger.d("empty_layout is novisible addNewView:count=" + layout.getChildCount());
            // Removing the previous view first keeps at most one added view in the footer.
            if(mAddedView != null)mListFooterLayout.removeView(mAddedView);

            mListFooterLayout.addView(view, canvasParam);
            mAddedView = view;

            final ListView listview = getListView();
            listview.post(new Runnable() {

                @Override
                public void run() {
                    // When a footer is present, getAdapter returns a wrapper whose count includes
                    // the footer. With 5 items plus the footer, the count is 6, so position 5, the
                    // footer itself, is selected.
                    listview.setSelection(listview.getAdapter().getCount() -1);
                }
            });
        }
    }

    @Override
    public void show() {
        // サイズ、距離を調整する
        Resources r = getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        // 画面の短い辺を基準にする
        int windowsSize;
        // Takes the shorter side of the screen. For 1920x1080 pixels the height is shorter, so the
        // size is 1080 * 0.8 = 864, and the window becomes 864 by 864.
        if( metrics.widthPixels > metrics.heightPixels)
            windowsSize = (int)(metrics.heightPixels * 0.8);
            else
            windowsSize = (int)(metrics.widthPixels * 0.8);

        // getWindow can return null, and in that case the dialog is shown without any resizing.
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();

            params.width   = windowsSize;
            params.height  = windowsSize;
            getWindow().setAttributes(params);

            Button left_btn = (Button)findViewById(R.id.popup_title_left);
            // Integer division applies before multiplying. For 864, the left button gets 864/5*2 =
            // 344 and the title gets 864/5*3 = 516.
            if(left_btn != null)
                left_btn.setMaxWidth(windowsSize/5*2);
            titleView.setMaxWidth(windowsSize/5*3);
        }

        super.show();
    }

    /**
     * Shows the dialog at full screen width and half the screen height. For example, a screen 1920
     * pixels tall gives a height of 960.
     */
    public void showHalfSize() {
        // サイズ、距離を調整する
        Resources r = getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();

            params.width   = metrics.widthPixels;
            params.height  = (int)( (float)metrics.heightPixels * 0.5);
            getWindow().setAttributes(params);
        }

        super.show();
    }
    /**
     * Dismissing and then calling show reapplies the square sizing from show. The adapter is
     * notified afterwards so the rows redraw, and that step is skipped when no adapter has been
     * set.
     */
    public void reload(){
    	this.dismiss();
    	this.show();
    	
    	if(mAdapter != null){
    		((BaseAdapter)this.mAdapter).notifyDataSetChanged();
    	}
    }
}
