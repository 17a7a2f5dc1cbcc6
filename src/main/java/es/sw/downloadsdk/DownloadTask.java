/*
 * Downloads one URL into a file on the calling thread and reports start, a few progress points,
 * and finish or failure to an optional DownloadTaskListener. Each report passes the TaskObject the
 * task was built with. The listener must be set through setJobManagerListener before run(),
 * because each notification is skipped while it is null. run() calls onStart first, then ends with
 * onFinish, or with onFail on a non-200 response or any exception.
 */
package es.sw.downloadsdk;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {

    private static final String TAG = "DownloadTask";

    private String mUrl;
    private File mDownloadPath;
    private String mFileName;
    private TaskObject mTaskObject;
    private DownloadTaskListener mCallback;

    public DownloadTask(String srcUrl, String fileNameWithExtension, File destinationPath, TaskObject taskObject) {
        mUrl = srcUrl;
        mFileName = fileNameWithExtension;
        mDownloadPath = destinationPath;
        mTaskObject = taskObject;
    }

    /**
     * Delegates to the TaskObject, which JobManager uses as the key for its Task bookkeeping.
     */
    public String getTaskId() {
        return mTaskObject.getTaskId();
    }

    public Object getTaskSubject() {
        return mTaskObject.getTaskSubject();
    }

    public TaskObject getTaskObject() {
        return mTaskObject;
    }

    /**
     * JobManager passes itself here just before running the task on its thread.
     */
    public void setJobManagerListener(DownloadTaskListener downloadCallback) {
        mCallback = downloadCallback;
    }

    @Override
    public void run() {
        onStart(); // notifies the listener that the download has started
        InputStream is = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(mUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // A non-200 response is reported as a failure; the finally block still closes the
            // connection.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned HTTP " +
                        connection.getResponseCode() + " " + connection.getResponseMessage());
                onFail();
                return;
            }

            // The result is -1 when the server sends no length, and progress is then never
            // reported.
            int fileLength = connection.getContentLength();

            is = connection.getInputStream(); // Download the file

            output = new FileOutputStream(new File(mDownloadPath, mFileName));

            byte data[] = new byte[4096];
            long total = 0; // read bytes over all
            int count;
            while ((count = is.read(data)) != -1) { // read bytes in the file
                total += count;
                // total is a long, so the multiplication cannot overflow; e.g. 8192 of 40960 bytes
                // gives 819200 / 40960 = 20, which falls in a reported band.
                int progress = (int) (total * 100 / fileLength); // calculates the progress of the download
                                                                 // in percents

                if (fileLength > 0 && ((progress >= 0 && progress <= 2) ||
                        (progress >= 20 && progress <= 21) ||
                        (progress >= 50 && progress <= 51) ||
                        (progress >= 70 && progress <= 71) ||
                        (progress >= 98 && progress <= 100))) // only sends the progress near a few fixed percentages
                    onProgress(progress);
                output.write(data, 0, count); // writes the read bytes in the file
            }

            onFinish();
        } catch (Exception e) {
            e.printStackTrace();
            onFail();
        } finally { // releases the streams and the connection
            try {
                if (output != null)
                    output.close();
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
    }

    // Notifies the listener that the download has started
    private void onStart() {
        if (mCallback != null)
            mCallback.onStartDownload(mTaskObject);
    }

    private void onProgress(int progress) {
        if (mCallback != null)
            mCallback.onProgressDownload(mTaskObject, progress);
    }

    /**
     * It is protected so a subclass can change how finishing is reported; run() reaches the
     * override through normal dispatch.
     */
    protected void onFinish() {
        if (mCallback != null)
            mCallback.onFinishDownload(mTaskObject);
    }

    protected void onFail() {
        if (mCallback != null)
            mCallback.onFailDownload(mTaskObject);
    }
}
