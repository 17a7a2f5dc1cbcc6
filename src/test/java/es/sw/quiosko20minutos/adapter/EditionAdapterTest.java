/*
 * Checks the edition list adapter's rows. The download row's progress bar and button follow the
 * add, start, update, end and fail calls for an edition id. An edition also found in the user's
 * list gets the other row type, with a read button.
 */
package es.sw.quiosko20minutos.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.Api;
import es.sw.quiosko20minutos.model.Edition;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditionAdapterTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(ctx);
    /**
     * Kept between assertRow calls and passed back as the recycled view, so every call after the
     * first redraws an existing row.
     */
    private View row;

    private static Edition edition(String uid) {
        return new Gson().fromJson(Api.edition(uid, "01/12/2026", "pt026"), Edition.class);
    }

    private void assertRow(EditionAdapter adapter, boolean indeterminate, int progress, boolean enabled) {
        row = adapter.getView(0, row, parent);
        ProgressBar bar = row.findViewById(R.id.pb);
        Button button = row.findViewById(R.id.btn_down);
        assertEquals(indeterminate, bar.isIndeterminate());
        // A negative progress skips the bar value check, for states where the value is not pinned.
        if (progress >= 0)
            assertEquals(progress, bar.getProgress());
        assertEquals(enabled, button.isEnabled());
        // The button text tracks the enabled state: the download label when enabled, the
        // in-progress label otherwise.
        assertEquals(ctx.getString(enabled ? R.string.text_download : R.string.text_download_in_progress),
                button.getText().toString());
    }

    @Test
    public void downloadRowFollowsTheDownloadStates() {
        EditionAdapter adapter = new EditionAdapter(ctx, List.of(edition("e1")), null);
        assertRow(adapter, false, 0, true);
        adapter.addDownload("e1");
        assertRow(adapter, true, -1, false);
        adapter.startDownload("e1");
        assertRow(adapter, false, 0, false);
        adapter.updateDownloading("e1", 42);
        assertRow(adapter, false, 42, false);
        // Queuing an edition that is already downloading changes nothing, so the row stays at 42.
        adapter.addDownload("e1");
        assertRow(adapter, false, 42, false);
        adapter.endDownload("e1");
        assertRow(adapter, false, -1, true);
        adapter.addDownload("e1");
        // A new start after an end resets the bar from 42 to 0.
        adapter.startDownload("e1");
        assertRow(adapter, false, 0, false);
        adapter.failDownload("e1");
        assertRow(adapter, false, -1, true);
    }

    @Test
    public void editionInTheUserListGetsTheReadRow() {
        // The e2 in the user list is parsed separately, so the match does not rely on it being the
        // same object.
        EditionAdapter adapter = new EditionAdapter(ctx, List.of(edition("e1"), edition("e2")), List.of(edition("e2")));
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertNotNull(adapter.getView(1, null, parent).findViewById(R.id.btn_read));
    }
}
