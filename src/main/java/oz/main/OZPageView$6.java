/*
 * Reacts to a scroll change of the page view. The change is passed to native code unless an image
 * picker or a zoom-mode sign pad is open, or the page view has an animation running.
 */
package oz.main;

import oz.client.shape.ui.ICSignPadWnd;
import oz.client.shape.ui.OZInputComponent;

class OZPageView$6
  implements Runnable
{

  OZPageView$6(OZPageView pageView)
  {
   super();
   this.pageView = pageView;
  }

  public void run()
  {
    if (pageView.getOpenComponent() != null)
      switch (pageView.getOpenComponent().getComponentType())
      {
      default:
        break;

      case OZInputComponent.SIGNPAD:
        if (((ICSignPadWnd)pageView.getOpenComponent()).getSignModeType() != ICSignPadWnd.SIGNMODE_ZOOM)
          break;

        // fall through

      case OZInputComponent.IMAGEPICKER:
        // The flag is left set on return, so the next run also skips the native call. That run
        // then clears the flag, unless an open component sets it again.
        pageView.isSignPadAndImagePicker = true;
        return;
      }
    if (pageView.isSignPadAndImagePicker == false && pageView.getAnimation() == null)
    	pageView.nativeOnScrollChanged();
    pageView.isSignPadAndImagePicker = false;
  }

  final OZPageView pageView;
}
