/*
 * Builds a Volley GET request for the edition search of one date, formatted into the search path,
 * optionally narrowed to a single publication that is appended as one more path segment. The full
 * URL is the API domain plus the formatted path plus the optional segment. Caching is off and the
 * class name is the tag.
 */
package es.sw.quiosko20minutos.ws;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import es.sw.quiosko20minutos.shared.Consts;

import org.json.JSONObject;

public class FindPublicationListJSOR extends JsonObjectRequest {

	public static final String TAG = FindPublicationListJSOR.class.getSimpleName();

	public FindPublicationListJSOR(String date, String publication,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(
				Method.GET,
				GetWebService.DOMAIN_API
						+ String.format(Consts.REST_EDITION_SEARCH, date)
						+ buildOptionalUrl(publication), null, listener,
				errorListener);
		setShouldCache(false);
		setTag(TAG);
		// The logged URL is rebuilt from the same three parts passed to super, so it matches the
		// real URL only while both expressions stay identical.
		Log.d(TAG, GetWebService.DOMAIN_API
				+ String.format(Consts.REST_EDITION_SEARCH, date)
				+ buildOptionalUrl(publication));
	}

	/**
	 * Este metodo construye una URL a partir de un parametro opcional
	 * 
	 * @param publication
	 * @return La URL con o sin el parametro optional
	 */
	private static String buildOptionalUrl(String publication) {
		StringBuilder url = new StringBuilder();
		// A null publication adds nothing; any other value gets a trailing slash, e.g. "pt026"
		// gives "pt026/".
		if (publication != null) {
			url.append(publication);
			url.append("/");
		}
		return url.toString();
	}

}
