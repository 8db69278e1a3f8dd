/*
 * Delayed task posted by the search listener in ICSignPadWnd$33: it starts the zoom sign button on
 * the pad, then runs its animation.
 */
package oz.client.shape.ui;

class ICSignPadWnd$33$1 implements Runnable {
  ICSignPadWnd$33$1(ICSignPadWnd$33 icComponemt){
    this.icComponemt=icComponemt;
  }


  final ICSignPadWnd$33 icComponemt;


  @Override
  public void run()
  {
    icComponemt.signPadWnd.nativeOnBeginZoomSignButton();
    icComponemt.signPadWnd.animation(true, true, true);
  }
}
