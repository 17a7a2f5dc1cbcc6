// Stand-in for the commercial native PDF renderer's com.radaee.view.PDFViewThumb, written for this
// app from its callers, not the library's code. The app only uses its listener interface.
package com.radaee.view;

public class PDFViewThumb {

    public interface PDFThumbListener {
        void OnPageClicked(int pageno);
    }
}
