package oz.client.shape.ui;

class ICImagePickerWnd$38 implements Runnable {
  final ICImagePickerWnd wnd;
  final          int    trycount;

  ICImagePickerWnd$38(final ICImagePickerWnd picker, final int _trycount) {
    wnd = picker;
    trycount = _trycount;
  }

  @Override
  public void run() {
    // retry while the keyboard is still open, at most 20 times
    if (!wnd.isOpenKeyboard()
        || trycount >= 20) {
      // Keyboard closed or retries used up: replay the click after 200 ms.
      wnd.postDelayed(new ICImagePickerWnd$38$1(this), 200);
    } else {
      // Each retry raises the count by one, so the chain stops by 20.
      wnd.OpenReTry(trycount + 1);
    }
  }
}
