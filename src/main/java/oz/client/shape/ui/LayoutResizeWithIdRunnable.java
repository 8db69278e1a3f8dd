/*
 * Shows or hides the picker's preview surface, and it can run either directly or when posted to
 * the view's UI thread.
 */
package oz.client.shape.ui;

import android.util.Log;
import android.view.View;

class LayoutResizeWithIdRunnable implements Runnable {
    public boolean isStart;

    public LayoutResizeWithIdRunnable(OZImagePickerView pickerView, boolean startFlag) {
        this.pickerView = pickerView;
        this.isStart = startFlag;
    }

    @Override
    public void run() {
        // Does nothing unless the parent's camera type is 7 and the surface still exists;
        // removeAllObject sets it to null.
        if (pickerView.parent.getCameraType() != 7 || pickerView.mSurfaceView == null)
            return;

        if (isStart) {
            Log.d("OZViewer", "layoutResizeWithID visible");
            pickerView.mSurfaceView.setVisibility(View.VISIBLE);
            pickerView.mSurfaceView.bringToFront();
        } else {
            Log.d("OZViewer", "layoutResizeWithID invisible");
            pickerView.mSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    final OZImagePickerView pickerView;
}
