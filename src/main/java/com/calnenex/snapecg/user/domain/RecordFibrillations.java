/*
 * Groups a list of RecordFibrillationInfo points; Record keeps a list of these groups.
 */
package com.calnenex.snapecg.user.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordFibrillations implements Serializable {

    /**
     * Starts as an empty list. The getter returns this same instance and the setter swaps in the
     * caller's list, so later edits on either side show up here.
     */
    private ArrayList<RecordFibrillationInfo> recordFibrillationInfos = new ArrayList<>();

    public ArrayList<RecordFibrillationInfo> getRecordFibrillationInfos() {
        return recordFibrillationInfos;
    }

    public void setRecordFibrillationInfos(ArrayList<RecordFibrillationInfo> recordFibrillationInfos) {
        this.recordFibrillationInfos = recordFibrillationInfos;
    }

    @Override
    public String toString() {
        return "RecordFibrillations{" +
                "recordFibrillationInfos=" + recordFibrillationInfos +
                '}';
    }
}
