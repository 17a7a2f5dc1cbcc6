/*
 * Persists the user's per-publication notification choices in a private SharedPreferences file as
 * a single JSON array string. saveLastNotificationsList turns each UserNotification into an object
 * with code, name and activated fields and overwrites the stored string. getLastNotificationList
 * reads the string back, parses each object into a UserNotification and indexes the results by
 * publication code. Both directions rely on the same key names, so renaming a key in one helper
 * needs the same change in the other.
 */
package es.sw.quiosko20minutos.shared;

import android.content.Context;
import android.content.SharedPreferences;

import es.sw.quiosko20minutos.model.UserNotification;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EasySharedPreferences {

    public static final String SHARED_PREFS = "20minutos_shared";
    public static final String NOTIFICATIONS_LIST = "notifications_list";

    private static SharedPreferences.Editor getEditor(Context context){
        return context.getSharedPreferences(SHARED_PREFS,Context.MODE_PRIVATE).edit();
    }

    private static SharedPreferences getShared(Context context){
        return context.getSharedPreferences(SHARED_PREFS,Context.MODE_PRIVATE);
    }

    /**
     * Values are written under the keys code, name and activated; if a put fails, the object is
     * returned with only the fields written before the failure.
     */
    private static JSONObject userNotificationToJson(UserNotification userNotification){
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("code",userNotification.getPublicationCode());
            jObj.put("name",userNotification.getPublicationName());
            jObj.put("activated",userNotification.isSubscribed());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    /**
     * Fields are read in order, so a missing or mistyped key stops reading there and leaves the
     * later fields at UserNotification's defaults.
     */
    private static UserNotification parseJsonNotification(JSONObject jObj){
        UserNotification notification = new UserNotification();
        try {
            notification.setPublicationCode(jObj.getString("code"));
            notification.setPublicationName(jObj.getString("name"));
            notification.setSubscribed(jObj.getBoolean("activated"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notification;
    }

    public static void saveLastNotificationsList(Context context, List<UserNotification> userNotificationList){
        JSONArray jsonArray = new JSONArray();
        for(UserNotification notification: userNotificationList){
            jsonArray.put(userNotificationToJson(notification));
        }
        // commit writes synchronously on the calling thread and replaces the whole previous list,
        // so an empty input list stores "[]".
        getEditor(context).putString(NOTIFICATIONS_LIST,jsonArray.toString()).commit();
    }

    public static HashMap<String,UserNotification> getLastNotificationList(Context context){
        HashMap<String,UserNotification> notificationList = new HashMap<>();
        String jsonString = getShared(context).getString(NOTIFICATIONS_LIST,"");
        JSONArray jsonArray;
        // A missing stored value and a string that is not a JSON array both end in an empty array,
        // and so in an empty map.
        if(!jsonString.isEmpty()){
            try {
                jsonArray = new JSONArray(jsonString);
            }catch (JSONException e){
                jsonArray = new JSONArray();
            }
        }else{
            jsonArray = new JSONArray();
        }

        for(int count=0; count < jsonArray.length(); count++){
            try {
                JSONObject obj =(JSONObject) jsonArray.get(count);
                UserNotification userNot = parseJsonNotification(obj);
                // The map is keyed by publication code, so if two stored entries share a code, the
                // later one in the array wins.
                notificationList.put(userNot.getPublicationCode(),userNot);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notificationList;
    }

}
