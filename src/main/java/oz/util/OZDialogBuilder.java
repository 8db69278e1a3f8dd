/*
 * Collects a dialog's title settings, description, minimum width and a queue of extra views, then
 * lets a subclass that builds the dialog place those views into its layouts. Callers queue views
 * and buttons with addView or addButton, each tagged with a target layout id and a priority, and
 * nothing is attached at that point. When the subclass builds its content it calls CreateAddView,
 * which finds each queued entry's layout id in the content view or in a list of custom groups and
 * appends the view there. Title alignment, title size and minimum width use -1 to mean that the
 * default applies.
 */
package oz.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import oz.main.OZStorage;

/**
 * 客制化對話框的建構器
 * 用來保留dialog的element
 */

public abstract class OZDialogBuilder {

    /**
     * 不設定客制化，標準化
     */
    public static final int OZ_DIALOG_LAYOUT_DEFAULT = 9999;
    /**
     * 設定：客制化，上部
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_TOP = 10000;
    /**
     * 設定：客制化，標題
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_TITLE = 11000;
    /**
     * 設定：客制化，上部標題左邊
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_TITLE_TOP_LEFT = 11110;
    /**
     * 設定：客制化，上部標題中間
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_TITLE_TOP_MIDDLE = 11120;
    /**
     * 設定：客制化，上部標題右邊
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_TITLE_TOP_RIGHT = 11130;
    /**
     * 設定：客制化，上部標題
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_TITLE_TOP = 11100;
    /**
     * 設定：客制化，下部標題左邊
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_LEFT = 11210;
    /**
     * 設定：客制化，下部標題中間
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_MIDDLE = 11220;
    /**
     * 設定：客制化，下部標題右邊
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_RIGHT = 11230;
    /**
     * 設定：客制化，下部標題
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM = 11200;
    /**
     * 設定：客制化，下邊
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_BOTTOM = 12000;
    /**
     * 設定：客制化，描述
     */
    public static final int OZ_DIALOG_LAYOUT_CUSTOM_DESCRIPTION = 12010;


    public static final int OZ_DIALOG_VIEW_TITLE_BOTTOM = 11221;
    public static final int OZ_DIALOG_VIEW_TITLE_TOP = 11121;
    /**
     * Bit flags for useCustomTitle: the bottom title parts use the low four bits and the top title
     * parts the next four, so flags can be combined with | and tested with &.
     */
    public static final int CUSTOM_TITLE_NONE = 0x0;

    public static final int CUSTOM_TITLE_BOTTOM_CENTER = 0x1;
    public static final int CUSTOM_TITLE_BOTTOM_RIGHT = 0x2;
    public static final int CUSTOM_TITLE_BOTTOM_TEXT = 0x8;
    public static final int CUSTOM_TITLE_BOTTOM_LEFT = 0x4;
    /**
     * Union of the four bottom flags: 0x1|0x2|0x4|0x8 = 0xF.
     */
    public static final int CUSTOM_TITLE_BOTTOM = CUSTOM_TITLE_BOTTOM_CENTER | CUSTOM_TITLE_BOTTOM_RIGHT
            | CUSTOM_TITLE_BOTTOM_LEFT | CUSTOM_TITLE_BOTTOM_TEXT;


    public static final int CUSTOM_TITLE_TOP_CENTER = 0x10;
    public static final int CUSTOM_TITLE_TOP_RIGHT = 0x20;
    public static final int CUSTOM_TITLE_TOP_TEXT = 0x80;
    public static final int CUSTOM_TITLE_TOP_LEFT = 0x40;
    /**
     * Union of the four top flags, 0xF0; together with CUSTOM_TITLE_BOTTOM it gives 0xFF, the
     * value of CUSTOM_TITLE_ALL.
     */
    public static final int CUSTOM_TITLE_TOP = CUSTOM_TITLE_TOP_TEXT | CUSTOM_TITLE_TOP_CENTER
            | CUSTOM_TITLE_TOP_RIGHT | CUSTOM_TITLE_TOP_LEFT;
    public static final int CUSTOM_TITLE_ALL = 0xFF;
    /**
     * Mask of CUSTOM_TITLE_* flags; it starts as CUSTOM_TITLE_ALL and is only stored and returned
     * in this class.
     */
    private int useCustomTitle;

    private Context mContext;


    /**
     * Queue of wrapView entries in insertion order, filled by addView and addButton and walked by
     * CreateAddView; it is a raw list, so each element is cast back to wrapView.
     */
    protected ArrayList mViews;

    /**
     * Puts -1 in title alignment, title size and minimum width so the getters fall back to
     * defaults, leaves the title color at 0 and turns on every custom title flag.
     */
    public OZDialogBuilder(Context mContext) {

        this.mContext = mContext;
        mTitleAlign = -1;
        mTitleSize = -1;
        mTitleTextColor = 0;
        useCustomTitle = CUSTOM_TITLE_ALL;
        mViews = new ArrayList();
        mMinWidth = -1;
        mDescription = "";
    }

    private String mTitle;

    private int mTitleAlign;
    private float mTitleSize;
    private int mTitleTextColor;
    private int mMinWidth;

    private String mDescription;

    public abstract View createCustomView();

    public void setTitle(String Title) {
        this.mTitle = Title;
    }

    /**
     * Any width that is not positive becomes -1, meaning no minimum; for example setMinWidth(0)
     * and setMinWidth(-20) both store -1.
     */
    public void setMinWidth(int minWidth) {
        mMinWidth = minWidth <= 0 ? -1 : minWidth;
    }

    public int getMinWidth() {
        return mMinWidth;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public int getDefaultTitleTextAlign() {
        return Gravity.CENTER;
    }

    public float getDefaultTitleTextSize() {
        return 21;
    }

    /**
     * While mTitleAlign holds -1 the subclass default is returned, Gravity.CENTER unless
     * overridden, so passing -1 to setTitleTextAlign restores the default.
     */
    public int getTitleTextAlign() {
        if (mTitleAlign == -1) {
            return getDefaultTitleTextAlign();
        } else {
            return mTitleAlign;
        }
    }

    /**
     * Uses the same -1 fallback as alignment: a builder whose size was never set reports 21 from
     * getDefaultTitleTextSize.
     */
    public float getTitleTextSize() {
        if (mTitleSize == -1) {
            return getDefaultTitleTextSize();
        } else {
            return mTitleSize;
        }
    }

    public void setTitleTextAlign(int align) {
        mTitleAlign = align;
    }

    public void setTitleTextSize(float textSize) {
        mTitleSize = textSize;
    }

    public int getTitleTextColor() {
        return mTitleTextColor;
    }

    public void setTitleTextColor(int titleColor) {
        this.mTitleTextColor = titleColor;
    }

    protected Context getContext() {
        return this.mContext;
    }

    protected abstract ViewGroup getLayout(int id);

    protected abstract View getView(int id);

    /**
     * A null button is dropped without notice; otherwise it joins the queue like any other view.
     */
    public void addButton(OZButton button, int layout, int priority) {
        if (button == null) return;
        addView(button, layout, priority);
    }

    /**
     * The listener goes through OZStorage.setOZButtonOnClickListener before the button is queued;
     * a null button skips both steps.
     */
    public void addButton(OZButton button, int layout, int priority, View.OnClickListener listener) {
        if (button == null) return;
        OZStorage.setOZButtonOnClickListener(button, listener);
        addView(button, layout, priority);
    }

    /**
     * Short form with priority 0, which puts the button in the non-negative pass of CreateAddView.
     */
    public void addButton(OZButton button, int layout, View.OnClickListener listener) {
        addButton(button, layout, 0, listener);
    }

    public void addView(View view, int layout) {
        addView(view, layout, 0);
    }

    /**
     * Only records the view, its layout id and its priority; the view is attached later by
     * CreateAddView, and queuing the same view twice makes two entries.
     */
    public void addView(View view, int layout, int priority) {
        if (view == null) return;
        mViews.add(new wrapView(view, layout, priority));
    }

    /**
     * Attaches the queued views of one priority class. With priority1 true it handles only entries
     * with negative priority, and with false only those with priority 0 or above, so the two
     * groups can be placed by separate calls. Entries keep their queue order within a call.
     */
    protected void CreateAddView(ArrayList view, ViewGroup content, ArrayList custom, boolean priority1) {
        boolean isHaveCustom = custom != null;
        for (Object object : mViews) {
            wrapView item = (wrapView) object;
            // Compares the flag with the boolean result of item.priority < 0; for example priority
            // -1 with priority1 true gives true == true, so that entry is handled.
            if (priority1 == item.priority < 0) {
                try {
                    // The layout id is looked up first in the content view hierarchy, then among
                    // the custom groups by each group's own id.
                    ViewGroup layout = (ViewGroup) content.findViewById(item.layout);
                    if (layout == null && isHaveCustom) {
                        for (int i = 0; i < custom.size(); i++) {
                            if (((ViewGroup) custom.get(i)).getId() == item.layout) {
                                layout = (ViewGroup) custom.get(i);
                                break;
                            }
                        }
                    }

                    // An entry whose layout id matches nothing is skipped but stays in mViews.
                    if (layout == null) continue;
                    int id = item.layout;
                    boolean isBottom = false;
                    // Only the bottom-left and bottom-right title layouts get a spacer; the
                    // bottom-middle one does not.
                    if (id == OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_LEFT || id == OZ_DIALOG_LAYOUT_CUSTOM_TITLE_BOTTOM_RIGHT)
                        isBottom = true;

                    if (isBottom && layout.getChildCount() > 0) {
                        // spacer between views already in the bottom-left/right layout
                        View spView = new View(getContext());
                        layout.addView(spView, new LinearLayout.LayoutParams(OZStorage.padding_5, LinearLayout.LayoutParams.MATCH_PARENT));
                    }

                    // A button going into a LinearLayout passes through addViewbutton, which a
                    // subclass can override; any other view is added with default layout params.
                    if (item.view instanceof OZButton && layout instanceof LinearLayout)
                        addViewbutton((LinearLayout) layout, (OZButton) item.view);
                    else
                        layout.addView(item.view);
                } catch (Exception e) {
                    // A failure on one entry, such as a matched view that is not a ViewGroup and
                    // fails the cast, is printed and the loop goes on to the next entry.
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Appends the button by default; CreateAddView calls it for each button that targets a
     * LinearLayout.
     */
    public void addViewbutton(LinearLayout linear, OZButton button) {
        linear.addView(button);
    }

    /**
     * One queued entry: the view, the id of the layout it targets and its priority.
     */
    private class wrapView {
        public View view;
        public int layout;
        public int priority;

        public wrapView(View view, int layout, int priority) {
            this.view = view;
            this.layout = layout;
            this.priority = priority;
        }
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }


    public int getUseCustomTitle() {
        return useCustomTitle;
    }

    public void setUseCustomTitle(int useCustomTitle) {
        this.useCustomTitle = useCustomTitle;
    }
}
