package es.sw.downloadsdk;

/**
 * This class contain what the UI nee to paint the current state of a Task
 */

public class DownloadState {
    public enum State { Add, Start, Progres, End, Fail };
    public int mPercentage;
    public State state;

    public DownloadState(){
        // -1 marks that no percentage is known; state stays null until set.
        mPercentage = -1;
    }
}
