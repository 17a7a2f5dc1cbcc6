package es.sw.quiosko20minutos.ws.okhttp;

import com.squareup.okhttp.Request;

import es.sw.quiosko20minutos.ws.GetWebService;

public class GetPublicationLastEditionListClient {

// ------------------------------------------>

    // Constantes
    public static final String TAG = GetPublicationLastEditionListClient.class.getSimpleName();
    /**
     * Passing NO_TIMESTAMP or NO_COUNT (-1) leaves that segment out of the URL.
     */
    public static final int NO_TIMESTAMP = -1;
    public static final int NO_COUNT = -1;
    public static final int DEFAULT_COUNT = 10;

// ------------------------------------------>

    private Request request;

// ------------------------------------------>

    public GetPublicationLastEditionListClient(String publicationId, int timestamp, int cant) {
            String wsUrl = GetWebService.DOMAIN_API;
            String urlSinParams = wsUrl+ String.format("newsstands/publication-editions/%s/",publicationId);
            // With publicationId "abc", timestamp 5 and cant 10 the URL ends in
            // "publication-editions/abc/5/10/"; with both at -1 it ends in
            // "publication-editions/abc/".
            String url = urlSinParams + buildOptionalUrl(timestamp,cant);
            this.request = new Request.Builder().tag(TAG).url(url).build();
    }

    public Request getRequest() {
        return this.request;
    }

    // Each segment is appended only when it is not negative
    private String buildOptionalUrl(int timestamp, int cant) {
        StringBuilder sb = new StringBuilder();
        if (timestamp > -1) sb.append(timestamp).append("/");
        if (cant > -1) sb.append(cant).append("/");
        return sb.toString();
    }

}
