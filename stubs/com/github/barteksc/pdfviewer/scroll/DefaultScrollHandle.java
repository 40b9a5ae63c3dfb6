/*
 * Stand-in for the PDF viewer's scroll handle (com.github.barteksc.pdfviewer.scroll): a plain view.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.View;

public class DefaultScrollHandle extends View {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
