/*
 * Checks how Publication reads its isDaily flag from JSON.
 */
package es.sw.quiosko20minutos.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicationTest {

    private static boolean isDaily(String json) {
        return new Gson().fromJson(json, Publication.class).isDaily();
    }

    @Test
    public void onlyOneOrTrueIsDailyAndAMissingFlagIsNot() {
        assertTrue(isDaily("{\"isDaily\":\"1\"}"));
        assertTrue(isDaily("{\"isDaily\":\"true\"}"));
        // The match is case-sensitive, so TRUE is not daily.
        assertFalse(isDaily("{\"isDaily\":\"TRUE\"}"));
        assertFalse(isDaily("{\"code\":\"pt026\"}"));
    }
}
