/*
 * Checks the URLs and form parameters that the web service requests build against
 * GetWebService.DOMAIN_API. Optional path segments are dropped when absent, and signed URLs end in
 * a 32-digit hex hash. The notification calls are POSTs whose signature is the MD5 of the API key,
 * the path, any configuration, the device id and the private key, concatenated in that order.
 */
package es.sw.quiosko20minutos.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;

import es.sw.quiosko20minutos.model.UserNotification;
import es.sw.quiosko20minutos.ws.okhttp.GetPublicationLastEditionListClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private static final String API = GetWebService.DOMAIN_API;

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as positive, and %032x restores the leading
        // zeros it drops, giving 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void urlsCarryTheirOptionalSegmentsInOrder() {
        assertEquals(API + "newsstands/", new GetPublicationListJSOR(null, null).getUrl());
        assertEquals(API + "newsstands/publication-editions/pt026/10/1425164400/",
                new GetPublicationLastEditionListJSOR("pt026", 10, 1425164400, null, null).getUrl());
        assertEquals(API + "newsstands/publication-editions/pt026/",
                new GetPublicationLastEditionListJSOR("pt026", -1, -1, null, null).getUrl());
        assertEquals(API + "newsstands/date-editions/01-03-2015/pt026/",
                new FindPublicationListJSOR("01-03-2015", "pt026", null, null).getUrl());
        // A null code drops the last segment, leaving only the date.
        assertEquals(API + "newsstands/date-editions/01-03-2015/",
                new FindPublicationListJSOR("01-03-2015", null, null, null).getUrl());
        // The okhttp client builds the same URLs as the Volley request.
        assertEquals(API + "newsstands/publication-editions/pt026/10/1425164400/",
                new GetPublicationLastEditionListClient("pt026", 10, 1425164400).getRequest().urlString());
        assertEquals(API + "newsstands/publication-editions/pt026/",
                new GetPublicationLastEditionListClient("pt026", -1, -1).getRequest().urlString());
    }

    @Test
    public void signedUrlsPutTheHashAfterOneSeparator() {
        HashMap<String, String> params = new HashMap<>();
        params.put("count", "10");
        params.put("code", "pt026");
        // The expected path has the code before the count, and the hash directly after the
        // trailing slash.
        String withParams = new GetWebService("newsstands/publication-editions/", params, null, null).getUrl();
        assertTrue(withParams, withParams.matches(Pattern.quote(API + "newsstands/publication-editions/pt026/10/") + "[0-9a-f]{32}"));
        // A path without a trailing slash still gets exactly one slash before the hash.
        String withoutParams = new GetWebService("newsstands", new HashMap<String, String>(), null, null).getUrl();
        assertTrue(withoutParams, withoutParams.matches(Pattern.quote(API + "newsstands/") + "[0-9a-f]{32}"));
    }

    @Test
    public void notificationRequestsPostSignedForms() throws Exception {
        GetNotifications get = new GetNotifications("dev1", null, null);
        assertEquals(Request.Method.POST, get.getMethod());
        assertEquals(API + "newsstands/notifications/get/dev1/", get.getUrl());
        // Map equality means these two are the only form fields. The signed path has no trailing
        // slash, and the device id follows it directly.
        assertEquals(Map.of("apiKey", "YOUR_API_KEY",
                        "signature", md5("YOUR_API_KEYnewsstands/notifications/getdev1YOUR_PRIVATE_KEY")),
                get.getParams());

        UserNotification off = new UserNotification();
        off.setPublicationCode("pt026");
        // subscribed is never set on off, yet it is posted as false.
        PostSetNotifications set = new PostSetNotifications("dev1", List.of(off), null, null);
        assertEquals(API + "newsstands/notifications/set/dev1/", set.getUrl());
        Map<String, String> params = set.getParams();
        String configuration = params.get("configuration");
        JSONArray subscriptions = new JSONObject(configuration).getJSONArray("subscriptions");
        assertEquals(1, subscriptions.length());
        assertEquals("pt026", subscriptions.getJSONObject(0).getString("publicationCode"));
        assertEquals(false, subscriptions.getJSONObject(0).getBoolean("subscribed"));
        assertEquals("YOUR_API_KEY", params.get("apiKey"));
        // For set, the configuration JSON sits between the path and the device id in the signed
        // text.
        assertEquals(md5("YOUR_API_KEYnewsstands/notifications/set" + configuration + "dev1YOUR_PRIVATE_KEY"),
                params.get("signature"));
    }
}
