/*
 * Stand-in for the PDF viewer's page change listener (com.github.barteksc.pdfviewer.listener).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
