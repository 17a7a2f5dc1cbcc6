/*
 * Drives the settings tab of the main activity under Robolectric against the routed API. Each test
 * opens a screen by clicking a settings button, idles the main looper so the fragment change
 * commits, and then reads the fragment that now fills the tab container. The notifications tests
 * check three things: rows come from the server's subscription reply; they fall back to the list
 * stored in shared preferences when that reply fails or is malformed; and toggling a row posts the
 * whole set and stores it.
 */
package es.sw.quiosko20minutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.grupo20minutos.quiosco.R;
import com.squareup.okhttp.mockwebserver.MockResponse;

import es.sw.common.gcm.EasyGCMSharedPreferences;
import es.sw.quiosko20minutos.model.UserNotification;
import es.sw.quiosko20minutos.shared.EasySharedPreferences;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppMainTabActivity main;

    @Before
    public void setUp() {
        Api.reset();
        Api.route("newsstands/", Api.publications());
        main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        // The device id is set after the activity is built and before the settings tab opens, and
        // it is the dev1 segment that the notification URLs below must end with.
        EasyGCMSharedPreferences.setFcmId("dev1", main);
        main.setTab("tab_settings");
        // Idling runs the posted tab change, so the settings buttons exist before a test clicks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsShowServerSubscriptionsByNameAndToggleOnePostsAndStoresTheNewSet() {
        Api.route("newsstands/notifications/get/dev1/", Api.ok("\"configuration\":{\"subscriptions\":["
                + "{\"publicationCode\":\"pt070\",\"subscribed\":false},"
                + "{\"publicationCode\":\"pt026\",\"subscribed\":true}]}"));
        Api.route("newsstands/notifications/set/dev1/", Api.ok(""));
        ListView list = openNotifications();
        // Rows appear only once the reply is handled, so the test waits for both rows instead of
        // reading the list at once.
        MainLooper.runUntil(() -> list.getChildCount() == 2);

        assertEquals("POST", Api.request("newsstands/notifications/get/dev1/").getMethod());
        // Row order is not the reply's order: pt070 comes first in the reply, yet row 0 is Madrid
        // and carries pt026's subscribed flag.
        assertEquals("Madrid", name(list, 0));
        assertTrue(toggle(list, 0).isChecked());
        assertEquals("Revista", name(list, 1));
        assertFalse(toggle(list, 1).isChecked());

        toggle(list, 1).performClick();
        // Waits until the stored list holds both codes before reading what was posted.
        MainLooper.runUntil(() -> EasySharedPreferences.getLastNotificationList(main).size() == 2);

        String body = Api.request("newsstands/notifications/set/dev1/").getBody().readUtf8();
        // The posted form is URL-encoded, so it is decoded before matching. The configuration sent
        // holds every subscription, pt026 first and the toggled pt070 now true, not just the
        // changed row.
        assertTrue(URLDecoder.decode(body, StandardCharsets.UTF_8).contains("configuration={\"subscriptions\":["
                + "{\"publicationCode\":\"pt026\",\"subscribed\":true},{\"publicationCode\":\"pt070\",\"subscribed\":true}]}"));
        assertTrue(EasySharedPreferences.getLastNotificationList(main).get("pt070").isSubscribed());
    }

    @Test
    public void notificationsServerErrorOrAReplyWithoutSubscriptionsFallsBackToTheStoredList() {
        UserNotification stored = new UserNotification();
        stored.setPublicationCode("pt027");
        stored.setPublicationName("Andalucía - Sevilla");
        stored.setSubscribed(true);
        EasySharedPreferences.saveLastNotificationsList(main, Collections.singletonList(stored));
        // Three bad replies are tried in turn: a 500 status, a configuration without
        // subscriptions, and subscriptions given as bare codes instead of objects. Each must leave
        // the stored pt027 row on screen.
        for (MockResponse reply : List.of(new MockResponse().setResponseCode(500),
                new MockResponse().setBody(Api.ok("\"configuration\":{}")),
                new MockResponse().setBody(Api.ok("\"configuration\":{\"subscriptions\":[\"pt026\"]}")))) {
            Api.route("newsstands/notifications/get/", reply);
            // Switching away and back rebuilds the settings screen, so each reply is fetched by a
            // notifications screen opened afresh rather than by the one left from the previous
            // round.
            main.setTab("biblioteca");
            main.setTab("tab_settings");
            shadowOf(Looper.getMainLooper()).idle();

            ListView list = openNotifications();
            MainLooper.runUntil(() -> list.getChildCount() == 1);

            // The name comes from the stored entry, and only that one row is shown.
            assertEquals("Andalucía - Sevilla", name(list, 0));
            assertTrue(toggle(list, 0).isChecked());
        }
    }

    @Test
    public void aboutShowsTheAboutText() {
        main.findViewById(R.id.fragment_settings_about_us_BTN).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView tv = current().getView().findViewById(R.id.tv);
        assertTrue(current() instanceof AboutUsFragment);
        assertEquals(main.getString(R.string.text_about_us_description), tv.getText().toString());
    }

    private Fragment current() {
        // The fragment currently shown in the tab content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private ListView openNotifications() {
        main.findViewById(R.id.fragment_settings_notifications_BTN).performClick();
        // Idling commits the fragment change, but the list may still be empty here, so callers
        // wait for its rows.
        shadowOf(Looper.getMainLooper()).idle();
        return current().getView().findViewById(R.id.fragment_notifications_items_LV);
    }

    private static String name(ListView list, int row) {
        // getChildAt indexes the rows laid out on screen, so row is a visible position.
        return ((TextView) list.getChildAt(row).findViewById(R.id.row_notification_name_TV)).getText().toString();
    }

    private static ToggleButton toggle(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.row_notification_switch_TBTN);
    }
}
