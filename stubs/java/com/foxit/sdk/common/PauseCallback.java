// Stand-in for the PDF SDK's com.foxit.sdk.common.PauseCallback (callers always pass null).
package com.foxit.sdk.common;

public interface PauseCallback {
    boolean needPauseNow();
}
