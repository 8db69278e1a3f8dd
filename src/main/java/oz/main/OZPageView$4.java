/*
 * Decides what happens to each input component the page view finds when open component windows
 * must be settled. An embedded-mode sign pad has its work posted to the page view's handler. Any
 * other sign pad flushes its input controls, and an image picker gets closeWindow(false). For
 * those two cases the page view's _isIgnoreScrollEvent is reset to 0. Every path returns false.
 */
package oz.main;

import android.view.ViewGroup;

import oz.client.shape.ui.ICImagePickerWnd;
import oz.client.shape.ui.ICSignPadWnd;
import oz.client.shape.ui.OZInputComponent;

class OZPageView$4 extends OZPageView$OnFindCompWndListenerBase
{

  OZPageView$4(OZPageView pageView)
  {
    super();
    this.pageView = pageView;
  }

  public boolean OnFind(ViewGroup group, OZInputComponent component)
  {
    // 57: sign pad, 82: image picker
    switch (component.getComponentType())
    {
    case OZInputComponent.SIGNPAD:
      ICSignPadWnd signPadWnd = (ICSignPadWnd)component;
      if (signPadWnd.isSignModeEmbedded())
      {
        // This return skips the reset of _isIgnoreScrollEvent below, so an embedded sign pad
        // leaves that flag unchanged.
        pageView.mHandler.post(new OZPageView$4$1(this, signPadWnd));
        return false;
      }
      signPadWnd.flushInputControls();
      break;

    case OZInputComponent.IMAGEPICKER:
      ((ICImagePickerWnd)component).closeWindow(false);
      break;

    default:
      return false;
    }
    pageView._isIgnoreScrollEvent = 0;
    return false;
  }

  final OZPageView pageView;
}
