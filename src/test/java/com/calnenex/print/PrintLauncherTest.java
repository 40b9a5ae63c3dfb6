/*
 * Prints an EcgPdfGenerator document through PrintLauncher with the PrintManager's service
 * replaced by a dynamic proxy. It then carries out the system side of the job by hand and checks
 * the job and the written PDF. FakeSpooler answers print by keeping the app's document adapter and
 * returning a job in the created state. confirm drives start, layout, a write of all pages and
 * finish on that adapter, idling the main looper after each step so posted callbacks run. The job
 * becomes queued only when the write callback reports pages.
 */
package com.calnenex.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.ILayoutResultCallback;
import android.print.IPrintDocumentAdapter;
import android.print.IPrintManager;
import android.print.IWriteResultCallback;
import android.print.PageRange;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import com.calnenex.ecg.print.EcgPdfGenerator;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class, shadows = ShadowPdfDocument.class)
public class PrintLauncherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Test stand-in for the system print spooler: takes the job, lays out and writes the document
     * through the app's adapter as the spooler does once the user confirms, and queues the job.
     */
    static class FakeSpooler implements InvocationHandler {
        final Activity activity;
        /**
         * Set by the print call; confirm uses it, so printContent must run before confirm.
         */
        IPrintDocumentAdapter adapter;
        PrintJobInfo job;
        /**
         * Set by the layout callback; null until onLayoutFinished arrives.
         */
        PrintDocumentInfo layoutInfo;
        /**
         * Set by the write callback; non-null means the write finished.
         */
        PageRange[] writtenPages;

        FakeSpooler(Activity activity) {
            this.activity = activity;
            PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            // Both fields of this manager are overwritten so that its calls reach invoke below
            // instead of a system service.
            ReflectionHelpers.setField(manager, "mContext", activity);
            ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(
                    IPrintManager.class.getClassLoader(), new Class<?>[]{IPrintManager.class}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("print")) {
                // print passes the job label first and the document adapter second.
                adapter = (IPrintDocumentAdapter) args[1];
                job = new PrintJobInfo();
                job.setId(new PrintJobId());
                job.setLabel((String) args[0]);
                job.setState(PrintJobInfo.STATE_CREATED);
                Bundle result = new Bundle();
                result.putParcelable(PrintManager.EXTRA_PRINT_JOB, job);
                result.putParcelable(PrintManager.EXTRA_PRINT_DIALOG_INTENT, PendingIntent.getActivity(
                        activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
                return result;
            }
            if (method.getName().equals("getPrintJobInfo")) {
                return job;
            }
            // Every other manager call returns null.
            return null;
        }

        void confirm(File output) throws Exception {
            adapter.start();
            // Layout gets no previous attributes and sequence 1; the write below uses sequence 2.
            adapter.layout(null, new ReportPrintAttributes().toPrintAttributes(),
                    callback(ILayoutResultCallback.class), new Bundle(), 1);
            // Idling runs what the adapter posted to the main looper, so the layout result is in
            // before writing.
            shadowOf(Looper.getMainLooper()).idle();
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(output,
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
            adapter.write(new PageRange[]{PageRange.ALL_PAGES}, fd, callback(IWriteResultCallback.class), 2);
            shadowOf(Looper.getMainLooper()).idle();
            fd.close();
            adapter.finish();
            shadowOf(Looper.getMainLooper()).idle();
            // Without onWriteFinished, writtenPages stays null and the job stays in the created
            // state.
            if (writtenPages != null) {
                job.setState(PrintJobInfo.STATE_QUEUED);
            }
        }

        <T> T callback(Class<T> type) {
            // Each callback proxy stores the results of the two finish methods in the spooler and
            // returns null for every call.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, args) -> {
                        if (method.getName().equals("onLayoutFinished")) {
                            layoutInfo = (PrintDocumentInfo) args[0];
                        } else if (method.getName().equals("onWriteFinished")) {
                            writtenPages = (PageRange[]) args[0];
                        }
                        return null;
                    }));
        }
    }

    @Test
    public void printedEcgDocumentIsQueuedWithItsPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FakeSpooler spooler = new FakeSpooler(activity);
        // 12 leads of 30 s: 6 s fit across a page and 12 rows down it, so 5 pages
        EcgPdfGenerator document = EcgPdfGenerator.createSample(activity, 12, 500, 30, 10f, 25f, 20f);

        // printContent goes through the proxied print and gets back the job created in invoke.
        PrintJob job = PrintLauncher.printContent(activity, document);
        assertNotNull(job);
        File output = tmp.newFile("job.pdf");
        spooler.confirm(output);

        // Label and state are read back from the spooler's job, so the state set by confirm shows
        // here.
        assertEquals("Ecg Report Document", job.getInfo().getLabel());
        assertEquals(PrintJobInfo.STATE_QUEUED, job.getInfo().getState());
        assertNotNull(spooler.layoutInfo);
        assertEquals(5, ShadowPdfDocument.countPages(Files.readAllBytes(output.toPath())));
    }
}
