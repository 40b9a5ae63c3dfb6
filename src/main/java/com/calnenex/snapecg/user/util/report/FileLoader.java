/*
 * Wraps FileDataHolder.readFile with a reading length chosen by mode, and keeps the last loaded
 * holder and its mode for ReportLayout.
 */
package com.calnenex.snapecg.user.util.report;

import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.IOException;

public class FileLoader {

    /**
     * Holds 0 while nothing is loaded; otherwise holds the mode value given to the last completed
     * loadFile.
     */
    public int mode = 0;
    public static final int MODE_30 = 30;
    public static final int MODE_60 = 60;


    public FileDataHolder data = null;;

    public void close() {
        mode = 0;
        if (data != null)
            data.reset();
        data = null;
    }

    /**
     * MODE_30 and MODE_60 read 30 or 60 seconds from start. Any other mode value asks readFile for
     * 0 seconds, yet that value is still stored in this.mode.
     */
    public void loadFile(String file, short start, int mode) throws UnknowFileException, UnsupportedVersionException, IOException {
        int _mode = 0;
        if (mode == MODE_30) {
            _mode = 30;
        } else if (mode == MODE_60) {
            _mode = 60;
        }

        // Cleared before reading and stored after, so nothing is left loaded if readFile
        // throws.
        this.mode = 0;
        data = null;
        data = FileDataHolder.readFile(file, start, (short) _mode);
        this.mode = mode;
    }
}
