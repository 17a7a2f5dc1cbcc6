/*
 * Serves the newsstand REST API to tests from one MockWebServer started when the class loads. A
 * test registers replies by path prefix with route. The dispatcher records every request, strips
 * the /rest/ prefix and answers with the longest matching route, or 404. request finds recorded
 * requests, and ok, edition and publication build the JSON bodies. Routes and requests are shared
 * statics, so reset must run before each test.
 */
package es.sw.quiosko20minutos;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The newsstand API for the tests: one local server for the whole run, its address handed to the
 * app through the newsstand.api setting. Each test routes paths to the replies it needs.
 */
public final class Api {
    private static final MockWebServer SERVER = new MockWebServer();
    /**
     * Concurrent collections, because the dispatcher runs on the server's threads while the test
     * thread routes and reads.
     */
    private static final Map<String, MockResponse> ROUTES = new ConcurrentHashMap<>();
    public static final List<RecordedRequest> REQUESTS = new CopyOnWriteArrayList<>();

    static {
        SERVER.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                REQUESTS.add(request);
                // E.g. /rest/newsstands/publication-editions/pt026/ with routes newsstands/ and
                // newsstands/publication-editions/pt026/ gets the longer, more specific one.
                String path = request.getPath().substring("/rest/".length());
                String best = null;
                for (String prefix : ROUTES.keySet())
                    if (path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
                        best = prefix;
                // A clone, so a route asked for many times answers each request with its own copy.
                return best == null ? new MockResponse().setResponseCode(404) : ROUTES.get(best).clone();
            }
        });
        try {
            SERVER.start();
        } catch (IOException e) {
            // A server that can't start makes the class unusable rather than leaving tests a dead
            // address.
            throw new ExceptionInInitializerError(e);
        }
        // url("") is the base address ending in /rest/.
        System.setProperty("newsstand.api", url(""));
    }

    private Api() {
    }

    /** Clears the routes and requests of the test before. */
    public static void reset() {
        ROUTES.clear();
        REQUESTS.clear();
    }

    public static String url(String path) {
        return SERVER.url("/rest/" + path).toString();
    }

    public static void route(String pathPrefix, String json) {
        ROUTES.put(pathPrefix, new MockResponse().setBody(json));
    }

    public static void route(String pathPrefix, MockResponse response) {
        ROUTES.put(pathPrefix, response);
    }

    public static RecordedRequest request(String pathPrefix) {
        for (RecordedRequest request : REQUESTS)
            if (request.getPath().startsWith("/rest/" + pathPrefix))
                return request;
        return null;
    }

    public static String ok(String fields) {
        // With empty fields only the status object is sent; otherwise the fields follow it after a
        // comma.
        return "{\"status\":{\"code\":\"ok\",\"message\":\"\"}" + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    public static String edition(String uid, String date, String code) {
        // The thumbnail and PDF URLs point back at this server under files/ plus the uid, so
        // routing files/e1.pdf serves edition e1's download.
        return "{\"uid\":\"" + uid + "\",\"title\":\"Edición " + uid + "\",\"date\":\"" + date
                + "\",\"permalink\":\"/quiosco/" + uid + "/\",\"smallThumbnail\":\"" + url("files/" + uid + ".png")
                + "\",\"pdfUrl\":\"" + url("files/" + uid + ".pdf") + "\",\"xitiCode\":\"x" + uid
                + "\",\"publicationCode\":\"" + code + "\"}";
    }

    public static String publication(String code, String name, boolean daily) {
        // isDaily and isActive are the strings "1" or "0"; the last edition's uid is the code plus
        // -1, e.g. pt026-1.
        return "{\"code\":\"" + code + "\",\"name\":\"" + name + "\",\"title\":\"" + name + "\",\"isDaily\":\""
                + (daily ? 1 : 0) + "\",\"isActive\":\"1\",\"xitiCode\":\"x" + code + "\",\"lastEdition\":"
                + edition(code + "-1", "01/12/2026", code) + "}";
    }

    /** The publication list: two daily and one non-daily. */
    public static String publications() {
        return ok("\"dailyPublications\":[" + publication("pt026", "Madrid", true) + ","
                + publication("pt027", "Andalucía - Sevilla", true) + "],\"nonDailyPublications\":["
                + publication("pt070", "Revista", false) + "]");
    }
}
