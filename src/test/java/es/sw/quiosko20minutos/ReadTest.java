/*
 * Follows a downloaded edition from the library's read button to PdfReaderActivity. tapRead stores
 * the edition, writes its file, opens the library and captures the intent that the button starts
 * instead of launching it. The tests then build the reader from that intent and check its title,
 * page text and thumbnail strip, or that it finishes when the file is not a PDF.
 */
package es.sw.quiosko20minutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.grupo20minutos.quiosco.R;
import com.radaee.reader.PDFReader;
import com.radaee.util.PDFThumbView;

import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.shared.MProvider;
import es.sw.quiosko20minutos.shared.SDUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Read a downloaded edition: from the library's read button to the reader screen. */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {

    /**
     * A minimal PDF text with a page count of three and three page objects, enough for the reader
     * to report three pages.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj <</Type /Pages /Count 3>>\n"
            + "2 0 obj <</Type /Page>>\n3 0 obj <</Type /Page>>\n4 0 obj <</Type /Page>>\n%%EOF";

    private final MProvider app = (MProvider) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Api.reset();
        Api.route("newsstands/", Api.publications());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Taps read on the library's one row, a downloaded edition with the given file content. */
    private Intent tapRead(String uid, String content) throws Exception {
        Edition edition = new Gson().fromJson(Api.edition(uid, "02/12/2026", "pt026"), Edition.class);
        Edition.save(app, edition);
        app.addUserEdition(edition);
        // ISO-8859-1 writes each character as one byte, so the file bytes are exactly the given
        // text.
        Files.write(new File(SDUtils.getPrivateDownloadsStorageDir(app), uid).toPath(), content.getBytes("ISO-8859-1"));

        AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        main.setTab("biblioteca");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment library = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        ListView listView = library.getView().findViewById(R.id.listView);
        MainLooper.runUntil(() -> listView.getChildCount() == 1);
        listView.getChildAt(0).findViewById(R.id.btn_read).performClick();
        // The started intent is only recorded, so the reader is built from it by hand in each
        // test.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void readOpensThePdfWithItsTitleAndKeepsPageViewAndThumbnailsOnOnePage() throws Exception {
        Intent read = tapRead("r1", PDF);
        assertEquals(PdfReaderActivity.class.getName(), read.getComponent().getClassName());
        // The reader gets the absolute path of the file in the private downloads folder, named
        // after the edition id.
        assertEquals(SDUtils.getPrivateDownloadsStorageDir(app) + "/r1", read.getStringExtra("pdf_abs_path"));

        PdfReaderActivity reader = Robolectric.buildActivity(PdfReaderActivity.class, read).setup().get();
        assertFalse(reader.isFinishing());
        // The action bar title is the edition id after a fixed prefix.
        assertEquals("Edición r1", reader.getSupportActionBar().getTitle());
        PDFReader page = reader.findViewById(R.id.reader);
        PDFThumbView thumbs = reader.findViewById(R.id.thumbs);
        LinearLayout cells = (LinearLayout) thumbs.getChildAt(0);
        // The page text reads "page N / total", starting at page 1 of 3.
        assertEquals("page 1 / 3", page.getText().toString());
        assertEquals(3, cells.getChildCount());

        // Tapping the third thumbnail cell, index 2, moves the page view to page 3.
        cells.getChildAt(2).performClick();
        assertEquals("page 3 / 3", page.getText().toString());

        // Going to page index 1 must select the second cell and clear the third, so the strip
        // follows the page view.
        page.PDFGotoPage(1);
        assertTrue(cells.getChildAt(1).isSelected());
        assertFalse(cells.getChildAt(2).isSelected());
    }

    @Test
    public void aFileThatIsNotAPdfFinishesTheReader() throws Exception {
        // HTML content, not a PDF, must make the reader finish and leave its page text empty.
        Intent read = tapRead("r2", "<html>not found</html>");

        PdfReaderActivity reader = Robolectric.buildActivity(PdfReaderActivity.class, read).setup().get();
        assertTrue(reader.isFinishing());
        assertEquals("", ((TextView) reader.findViewById(R.id.reader)).getText().toString());
    }
}
