// Stand-in for the commercial native PDF renderer's com.radaee.reader.PDFReader, written for this
// app from its callers, not the library's code. It renders nothing: it shows the current page as
// text, e.g. "page 2 / 5".
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

public class PDFReader extends TextView {

    public interface PDFReaderListener {
        void OnOpenURI(String url);

        void OnPageModified(int pageno);

        void OnOpenJS(String js);

        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);

        void OnSelectEnd(String text);

        void OnOpen3D(String options);

        void OnOpenMovie(String file);

        void OnOpenSound(int[] paras, String options);

        void OnPageChanged(int pageno);

        void OnOpenAttachment(String options);
    }

    private Document doc;
    private PDFReaderListener listener;
    private int pageno;

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the first page of doc. The boolean flag is not used by this stand-in. */
    public void PDFOpen(Document doc, boolean flag, PDFReaderListener listener) {
        this.doc = doc;
        this.listener = listener;
        pageno = 0;
        showPage();
    }

    public Document PDFGetDoc() {
        return doc;
    }

    /** Moves to the 0-based pageno (clamped) and reports a change to the listener. */
    public void PDFGotoPage(int pageno) {
        if (doc == null || doc.GetPageCount() == 0) {
            return;
        }
        int page = Math.max(0, Math.min(pageno, doc.GetPageCount() - 1));
        if (page == this.pageno) {
            return;
        }
        this.pageno = page;
        showPage();
        if (listener != null) {
            listener.OnPageChanged(page);
        }
    }

    public void PDFClose() {
        doc = null;
        listener = null;
        pageno = 0;
        setText("");
    }

    private void showPage() {
        int count = doc.GetPageCount();
        setText(count == 0 ? "" : "page " + (pageno + 1) + " / " + count);
    }
}
