/*
 * Image input for the ID pick mode whose hooks are all empty: create builds nothing,
 * setOnClickListener attaches nothing and getImagePickerView returns null.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.widget.FrameLayout;

public class DFInputCompImageID extends DFInputCompImageBase {

    public DFInputCompImageID(Context context, DFInputCompInterface dfInterface) {
        super(context, dfInterface);
    }

    @Override
    void setOnClickListener() {

    }

    @Override
    protected void create(int width, int height) {

    }

    @Override
    FrameLayout getImagePickerView() {
        return null;
    }

    @Override
    protected void updateSizeChanged(int width, int height) {

    }

    @Override
    protected void updateInternal(boolean bDataSrc) {

    }
}
