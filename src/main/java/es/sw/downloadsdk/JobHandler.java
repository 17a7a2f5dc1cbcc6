/*
 * A process-wide Handler that passes download events to a JobManagerInterface callback. Each event
 * arrives as a Message whose what is one of five codes, whose obj is a TaskObject and whose arg2
 * holds the percentage. getInstance creates the handler lazily with the no-argument Handler
 * constructor, so it binds to the Looper of the thread that first calls it, and the callbacks run
 * there. Messages that arrive while no callback is set are logged and dropped.
 */
package es.sw.downloadsdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class JobHandler extends Handler {

    public static final String TAG = JobHandler.class.getSimpleName();

    public static final int ADD_TASK = 0;
    public static final int START_TASK = 1;
    public static final int PROGRESS_TASK = 2;
    public static final int END_TASK = 3;
    public static final int FAIL_TASK = 4;

    public static final String TASK_ID = "task_id";

    private static JobHandler instance; // instance of itself

    public static JobHandler getInstance() { // instance creation of itself
        if (instance == null )
            instance = new JobHandler();

        return instance;
    }

    private JobHandler() {}
    private JobManagerInterface mCallback;

    public JobHandler setUiCallback(JobManagerInterface uiCallback) {
        mCallback = uiCallback;
        // Returns the shared instance so the call can be chained straight after getInstance().
        return instance;
    }

    /**
     * The caller should release it before the UI object goes away, since the singleton otherwise
     * keeps a reference to the callback.
     */
    public void releaseUiCallback() {
        mCallback = null;
    }

    // What happens depending of the download state and changes it to the UI
    @Override
    public void handleMessage(Message msg) {
        if (mCallback == null)
            Log.d(TAG, "mCallback JobManagerInterface is null");
        // A what value outside the five codes matches no case and is ignored.
        switch (msg.what) {
            case ADD_TASK:
                if (mCallback != null)
                    mCallback.onAddDownload((TaskObject) msg.obj);
                break;
            case START_TASK:
                if (mCallback != null)
                    mCallback.onStartDownload((TaskObject) msg.obj);
                break;
            case PROGRESS_TASK:
                if (mCallback != null)
                    mCallback.onProgressDownload((TaskObject) msg.obj, msg.arg2);
                break;
            case END_TASK:
                if (mCallback != null)
                    mCallback.onFinishDownload((TaskObject) msg.obj);
                break;
            case FAIL_TASK:
                if (mCallback != null)
                    mCallback.onFailDownload((TaskObject) msg.obj);
                break;
        }
    }
}
