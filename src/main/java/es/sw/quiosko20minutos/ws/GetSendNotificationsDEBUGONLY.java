/*
 * Builds a Volley GET request that joins the given notification codes with commas into one path
 * segment under newsstands/notifications/send/. It keeps Volley's default caching and tag.
 */
package es.sw.quiosko20minutos.ws;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetSendNotificationsDEBUGONLY extends JsonObjectRequest {

	public static final String TAG = GetSendNotificationsDEBUGONLY.class.getSimpleName();

	public GetSendNotificationsDEBUGONLY(ArrayList<String> notificationCodes,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.GET, buildUrl(notificationCodes), null, listener, errorListener);
	}

	private static String buildUrl(ArrayList<String> notificationCodes) {
		StringBuilder url = new StringBuilder();
		String urlBase = GetWebService.DOMAIN_API + "newsstands/notifications/send/";
		url.append(urlBase);
		// A null list throws a NullPointerException here, before any request is built.
		for(String code : notificationCodes) {
			url.append(code);
			url.append(",");
		}
		// Removes the comma after the last code, so codes "a" and "b" give ".../send/a,b/". With
		// an empty list it removes the last character of the base path instead.
		url.deleteCharAt(url.length()-1); // 1 para eliminar la última ","
		url.append("/");
		Log.d(TAG, "url: " + url.toString());
		return url.toString(); 
	}

}
