/*
 * Counts calls and reports each time a fixed size is reached, then starts again from zero.
 */
package com.calnenex.snapecg.user.util;

import com.dallatec.public_library.basic.utils.EcgLog;

public class CyclicCounter {

    public CyclicCounter(int theSize) {
        if (theSize > 0) {
            index = 0;
            size = theSize;
        } else {
            EcgLog.e("NetworkCount", "theSize 必须大于0！初始化失败！");
        }
    }

    /**
     * With size 3, calls return false, false, true and then repeat. After a rejected size, size
     * stays 0 and every call returns true.
     */
    public boolean advanceAndCheckWrap() {
        index++;
        if (index < size) {
            return false;
        } else {
            index = 0;
            return true;
        }
    }

    private int index;
    private int size;
}
