/*
 * Listener that receives a success flag with the resulting Record.
 */
package com.calnenex.snapecg.user.interf;

import com.calnenex.snapecg.user.domain.Record;

public interface RecordCallback {

    void onRecordResult(boolean success, Record ecg);
}
