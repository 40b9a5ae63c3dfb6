package com.calnenex.param.ecg;

import java.io.File;

/**
 * The segment files of one recording: each file holds up to one hour and lies under
 * rootDir + dirName as name + "_main.MED".
 */
public class EcgData {
    public String rootDir;
    public String dirName;
    public String date;
    public String recordName;
    public String name;
    /**
     * Length of the recording in seconds; -1 when unknown.
     */
    public long duration;
    String[] fileNames;

    public EcgData(String rootDir, String date, String recordName, String[] fileNames, long durationSeconds) {
        this.rootDir = rootDir;
        this.date = date;
        this.recordName = recordName;
        this.name = recordName;
        this.dirName = recordName;
        this.fileNames = fileNames;
        this.duration = durationSeconds;
    }

    public int getFileCount() {
        // Null fileNames counts as no files. Valid indexes run from 0 to getFileCount() - 1.
        return fileNames == null ? 0 : fileNames.length;
    }

    public String getFileName(int index) {
        return fileNames[index];
    }

    public String getFilePath(int index) {
        // rootDir is joined without a separator, so it must end with one. For example, "/sd/ecg/"
        // + "r1" + "/" + "seg0" gives "/sd/ecg/r1/seg0_main.MED".
        return rootDir + dirName + File.separator + fileNames[index] + "_main.MED";
    }
}
