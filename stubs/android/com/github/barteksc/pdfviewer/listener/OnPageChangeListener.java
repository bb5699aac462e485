/* Stand-in for android-pdf-viewer's listener (see PDFView): the page shown (0-based) of pageCount. */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
