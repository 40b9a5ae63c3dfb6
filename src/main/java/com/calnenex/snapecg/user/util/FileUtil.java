package com.calnenex.snapecg.user.util;

import android.content.Context;

import com.dallatec.public_library.basic.utils.EcgLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件操作的公共类
 *
 */
public class FileUtil {

    /**
     * 获取缓存图片的路径
     */
    public static File getCachePicFile(Context context) {
        // The name is fixed inside the app files directory, so each call refers to the same file
        // and later writes replace earlier ones.
        return new File(context.getFilesDir(), "pic.jpg");
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public static void copyFile(String oldPath, String newPath) {

        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A missing source copies nothing and reports nothing. Exceptions are only logged.
            if (oldfile.exists()) { // 文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];

                    // Only the bytes actually read are written, so a short final chunk is copied
                    // exactly.
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            EcgLog.i("复制单个文件操作出错");
            e.printStackTrace();

        }
    }

    /**
     * 根据文件路径截取文件名(不带后缀)
     */
    public static String getFileNameWithoutExtension(String path) {
        String fileName = null;
        // Returns null unless the path has both a separator and a dot. For example, "/a/b.c.jpg"
        // gives "b.c". A dot before the last separator, as in "/a.b/c", also gives null.
        int start = path.lastIndexOf(File.separator);
        int end = path.lastIndexOf(".");
        if (start != -1 && end != -1 && end > start) {
            fileName = path.substring(start + 1, end);
        }
        return fileName;
    }

}
