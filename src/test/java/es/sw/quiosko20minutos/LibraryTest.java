/*
 * Runs the library tab of AppMainTabActivity against editions stored straight into the app's
 * storage and in-memory list, then drives its delete buttons and remove dialog. download puts an
 * edition in both places and can create its file in the private downloads folder. openLibrary must
 * run after the downloads, because it waits until the list shows exactly as many rows as the app
 * holds. The tests then check the file, the stored rows and the in-memory list after each
 * deletion.
 */
package es.sw.quiosko20minutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.shared.MProvider;
import es.sw.quiosko20minutos.shared.SDUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The library tab: the user's editions, delete one, delete all. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The test application, cast to MProvider to reach its list of user editions.
     */
    private final MProvider app = (MProvider) RuntimeEnvironment.getApplication();
    /**
     * main, library and listView are set by openLibrary and used by date, confirm and the tests.
     */
    private AppMainTabActivity main;
    private Fragment library;
    private ListView listView;

    @Before
    public void setUp() {
        Api.reset();
        Api.route("newsstands/", Api.publications());
        // External storage is reported as mounted for the downloads folder that download and the
        // library use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Stores a downloaded edition as MyDownloadTask does, its file only when withFile. */
    private File download(String uid, String date, boolean withFile) throws Exception {
        // The edition is parsed from the same JSON the stubbed API serves, so it matches a served
        // edition.
        Edition edition = new Gson().fromJson(Api.edition(uid, date, "pt026"), Edition.class);
        Edition.save(app, edition);
        app.addUserEdition(edition);
        File pdf = new File(SDUtils.getPrivateDownloadsStorageDir(app), uid);
        if (withFile)
            assertTrue(pdf.createNewFile());
        return pdf;
    }

    private void openLibrary() {
        main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        main.setTab("biblioteca");
        shadowOf(Looper.getMainLooper()).idle();
        library = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        listView = library.getView().findViewById(R.id.listView);
        // Rows are bound asynchronously, so the test waits until the row count matches the
        // in-memory list.
        MainLooper.runUntil(() -> listView.getChildCount() == app.getUserEditions().size());
    }

    private String date(int row) {
        return ((TextView) listView.getChildAt(row).findViewById(R.id.tv_date)).getText().toString();
    }

    /** Taps OK on the remove dialog the library shows. */
    private void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = library.getChildFragmentManager().findFragmentByTag(RemoveAlertDialogFragment.TAG);
        dialog.getView().findViewById(R.id.fd_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstDeletesOneThenAllAndTheEmptyButtonGoesHome() throws Exception {
        // Downloaded older first, so the order asserted below comes from the library's sort, not
        // from insertion order.
        File older = download("old", "01/12/2026", true);
        File newer = download("new", "03/12/2026", true);
        openLibrary();
        // The stored date uses slashes while the row ends with a dot-separated form, hence
        // endsWith on the reformatted value.
        assertTrue(date(0).endsWith("03.12.2026"));
        assertTrue(date(1).endsWith("01.12.2026"));

        // Row 0 is the newer edition, so only the newer file, row and list entry must go.
        listView.getChildAt(0).findViewById(R.id.btn_del).performClick();
        confirm();
        assertFalse(newer.exists());
        // Both the stored rows and the in-memory list must keep just the older edition.
        assertEquals("old", Edition.findAll(app, Edition.class).get(0).getId());
        assertEquals(1, Edition.findAll(app, Edition.class).size());
        assertEquals("old", app.getUserEditions().get(0).getId());
        MainLooper.runUntil(() -> listView.getChildCount() == 1);
        assertTrue(date(0).endsWith("01.12.2026"));

        // Delete-all comes from the options menu and asks for confirmation through the same remove
        // dialog.
        shadowOf(main).clickMenuItem(R.id.action_delete_all);
        confirm();
        assertFalse(older.exists());
        assertTrue(Edition.findAll(app, Edition.class).isEmpty());
        assertTrue(app.getUserEditions().isEmpty());
        assertEquals(View.VISIBLE, library.getView().findViewById(R.id.layout_empty).getVisibility());

        // The empty view's button moves the user to the home tab.
        library.getView().findViewById(R.id.fragment_library_show_recent_editions_BTN).performClick();
        assertEquals("inicio", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void deletingAnEditionWhoseFileIsAlreadyGoneStillRemovesIt() throws Exception {
        // No file is created, which models an edition whose file was removed outside the app.
        download("gone", "02/12/2026", false);
        openLibrary();

        listView.getChildAt(0).findViewById(R.id.btn_del).performClick();
        confirm();

        // A missing file must not raise a message dialog; the edition is still dropped from
        // storage and from the list.
        assertNull(library.getChildFragmentManager().findFragmentByTag(MessageDialogFragment.TAG));
        assertTrue(Edition.findAll(app, Edition.class).isEmpty());
        assertTrue(app.getUserEditions().isEmpty());
        assertEquals(View.VISIBLE, library.getView().findViewById(R.id.layout_empty).getVisibility());
    }
}
