/*
 * Shows an inflated list layout as a popup window with a drop shadow, a size that wraps its
 * content, and an optional toolbar title and buttons. Every setter finds its target view in the
 * inflated root by id when it is called. showAsDropDown marks the anchor as pressed while the
 * popup is open and clears that state on dismiss for button anchors. The static getWidestView
 * measures the rows of any adapter so a caller can choose a width.
 */
package jp.ralnovio.abook.abv.ui.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import jp.ralnovio.abook.abv.launcher.android.R;

public class ABVPopupListWindow extends PopupWindow {

    public TextView titleView;

    private View mRoot = null;
    /**
     * Kept so that setRepresentNames can build ArrayAdapters after construction.
     */
    private Context mContext = null;

    public ABVPopupListWindow(Context context ) {
        this(context, R.layout.popup_nohead_list);
    }

    public ABVPopupListWindow(Context context, int layoutId){
        super(context);
        Drawable popupWindowDrawable =
                context.getResources().getDrawable(R.drawable.bg_dropshadow);
        setBackgroundDrawable(popupWindowDrawable);
        // Because the window is focusable and touchable outside, and has a background drawable, a
        // touch outside it dismisses the popup.
        setFocusable(true);
        setOutsideTouchable(true);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Requires an Activity context, because the cast throws ClassCastException otherwise.
        mRoot = ((Activity)context).getLayoutInflater().inflate(layoutId, null);

        this.mContext = context;

        setContentView(mRoot);
    }

    public ABVPopupListWindow(Activity activity, String title){
        this(activity);
        setTitle(title);
    }

    /**
     * Searches only the inflated content and returns null when the id is absent.
     */
    public View findViewById(int id){
        return mRoot.findViewById(id);
    }

    public void setTitle(String title){
        // titleView is assigned only here, so it stays null until setTitle is called.
        this.titleView = (TextView)mRoot.findViewById(R.id.popup_title);
        titleView.setText(title);
    }

    public View getToolbarView(){
        return mRoot.findViewById(R.id.toolbar);
    }

    public void noTitleBar(){
        View view = mRoot.findViewById(R.id.toolbar);
        // The toolbar is optional in the chosen layout, so a layout without one is left unchanged.
        if(view != null){
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Each name becomes one row that uses the item_popup_list_simple layout.
     */
    public void setRepresentNames(String[] names){
        setListViewAdapter(new ArrayAdapter<String>(mContext, R.layout.item_popup_list_simple, names));
    }

    public void setRepresentNames(List<String> names){
        setListViewAdapter(new ArrayAdapter<String>(mContext, R.layout.item_popup_list_simple, names));
    }

    public void setListViewAdapter(final ListAdapter listAdapter) {
        final ListView listView = getListView();
        listView.setAdapter(listAdapter);
        listView.setItemsCanFocus(true);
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
        TextView tv = ((TextView)mRoot.findViewById(R.id.empty_list_item));
        // The text view becomes the empty view, so the list shows it in place of rows when the
        // adapter is empty.
        getListView().setEmptyView(tv);
        tv.setText(text);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getListView().setOnItemClickListener(listener);
    }

    public void setLeftItemOnClickListener(String text, View.OnClickListener onClickListener) {
        // Unlike noTitleBar, this method has no null check, so the layout must contain this id or
        // the call throws NullPointerException.
        Button btn = (Button)mRoot.findViewById(R.id.popup_title_left);
        btn.setVisibility(View.VISIBLE);
        btn.setText(text);

        btn.setOnClickListener(onClickListener);
    }

    public void setRightItemOnClickListener(String text, View.OnClickListener onClickListener) {
        Button btn = (Button)mRoot.findViewById(R.id.popup_right_title);
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);

        btn.setOnClickListener(onClickListener);
    }


    public ListView getListView() {
        return (ListView)mRoot.findViewById(R.id.popup_list_menu);
    }

    @Override
    public void showAsDropDown(final View anchor, int xOff, int yOff) {
        // The pressed state is posted to take effect 200 ms later instead of immediately, so it is
        // applied after the anchor's current touch handling.
        setPressedAnchor(anchor);
        // This replaces any dismiss listener that was set earlier on this window.
        setDismissListiner(anchor);
        super.showAsDropDown(anchor, xOff, yOff);
    }

    private void setPressedAnchor(final View anchor){
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                anchor.setPressed(true);
            }
        }, 200);
    }

    private void setDismissListiner(final View anchor){
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only Button and ImageButton anchors have their pressed state cleared, so any
                // other kind of anchor stays pressed after dismiss.
                if(anchor instanceof Button || anchor instanceof ImageButton){
                    anchor.setPressed(false);
                }
            }
        });
    }

    /**
     * Measures every row at its natural size and returns the widest one. For rows 120, 180 and 150
     * pixels wide the result is 180, and an empty adapter gives 0.
     */
    public static int getWidestView(Context context, Adapter adapter){
        // 親としてフレームレイアウトを渡して各行の幅を測定する
        FrameLayout mFrameLayout = new FrameLayout(context);

        int maxWidth = 0;
        int count = adapter.getCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            // The previous row is passed back as convertView, so an adapter that recycles views
            // measures them all with one instance.
            view = adapter.getView(i, view, mFrameLayout);
            // A measure spec of 0 means UNSPECIFIED, so each row reports its width without any
            // limit.
            view.measure(0, 0);
           int width = view.getMeasuredWidth();
           if(width > maxWidth){
               maxWidth = width;
           }
        }

        return maxWidth;
    }
}
