/*
 * Listener that receives a changed count as a single int.
 */
package com.calnenex.snapecg.user.interf;

public interface CountCallback {

    void onCountChanged(int count);
}
