/*
 * Shows a PDF file in a Radaee reader view with a thumbnail strip kept on the same page. onCreate
 * initialises the library and binds both views, but nothing opens until loadPdfReader runs: it
 * reads the path from the launching intent, opens the file through a stream into the Document, and
 * on success hands that document to the reader and then to the thumbnails. Any nonzero open result
 * or thrown error finishes the activity. Thumbnail clicks move the reader and reader page changes
 * move the thumbnails. onDestroy releases the views, document and stream and removes the library's
 * temporary files.
 */
package es.sw.swpdfreader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.util.PDFFileStream;
import com.radaee.util.PDFThumbView;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFViewThumb;

public class ActivityPDFReader extends AppCompatActivity
        implements PDFReader.PDFReaderListener,
        PDFViewThumb.PDFThumbListener {

// ----------------------------->

    public static final String PDF_ABSOLUTE_PATH = "pdf_abs_path";

// ----------------------------->

    private static final String TAG = ActivityPDFReader.class.getSimpleName();

// ----------------------------->

    //////////////////////////
    private PDFFileStream mFileStream = new PDFFileStream();
    /**
     * The two views stay null until onCreate binds them, so loadPdfReader and the page callbacks
     * need onCreate to have run first.
     */
    private PDFReader m_reader = null;
    private PDFThumbView m_thumb = null;
    /**
     * Created once and reused; loadPdfReader closes it before each new open.
     */
    private Document m_doc = new Document();
    //////////////////////////

// ----------------------------->

    private String pdfPath;

// ----------------------------->

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Runs before the layout holding the library's reader and thumbnail views is inflated.
        Global.Init(this);
        setContentView(R.layout.activity_new_pdf_reader);
        m_reader = (PDFReader) findViewById(R.id.reader);
        m_thumb = (PDFThumbView) findViewById(R.id.thumbs);
    }

    @Override
    protected void onDestroy() {
        // Users of the document go first (thumbnails, then reader), then the document, then the
        // stream it reads from.
        if (m_thumb != null) {
            m_thumb.thumbClose();
            m_thumb = null;
        }
        if (m_reader != null) {
            m_reader.PDFClose();
        }
        if (m_doc != null) {
            m_doc.Close();
        }
        if (mFileStream != null) {
            mFileStream.close();
            mFileStream = null;
        }
        Global.RemoveTmp();
        super.onDestroy();
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        // Null when the extra is absent.
        pdfPath = intent.getStringExtra(PDF_ABSOLUTE_PATH);
    }

    protected void uiSetActionBarTitle(String title) {
        // Both guards log and return without touching the action bar.
        if (title == null) {
            Log.e(TAG, "uiSetActionBarTitle title is null");
            return;
        }
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            Log.e(TAG, "uiSetActionBarTitle action bar is null");
            return;
        }
        ab.setTitle(title);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }

    protected void loadPdfReader() {
        getIntentParams();
        Global.Init(this);
        // Releases any document left by an earlier call, so calling this again starts clean.
        m_doc.Close();
        int ret;
        // The document reads from this stream, which stays open until onDestroy closes it.
        mFileStream.open(pdfPath);
        ret = m_doc.OpenStream(mFileStream, null);
        // Every nonzero result, the listed codes and any other through default, ends in finish().
        switch (ret) {
            case 0:
                break;
            case -1:
                finish();
                break;
            case -2:
                finish();
                break;
            case -3:
                finish();
                break;
            case -10:
                finish();
                break;
            default:
                finish();
                break;
        }
        // finish() does not stop this method, so this check is what keeps a failed open from
        // reaching the views.
        if (ret == 0) {
            try {
                m_reader.PDFOpen(m_doc, false, this);
                // The thumbnails get the document back from the reader, so both views work on the
                // same instance.
                m_thumb.thumbOpen(m_reader.PDFGetDoc(), this);
            } catch (Exception exc) {
                exc.printStackTrace();
                finish();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                finish();
            }
        }

    }

    protected String getPdfPath() {
        // Never returns null; an absent path gives an empty string.
        return pdfPath == null ? "" : pdfPath;
    }

    @Override
    public void OnOpenURI(String url) {

    }

    private class MyFontDelegate implements Document.PDFFontDelegate {
        @Override
        public String GetExtFont(String name, String collection, int flags,
                                 int[] ign_bold) {
            // Clears ign_bold[0] and returns null, so no external font is supplied for any
            // request.
            ign_bold[0] = 0;
            return null;
        }
    }

    @Override
    public void OnPageModified(int pageno) {

    }

    @Override
    public void OnOpenJS(String js) {

    }

    @Override
    public void OnAnnotClicked(PDFVPage pdfvPage, Page.Annotation annotation) {

    }

    @Override
    public void OnSelectEnd(String text) {

    }

    @Override
    public void OnPageClicked(int pageno) {
        // A thumbnail click moves the reader to that page.
        m_reader.PDFGotoPage(pageno);
    }

    @Override
    public void OnOpen3D(String options) {

    }

    @Override
    public void OnOpenMovie(String file) {

    }

    @Override
    public void OnOpenSound(int[] paras, String options) {

    }

    @Override
    public void OnPageChanged(int pageno) {
        // A reader page change moves the thumbnails, which keeps the two views in step.
        m_thumb.thumbGotoPage(pageno);
    }

    @Override
    public void OnOpenAttachment(String options) {

    }



}
