/*
 * Checks the notification settings screen when the server refuses a subscription change. The test
 * stores a device id and a subscribed list, opens settings and then notifications, and taps the
 * first row's toggle. The set route answers with a non-OK status, so the stored choice and the
 * toggle must both stay subscribed once the row's progress bar hides. It also checks that the
 * screen loaded the server configuration for the stored device.
 */
package es.sw.quiosko20minutos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.grupo20minutos.quiosco.R;

import es.sw.common.gcm.EasyGCMSharedPreferences;
import es.sw.quiosko20minutos.model.UserNotification;
import es.sw.quiosko20minutos.shared.EasySharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationToggleTest {

    @Test
    public void refusedToggleKeepsTheStoredAndShownChoice() {
        Context ctx = RuntimeEnvironment.getApplication();
        Api.reset();
        Api.route("newsstands/", Api.publications());
        // The server reports pt026 as subscribed, which matches the locally stored list below.
        Api.route("newsstands/notifications/get/", Api.ok(
                "\"configuration\":{\"subscriptions\":[{\"publicationCode\":\"pt026\",\"subscribed\":true}]}"));
        // Any subscription change gets a non-OK status, which is the refusal under test.
        Api.route("newsstands/notifications/set/", "{\"status\":{\"code\":\"ko\",\"message\":\"no\"}}");
        // The device id becomes part of the get path that the last assertion looks for.
        EasyGCMSharedPreferences.setFcmId("dev1", ctx);
        UserNotification madrid = new UserNotification();
        madrid.setPublicationCode("pt026");
        madrid.setPublicationName("Madrid");
        madrid.setSubscribed(true);
        EasySharedPreferences.saveLastNotificationsList(ctx, List.of(madrid));

        AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        main.setTab("tab_settings");
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fragment_settings_notifications_BTN).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.fragment_notifications_items_LV);
        MainLooper.runUntil(() -> list.getAdapter() != null);

        ToggleButton toggle = list.getAdapter().getView(0, null, list).findViewById(R.id.row_notification_switch_TBTN);
        toggle.performClick();
        // Waits for both the set request and the end of the row's progress bar, since the refusal
        // is handled only after the reply arrives.
        MainLooper.runUntil(() -> Api.request("newsstands/notifications/set/") != null
                && list.getAdapter().getView(0, null, list).findViewById(R.id.row_notification_PB).getVisibility() != View.VISIBLE);

        // The refused change must not be written to the stored list.
        assertTrue(EasySharedPreferences.getLastNotificationList(ctx).get("pt026").isSubscribed());
        ToggleButton shown = list.getAdapter().getView(0, null, list).findViewById(R.id.row_notification_switch_TBTN);
        assertTrue(shown.isChecked());
        assertNotNull(Api.request("newsstands/notifications/get/dev1/"));
    }
}
