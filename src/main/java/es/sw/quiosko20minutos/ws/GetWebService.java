package es.sw.quiosko20minutos.ws;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import es.sw.quiosko20minutos.shared.SecurityUtil;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class GetWebService extends JsonObjectRequest {

	/**
	 * The system property newsstand.api replaces the address, e.g. to reach a local server.
	 */
	public static final String DOMAIN_API = System.getProperty("newsstand.api", "http://www.newsstand.example/rest/");
	
	private static final String PARAMS_SEPARATOR = "/";
	
	private static final String apiKey = "blabla bla";
	private static final String privateKey = "blabla b asd asd la";

	/**
	 * Crea una petición GET de tipo JSON
	 * 
	 * @param requestMethod
	 * @param params
	 * @param listener
	 * @param errorListener
	 */
	public GetWebService(String requestMethod,
						 HashMap<String,String> params, 
			Response.Listener<JSONObject> listener, 
			Response.ErrorListener errorListener) {
		super(Method.GET, buildUrl(requestMethod, params), null, listener, errorListener);
		setShouldCache(false);
		setTag(requestMethod);
	}

	/**
	 * Construye la url con parametros y el Hash de seguridad
	 * 
	 * @param requestMethod
	 * @param params
	 * @return
	 */
	private static String buildUrl(String requestMethod, HashMap<String,String> params) {
		StringBuilder urlBuilder = new StringBuilder();
		// URL Estatica
		urlBuilder.append(DOMAIN_API + requestMethod);
		
		// Parte dinamica: parametros
		SortedSet<String> keys = new TreeSet<String>(params.keySet());
		// Ordenamos los params
		StringBuilder textHash = new StringBuilder();
		
		// Hash string - apiKey
		textHash.append(apiKey);
		
		// Hash string - requestMethod
		textHash.append(requestMethod);
		
		// Hash string - params (KeyName)
		for(String key: keys){
			urlBuilder.append(params.get(key));
			urlBuilder.append(PARAMS_SEPARATOR);
			textHash.append(key);
		}
		
		textHash.append(privateKey);
		
		// Hash parte
		String md5 = SecurityUtil.md5(textHash.toString());
		
		// Each parameter already ends with the separator.
		if (keys.isEmpty())
			urlBuilder.append(PARAMS_SEPARATOR);
		urlBuilder.append(md5);
		
		return urlBuilder.toString();
	}
}
