/*
 * Registers the device for push messages as a subclass activity is created. onCreate calls
 * beforeSetupGCM, then checks Play services and stores the result; without them only
 * onGooglePlayServicesNotAvailable follows. Otherwise an id stored under the running version code
 * leads to onAlreadyRegistered. Anything else sends a worker thread for a token, which is stored
 * with the version code before onGotRegistrationId or onRegisterError is posted back through a
 * Handler.
 */
package es.sw.common.gcm.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import es.sw.common.BaseActionBarActivity;
import es.sw.common.gcm.EasyGCMSharedPreferences;
import es.sw.common.gcm.GcmConstants;

import java.io.IOException;

/**
 * Base activity that registers the device for push notices on create and reports the outcome
 * through exactly one of its abstract callbacks.
 */
public abstract class BaseGcmActivity extends BaseActionBarActivity {
    private static final String TAG = BaseGcmActivity.class.getSimpleName();

    private static final String TOKEN_SCOPE = "FCM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any check, so subclasses get it even when Play services are missing.
        beforeSetupGCM();
        if (!checkPlayServices()) {
            onGooglePlayServicesNotAvailable();
            return;
        }
        // A push id stored by this same app version is still valid; any other version registers
        // again.
        String storedId = EasyGCMSharedPreferences.getFcmId(this);
        // For example, an id stored at version 5 with the app at version 5 skips registration.
        // After an update to 6, the old id is passed on only to be compared with the new token.
        if (!storedId.isEmpty() && EasyGCMSharedPreferences.getAppVersion(this) == getAppVersion())
            onAlreadyRegistered();
        else
            registerInBackground(storedId);
    }

    /**
     * Records whether Play services are there; a failure the user can resolve shows its dialog.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        boolean available = resultCode == ConnectionResult.SUCCESS;
        // The flag is rewritten on every create, false as well as true.
        EasyGCMSharedPreferences.setFcmAvailability(available, this);
        if (!available && apiAvailability.isUserResolvableError(resultCode))
            apiAvailability.getErrorDialog(this, resultCode, GcmConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
        return available;
    }

    /**
     * The token call blocks, so it runs on its own thread; the callbacks run on the main thread.
     */
    private void registerInBackground(final String storedId) {
        // Made here, on the calling thread, because a Handler built inside the worker would need a
        // Looper that the worker doesn't have.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String token = FirebaseInstanceId.getInstance().getToken(GcmConstants.SENDER_ID, TOKEN_SCOPE);
                    EasyGCMSharedPreferences.setFcmId(token, getApplicationContext());
                    // Saving the version with the token makes the next create with the same
                    // version take the onAlreadyRegistered path.
                    EasyGCMSharedPreferences.setAppVersion(getAppVersion(), getApplicationContext());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // hasChanged is true when the token differs from the stored id, e.g.
                            // on a first registration with nothing stored, and false when an
                            // update returns the same token.
                            onGotRegistrationId(token, !token.equals(storedId));
                        }
                    });
                } catch (IOException e) {
                    // Nothing is stored on failure, so the next create tries again.
                    Log.e(TAG, "registerInBackground", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRegisterError();
                        }
                    });
                }
            }
        }).start();
    }

    private int getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    protected abstract void beforeSetupGCM();

    protected abstract void onGooglePlayServicesNotAvailable();

    protected abstract void onGotRegistrationId(String registrationId, boolean hasChanged);

    protected abstract void onRegisterError();

    protected abstract void onAlreadyRegistered();
}
