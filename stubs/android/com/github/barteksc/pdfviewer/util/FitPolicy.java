/* Stand-in for android-pdf-viewer's FitPolicy (see PDFView): how pages are fitted to the view. */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
