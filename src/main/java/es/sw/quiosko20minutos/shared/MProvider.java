/*
 * Application class that sets up process-wide services at start-up and holds state shared by all
 * screens. onCreate stores a static context, creates the shared DataStorage, starts comScore
 * analytics, creates the Volley and download job singletons, loads the saved editions into an
 * in-memory list and starts loading the Tag Manager container. Screens reach this state through
 * getContext, getDataStorage and the edition list methods, and report screens through
 * sendTagManagerRequest. The nested callbacks answer the function-call macros and tags that the
 * loaded container can invoke.
 */
package es.sw.quiosko20minutos.shared;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.grupo20minutos.quiosco.R;

import es.sw.downloadsdk.JobManager;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MProvider extends Application{

    private static final String TAG = MProvider.class.getSimpleName();

    /**
     * Created in onCreate, so it is null if read before the application has been created.
     */
    private DataStorage mDataStorage;

    /**
     * In-memory list of the user's editions. It starts empty, so it is not null before onCreate,
     * and it stays non-null when loading returns null.
     */
    private List<Edition> mUserEditions = new ArrayList<>();
    private static Context context;

    private final static String CONTAINER_ID = "GTM-P4W5RR";


    // Prefered amount of time (in milliseconds) to wait for the container to load.
    private final static long TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS = 5000;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context is set first, so code run by the later steps can already call
        // getContext.
        context=this;
        mDataStorage = new DataStorage();

        PublisherConfiguration publisherConfiguration = new PublisherConfiguration.Builder()
                .publisherId(getString(R.string.comscore_customer_c2)).
                        publisherSecret(getString(R.string.comscore_publisher_secret)).
                        applicationName(getString(R.string.comscore_appname)).
                        usagePropertiesAutoUpdateMode(20500).
                        build();

        Analytics.getConfiguration().addClient(publisherConfiguration);
        Analytics.start(getApplicationContext());

        VolleySingleton.getInstance(getApplicationContext());

        JobManager.getInstance();

        // Editions stored on the device are loaded once at start-up; the add and remove methods
        // below change only this in-memory list.
        setUserEdition(Edition.findAll(getApplicationContext(), Edition.class));
        initializeTagManager();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's in-memory image cache when the system reports low memory.
        Glide.get(getApplicationContext()).clearMemory();
    }

    public void sendTagManagerRequest(String screenName, String category){
        Log.e(TAG,"About to sendTagManagerRequest");
        TagManager tagManager = TagManager.getInstance(this);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.e(TAG,"TagManager sent - screenName:" + screenName + ",category:" + category);
        // Each call pushes one openScreen event with an empty subcategory into the data layer; the
        // loaded container decides which tags fire for it.
        dataLayer.push(DataLayer.mapOf(
                "event", "openScreen",
                "screenName", screenName,
                "category", category,
                "subcategory", ""
        ));
    }

    public void initializeTagManager(){
        Log.i(TAG, "Initializing Google Tag Manager...");
        TagManager tm = TagManager.getInstance(this);

        tm.setVerboseLoggingEnabled(true);

        // Asynchronously loads the container
        PendingResult<ContainerHolder> pending = tm.loadContainerPreferNonDefault(CONTAINER_ID,R.raw.defaultcontainer_binary);

        // The onResult method will be called as soon as one of the following happens:
        // 1. a saved container is loaded
        // 2. if there is no saved container, a network container is loaded
        // 3. the timeout occurs
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is stored before the status check, so ContainerHolderSingleton
                // receives it even when loading failed or timed out.
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                Container container = containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess()) {
                    Log.i(TAG, "Error getting Google Tag Manager container");
                    return;
                }
                Log.i(TAG, "Google Tag Manager container correct");
                // Callbacks are registered on the current container, and the listener below
                // registers them again on each newer container that becomes available.
                ContainerLoadedCallback.registerCallbacksForContainer(container);
                containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());
            }
        }, TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS, TimeUnit.MILLISECONDS);
    }




    /**
     * Answers function-call macros from the container; each instance keeps its own call counter.
     */
    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback{
        private int numCalls;

        @Override
        public Object getValue(String functionName, Map<String, Object> parameters) {
            if ("increment".equals(functionName)) {
                // Returns 1, 2, 3 and so on for successive calls on this instance.
                return ++numCalls;

            } else if ("mod".equals(functionName)) {
                // key1 arrives as a Long and key2 as a numeric string, e.g. key1 = 7 and key2 =
                // "3" give 1.
                return (Long) parameters.get("key1") % Integer.valueOf((String) parameters.get("key2") );

            } else {
                // Any name other than increment or mod is rejected with an exception.
                throw new IllegalArgumentException("Custom macro name: " + functionName +
                        " is not supported.");
            }
        }
    }

    private static class CustomTagCallback implements Container.FunctionCallTagCallback {

        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            Log.i(TAG, "Custom function call tag :" + tagName
                    + " is fired.");
        }
    }

    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            registerCallbacksForContainer(containerHolder.getContainer());
        }

        /**
         * increment and mod get separate CustomMacroCallback instances, so calls to mod do not
         * advance the increment counter. Each newly available container gets fresh counters that
         * start again at 1.
         */
        public static void registerCallbacksForContainer(Container container) {
            container.registerFunctionCallMacroCallback("increment",
                    new CustomMacroCallback());
            container.registerFunctionCallMacroCallback("mod", new CustomMacroCallback());
            container.registerFunctionCallTagCallback("custom_tag",
                    new CustomTagCallback());
        }
    }


    /**
     * Holds the Application set in onCreate and returns null if called before that.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Null is ignored, so the list never becomes null. Otherwise the given list itself is kept, so
     * later changes the caller makes to it show here.
     */
    public void setUserEdition(List<Edition> edition){
        if(edition==null)
            return;
        mUserEditions=edition;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the shared state.
     */
    public List<Edition> getUserEditions(){
        return mUserEditions;
    }

    public void addUserEdition(Edition edition){
        mUserEditions.add(edition);
    }

    /**
     * Removes only the first edition whose id equals the given id, comparing with equals, and
     * reports whether one was found.
     */
    public boolean removeUserEdition(String id){
        Edition edition=null;
        for(Edition item: mUserEditions){
            if(item.getId().equals(id)){
                edition=item;
                break;
            }
        }
        if(edition!=null){
            mUserEditions.remove(edition);
            return true;
        }
        return false;
    }

    public void removeAllUserEdition(){
        mUserEditions.clear();
    }

    public DataStorage getDataStorage(){
        return mDataStorage;
    }
}
