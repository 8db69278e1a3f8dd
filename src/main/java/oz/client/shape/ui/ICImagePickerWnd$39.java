/*
 * Click listener that calls setReShoot on the picker window's m_sign_dialog.
 */
package oz.client.shape.ui;

import android.view.View;

class ICImagePickerWnd$39 implements View.OnClickListener {
  final ICImagePickerWnd wnd;


  ICImagePickerWnd$39(final ICImagePickerWnd picker) {
    wnd = picker;
  }


  @Override
  public void onClick(final View v) {
    wnd.m_sign_dialog.setReShoot();
  }
}
