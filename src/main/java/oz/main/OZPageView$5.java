/*
 * Replays a whole scroll cycle on the page view: a drag begins, the view scrolls and the scroll
 * ends. It then tells native code that the screen changed and resets the comment bottom bar's
 * first-draw state and mode background. Finally it brings the screen tool controller's big-image
 * scrolling and comment mode in line with the stylus-only setting.
 */
package oz.main;

class OZPageView$5
  implements Runnable
{

  OZPageView$5(OZPageView pageView)
  {
    super();
    this.pageView = pageView;
  }

  public void run()
  {
    pageView.onBeginDragging(true);
    pageView.onScroll();
    pageView.onEndScroll();
    pageView.nativeOnScreenChange();
    boolean onlyDrawWithStylusPen = pageView.getMainFrameView().getOverlayLayout().getNativeController().isOnlyDrawWithStylusPen();
    pageView.getMainFrameView().getOverlayLayout().getCommentManager().getBaseView().getBottomBar().init_FirstDraw();
    pageView.getMainFrameView().getOverlayLayout().getCommentManager().getBaseView().getBottomBar().setModeBackground();
    // With stylus-only drawing, big-image scrolling is turned off. If comment mode is on, the mode
    // is applied again according to the selected pen: pens 0 to 2 reapply comment mode, pens 3 and
    // 4 comment fill mode, and other values change nothing. Without stylus-only drawing, big-image
    // scrolling simply follows comment mode.
    if (onlyDrawWithStylusPen && pageView.getMainFrameView() != null) {
    	pageView.getMainFrameView().getOverlayLayout().getScreenToolController().setScrollBigImage(false);
    	if(!pageView.getMainFrameView().getOverlayLayout().getScreenToolController().isCommentMode()){
    		return;
	}else { 
		switch (pageView.getMainFrameView().getOverlayLayout().getNativeController()
				.commentGetSelectedPen()) {
			case 0:
			case 1:
			case 2:
				pageView.getMainFrameView().getOverlayLayout().getScreenToolController()
						.setCommentMode();
				break;
			case 3:
			case 4:
				pageView.getMainFrameView().getOverlayLayout().getScreenToolController()
						.setCommentFillMode();
				break;
		   }
	      }
    } else pageView.getMainFrameView().getOverlayLayout().getScreenToolController().setScrollBigImage(
    		pageView.getMainFrameView().getOverlayLayout().getScreenToolController().isCommentMode());
  }

  final OZPageView pageView;
}
