/*
 * Applies a detection result: on a new find (found is 1, m_isFound unset, no user shutter) it sets
 * m_isFound and calls action while preview runs. Otherwise, when callFocus is 1 and preview runs,
 * it requests autofocus.
 */
package oz.client.shape.ui;

class ICImagePickerWnd$31
    implements Runnable
{

    public void run()
    {
        if(!outer.m_isFound && isFound == 1 && !outer.isUserShutterClicking)
        {
            outer.m_isFound = true;
            if(outer.startPreview)
            {
                System.out.println("SetFound method call.");
                outer.action();
            }
        } else
        if(callFocus == 1 && outer.startPreview)
        {
            System.out.println("callFocus============" + callFocus);
            outer.autoFocus();
        }
    }

    ICImagePickerWnd$31(ICImagePickerWnd wnd, int found, int focus)
    {
        super();
        outer = wnd;
        isFound = found;
        callFocus = focus;
    }

    final ICImagePickerWnd outer;
    final int isFound;
    final int callFocus;
}
