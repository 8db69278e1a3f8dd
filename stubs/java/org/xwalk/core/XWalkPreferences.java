// Stand-in for the Crosswalk web engine's XWalkPreferences (remote debugging switch) over android.webkit.WebView.
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    public static void setValue(String key, boolean enabled) {
        // Every key except REMOTE_DEBUGGING is silently ignored here, unlike the real
        // XWalkPreferences, which applies its other keys and throws on keys it does not know.
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
