package es.sw.quiosko20minutos.download;

import es.sw.downloadsdk.DownloadTask;
import es.sw.downloadsdk.TaskObject;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.shared.MProvider;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Extend This class is to download an entity trough a TaskObject
 */
public class MyDownloadTask extends DownloadTask {

    @SuppressWarnings("unused")
    public static final String TAG = "MyDownloadTask";

    // weak reference to avoid context leaking
    private WeakReference<MProvider> weakMProvider;

    /**
     * The provider is held only weakly, so a running download does not keep it alive.
     */
    public MyDownloadTask(String resourceUrl, String fileName, File resourceFolder, TaskObject taskObject, MProvider mProvider) {
        super(resourceUrl, fileName, resourceFolder, taskObject);
        this.weakMProvider = new WeakReference<>(mProvider);
    }

    @Override
    protected void onFinish() {
        // The task subject is cast to Edition, so this task must be built with an Edition as its
        // task object.
        final Edition edition = (Edition) getTaskSubject();
        // register the downloaded edition for the user and persist it
        MProvider mProvider = this.weakMProvider.get();
        mProvider.addUserEdition(edition);
        Edition.save(mProvider.getApplicationContext(), edition);
        // The provider reference is released on both finish and failure, before the superclass
        // handles the outcome.
        this.weakMProvider.clear();
        this.weakMProvider = null;
        super.onFinish();
    }


    @Override
    protected void onFail() {
        this.weakMProvider.clear();
        this.weakMProvider = null;
        super.onFail();
    }

}
