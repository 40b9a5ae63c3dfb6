/*
 * Listener that receives the index of a selected item.
 */
package com.calnenex.snapecg.user.interf;

public interface IndexCallback {

    void onIndexSelected(int index);
}
