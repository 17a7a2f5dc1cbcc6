/*
 * Sends a Volley POST to the notifications-get endpoint, with the device UID formatted into the
 * URL and an API key plus a signature sent as form fields. The signature is the MD5 of the API
 * key, the method path, the device UID and the private key, joined in that order. getParams
 * recomputes it from the stored UID each time Volley asks for the body.
 */
package es.sw.quiosko20minutos.ws;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import es.sw.quiosko20minutos.shared.Consts;
import es.sw.quiosko20minutos.shared.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotifications extends StringRequest {

	public static final String TAG = GetNotifications.class.getSimpleName();

	public final static String METHOD_NAME = "newsstands/notifications/get";
	public final static String MD5 = "MD5";

	private String deviceUID = null;

	public GetNotifications(String deviceUID, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// The URL is built by a static call because instance fields cannot be set before super()
		// returns; the UID is stored only afterwards.
		super(Method.POST, buildUrl(deviceUID), listener, errorListener);
		this.deviceUID = deviceUID;
		setShouldCache(false);
		setTag(TAG);
	}

	/**
	 * @param deviceUID
	 *            Identificador extraido del device movil
	 * @return JSONObject
	 */
	private static JSONObject buildBody(String deviceUID) {
		JSONObject bodyRequest = new JSONObject();

		try {
			// Datos por POST
			bodyRequest.put("apiKey", "YOUR_API_KEY");
			bodyRequest.put("signature", buildSignature(deviceUID));
			Log.e("buildBody", bodyRequest.toString(8));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bodyRequest;
	}

	private static String buildUrl(String deviceUID) {
		String url = String.format(GetWebService.DOMAIN_API + Consts.REST_NOTIFICATIONS_GET, deviceUID);
		Log.e("url", url);
		return url;
	}

	// MD5( {apiKey} . newsstands/notifications/get . {uidDevice} . {numberPrivateKey} )
	private static String buildSignature(String deviceUID) {
		
		// The four pieces are joined with no separator, so changing their order or adding one
		// changes the resulting MD5.
		String textToEncript = "YOUR_API_KEY"
				+ METHOD_NAME 
				+ deviceUID
				+ "YOUR_PRIVATE_KEY";

		String crypt = Util.md5(textToEncript);

		Log.e(TAG, "signature: " + crypt);

		return crypt;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("apiKey", "YOUR_API_KEY");
		params.put("signature", buildSignature(deviceUID));

		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// Declares the body as URL-encoded form fields, matching the map that getParams returns.
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		return headers;
	}
}
