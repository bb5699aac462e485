/* Stand-in for android-pdf-viewer's listener (see PDFView): the PDF loaded with nbPages pages. */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
