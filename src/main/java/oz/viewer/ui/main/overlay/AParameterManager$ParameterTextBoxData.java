/*
 * Holds one text-box parameter as a lazily built row: a title and a borderless, single-line,
 * centred EditText filled with the initial text. getValue reads whatever the field holds at the
 * time of the call.
 */
package oz.viewer.ui.main.overlay;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import oz.viewer.ui.dlg.OZLinearLayout;

class AParameterManager$ParameterTextBoxData extends AParameterManager$ParameterData {

    /**
     * The id is resolved only under this row's view, so it can match the spinner id used by combo
     * rows.
     */
    public int BTN_ID_EDITTEXT = 10000;

    private LinearLayout mView;
    final AParameterManager manager;

    public AParameterManager$ParameterTextBoxData(AParameterManager aparametermanager, String key, String title, String text, int measuredWidth) {
        super(aparametermanager.getContext(), TYPE_TEXTBOX, key, title, text, measuredWidth);
        manager = aparametermanager;
    }

    private EditText getEditText() {
        EditText edittext = new EditText(manager.getContext());
        edittext.setPadding(AOverlayUtil.getDP10(), 0, AOverlayUtil.getDP10(), 0);
        edittext.setId(BTN_ID_EDITTEXT);
        edittext.setPadding(0, 0, 0, 0);
        edittext.setSingleLine(true);
        edittext.setText(getText());
        edittext.setGravity(Gravity.CENTER);
        edittext.setTextColor(0xff000000);
        edittext.setBackgroundDrawable(null);
        return edittext;
    }

    @Override
    public View getFocusView() {
        return getView().findViewById(BTN_ID_EDITTEXT);
    }

    @Override
    public String getTag() {
        return getKey();
    }

    @Override
    public String getValue() {
        // getFocusView builds the row when needed, so calling this before the row is shown returns
        // the initial text.
        EditText edittext = (EditText) getFocusView();
        return edittext.getText().toString();
    }

    @Override
    public View getView() {
        // The row is built once and reused; the manager decides whether to attach it by checking
        // this same instance's parent.
        if (mView == null) {
            mView = new LinearLayout(manager.getContext());
            mView.setOrientation(0);
            mView.setGravity(16);
            mView.setPadding(AOverlayUtil.getDP20(), AOverlayUtil.getDP10(), 0, AOverlayUtil.getDP10());
            OZLinearLayout ozlinearlayout = new OZLinearLayout(manager.getContext());
            ozlinearlayout.setGravity(16);
            // The edit field is getMeasuredWidth() + getDP20() wide and fills the wrapper's
            // height.
            ozlinearlayout.addView(getEditText(), new LinearLayout.LayoutParams(AOverlayUtil.getDP20() + getMeasuredWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            mView.addView(getTitleView(manager.getContext()));
            mView.addView(ozlinearlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return mView;
    }
}
