package es.sw.downloadsdk;

/**
 * Lifecycle callbacks for one download. DownloadTask calls them on the thread that runs it.
 */
public interface DownloadTaskListener {
    void onAddDownload(TaskObject taskObject); // enqueued download
    void onStartDownload(TaskObject taskObject); // is downloading
    void onProgressDownload(TaskObject taskObject, int progress); // percentage of downloading
    void onFinishDownload(TaskObject taskObject); // finished download
    void onFailDownload(TaskObject taskObject); // error downloading
}
