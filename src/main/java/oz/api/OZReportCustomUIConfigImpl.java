/*
 * Passes custom UI settings to native code: the UI type, the content view size and transparency.
 * Each setter forwards its value directly.
 */
package oz.api;

import android.util.SizeF;

public class OZReportCustomUIConfigImpl extends OZReportCustomObjectImpl implements OZReportCustomUIConfig {

    private static final String TAG = "OZReportCustomUIConfigImpl";

    private native void nativeSetContentViewSize(float width, float height);

    private native void nativeSetContentViewTransparent(boolean isTransparent);

    private native void nativeSetCustomUIType(int type);

    @Override // oz.api.OZReportCustomUIConfig
    public void setCustomUIType(int type) {
        nativeSetCustomUIType(type);
    }

    @Override // oz.api.OZReportCustomUIConfig
    public void setContentViewSize(SizeF size) {
        // A null size is sent as 0 by 0 instead of being rejected.
        if (size == null) {
            nativeSetContentViewSize((float) 0, (float) 0);
            return;
        }
        nativeSetContentViewSize(size.getWidth(), size.getHeight());
    }

    @Override // oz.api.OZReportCustomUIConfig
    public void setContentViewTransparent(boolean isTransparent) {
        nativeSetContentViewTransparent(isTransparent);
    }
}
