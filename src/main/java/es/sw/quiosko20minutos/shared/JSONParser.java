/*
 * Small helpers that read a service response shaped as an object with a "status" object holding
 * "code" and "message", plus named child objects or arrays. Each helper catches JSON errors and
 * returns a default instead of throwing: false, an empty string or null.
 */
package es.sw.quiosko20minutos.shared;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    private static final String TAG = JSONParser.class.getSimpleName();

    /**
     * Expects a top-level "status" object; a null object or a missing status gives an empty one,
     * so the callers below find no code and no message instead of throwing.
     */
    private static JSONObject getStatus(JSONObject jsonObject){
        JSONObject objResult = new JSONObject();
        if (jsonObject == null)
            return objResult;
        try {
            objResult = jsonObject.getJSONObject("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objResult;
    }

    public static boolean isSuccess(JSONObject jsonObject){
        try {
            // Success needs code to equal "ok" exactly, so "OK" or a missing code both give false.
            return (getStatus(jsonObject).getString("code").equals("ok"));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG,"Code dont exist");
        }
        return false;
    }

    public static String getMessage(JSONObject jsonObject){
        try {
            // A missing message, or no status at all, yields an empty string.
            return getStatus(jsonObject).getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the key is absent or does not hold an object, so callers have to check for
     * null.
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String obj){
        JSONObject objResult = null;
        try {
            objResult = jsonObject.getJSONObject(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objResult;
    }

    /**
     * Same contract as getJSONObject: null when the key is absent or does not hold an array.
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String obj){
        JSONArray arrayResult = null;
        try {
            arrayResult = jsonObject.getJSONArray(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayResult;
    }
}
