/*
 * Sends a Volley POST to the notifications-set endpoint, with the device UID formatted into the
 * URL and the user's subscription settings sent as a JSON string in form fields. getParams turns
 * the stored list into a subscriptions array of publicationCode/subscribed pairs. It then signs
 * the MD5 of the API key, method path, that JSON text, device UID and private key. The signature
 * and the configuration field come from the same JSONObject, so the signed text is the text sent.
 */
package es.sw.quiosko20minutos.ws;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import es.sw.quiosko20minutos.model.UserNotification;
import es.sw.quiosko20minutos.shared.Consts;
import es.sw.quiosko20minutos.shared.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSetNotifications extends StringRequest {

	public static final String TAG = PostSetNotifications.class.getSimpleName();
	private static final String METHOD_NAME = "newsstands/notifications/set";

	private String deviceUID;
	private List<UserNotification> userNotifList;

	public PostSetNotifications(String deviceUID,
			List<UserNotification> userNotifList, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The URL is built by a static call because the fields are assigned only after super()
		// returns.
		super(Method.POST, buildUrl(deviceUID), listener, errorListener);
		this.deviceUID = deviceUID;
		this.userNotifList = userNotifList;
		setShouldCache(false);
		setTag(TAG);
	}

	private static String buildUrl(String deviceUID) {
		String url = String.format(GetWebService.DOMAIN_API + Consts.REST_NOTIFICATIONS_SET, deviceUID);
		Log.d(TAG, "url: " + url);
		return url;
	}

	/**
	 * MD5( {apiKey} . newsstands/notifications/set . {configuration} . {uidDevice} . {numberPrivateKey} )
	 */
	private String buildSignature(JSONObject jsonObject, String deviceUID) {
		// The pieces are joined with no separator, so the JSON text hashed here must be exactly
		// the text placed in configuration.
		String textToEncript = "YOUR_API_KEY"
				+ METHOD_NAME
				+ jsonObject.toString() 
				+ deviceUID
				+ "YOUR_PRIVATE_KEY";
		String crypt = Util.md5(textToEncript);
		Log.d(TAG, "md5: " + crypt);
		return crypt;
	}

	private JSONObject buildJsonObject(List<UserNotification> list, String deviceUID) {
		/*
		 * { "subscriptions": [ { "publicationCode": "pt026", "subscribed":
		 * true }, { "publicationCode": "pt027", "subscribed": true }, {
		 * "publicationCode": "pt070", "subscribed": true } ] }
		 */
		JSONArray jsonArray = new JSONArray();
		JSONObject mainObject = new JSONObject();
		try {
			// Each entry becomes one array element in list order. An empty list gives an empty
			// subscriptions array, and a null list throws a NullPointerException out of getParams.
			for (UserNotification notif : list) {
				JSONObject object = new JSONObject();
				object.put("publicationCode", notif.getPublicationCode());
				object.put("subscribed", notif.isSubscribed());
				jsonArray.put(object);
			}
			mainObject.put("subscriptions", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainObject;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		JSONObject jsonObject = buildJsonObject(this.userNotifList,
				this.deviceUID);
		Map<String, String> params = new HashMap<String, String>();
		params.put("apiKey", "YOUR_API_KEY");
		params.put("signature", buildSignature(jsonObject, this.deviceUID));
		// Uses the same jsonObject that was signed, so the field matches the signature.
		params.put("configuration", jsonObject.toString());

		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// Declares the body as URL-encoded form fields, matching the map from getParams.
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		return headers;
	}
}
