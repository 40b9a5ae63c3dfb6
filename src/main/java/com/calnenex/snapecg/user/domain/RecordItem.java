/*
 * Describes one data file of a record: its own id, the owning recordId, and a file name, number
 * and time.
 */
package com.calnenex.snapecg.user.domain;

import java.io.Serializable;

public class RecordItem implements Serializable {

    private static final long serialVersionUID = -5280037252634020477L;

    public String id = "";

    public String recordId = "";
    public String fileName = "";
    /**
     * Defaults to 0 until a number is assigned.
     */
    public int fileNum = 0;
    public String fileTime = "";

    @Override
    public String toString() {
        return "RecordItem [id=" + id + ", recordId="
                + recordId + ", fileName=" + fileName + ", fileNum=" + fileNum
                + ", fileTime=" + fileTime + "]";
    }

}
