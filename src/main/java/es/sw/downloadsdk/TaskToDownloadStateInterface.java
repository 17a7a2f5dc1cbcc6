/*
 * Converts a task's internal state into the DownloadState a UI paints.
 */
package es.sw.downloadsdk;

public interface TaskToDownloadStateInterface {
    public DownloadState toDownloadState();
}
