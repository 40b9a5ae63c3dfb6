/*
 * Stand-in for the PDF viewer's page error listener (com.github.barteksc.pdfviewer.listener).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
