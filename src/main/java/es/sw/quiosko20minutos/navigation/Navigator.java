/*
 * Starts the PDF reader screen for a downloaded edition. It builds the file path from the app's
 * private downloads folder and the edition id, and puts the path with the edition's title,
 * permalink and tracking code into the intent. It then launches the activity and reports the read
 * click through XitiHelper.
 */
package es.sw.quiosko20minutos.navigation;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import es.sw.quiosko20minutos.PdfReaderActivity;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.shared.SDUtils;
import es.sw.quiosko20minutos.shared.XitiHelper;
import es.sw.swpdfreader.ActivityPDFReader;

public class Navigator {

    private static final String TAG = Navigator.class.getSimpleName();

    public static void navigateToPdfReader(Context context, Edition edition) {
        // Without a context no intent can be built, so the call logs and returns before launching
        // or tracking anything.
        if (context == null) {
            Log.e(TAG,"startPdfReader null context");
            return;
        }

        // The PDF file is named by the edition id alone, e.g. id 1234 gives <downloads dir>/1234,
        // so the file must be saved under that same name.
        String pdfAbsPath = SDUtils.getPrivateDownloadsStorageDir(context) + "/" + edition.getId();
        Intent intentPdf = new Intent(context, PdfReaderActivity.class);
        intentPdf.putExtra(ActivityPDFReader.PDF_ABSOLUTE_PATH, pdfAbsPath);
        intentPdf.putExtra("edition_title", edition.getTitle());
        intentPdf.putExtra("edition_permalink", edition.getPermalink());
        intentPdf.putExtra("edition_code", edition.getXitiCode());
        context.startActivity(intentPdf);
        XitiHelper.clickOnRead(edition);
    }
}
