/*
 * Buffers text lines and comma-separated values in memory and appends them to one file through a
 * FileWriter opened in append mode. The constructor creates the file if missing and opens the
 * writer. appendLine, writeLine and appendValue add text to a StringBuffer; flushBuffer writes it
 * out and drops it, so the next append starts a new one. close writes any pending text, closes the
 * writer and clears file, buffer and writer, which isClosed then reports.
 */
package com.calnenex.test;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 向文件中输出数据类
 *
 */
public class EcgListener {
    public static final String LINE_SEPARATOR = "\r\n";
    static final byte[] UTF8_BOM = {-17, -69, -65};
    File file = null;
    String encoding;
    FileWriter writer = null;
    Object lock = new Object();
    StringBuffer buffer;
    long lineCount = 0;
    /**
     * Lines are written out on every multiple of this count, so it must not be zero or the modulo
     * throws ArithmeticException.
     */
    long flushInterval = 10;
    /**
     * Counts appendValue calls, one per value, and close does not reset it.
     */
    int charCount = 0;
    String filePath;

    public EcgListener(String filePath) {
        synchronized (lock) {
            file = new File(filePath);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.close();
                } else {
                    Log.v("fileToWrite", "file exists");
                }

                // Append mode keeps an existing file's content. If an IOException occurs, writer
                // and filePath stay null and flushBuffer writes nothing.
                writer = new FileWriter(file, true);
                this.filePath = filePath;
            } catch (IOException e) {
                Log.e("FileToWrite", "create file failed.file name:" + filePath);
                e.printStackTrace();
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setFlushInterval(long interval) {
        flushInterval = interval;
    }

    boolean ensureDirectory(String dir) {
        File f = new File(dir);
        if (!f.exists()) {
            if (f.mkdirs()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public File getFile() {
        return file;
    }

    public long getLineCount() {
        return lineCount;
    }

    private void incrementLineCount() {
        ++lineCount;
    }

    public void writeLine(String line) {
        appendLine(line, false);
    }

    public void appendLine(String line, boolean bAllowEmptyLine) {

        if (buffer == null)
            buffer = new StringBuffer();
        synchronized (lock) {
            if (buffer != null) {
                buffer.append(line).append(LINE_SEPARATOR);
                incrementLineCount();
                // With the default interval of 10, the 10th, 20th and so on lines trigger a write,
                // for example 20 % 10 == 0.
                if (bAllowEmptyLine || lineCount % flushInterval == 0)
                    flushBuffer();
            }
        }

    }

    public void appendValue(String value) {

        if (buffer == null)
            buffer = new StringBuffer();

        synchronized (lock) {
            if (buffer != null) {
                // Length counts the value plus its trailing comma, so a write happens once the
                // buffered text reaches 10240 characters.
                if (buffer.append(value).append(",").length() >= 10240)
                    flushBuffer();
                ++charCount;
            }
        }

    }

    public void flush() {
        synchronized (lock) {
            flushBuffer();
        }
    }

    private void flushBuffer() {
        StringBuffer flushTmp;
        synchronized (lock) {
            flushTmp = buffer;
        }

        if (flushTmp == null)
            return;
        try {
            if (writer != null) {
                writer.write(flushTmp.toString());
                writer.flush();
            }
            // Only reached when the write succeeds; after an IOException the text stays buffered
            // and is tried again on the next flush.
            buffer = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public FileWriter getWriter() {
        return writer;
    }

    public void close() {
        if (buffer != null)
            flushBuffer();
        synchronized (lock) {
            if (writer != null) {
                try {
                    Log.v("close", "lastLineNum:" + lineCount + ",Encoding" + writer.getEncoding());
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // After this, getLineCount returns 0 until new lines are appended.
            lineCount = 0;
            file = null;
            buffer = null;
            writer = null;
        }
    }

    public boolean isClosed() {
        return file == null && buffer == null && writer == null;
    }

    public int getStatus() {
        return 0;
    }

    public static void doNothing() {
    }
}
