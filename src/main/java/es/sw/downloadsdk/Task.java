package es.sw.downloadsdk;

import android.util.Log;

import java.util.Observable;

/**
 * State machine DEFAULT, WAIT, START, RUN, END, with FAIL reachable from any state. A transition
 * out of order throws IllegalStateException. Each state change notifies observers.
 */
public class Task extends Observable implements TaskToDownloadStateInterface {

    private static final String TAG = Task.class.getSimpleName();

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_WAIT = 1;
    public static final int STATE_START = 2;
    public static final int STATE_RUN = 3;
    public static final int STATE_END = 4;
    public static final int STATE_FAIL = 5;

    public int mState;
    public int mPercentage;
    public String mTaskId;

    public Task(String aId) {
        mTaskId = aId;
        mPercentage = 0;
        mState = STATE_DEFAULT;
    }

    // Changes state to add state
    public void add() {
        if (mState != STATE_DEFAULT) {
            Log.e(TAG, "state: " + mState);
            throw new IllegalStateException();
        }
        mState = STATE_WAIT;
        mPercentage = 0;
        triggerObservers();
    }

    // Changes state to start state
    public void start() {
        if (mState != STATE_WAIT) {
            Log.e(TAG, "state: " + mState);
            throw new IllegalStateException();
        }
        mState = STATE_START;
        mPercentage = 0;
        triggerObservers();
    }

    // Changes state to run state
    public void run() {
        if (mState != STATE_START) {
            Log.e(TAG, "state: " + mState);
            throw new IllegalStateException();
        }
        mState = STATE_RUN;
        triggerObservers();
    }

    // Sets the progress of the download
    public void progress(int percentage) {
        if (mState != STATE_RUN) {
            Log.e(TAG, "state: " + mState);
            throw new IllegalStateException();
        }
        // Progress does not notify observers, so TaskManager sees only state changes.
        this.mPercentage = percentage;
    }

    // Changes state to end state
    public void end() {
        if (mState != STATE_RUN) {
            Log.e(TAG, "state: " + mState);
            throw new IllegalStateException();
        }
        mState = STATE_END;
        triggerObservers();
    }
    // Changes state to fail state
    public void fail() { // fail state can be reached from any state
        // Also valid after END; TaskManager then tries removal again and only logs that it failed.
        mState = STATE_FAIL;
        triggerObservers();
    }
    // Gets the Id of the task
    public String getId() {
        return mTaskId;
    }
    // Gets the state of the task
    public int getState() {
        return mState;
    }
    // Gets the progress of the task
    public int getPercentage() {
        return mPercentage;
    }
    // Notifies the observers of the changes it has made on the Task class
    private void triggerObservers() {
        // Without setChanged, notifyObservers does nothing.
        setChanged();
        notifyObservers(this);
    }

    @Override
    public DownloadState toDownloadState() {
        // DEFAULT, WAIT and START give a DownloadState with null state and percentage -1.
        DownloadState downloadState = new DownloadState();
        if (mState == STATE_FAIL)
            downloadState.state = DownloadState.State.Fail;
        else if (mState == STATE_RUN) {
            downloadState.mPercentage = mPercentage;
            downloadState.state = DownloadState.State.Progres;
        } else if (mState == STATE_END)
            downloadState.state = DownloadState.State.End;
        return downloadState;
    }
}
