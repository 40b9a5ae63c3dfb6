/*
 * Listener for an id-and-name on/off result, toggle state, and progress.
 */
package com.calnenex.snapecg.user.interf;

public interface StatusCallback {

    void onResult(int id, String name, boolean isON);

    void onToggle(boolean isON);

    void onProgress(boolean visible, int progress);
}
