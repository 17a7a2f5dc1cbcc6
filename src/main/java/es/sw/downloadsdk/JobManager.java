package es.sw.downloadsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.List;

/**
 * Single thread with its own Looper. Downloads posted to it run one at a time in order. Its
 * listener callbacks update Task state and forward each event to the JobHandler.
 */
public final class JobManager extends Thread implements DownloadTaskListener {
    private static final String TAG = JobManager.class.getSimpleName();

    private static JobManager instance;

    private Handler threadHandler;
    private JobHandler mUiHandler;
    TaskManager taskManager = new TaskManager();

    /**
     * Not synchronized; the first call should not race with another thread.
     */
    public static JobManager getInstance() { // instance creation
        if (instance == null )
            instance = new JobManager();

        return instance;
    }

    private JobManager() {
        super(TAG);
    }

    // Starts thread if is not already running
    public synchronized void startIfNeeded() {
        Log.i(TAG, "startIfNeeded()");
        // A Thread starts only once. After requestStop ends the loop, isAlive is false, and
        // starting again throws IllegalThreadStateException.
        if (!isAlive()) {
            Log.i(TAG, "JobManager is starting");
            super.start();
            // Waits for run() to make threadHandler, so a download can be enqueued right after.
            while (threadHandler == null) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
        } else {
            Log.i(TAG, "JobManager is already started");
        }
    }

    // Returns a List containing all the current tasks which are being managed by the JobManager
    public List<Task> getCurrentTasks() {
        // Returns the live list, not a copy; it changes as tasks are added and removed, and each
        // iteration runs over a snapshot of it.
        return taskManager.mTaskList;
    }

    public void setJobHandler(JobHandler jobHandler) {
        Log.i(TAG, "setJobHandler()");
        mUiHandler = jobHandler;
    }

    /**
     * Also clears the JobHandler's UI callback, so queued messages reach no UI.
     */
    public void releaseJobHandler() {
        Log.i(TAG, "releaseJobhandler()");
        if (mUiHandler != null)
            mUiHandler.releaseUiCallback();
        mUiHandler = null;
    }

    // Runs the thread
    @Override
    public void run() {
        try {
            Looper.prepare();

            Log.i(TAG, "DownloadThread entering the loop");

            // threadHandler exists only once this runs; startIfNeeded waits for it.
            synchronized (this) {
                threadHandler = new Handler();
                notifyAll();
            }

            // Blocks here until the Looper quits.
            Looper.loop();

            Log.i(TAG, "DownloadThread exiting gracefully");
        } catch (Throwable t) {
            Log.e(TAG, "DownloadThread halted due to an error", t);
        }
    }

    // Method to stop the thread
    public synchronized void requestStop() {
        Log.d(TAG, "requestStop()");
        threadHandler.post(new Runnable(){
            @Override
            public void run() {
                Log.i(TAG, "DownloadThread loop quitting by request");

                // Runs after the downloads already queued. Downloads enqueued later are refused by
                // the quit queue and reported as failed.
                Looper.myLooper().quit();
            }
        });
    }

    // Enqueues a download and schedules it on the download thread
    public synchronized void enqueueDownload(final DownloadTask downloadTask){
        Log.d(TAG, "enqueueDownload()");

        // A duplicate id is only logged; no event is sent.
        if (taskManager.hasDownloadWithId(downloadTask.getTaskId())) {
            Log.e(TAG, "cannot enqueue downloadTask with id: "+ downloadTask.getTaskId() + " because they are enqueued");
        }
        else {
            Task task = new Task(downloadTask.getTaskId());

            taskManager.enqueueTask(task);

            // Moves the Task to WAIT on the caller's thread, before the download is posted.
            onAddDownload(downloadTask.getTaskObject()); // notifies the observer of the process

            boolean posted = threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "starting new DownloadTask() with id " + downloadTask.getTaskId());
                    // The listener is set here, so start, progress and end callbacks run on this
                    // thread.
                    downloadTask.setJobManagerListener(instance);
                    // start() must come before downloadTask.run(), whose onStart moves the Task
                    // from START to RUN; Task throws on any other order.
                    taskManager.getEnqueuedTask(downloadTask.getTaskId()).start();
                    // Runs synchronously on the Looper thread, which is why downloads do not
                    // overlap.
                    downloadTask.run();
                }
            });
            if (!posted)
                onFailDownload(downloadTask.getTaskObject());
        }
    }

    @Override
    public void onAddDownload(TaskObject taskObject) { // download has been enqueued
        Log.d(TAG, "onAddDownload()");
        taskManager.getEnqueuedTask(taskObject.getTaskId()).add();

        if (mUiHandler != null) {
            Message message = mUiHandler.obtainMessage();
            message.what = JobHandler.ADD_TASK;
            message.obj = taskObject;
            mUiHandler.sendMessage(message);
        } else
            Log.e(TAG, "onStartDownload not attach jobHanlder to ui");
    }

    @Override
    public void onProgressDownload(TaskObject taskObject, int progress) { // if detects that is downloading
        // Accepted only in RUN. Otherwise IllegalStateException is thrown into DownloadTask, which
        // turns it into onFail.
        taskManager.getEnqueuedTask(taskObject.getTaskId()).progress(progress);

        if (mUiHandler != null) {
            Message message = mUiHandler.obtainMessage();
            message.what = JobHandler.PROGRESS_TASK;
            message.obj = taskObject;
            message.arg2 = progress;
            mUiHandler.sendMessage(message);
        } else
            Log.e(TAG, "onProgressDownload not attach jobHanlder to ui");
    }

    @Override
    public void onFinishDownload(TaskObject taskObject) { // if detects that has finished
        Log.d(TAG, "onFinishDownload()");
        // end() makes TaskManager drop the task, so its id can be enqueued again.
        taskManager.getEnqueuedTask(taskObject.getTaskId()).end();

        if (mUiHandler != null) {
            Message message = mUiHandler.obtainMessage();
            message.what = JobHandler.END_TASK;
            message.obj = taskObject;
            mUiHandler.sendMessage(message);
        } else
            Log.e(TAG, "onFinishDownload not attach jobHanlder to ui");
    }

    @Override
    public void onFailDownload(TaskObject taskObject) { // if detects that has failed
        // fail() also drops the task from TaskManager.
        taskManager.getEnqueuedTask(taskObject.getTaskId()).fail();

        if (mUiHandler != null) {
            Message message = mUiHandler.obtainMessage();
            message.what = JobHandler.FAIL_TASK;
            message.obj = taskObject;
            mUiHandler.sendMessage(message);
        } else
            Log.e(TAG, "onFailDownload not attach jobHanlder to ui");

    }

    @Override
    public void onStartDownload(TaskObject taskObject) {
        Log.d(TAG, "onAddDownload()");
        // Moves the Task from START to RUN.
        taskManager.getEnqueuedTask(taskObject.getTaskId()).run();

        if (mUiHandler != null) {
            Message message = mUiHandler.obtainMessage();
            message.what = JobHandler.START_TASK;
            message.obj = taskObject;
            mUiHandler.sendMessage(message);
        } else
            Log.e(TAG, "onStartDownload not attach jobHanlder to ui");
    }

}
