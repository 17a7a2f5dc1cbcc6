/*
 * Drives the editions list of publication pt026 inside the main tab activity against Api's local
 * server. Each test opens the list with one edition, clicks a button in its only row and waits on
 * the main looper for the outcome. A successful download must leave the PDF in the private
 * downloads folder, the edition in the database and in the app's list, and a read button that
 * starts PdfReaderActivity. A 404, unmounted storage or no network must leave nothing behind, and
 * share must build a chooser.
 */
package es.sw.quiosko20minutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.grupo20minutos.quiosco.R;
import com.squareup.okhttp.mockwebserver.MockResponse;

import es.sw.downloadsdk.JobManager;
import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;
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

/** Download an edition from a publication's list, and share one from it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The test application is the app's own MProvider, whose getUserEditions the tests read.
     */
    private final MProvider app = (MProvider) RuntimeEnvironment.getApplication();
    private Fragment list;

    @Before
    public void setUp() {
        Api.reset();
        // The main tab screen loads the publication list itself, so it needs this route in every
        // test.
        Api.route("newsstands/", Api.publications());
        // Storage starts mounted; one test unmounts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the editions of pt026, as a carousel cell does, with the one edition uid; returns its row. */
    private View openListWith(String uid) {
        Api.route("newsstands/publication-editions/pt026/",
                Api.ok("\"editions\":[" + Api.edition(uid, "02/12/2026", "pt026") + "]"));
        AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        main.addFragment("publicacion", RecentFragment.newInstance("Madrid", "pt026", "xpt026"), false, true);
        // Runs the fragment transaction so the fragment can be found in the tab container.
        shadowOf(Looper.getMainLooper()).idle();
        list = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        ListView listView = list.getView().findViewById(R.id.listView);
        // The editions reply comes from the server thread, so the row appears only after later
        // turns of the main looper.
        MainLooper.runUntil(() -> listView.getChildCount() == 1);
        return listView;
    }

    private View button(View listView, int id) {
        return ((ListView) listView).getChildAt(0).findViewById(id);
    }

    private String dialogMessage() {
        // Idles first so a dialog shown by the click is committed; null means no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = list.getChildFragmentManager().findFragmentByTag(MessageDialogFragment.TAG);
        return dialog == null ? null : dialog.getArguments().getString("message");
    }

    @Test
    public void downloadSavesThePdfAndTheEditionAndTurnsTheRowIntoARead() throws Exception {
        // Matches the pdfUrl that Api.edition built for e1.
        Api.route("files/e1.pdf", new MockResponse().setBody("%PDF-1.4 edition e1"));
        View listView = openListWith("e1");

        button(listView, R.id.btn_down).performClick();
        // The row shows a read button once the download is over.
        MainLooper.runUntil(() -> button(listView, R.id.btn_read) != null);

        // The PDF is stored under the bare edition id, with no extension.
        File pdf = new File(SDUtils.getPrivateDownloadsStorageDir(app), "e1");
        assertEquals("%PDF-1.4 edition e1", new String(Files.readAllBytes(pdf.toPath()), "UTF-8"));
        assertEquals("e1", Edition.findAll(app, Edition.class).get(0).getId());
        assertEquals("e1", app.getUserEditions().get(0).getId());

        button(listView, R.id.btn_read).performClick();
        Intent read = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), read.getComponent().getClassName());
        // The reader gets the absolute path of the stored file.
        assertEquals(pdf.getPath(), read.getStringExtra("pdf_abs_path"));
    }

    @Test
    public void aMissingPdfGivesTheDownloadButtonBackAndSavesNothing() {
        // No route serves files/e404.pdf, so the server answers 404.
        View listView = openListWith("e404");

        button(listView, R.id.btn_down).performClick();
        // Both conditions are needed: the enabled button alone could hold before the download was
        // even tried.
        MainLooper.runUntil(() -> Api.request("files/e404.pdf") != null && button(listView, R.id.btn_down).isEnabled());

        assertFalse(new File(SDUtils.getPrivateDownloadsStorageDir(app), "e404").exists());
        assertTrue(Edition.findAll(app, Edition.class).isEmpty());
        assertTrue(app.getUserEditions().isEmpty());
    }

    @Test
    public void unmountedStorageAndNoConnectionShowTheirDialogsAndQueueNothing() {
        View listView = openListWith("e2");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Each click shows its dialog instead of starting a download.
        button(listView, R.id.btn_down).performClick();
        assertEquals(app.getString(R.string.text_sd_isnot_ready), dialogMessage());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A null active network reads as no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button(listView, R.id.btn_down).performClick();
        assertEquals(app.getString(R.string.text_no_net), dialogMessage());

        // Neither click reached the server or left a task in the JobManager.
        assertNull(Api.request("files/e2.pdf"));
        assertTrue(JobManager.getInstance().getCurrentTasks().isEmpty());
    }

    @Test
    public void shareOpensAChooserWithTheTitleAndPermalink() {
        View listView = openListWith("e3");

        button(listView, R.id.btn_share).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.text_title_share_chooser), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Edición e3", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text carries the permalink /quiosco/e3/ joined to the app's domain string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.domain20mnts) + "/quiosco/e3/"));
    }
}
