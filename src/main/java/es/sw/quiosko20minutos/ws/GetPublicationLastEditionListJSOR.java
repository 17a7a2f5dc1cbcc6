/*
 * Builds a Volley GET request for the latest editions of one publication, whose code is formatted
 * into the path. An optional count and an optional timestamp follow as extra path segments, in
 * that order. Passing NO_COUNT or NO_TIMESTAMP leaves that segment out. Caching is off and the
 * class name is the tag.
 */
package es.sw.quiosko20minutos.ws;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import es.sw.quiosko20minutos.shared.Consts;

import org.json.JSONObject;

public class GetPublicationLastEditionListJSOR extends JsonObjectRequest {

	public static final String TAG = GetPublicationLastEditionListJSOR.class.getSimpleName();

	public static final int NO_COUNT = -1;
	public static final int NO_TIMESTAMP = -1;
	public static final int DEFAULT_COUNT = 10;
	
	public GetPublicationLastEditionListJSOR(String code,
			int count, int timestamp,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, GetWebService.DOMAIN_API
				+ String.format(Consts.REST_PUBLICATION_LAST_EDITIONS, code)
				+ buildOptionalUrl(count, timestamp),
				null, listener, errorListener);
		setShouldCache(false);
		setTag(TAG);
	}

	/**
	 * Este metodo construye una URL a partir de dos parametros opcionales
	 * 
	 * @param count
	 * @param timestamp
	 * @return La URL con o sin el parametro optional
	 */
	private static String buildOptionalUrl(int count, int timestamp) {
		StringBuilder url = new StringBuilder();
		// The test is strictly greater than -1, so zero counts as given. For example, count 10
		// with timestamp -1 gives "10/", and count 10 with timestamp 1500 gives "10/1500/".
		if (count > GetPublicationLastEditionListJSOR.NO_COUNT) {
			url.append(count);
			url.append("/");
		}
		if (timestamp > GetPublicationLastEditionListJSOR.NO_TIMESTAMP) {
			url.append(timestamp);
			url.append("/");
		}
		return url.toString();
	}

}
