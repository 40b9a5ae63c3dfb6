package com.calnenex.file.io;

/**
 * The callback interface for Measure Lists
 */
public interface MeasureListener {
    void onMeasure(int type, int addr, int index, int typeExtend, int algoIndex);
}
