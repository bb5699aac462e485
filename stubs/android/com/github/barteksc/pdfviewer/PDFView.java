/* Stand-in for com.github.barteksc.pdfviewer.PDFView (com.github.mhiew:android-pdf-viewer), whose
   rendering runs through the native pdfium library, which cannot load here: opens the file, checks
   it is a PDF, counts its pages and reports them through the callbacks the code registers (load,
   page change, error). The pages are not drawn. */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int pageCount, currentPage;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The number of page objects of a PDF file; IOException when it is none. */
    static int countPages(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file: " + file);
        }
        int n = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); ) {
            n++;
        }
        if (n == 0) {
            throw new IOException("no pages in " + file);
        }
        return n;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnErrorListener onError;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * This and the other display options that only return this are ignored here, while the
         * library applies them to how the pages are shown.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator fitEachPage(boolean fit) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public Configurator autoSpacing(boolean auto) {
            return this;
        }

        public Configurator pageSnap(boolean snap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean render) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        /**
         * Runs synchronously, so onError, or onLoad and then onPageChange, are called before load
         * returns; the library decodes on a background task and calls back later.
         */
        public void load() {
            try {
                pageCount = countPages(file);
            } catch (IOException e) {
                pageCount = 0;
                if (onError != null) {
                    onError.onError(e);
                }
                return;
            }
            currentPage = Math.min(Math.max(defaultPage, 0), pageCount - 1);
            if (onLoad != null) {
                onLoad.loadComplete(pageCount);
            }
            if (onPageChange != null) {
                onPageChange.onPageChanged(currentPage, pageCount);
            }
        }
    }
}
