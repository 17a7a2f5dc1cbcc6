/*
 * Builds a Volley GET request for the publication list at a fixed API path, with no parameters and
 * no body, caching off and tagged with the class name.
 */
package es.sw.quiosko20minutos.ws;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import es.sw.quiosko20minutos.shared.Consts;

import org.json.JSONObject;

public class GetPublicationListJSOR extends JsonObjectRequest {

	public static final String TAG = GetPublicationListJSOR.class.getSimpleName();

	public GetPublicationListJSOR(
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, GetWebService.DOMAIN_API + Consts.REST_PUBLICATION_LIST,
				null, listener, errorListener);
		setShouldCache(false);
		setTag(TAG);
	}

}
