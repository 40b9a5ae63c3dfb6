/*
 * Frees storage for the app's files. Each pass is run from the constructor: it removes aged crash
 * logs, then top-level images in the history directory, then the oldest half of the history
 * subfolders when that directory exceeds 512 MiB, and finally the whole picture cache tree when it
 * exceeds 256 MiB. Each step has its own try/catch, so a failure in one step does not stop the
 * others.
 */
package com.calnenex.snapecg.user.util;

import android.support.annotation.WorkerThread;

import com.calnenex.snapecg.user.config.EcgApplication;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheCleaner {
    /**
     * All cleanup runs during construction and touches the file system, so the object must be
     * created off the main thread; creating it is the whole operation.
     */
    @WorkerThread
    public CacheCleaner() {
        deleteOldCrashLogs(30);
        clearPictureCache();
        // 512 << 20 is 536,870,912 bytes, which still fits in an int.
        trimHistoryDir(512 << 20); // 512M
        try {
            double picCacheSize = FileSizeUtil.getFileSize(EcgApplication.getCachePic());
            if (picCacheSize > (1 << 28) * 1.0) { // 256M
                // deleteFileTree also removes the picture cache directory itself, not only its
                // contents.
                deleteFileTree(new File(EcgApplication.getCachePic()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除历史记录的图片
    private void clearPictureCache() {
        // Only direct children of the history directory are checked, and the suffix match is
        // case-sensitive: names ending ".JPEG" or ".jpg" are deleted, while ".jpeg" or ".JPG" are
        // kept.
        try {
            File fileDir = new File(EcgApplication.getHistoryDir());
            if (fileDir.isDirectory()) {
                File[] files = fileDir.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getAbsolutePath().endsWith(".JPEG") ||
                            files[i].getAbsolutePath().endsWith(".jpg")) {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first: children go first, so each directory is empty by the time its own
     * delete() runs. A path that is neither a file nor a directory is ignored.
     */
    private void deleteFileTree(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteFileTree(files[i]);
            }
            file.delete();
        }
    }

    /**
     * The try wraps the whole loop, so an exception for one log file ends the pass for all
     * remaining files.
     */
    private void deleteOldCrashLogs(int days) {
        try {
            File crashLogFilesDir = new File(EcgApplication.getCrashLogDir());
            if (!crashLogFilesDir.exists())
                return;
            File[] logFiles = crashLogFilesDir.listFiles();
            for (File file : logFiles) {
                Pattern p = Pattern.compile("\\d*");
                Matcher m = p.matcher(file.getName());
                String name = "";
                // All digit runs in the file name are joined in order before daysSince parses
                // them, so "log_12_34.txt" yields "1234". "\\d*" also matches empty runs, and the
                // check skips those.
                while (m.find()) {
                    if (!"".equals(m.group())) {
                        name += m.group();
                    }
                }
                int dayDiff = DateUtil.daysSince(name);
                if (dayDiff > days) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修剪历史记录保存目录
     *
     * @param maxSize 最大的大小，超过此大小，按名称排序删除前一半记录
     */
    private void trimHistoryDir(int maxSize) {
        // The size is checked once, and at most one halving happens per call. Loose files are not
        // candidates because the filter keeps only subdirectories.
        try {
            double size = FileSizeUtil.getFileSize(EcgApplication.getHistoryDir());
            if (size > maxSize) {
                File dir = new File(EcgApplication.getHistoryDir());
                if (dir.exists()) {
                    File[] files = dir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isDirectory()) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    if (files == null) {
                        return;
                    }
                    // Names are compared as plain strings. For folders named yyyy-MM-dd, as
                    // getRecordDir in EcgUtil creates them, this order is chronological, so the
                    // earliest dates sort first.
                    Arrays.sort(files, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareByName((File) lhs, (File) rhs);
                        }

                        public int compareByName(File s1, File s2) {
                            return s1.getName().compareTo(s2.getName());
                        }
                    });
                    // Deletes floor(n/2) folders. With 5 folders, entries 0 and 1 are removed;
                    // with a single folder, none is.
                    for (int i = 0; i < files.length / 2; i++) {
                        deleteFileTree(files[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
