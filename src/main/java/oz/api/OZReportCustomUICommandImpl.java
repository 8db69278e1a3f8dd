/*
 * Java side of a custom UI command whose state lives in native code. Each interface method passes
 * its arguments unchanged to a private native method and returns that method's result. Navigation
 * checks and moves, value get and set, save with or without a string, close, content view access
 * and resizing, and script lookup by reference id all follow this one-to-one path. No state is
 * kept on the Java side.
 */
package oz.api;

import android.view.ViewGroup;

public class OZReportCustomUICommandImpl extends OZReportCustomObjectImpl implements OZReportCustomUICommand {

    private static final String TAG = "OZReportCustomUICommandImpl";

    private native boolean nativeCanGoNext();

    private native boolean nativeCanGoPrev();

    private native void nativeClose();

    private native ViewGroup nativeGetContentView();

    private native String nativeGetValue();

    private native void nativeNext();

    private native void nativePrev();

    private native void nativeSave();

    private native void nativeSaveV(String str);

    private native String nativeScript(String refId);

    private native void nativeSetValue(String str);

    private native void nativeUpdateContentViewSize(float f, float f2);

    @Override // oz.api.OZReportCustomUICommand
    public String getValue() {
        return nativeGetValue();
    }

    @Override // oz.api.OZReportCustomUICommand
    public void setValue(String str) {
        nativeSetValue(str);
    }

    @Override // oz.api.OZReportCustomUICommand
    public boolean canGoNext() {
        return nativeCanGoNext();
    }

    @Override // oz.api.OZReportCustomUICommand
    public boolean canGoPrev() {
        return nativeCanGoPrev();
    }

    @Override // oz.api.OZReportCustomUICommand
    public ViewGroup getContentView() {
        // The `ViewGroup` returned is whatever the native side provides.
        return nativeGetContentView();
    }

    @Override // oz.api.OZReportCustomUICommand
    public void close() {
        nativeClose();
    }

    @Override // oz.api.OZReportCustomUICommand
    public void save() {
        nativeSave();
    }

    @Override // oz.api.OZReportCustomUICommand
    public void save(String str) {
        // The string form calls `nativeSaveV`, a separate native entry from `nativeSave`.
        nativeSaveV(str);
    }

    @Override // oz.api.OZReportCustomUICommand
    public void next() {
        nativeNext();
    }

    @Override // oz.api.OZReportCustomUICommand
    public void prev() {
        nativePrev();
    }

    @Override // oz.api.OZReportCustomUICommand
    public void updateContentViewSize(float f, float f2) {
        // Both sizes are passed in the same order they were received.
        nativeUpdateContentViewSize(f, f2);
    }

    @Override // oz.api.OZReportCustomUICommand
    public String script(String refId) {
        // Returns the native result for `refId` directly.
        return nativeScript(refId);
    }
}
