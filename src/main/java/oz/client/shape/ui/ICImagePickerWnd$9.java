/*
 * Tears down the picker's capture state. It dismisses popup pw if showing, detaches and releases
 * the camera, removes the preview and all objects, posts a follow-up task after 200 ms, and
 * recycles both bitmaps.
 */
package oz.client.shape.ui;

import android.util.Log;

class ICImagePickerWnd$9 implements Runnable {
  final ICImagePickerWnd wnd;

  ICImagePickerWnd$9(final ICImagePickerWnd picker) {
    wnd = picker;
  }

  @Override
  public void run() {
    if (wnd.pw != null && wnd.pw.isShowing()) {
      try {
        wnd.pw.dismiss();
      } catch (Exception e) {
      }
    }
    // Cleared even when dismiss threw, since that exception is swallowed.
    wnd.pw = null;
    if (wnd.mCamera != null) {
      wnd.mPreview.setCamera(null);
      wnd.releaseCamera();
    }
    if (wnd.mPreview != null) {
      if (wnd.getChildCount() > 0) {
        wnd.getPageView().requestFocus();
        wnd.removeView(wnd.mPreview);
        wnd.removeAllObject();
      }
    }

    wnd.postDelayed(new ICImagePickerWnd$9$1(this), 200);

    if (wnd.bitmap != null) {
      wnd.bitmap.recycle();
      wnd.bitmap = null;
      Log.d("OZViewer", "bitmap is null init...");
    }
    if (wnd.preview_bitmap != null) {
      wnd.preview_bitmap.recycle();
      wnd.preview_bitmap = null;
    }
  }
}
