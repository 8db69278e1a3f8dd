/*
 * Callbacks for completion, an error message, a changed object type and a boolean status-check
 * result.
 */
package com.jalnevo.network;

public interface HttpEventListener {
    void onCompleted();
    void onError(String errorMessage);
    void onObjectChanged(String objectType);
    void onCheckStatus(boolean result);
}
