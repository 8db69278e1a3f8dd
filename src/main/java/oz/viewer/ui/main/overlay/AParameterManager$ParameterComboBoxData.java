/*
 * Holds one combo-box parameter as two index-aligned arrays, display labels from items and
 * submitted values from text, both split on "$OZ$". The constructor finds where selectedValue sits
 * in the value array, and that position becomes the spinner's initial selection. The row, a title
 * plus a Spinner, is built lazily and only once. The submitted value is read back by mapping the
 * spinner's current position into the value array.
 */
package oz.viewer.ui.main.overlay;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.regex.Pattern;

class AParameterManager$ParameterComboBoxData extends AParameterManager$ParameterData {

    /**
     * The spinner is looked up by this id only inside this row's own view, so each row's lookups
     * stay within its subtree.
     */
    public int BTN_ID_SPINNER = 10000;

    private String[] mItems;
    private LinearLayout mView;
    private int mSelection;
    private String[] mValueItems;
    final AParameterManager manager;

    public AParameterManager$ParameterComboBoxData(AParameterManager aparametermanager, String key, String title, String items, String text, int measuredWidth, String selectedValue) {
        super(aparametermanager.getContext(), TYPE_COMBOBOX, key, title, text, measuredWidth);
        manager = aparametermanager;
        // frist_emply is true only for a non-null, empty selectedValue; it then adds a blank first
        // entry to both arrays, so the blank value is at index 0 and gets selected.
        boolean frist_emply = selectedValue != null && selectedValue.isEmpty();
        mItems = Split(items, "$OZ$", frist_emply);
        // Labels and values stay aligned only when both strings yield the same number of non-empty
        // tokens.
        mValueItems = Split(getText(), "$OZ$", frist_emply);
        mSelection = getSelection(selectedValue);
    }

    // Splits s on the whole string s1, optionally prepending an empty entry
    private String[] Split(String s, String s1, boolean emptyFirst) {
        // The whole of s1 is the delimiter and empty tokens are dropped. For
        // "a$OZ$$OZ$b" this gives {"a","b"}.
        ArrayList<String> list = new ArrayList<>();
        // The placeholder goes in before any token, so it always takes index 0.
        if (emptyFirst) {
            list.add("");
        }
        for (String token : s.split(Pattern.quote(s1))) {
            if (!token.isEmpty()) {
                list.add(token);
            }
        }

        return list.toArray(new String[0]);
    }

    private int getSelection(String s) {
        for (int i = 0; i < mValueItems.length; i++) {
            // With duplicate values the first match wins; a null s never matches, which gives -1.
            if (mValueItems[i].equals(s)) {
                return i;
            }
        }

        return -1;
    }

    private Spinner getSpinner() {
        Spinner spinner = new Spinner(manager.getContext());
        spinner.setId(BTN_ID_SPINNER);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(manager.getContext(), android.R.layout.simple_spinner_item, mItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setPadding(AOverlayUtil.getDP10(), AOverlayUtil.getDP10(), AOverlayUtil.getDP10(), AOverlayUtil.getDP10());
        spinner.setSelection(mSelection);
        return spinner;
    }

    @Override
    public View getFocusView() {
        return getView().findViewById(BTN_ID_SPINNER);
    }

    public int getSelectedItemPosition() {
        return ((Spinner) getView().findViewById(BTN_ID_SPINNER)).getSelectedItemPosition();
    }

    public String getSelectedItemValue() {
        int i = getSelectedItemPosition();
        // This guards both no selection (-1) and a label position that has no value when there are
        // more labels than values; in both cases the value is "".
        if (i < 0 || i >= mValueItems.length) {
            return "";
        } else {
            return mValueItems[i];
        }
    }

    @Override
    public String getTag() {
        return getKey();
    }

    @Override
    public String getValue() {
        return getSelectedItemValue();
    }

    @Override
    public View getView() {
        // getFocusView and getSelectedItemPosition go through here, so they build the row if it
        // does not exist yet.
        if (mView == null) {
            mView = new LinearLayout(manager.getContext());
            // 0 is HORIZONTAL and 16 is CENTER_VERTICAL.
            mView.setOrientation(0);
            mView.setGravity(16);
            mView.setPadding(AOverlayUtil.getDP20(), 0, 0, 0);
            mView.addView(getTitleView(manager.getContext()));
            // The spinner is given the measured width plus getDP20(), so it is wider than the
            // measured width.
            mView.addView(getSpinner(), new LinearLayout.LayoutParams(getMeasuredWidth() + AOverlayUtil.getDP20(), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return mView;
    }
}
