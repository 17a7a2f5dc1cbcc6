/*
 * Static helpers that read and write messaging state in a private preferences file named
 * fcm_shared_prefs: an availability flag, a registration id and an app version. Each setter opens
 * a fresh editor and commits at once, and each getter returns a fixed default when the key was
 * never written.
 */
package es.sw.common.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class EasyGCMSharedPreferences {
    public static final String SHARED_FCM_PREFS = "fcm_shared_prefs";
    public static final String PROPERTY_IS_AVAILABLE = "is_fcm_available";
    public static final String PROPERTY_REG_ID = "fcm_reg_id";
    public static final String PROPERTY_APP_VERSION = "app_version";

    private static SharedPreferences.Editor getEditor(Context context) {
        return getShared(context).edit();
    }

    private static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(SHARED_FCM_PREFS, Context.MODE_PRIVATE);
    }

    public static void setFcmAvailability(boolean available, Context context) {
        // commit writes synchronously, and its success result is discarded.
        getEditor(context).putBoolean(PROPERTY_IS_AVAILABLE, available).commit();
    }

    public static boolean isAvailableFcm(Context context) {
        return getShared(context).getBoolean(PROPERTY_IS_AVAILABLE, false);
    }

    public static void setFcmId(String registrationId, Context context) {
        getEditor(context).putString(PROPERTY_REG_ID, registrationId).commit();
    }

    public static String getFcmId(Context context) {
        return getShared(context).getString(PROPERTY_REG_ID, "");
    }

    public static void setAppVersion(int appVersion, Context context) {
        getEditor(context).putInt(PROPERTY_APP_VERSION, appVersion).commit();
    }

    public static int getAppVersion(Context context) {
        // Returns -1 until setAppVersion has stored a value; in the same way, getFcmId returns an
        // empty string before any id is saved.
        return getShared(context).getInt(PROPERTY_APP_VERSION, -1);
    }

}
