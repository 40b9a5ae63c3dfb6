/*
 * Hands an existing file to the Android print framework unchanged. onLayout only checks that the
 * path names a readable regular file, then reports a document named after that file with no page
 * count. onWrite copies the file's bytes into the destination descriptor and reports every page as
 * written. The path given at construction is the only state, and both callbacks read it.
 */
package com.calnenex.print;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打印filePath指向的文件
 */
@TargetApi(19)
public class FileDocumentAdapter extends PrintDocumentAdapter {
    /**
     * Path read again in each callback, so the file may appear, vanish or change between layout
     * and write.
     */
    String filePath;

    public FileDocumentAdapter(String path){
        this.filePath = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        // A cancelled layout is answered before the file is touched, and nothing else is reported.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        File file = new File(filePath);
        // Any one of a missing path, a directory or an unreadable file fails the layout, and the
        // message carries the path.
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            callback.onLayoutFailed("file error：fileName：" + filePath);
        } else {
            String mStrReportName = "" + file.getName();
            // No page count is set, so the framework is told the count is unknown.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(mStrReportName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
            // Passing true marks the layout as changed, so the framework asks for a fresh write.
            callback.onLayoutFinished(info, true);
        }

    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(filePath);
            out = new FileOutputStream(destination.getFileDescriptor());

            byte[] buf = new byte[1024];
            int bytesRead;

            // read returns -1 at end of file, which ends the loop; each pass writes only the bytes
            // actually read.
            while ((bytesRead = in.read(buf)) > 0) {
                out.write(buf, 0, bytesRead);
            }

            // The requested pages are ignored, and the whole copied file is reported as all pages.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException ee) {
            //Catch exception
            callback.onWriteFailed(ee.toString());
        } catch (Exception e) {
            //Catch exception
            callback.onWriteFailed(e.toString());
        } finally {
            // The input is closed before the output, and one IOException from either close is only
            // printed.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
