/*
 * Callback that receives a new range as its min and max bounds.
 */
package com.calnenex.param.ecg;

public interface RangeChangeListener {
    void onRangeChanged(int min, int max);
}
