/*
 * Stand-in for the PDF viewer widget (com.github.barteksc.pdfviewer.PDFView): a renderer that is
 * not here. A plain view: the configurator takes the app's settings and load() draws nothing, so
 * no listener is called.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The file is ignored here; the library's configurator opens and renders it on load.
     */
    public Configurator fromFile(File file) {
        return new Configurator();
    }

    public class Configurator {

        /** Default page. */
        public Configurator a(int page) {
            return this;
        }

        /** Annotation rendering. */
        public Configurator c(boolean enable) {
            return this;
        }

        /** Spacing between pages. */
        public Configurator b(int spacing) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public void load() {
        }
    }
}
