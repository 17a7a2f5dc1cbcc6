// Stand-in for the commercial native PDF renderer's com.radaee.util.PDFThumbView, written for this
// app from its callers, not the library's code. It shows a strip of page numbers instead of
// thumbnails.
package com.radaee.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.view.PDFViewThumb;

public class PDFThumbView extends HorizontalScrollView {

    private final LinearLayout cells;
    private PDFViewThumb.PDFThumbListener listener;

    public PDFThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cells = new LinearLayout(context);
        cells.setOrientation(LinearLayout.HORIZONTAL);
        addView(cells);
    }

    /** One cell per page of doc; a tapped cell is reported to listener. */
    public void thumbOpen(Document doc, PDFViewThumb.PDFThumbListener listener) {
        this.listener = listener;
        cells.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < doc.GetPageCount(); i++) {
            final int index = i;
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(i + 1));
            cell.setPadding(padding, padding, padding, padding);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    thumbGotoPage(index);
                    if (PDFThumbView.this.listener != null) {
                        PDFThumbView.this.listener.OnPageClicked(index);
                    }
                }
            });
            cells.addView(cell);
        }
        thumbGotoPage(0);
    }

    /** Marks the cell of the 0-based pageno as current. Does not report to the listener. */
    public void thumbGotoPage(int pageno) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            cell.setSelected(i == pageno);
            cell.setBackgroundColor(i == pageno ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }

    public void thumbClose() {
        cells.removeAllViews();
        listener = null;
    }
}
