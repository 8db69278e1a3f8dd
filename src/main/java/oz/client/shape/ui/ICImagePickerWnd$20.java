/*
 * Resets the window after a capture: clipping off, repaint, shutter and forced-shutter flags
 * cleared, and the autofocus callback flag off. Any button whose action is shoot gets the reshoot
 * icon and a "reshutter" description.
 */
package oz.client.shape.ui;

import oz.util.OZButton;

class ICImagePickerWnd$20
    implements Runnable
{

    public void run()
    {
        outer.setClipping(false);
        outer.repaint();
        outer.isClickFlag = true;
        outer.onShutter = false;
        outer.m_isForceShutter = 0;
        outer.setAutoFocusCallBackFlag(false);
        // All four buttons are dereferenced, so OZButton1 to OZButton4 must be non-null when this
        // runs.
        OZButton buttons[] = (new OZButton[] {
            outer.OZButton1, outer.OZButton2, outer.OZButton3, outer.OZButton4
        });
        for(int i = 0; i < buttons.length; i++)
            if(buttons[i].getAction() == ICImagePickerWnd.OZBTN_ID_SHOOT)
            {
                buttons[i].setContentDescription("reshutter");
                outer.getIconButton(buttons[i], ICImagePickerWnd.OZBTN_ID_RESHOOT, true);
            }

    }

    ICImagePickerWnd$20(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
