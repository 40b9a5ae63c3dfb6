/*
 * Starts a system print job named "Ecg Report Document" in one of two ways. printFile sends a file
 * already on disk through FileDocumentAdapter, and printContent has an EcgPdfGenerator write the
 * report through ReportDocumentAdapter. Both pass null attributes, so the print dialog starts from
 * its own defaults.
 */
package com.calnenex.print;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import com.calnenex.ecg.print.EcgPdfGenerator;

public class PrintLauncher {

    /**
     * 打印本地生成好了的pdf文件
     *
     * @param activity
     * @param path     打印的文件
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static PrintJob printFile(Activity activity, String path) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printDocumentAdapter = new FileDocumentAdapter(path);
        // The returned PrintJob lets the caller follow or cancel the job.
        return printManager.print("Ecg Report Document", printDocumentAdapter, null);
    }

    /**
     * 打印内容由 EcgPdfGenerator 生成
     *
     * @param activity       本地的activity
     * @param contentSource  内容的生成类
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static PrintJob printContent(Activity activity, EcgPdfGenerator contentSource) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        ReportDocumentAdapter documentAdapter = new ReportDocumentAdapter(activity);
        // The source must be set before print, because the adapter's onLayout reads it at once.
        documentAdapter.setContentSource(contentSource);
        return printManager.print("Ecg Report Document", documentAdapter, null);
    }
}
