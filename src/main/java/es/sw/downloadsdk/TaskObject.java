package es.sw.downloadsdk;

/**
 * TaskObject encapsules the references that are needed to notify the changes the download is doing
 */


public class TaskObject {

    public static final String TAG = "TaskObject";
    private String taskId;
    private Object taskSubject;

    /**
     * The id is what TaskManager matches by, so it must be unique among queued downloads.
     * taskSubject is any object handed back to the UI.
     */
    public TaskObject(String taskId, Object taskSubject) {
        this.taskId = taskId;
        this.taskSubject = taskSubject;
    }

    // Get the taskId from this object
    public String getTaskId() {
        return taskId;
    }
    // Get the taskSubject reference from this object
    public Object getTaskSubject() {
        return taskSubject;
    }
}
