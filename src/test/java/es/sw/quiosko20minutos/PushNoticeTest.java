/*
 * Feeds push messages to FcmIntentService and checks the notification it posts and the screen its
 * tap opens. A cover image is served from the stub API, so the notice gets a large icon taken from
 * it. The notice's content intent is then used to launch AppMainTabActivity, and it is sent again
 * with other extras to check that a running activity switches publication. setUp answers every
 * editions call with an empty list, so opening an editions screen never fails.
 */
package es.sw.quiosko20minutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.grupo20minutos.quiosco.R;
import com.squareup.okhttp.mockwebserver.MockResponse;

import es.sw.common.gcm.FcmIntentService;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

    private NotificationManager notifications;

    @Before
    public void setUp() {
        Api.reset();
        Api.route("newsstands/", Api.publications());
        // Empty editions for any publication code, so both pt026 and pt070 screens load without
        // error.
        Api.route("newsstands/publication-editions/", Api.ok("\"editions\":[]"));
        notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void noticeWithItsCoverOpensTheEditionsOfThePublication() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 by 4 image, so a large icon 6 pixels wide shows that this cover was fetched and
        // used.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Api.route("files/cover.png", new MockResponse().setBody(new Buffer().write(png.toByteArray())));

        receive(message("pt026", "Madrid", Api.url("files/cover.png")));
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Nueva edición disponible de Madrid",
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(6, notice.getLargeIcon().getBitmap().getWidth());

        // The intent saved in the notice's PendingIntent is the one a tap would send.
        Intent intent = shadowOf(notice.contentIntent).getSavedIntent();
        ActivityController<AppMainTabActivity> main = Robolectric.buildActivity(AppMainTabActivity.class, intent).setup();
        assertShowsEditionsOf(main.get(), "pt026", "Madrid 20minutos");

        // The same intent is reused with a new code and title, as a second notice tapped while the
        // activity runs.
        main.newIntent(intent.putExtra("code", "pt070").putExtra("text", "Revista 20minutos"));
        shadowOf(Looper.getMainLooper()).idle();
        // The back stack count is still 1 in assertShowsEditionsOf, so the new editions screen
        // replaces the old one and does not stack on it.
        assertShowsEditionsOf(main.get(), "pt070", "Revista 20minutos");
    }

    @Test
    public void messageMissingAKeyPostsNothing() {
        Map<String, String> data = message("pt026", "Madrid", null);
        // Without the title key the service must post nothing at all.
        data.remove("publicationTitle");
        receive(data);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * Builds the message data: the title is the name plus the suffix, the tracking code is the
     * publication code prefixed with x, and the cover key is only added when a URL is given.
     */
    private static Map<String, String> message(String code, String name, String coverUrl) {
        Map<String, String> data = new HashMap<>();
        data.put("publicationCode", code);
        data.put("publicationName", name);
        data.put("publicationTitle", name + " 20minutos");
        data.put("xitiCode", "x" + code);
        if (coverUrl != null)
            data.put("coverUrl", coverUrl);
        return data;
    }

    private static void receive(Map<String, String> data) {
        // The service is created through Robolectric and its handler is called directly with the
        // data, as a push delivery would.
        Robolectric.buildService(FcmIntentService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static void assertShowsEditionsOf(AppMainTabActivity main, String code, String title) {
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertEquals(code, ((RecentFragment) top).getArguments().getString("code"));
        assertEquals(title, ((RecentFragment) top).getArguments().getString("title"));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // The choice screen must stay under the editions screen, so back leads to it.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ChoiceRecentFragment));
        MainLooper.runUntil(() -> Api.request("newsstands/publication-editions/" + code + "/") != null);
    }
}
