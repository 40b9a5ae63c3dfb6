/*
 * Listener for a record download outcome: SUCCESS, FAIL or CANCEL, with its Record.
 */
package com.calnenex.snapecg.user.interf;

import com.calnenex.snapecg.user.domain.Record;

public interface RecordDownLoadCallback {

    enum RESULT {SUCCESS, FAIL, CANCEL}

    void onDownloadResult(RESULT result, Record record);
}
