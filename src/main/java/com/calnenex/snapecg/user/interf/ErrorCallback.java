/*
 * Listener for an error code, alone or with a message.
 */
package com.calnenex.snapecg.user.interf;

public interface ErrorCallback {

    void onErrorCode(int errCode);

    void onErrorWithMessage(int errCode, String message);
}
