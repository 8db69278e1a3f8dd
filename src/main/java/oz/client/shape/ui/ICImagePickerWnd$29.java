/*
 * Drives a ViewAnimation by hand on the running thread: eleven steps at interpolated time 0.0,
 * 0.1, ... 1.0, 50 ms apart (about 550 ms), then clears the page view's animation state.
 */
package oz.client.shape.ui;

class ICImagePickerWnd$29
    implements Runnable
{

    public void run()
    {
        // Step the animation manually from 0 to 1
        for(int i = 0; i < 11; i++)
        {
            animation.applyTransformation((float)i / 10F, null);
            try
            {
                // An interrupted sleep is ignored, so every step still runs.
                Thread.sleep(50L);
            }
            catch(Exception exception) { }
        }

        outer.getPageView().setNowAnimation(false);
    }

    ICImagePickerWnd$29(ICImagePickerWnd wnd, ICImagePickerWnd$ViewAnimation viewAnimation)
    {
        super();
        outer = wnd;
        animation = viewAnimation;
    }

    final ICImagePickerWnd outer;
    final ICImagePickerWnd$ViewAnimation animation;
}
