/*
 * Performs the scroll steps queued by nextScroll on the looper of the thread that builds the view,
 * turning each fraction into a pixel offset.
 */
package oz.client.shape.ui.view;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
    static final int MESSAGE_REQUEST_SCROLL = 1;
    final OZSignpadScrollView  scrollView;

    ScrollHandler(OZSignpadScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_REQUEST_SCROLL: {
                OZSignpadScrollView.ScrollCommand command;
                if(msg.arg1 != 0)
                    command = scrollView.getVerticalCommand();
                else
                    command = scrollView.getHorizontalCommand();

                float v = (Float)msg.obj;
                int size = command.getScrollSize();
                // The offset is the fraction times the scroll size, truncated: with a size of 800,
                // 0.25 scrolls 200 pixels and -0.5 scrolls back 400.
                command.scrollBy((int)(size*v));
            }
        }
    }
}
