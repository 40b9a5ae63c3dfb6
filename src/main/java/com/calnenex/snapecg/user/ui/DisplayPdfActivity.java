/*
 * Shows a local PDF whose path arrives in the "pdf_path" extra and offers to share it. onCreate
 * closes the activity before inflating any layout when the path is empty or the file does not
 * exist. Otherwise it wires a share button and hands the file to PDFView, and this activity
 * receives the viewer's load, page-change and page-error callbacks.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dallatec.public_library.basic.utils.ExceptionUtil;
import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.calnenex.snapecg.user.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DisplayPdfActivity extends BaseActivity implements OnLoadCompleteListener, OnPageChangeListener, OnPageErrorListener {


	String pdfTitle;

	private PDFView pdfView;

	/**
	 * Page passed to the viewer when loading; onPageChanged keeps it at the latest page shown.
	 */
	Integer currentPage = 0;
	private String pdfPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(context, "GeneratingPDF");
		// 获取pdf文件的路径
		pdfPath = getIntent().getStringExtra("pdf_path");
		if (isEmptyText(pdfPath)) {
			finish();
			return;
		}

		File pdfFile = new File(pdfPath);
		if (!pdfFile.exists()) {
			finish();
			return;
		}

		setContentView(R.layout.activity_readpdf);
		setTitleWithBack(R.string.pdf_file);
		setRightButton(0, R.drawable.share_pdf, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				if (isEmptyText(pdfPath)) {
					shareIntent.setType("text/plain"); // 纯文本
				} else {
					// If the file is missing or is not a regular file, the chooser is opened with
					// neither a type nor a stream.
					File file = new File(pdfPath);
					if (file.exists() && file.isFile()) {
						shareIntent.setType("application/pdf");   //分享pdf
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							//provider authorities
							String authority = getPackageName() + ".fileProvider";
							Uri contentUri = FileProvider.getUriForFile(DisplayPdfActivity.this, authority, file);
							shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

						} else {
							Uri uri = Uri.fromFile(file);
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						}
					}
				}
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
			}
		});
		pdfView = (PDFView) findViewById(R.id.pdfView);

		loadPdf(pdfFile);
	}

	private void loadPdf(File pdfFile) {
		pdfView.setBackgroundColor(Color.LTGRAY);

		// a, c and b are called with the values shown; the chained listeners route page changes
		// and page errors back to this activity.
		pdfView.fromFile(pdfFile).a(currentPage.intValue())
                .onPageChange(DisplayPdfActivity.this)
                .c(true)
                .onLoad(DisplayPdfActivity.this)
                .scrollHandle(new DefaultScrollHandle(this))
				.b(10)
				.onPageError(DisplayPdfActivity.this)
				.load();
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
        currentPage = page;
        // The title shows the page 1-based, so page 0 of 12 gives "<pdfTitle> 1 / 12".
        setTitle(String.format("%s %s / %s", pdfTitle, page + 1, pageCount));
    }

	@Override
    public void onPageError(int page, Throwable t) {
		// The error is only written to the file log with the page number and stack trace; nothing
		// here reloads the page.
		FileLogUtil.error(pageName,"Cannot load page " + page +"\n err:"+ ExceptionUtil.getStackTrace(t));
    }

	@Override
	public void loadComplete(int nbPages) {

	}
}
