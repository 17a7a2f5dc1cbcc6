package es.sw.quiosko20minutos;

import android.os.Bundle;
import android.view.MenuItem;

import es.sw.swpdfreader.ActivityPDFReader;

/**
 * Reads a downloaded edition: the action bar shows its title, the reader its PDF.
 */
public class PdfReaderActivity extends ActivityPDFReader {

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        uiSetActionBarTitle(getIntent().getStringExtra("edition_title"));
        loadPdfReader();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow shown with the title closes the reader.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
