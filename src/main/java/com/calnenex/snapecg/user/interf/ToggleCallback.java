/*
 * Listener with separate show and hide flags for visibility changes.
 */
package com.calnenex.snapecg.user.interf;

public interface ToggleCallback {
    void onShowChanged(boolean isShow);

    void onHideChanged(boolean isHide);
}
