/*
 * When run, sets the page view's visibility to the value captured at construction.
 */
package oz.main;

class OZPageView$9
  implements Runnable
{

  OZPageView$9(OZPageView pageView, int visibility)
  {
    super();
    this.pageView = pageView;
    this.visibility = visibility;
  }

  public void run()
  {
    pageView.setVisibility(visibility);
  }

  final OZPageView pageView;
  final int visibility;

}
