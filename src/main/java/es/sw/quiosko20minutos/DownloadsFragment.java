package es.sw.quiosko20minutos;

import android.os.Bundle;

import es.sw.downloadsdk.DownloadState;
import es.sw.downloadsdk.JobHandler;
import es.sw.downloadsdk.JobManager;
import es.sw.downloadsdk.JobManagerInterface;
import es.sw.downloadsdk.Task;

import java.util.HashMap;
import java.util.List;

/**
 * DownloadsFragment.java
 *
 * Clase base para los fragments que reciben las notificaciones de las descargas
 * gestionadas por JobManager.
 */
public abstract class DownloadsFragment  extends BaseFragment
implements JobManagerInterface {

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        initJManager();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clears the callback so the handler stops calling back into a destroyed fragment.
        releaseJManager();
    }

    private void releaseJManager() {
        JobHandler.getInstance().setUiCallback(null);
    }

    private void initJManager() {
        // This fragment is registered as the UI callback before the job manager starts, so
        // notifications from the started jobs can reach it.
        JobManager.getInstance().setJobHandler(JobHandler.getInstance().setUiCallback(this));
        JobManager.getInstance().startIfNeeded();
    }

    /**
     * Obtiene el estado de las descargas que JobManager esté manejando actualmente.
     * @return Devuelve un hash map. Tendrá tantas entradas como descargas.
     * <p>
     * La clave de cada entrada es el identificador de la tarea y el valor el objeto
     * DownloadState con el estado en que se encuentre la descarga.
     */
    protected HashMap<String, DownloadState> checkDownloads() {
        List<Task> currentTasks = JobManager.getInstance().getCurrentTasks();
        HashMap<String, DownloadState> downloads = new HashMap<>();
        // Keyed by task id. Two tasks sharing an id would leave only the last one in the map.
        for (Task downloadTask: currentTasks) {
            DownloadState state = downloadTask.toDownloadState();
            downloads.put(downloadTask.mTaskId, state);
        }
        return downloads;
    }

}
