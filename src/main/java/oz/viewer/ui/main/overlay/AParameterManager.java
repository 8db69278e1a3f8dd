/*
 * Builds a parameter toolbar overlay: a row holding a close button, a horizontally scrolling area
 * of parameter rows, and a find button, with a separator below. addCommboBoxData and
 * addTextBoxData append entries to mDatas and request a refresh. updateView attaches each entry's
 * view to mContentArea once and enables or disables the find button and every row input together
 * from mIsEnableFindButton. Both buttons share one click listener that switches on their ids. hide
 * also dismisses the keyboard for text boxes and notifies the native controller.
 */
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import oz.viewer.ui.dlg.OZUtilView;

public class AParameterManager extends UserCloseAbleOZOverlayView {

    private static final String BTN_IMAGE_CLOSE = "resource/toolbar_close@2x.png";
    private static final String BTN_IMAGE_FIND = "resource/toolbar_find@2x.png";
    /**
     * These ids are matched in the click listener's switch and are skipped by setEnableChildView.
     */
    private static final int BTN_ID_CLOSE = 0x1;
    private static final int BTN_ID_FIND = 0x2;

    private LinearLayout mView;
    private LinearLayout mContentArea;
    /**
     * Holds ParameterData subclasses in insertion order, which is also the display order; every
     * read casts the element.
     */
    ArrayList mDatas;
    private AParameterManager$ParameterOnClickListener mOnClickListener;
    private boolean mIsEnableFindButton = true;

    public AParameterManager(OverlayLayout overlayLayout) {
        super(overlayLayout, 4);
        setHideVisibility(View.GONE);
        mDatas = new ArrayList();
        mOnClickListener = new AParameterManager$ParameterOnClickListener(this);
        // initView must come first because updateView looks up the find button inside mView.
        initView();
        updateView();
    }

    private void addButton(ViewGroup parent, int id, String image, float imageScale, boolean needLeftMargin, boolean needRightMargin) {
        LinearLayout frame = new LinearLayout(getContext());
        frame.setOrientation(LinearLayout.HORIZONTAL);
        frame.setGravity(Gravity.CENTER_VERTICAL);
        {
            ImageButton btn = AOverlayUtil.createImageButton(getContext(), id, image, 0xFF, mOnClickListener);
            btn.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            AOverlayUtil.setImageButtonSize(btn, imageScale);
            frame.addView(btn);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Each button gets a margin only on the side facing the content area: the close button on
        // its right, the find button on its left.
        if (needLeftMargin) {
            params.leftMargin = AOverlayUtil.getDP10();
        }
        if (needRightMargin) {
            params.rightMargin = AOverlayUtil.getDP10();
        }
        parent.addView(frame, params);

    }

    private void addCloseButton(ViewGroup parent) {
        addButton(parent, BTN_ID_CLOSE, BTN_IMAGE_CLOSE, 0.8f, false, true);
    }

    private void addContentLayout(ViewGroup parent) {
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        mContentArea = new LinearLayout(getContext());
        mContentArea.setFocusable(true);
        mContentArea.setFocusableInTouchMode(true);
        mContentArea.setPadding(AOverlayUtil.getDP10(), 0, AOverlayUtil.getDP10(), 0);
        scrollView.addView(mContentArea, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A zero width with weight 1 lets the scroll area take all the width left between the two
        // buttons.
        parent.addView(scrollView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    private void addFindButton(ViewGroup parent) {
        addButton(parent, BTN_ID_FIND, BTN_IMAGE_FIND, 0.8f, true, false);
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int i = 0; i < mDatas.size(); i++) {
            // Only text boxes are handled, since combo boxes raise no soft keyboard; getFocusView
            // builds the row if needed.
            if (((AParameterManager$ParameterData) mDatas.get(i)).getType() == AParameterManager$ParameterData.TYPE_TEXTBOX) {
                imm.hideSoftInputFromWindow(((AParameterManager$ParameterData) mDatas.get(i)).getFocusView().getWindowToken(), 0);
            }
        }
    }

    private void initView() {
        mView = new LinearLayout(getContext());
        mView.setBackgroundColor(Color.argb(0xFF, 0xD9, 0xD9, 0xD9));
        mView.setOrientation(LinearLayout.VERTICAL);
        // Consume all touches on the toolbar
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        {
            LinearLayout frame = new LinearLayout(getContext());
            frame.setOrientation(LinearLayout.HORIZONTAL);
            frame.setPadding(AOverlayUtil.DpToPx(15), 0, AOverlayUtil.DpToPx(15), 0);
            addCloseButton(frame);
            addContentLayout(frame);
            // The order of these calls sets the left-to-right order: close, content, find.
            addFindButton(frame);
            mView.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        {
            OZUtilView.addComponentSeperaterView(getContext(), mView);
        }
        mView.setVisibility(View.GONE);
    }

    private void setEnableChildView(ViewGroup parent, boolean enable) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // Views carrying either button id keep their state, but the recursion below still
            // descends into every ViewGroup.
            if (child.getId() != BTN_ID_CLOSE && child.getId() != BTN_ID_FIND) {
                child.setClickable(enable);
                child.setEnabled(enable);
                child.setFocusable(enable);
            }
            if (child instanceof ViewGroup) {
                setEnableChildView((ViewGroup) child, enable);
            }
        }
    }

    public void addCommboBoxData(String key, String title, String items, String text, int measuredWidth, String selectedValue) {
        mDatas.add(new AParameterManager$ParameterComboBoxData(this, key, title, items, text, measuredWidth, selectedValue));
        requestNeedUpdateView();
    }

    public void addTextBoxData(String key, String title, String value, int measuredWidth) {
        mDatas.add(new AParameterManager$ParameterTextBoxData(this, key, title, value, measuredWidth));
        requestNeedUpdateView();
    }

    @Override
    protected void addToOverlayView(OverlayLayout overlayLayout, View view) {
        FrameLayout parent = (FrameLayout) overlayLayout.findLayout(21120);
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void clear() {
        for (int i = 0; i < mDatas.size(); i++) {
            // Only attached rows are detached; clearing the list afterwards means rows added later
            // are built and attached fresh.
            if (((AParameterManager$ParameterData) mDatas.get(i)).getView().getParent() != null) {
                ((AParameterManager$ParameterData) mDatas.get(i)).removeFromParent();
            }
        }
        mDatas.clear();
    }

    @Override
    protected View getView() {
        return mView;
    }

    @Override
    public void hide() {
        super.hide();
        hideKeyboard();
        // The base hide runs first, then the keyboard is dismissed, then the native side is told
        // the toolbar closed.
        getNativeController().parameterToolbarClose();
    }

    public boolean isFindButtonEnable() {
        return mIsEnableFindButton;
    }

    public void setFindButtonEnable(boolean enable) {
        if (mIsEnableFindButton == enable) {
            return;
        }
        mIsEnableFindButton = enable;
        requestNeedUpdateView();
    }

    @Override
    protected void updateView() {
        ImageView viewFindBtn = (ImageView) getView().findViewById(BTN_ID_FIND);
        viewFindBtn.setEnabled(isFindButtonEnable());
        // The alpha is on a 0 to 255 scale, so a disabled button is drawn at about half opacity.
        viewFindBtn.setAlpha(isFindButtonEnable() ? 255 : 128);
        for (int i = 0; i < mDatas.size(); i++) {
            View view = ((AParameterManager$ParameterData) mDatas.get(i)).getView();
            // Because of this parent check, updateView can run after every request and still adds
            // each row only once, in list order.
            if (view.getParent() == null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (mContentArea.getChildCount() == 0) {
                    // Each row pads its own left side by getDP20(), so the first row is pulled
                    // back by the same amount to sit at the content area's padding.
                    params.leftMargin = -AOverlayUtil.getDP20();
                }
                mContentArea.addView(view, params);
            }
        }
        // The find flag also controls the inputs, so disabling find disables every parameter row.
        setEnableChildView(mContentArea, isFindButtonEnable());
    }

}
