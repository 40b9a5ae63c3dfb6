/*
 * Lets an EcgPdfGenerator write the report straight into the print destination. onLayout keeps the
 * latest attributes and names the document with the generator's buildTag. onWrite hands those kept
 * attributes and a stream on the destination descriptor to writePdf. So setContentSource must come
 * before printing, and onLayout must have run before onWrite so the attributes are not null.
 */
package com.calnenex.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.calnenex.ecg.print.EcgPdfGenerator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ReportDocumentAdapter extends PrintDocumentAdapter {

    /**
     * Last layout attributes, overwritten on each onLayout and read in onWrite.
     */
    PrintAttributes attributes;
    EcgPdfGenerator contentSource;
    Context context;

    /**
     * 报告打印适配器
     *
     * @param context
     */
    public ReportDocumentAdapter(Context context) {
        // The application context is kept so the adapter does not hold on to the calling activity.
        this.context = context.getApplicationContext();
    }

    public void setContentSource(EcgPdfGenerator contentSource) {
        this.contentSource = contentSource;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        this.attributes = newAttributes;
        // A null contentSource here throws a NullPointerException before any callback is called.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(contentSource.buildTag()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
        callback.onLayoutFinished(info, true);

    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(destination.getFileDescriptor());
            // The generator writes every page. Cancellation is not checked and the requested
            // ranges are not passed to it.
            contentSource.writePdf(fileOutputStream, attributes);
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (FileNotFoundException e) {
            //Catch exception
            callback.onWriteFailed(e.getMessage());
        } catch (Exception e) {
            //Catch exception
            callback.onWriteFailed(e.getMessage());
        } finally {
            // The stream wraps the framework's descriptor, and closing it here ends the write.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
