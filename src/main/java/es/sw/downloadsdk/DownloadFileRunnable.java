/*
 * Streams one HTTP GET response into a file named by the caller inside a destination directory,
 * and posts progress and the outcome as Messages to a Handler, so the Handler's thread can react.
 * It is meant to run off the main thread, but run() only logs when it finds itself on the main
 * looper. Connection, output and input are closed in finally whatever the outcome.
 */
package es.sw.downloadsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one URL into a file, reporting to the Handler one DOWNLOADING message per read with
 * the percentage in arg1 when the length is known, then one DOWNLOAD_FINISH, or one DOWNLOAD_FAIL
 * after deleting the partial file.
 */
public class DownloadFileRunnable implements Runnable {

    private static final String TAG = DownloadFileRunnable.class.getSimpleName();

    public static final int DOWNLOADING = 0;
    public static final int DOWNLOAD_FINISH = 1;
    public static final int DOWNLOAD_FAIL = 2;

    private String mUrl;
    private String mFileName;
    private File mDownloadPath;
    private Handler mUIHandler;

    /**
     * Only stores the arguments; nothing is opened or checked until run().
     */
    public DownloadFileRunnable(String url, String fileNameWithExtension, File destinationPath, Handler uihandler, int startByte) {
        mUrl = url;
        mDownloadPath = destinationPath;
        mFileName = fileNameWithExtension;
        mUIHandler = uihandler;
    }

    @Override
    public void run() {
        Log.d(TAG, "run()");
        // This check only logs; the download goes on in either case.
        if (Looper.myLooper() == Looper.getMainLooper())
            Log.e(TAG, "run is on main thread!!!!!!!");
        else
            Log.d(TAG, "run is on a thread");
        HttpURLConnection c = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(mUrl);
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoInput(true);
            c.connect();

            File pathFile = new File(mDownloadPath, mFileName);

            // Opening the stream creates or truncates the file before any byte arrives, so a later
            // failure leaves a partial file for onFail to remove.
            fos = new FileOutputStream(pathFile);

            is = c.getInputStream();

            // getContentLength returns -1 when the server sends no length or when the length
            // exceeds int range; the loop then writes without reporting progress.
            int filesize = c.getContentLength();
            byte[] buffer = new byte[1024];
            int len;
            int acumRes = 0;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
                acumRes += len;
                if (filesize <= 0)
                    continue; // unknown length (-1): no percentage to report
                // Widening to long before multiplying keeps acumRes * 100 from overflowing int
                // past about 21 MB; e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                int progress = (int) ((long) acumRes * 100 / filesize);
                // One message goes out per read of up to 1 KB, so a 1 MB file sends roughly a
                // thousand progress messages, many with the same percentage.
                Message message = mUIHandler.obtainMessage();
                message.what = DOWNLOADING;
                message.arg1 = progress;
                mUIHandler.sendMessage(message);
            }
            // Closed here so every byte is on disk before DOWNLOAD_FINISH is sent; the close in
            // finally then does nothing more.
            fos.close();

            Message message = mUIHandler.obtainMessage();
            message.what = DOWNLOAD_FINISH;
            mUIHandler.sendMessage(message);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            onFail();
        } catch (IOException e) {
            e.printStackTrace();
            onFail();
        } finally { // releases the streams and the connection
            // Close errors are swallowed so they cannot change the result already reported.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }
            if (c != null)
                c.disconnect();
        }
    }

    // Drops the partial file and tells the Handler that the download failed
    private void onFail() {
        // The result of delete is ignored; if the failure came before the file was opened, there
        // may be nothing to delete.
        new File(mDownloadPath, mFileName).delete();
        mUIHandler.sendEmptyMessage(DOWNLOAD_FAIL);
    }
}
