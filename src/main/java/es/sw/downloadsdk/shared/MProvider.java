package es.sw.downloadsdk.shared;

import android.app.Application;

import es.sw.downloadsdk.JobManager;

/**
 * Una clase que proporciona el acceso a las instancias compartidas de clases
 */
public class MProvider extends Application {

    /**
     * Android runs this once per process, before any activity is created, so the job manager
     * exists before any screen needs it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Inicializa y activa el job manager
        JobManager.getInstance();
    }
}
