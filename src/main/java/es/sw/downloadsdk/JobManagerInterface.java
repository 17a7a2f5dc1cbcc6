package es.sw.downloadsdk;

/**
 * Callbacks that JobHandler makes on its Looper's thread, one per download event.
 */
public interface JobManagerInterface {
    void onAddDownload(TaskObject taskObject); // enqueued download
    void onStartDownload(TaskObject taskObject); // is starting
    void onProgressDownload(TaskObject taskObject, int progress); // percentage of downloading
    void onFinishDownload(TaskObject taskObject); // finished download
    void onFailDownload(TaskObject taskObject); // error downloading
}
