package es.sw.downloadsdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds Tasks by id, observes each one, and drops it once it reaches END or FAIL. The list is
 * copy-on-write, so the UI thread can add and iterate while the download thread removes.
 */
public class TaskManager implements Observer {

    private static final String TAG = TaskManager.class.getSimpleName();

    // Data Structure declaration (only needs to contain Tasks)
    List<Task> mTaskList = new CopyOnWriteArrayList<Task>();

    // Returns true if it has a Task with the parameter id
    public boolean hasDownloadWithId(String aId) {
        for(Task task : mTaskList) {
            // aId must not be null, since equals is called on it.
            if (aId.equals(task.getId())) { // if both Task id are the same returns true
                return true;
            }
        }
        return false;
    }

    // Enqueues the parameter Task to the current list of Tasks
    public void enqueueTask(Task task) {
        Log.d(TAG, "enqueueTask");
        // A duplicate id throws, compared null-safely by TextUtils.equals.
        for(Task enqueuedTask : mTaskList) { // if the Task that want to be enqueued
            // already exist throws exception
            if (TextUtils.equals(enqueuedTask.getId(), task.getId()))
                throw new NullPointerException("Already has a task with this id");
        }
        task.addObserver(this);
        mTaskList.add(task);
    }

    // Returns the enqueued Task with the specified id
    public Task getEnqueuedTask(String id) {
        for (Task t : mTaskList) {
            if (t.getId().equals(id)) {
                return t;
            }
        }
        // A missing id throws instead of returning null, so callers never receive null.
        throw new NullPointerException("Not finded a task with id: " + id);
    }

    // Removes the Task with the specified id of the current list of Tasks
    private void removeTask(String id) {
        Log.d(TAG, "removeTask()");
        for (Task t : mTaskList) {
            if (t.getId().equals(id)) {
                t.deleteObserver(this);
                // Returns right after removing; the for-each goes on over its own snapshot anyway.
                mTaskList.remove(t);
                Log.d(TAG, "removeTask() removed object");
                return;
            }
        }
        Log.e(TAG, "removeTask() CANNOT removed object!!!!!!");
    }

    // Removes the notifying task once it has ended or failed
    @Override
    public void update(Observable observable, Object data) {
        Log.d(TAG, "updateObserver()");
        // data is the Task itself, as passed by Task.triggerObservers.
        Task task = (Task) data;

        // Runs inside notifyObservers on whichever thread changed the state.
        switch (task.getState()) {
            case Task.STATE_END:
                removeTask(task.getId());
                break;
            case Task.STATE_FAIL:
                removeTask(task.getId());
                break;
        }
    }
}
