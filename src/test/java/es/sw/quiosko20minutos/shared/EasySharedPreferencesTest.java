/*
 * Checks the stored notification list and push settings in a fresh preferences store. With nothing
 * saved, the list is empty, the push id is an empty string and the app version is -1. After a
 * save, entries come back in a map keyed by publication code, with name and flag intact.
 */
package es.sw.quiosko20minutos.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import es.sw.common.gcm.EasyGCMSharedPreferences;
import es.sw.quiosko20minutos.model.UserNotification;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EasySharedPreferencesTest {

    private static UserNotification notification(String code, String name, boolean subscribed) {
        UserNotification n = new UserNotification();
        n.setPublicationCode(code);
        n.setPublicationName(name);
        n.setSubscribed(subscribed);
        return n;
    }

    @Test
    public void savedListComesBackByCodeAndNothingStoredGivesDefaults() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(EasySharedPreferences.getLastNotificationList(ctx).isEmpty());
        assertEquals("", EasyGCMSharedPreferences.getFcmId(ctx));
        assertEquals(-1, EasyGCMSharedPreferences.getAppVersion(ctx));

        EasySharedPreferences.saveLastNotificationsList(ctx,
                List.of(notification("pt026", "Madrid", false), notification("pt070", "Revista", true)));
        // The lookups below go by publication code, not by list position.
        HashMap<String, UserNotification> stored = EasySharedPreferences.getLastNotificationList(ctx);
        assertEquals(2, stored.size());
        assertEquals("Madrid", stored.get("pt026").getPublicationName());
        assertFalse(stored.get("pt026").isSubscribed());
        assertTrue(stored.get("pt070").isSubscribed());
    }
}
