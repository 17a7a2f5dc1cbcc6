/*
 * Builds an OkHttp GET request for the latest editions of one publication by joining the API
 * domain, a path formatted with the publication id, and optional count and timestamp segments. The
 * constructor does all the work once, and getRequest returns that same built request on each call.
 */
package es.sw.quiosko20minutos.ws.okhttp;

import com.squareup.okhttp.Request;

import es.sw.quiosko20minutos.shared.Consts;
import es.sw.quiosko20minutos.ws.GetWebService;

public class GetPublicationLastEditionListClient {

// ------------------------------------------>

    // Constantes
    public static final String TAG = GetPublicationLastEditionListClient.class.getSimpleName();
    /**
     * -1 marks an absent value; because buildOptionalUrl tests with ">", any negative number also
     * drops its segment, while 0 is still written.
     */
    public static final int NO_TIMESTAMP = -1;
    public static final int NO_COUNT = -1;
    public static final int DEFAULT_COUNT = 10;

// ------------------------------------------>

    private Request request;

// ------------------------------------------>

    public GetPublicationLastEditionListClient(String publicationId, int count, int timestamp) {
            String wsUrl = GetWebService.DOMAIN_API;
            String urlSinParams = wsUrl+ String.format(Consts.REST_PUBLICATION_LAST_EDITIONS,publicationId);
            // With publicationId "abc", count 10 and timestamp 5 the URL ends in
            // "publication-editions/abc/10/5/"; with both at -1 it ends in
            // "publication-editions/abc/".
            String url = urlSinParams + buildOptionalUrl(count,timestamp);
            // The request carries TAG, so OkHttp calls that act on a tag can find it.
            this.request = new Request.Builder().tag(TAG).url(url).build();
    }

    public Request getRequest() {
        return this.request;
    }

    // Each segment is appended only when it is not negative
    private String buildOptionalUrl(int count, int timestamp) {
        StringBuilder sb = new StringBuilder();
        // The order is fixed, count before timestamp, so with count -1 and timestamp 5 only "5/"
        // is appended.
        if (count > NO_COUNT) sb.append(count).append("/");
        if (timestamp > NO_TIMESTAMP) sb.append(timestamp).append("/");
        return sb.toString();
    }

}
