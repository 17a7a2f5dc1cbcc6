/*
 * Checks JSONParser on API replies. A reply succeeds only when status.code is exactly ok in
 * lowercase, and the message comes from status.message or is an empty string when absent. A
 * missing array key gives null.
 */
package es.sw.quiosko20minutos.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void successOnlyForStatusCodeOk() throws Exception {
        JSONObject ok = new JSONObject("{\"status\":{\"code\":\"ok\",\"message\":\"hi\"},\"list\":[1]}");
        assertTrue(JSONParser.isSuccess(ok));
        assertEquals("hi", JSONParser.getMessage(ok));
        assertEquals(1, JSONParser.getJSONArray(ok, "list").length());
        assertNull(JSONParser.getJSONArray(ok, "other"));

        JSONObject ko = new JSONObject("{\"status\":{\"code\":\"OK\"}}");
        assertFalse(JSONParser.isSuccess(ko));
        assertEquals("", JSONParser.getMessage(ko));
        assertFalse(JSONParser.isSuccess(new JSONObject("{\"status\":{}}")));
        assertFalse(JSONParser.isSuccess(new JSONObject("{}")));
        assertEquals("", JSONParser.getMessage(new JSONObject("{}")));
        // A null reply gives false rather than throwing.
        assertFalse(JSONParser.isSuccess(null));
    }
}
