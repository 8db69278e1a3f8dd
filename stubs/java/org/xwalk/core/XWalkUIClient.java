// Stand-in for the Crosswalk web engine's XWalkUIClient (file chooser callback).
package org.xwalk.core;

import android.net.Uri;
import android.webkit.ValueCallback;

public class XWalkUIClient {
    public XWalkUIClient(XWalkView view) {
    }

    /** The engine's own chooser is not part of the stand-in: the caller answers the callback. */
    public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }
}
