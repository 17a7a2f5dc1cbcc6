/*
 * Checks what the splash screen posts to the notification service for publications it has not
 * stored before, with Play services present and the stored push id matching the device's. Each
 * test fills the stored subscription list, starts the splash, waits until it launches the next
 * screen, and then inspects the recorded set request. There should be none when every current code
 * is already stored; otherwise there is one carrying the full merged list, which is also stored.
 */
package es.sw.quiosko20minutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import es.sw.common.gcm.EasyGCMSharedPreferences;
import es.sw.quiosko20minutos.model.UserNotification;
import es.sw.quiosko20minutos.shared.EasySharedPreferences;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashSubscriptionsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Api.reset();
        Api.route("newsstands/notifications/set/", Api.ok(""));
        Api.route("newsstands/", Api.publications());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing this package makes Play services appear available; without it, StartTest
        // expects no subscription post.
        shadowOf(ctx.getPackageManager()).installPackage(gms);
        // Same push id as the device will get, stored by another app version: registers again, id unchanged.
        EasyGCMSharedPreferences.setFcmId(FirebaseInstanceId.getInstance().getToken(null, null), ctx);
        EasyGCMSharedPreferences.setAppVersion(0, ctx);
    }

    /**
     * Takes code and flag pairs, so the argument count must be even. Each entry's name is its
     * code, and any flag other than true (in any case) is stored as false.
     */
    private void store(String... codeAndFlag) {
        List<UserNotification> list = new ArrayList<>();
        for (int i = 0; i < codeAndFlag.length; i += 2) {
            UserNotification n = new UserNotification();
            n.setPublicationCode(codeAndFlag[i]);
            n.setPublicationName(codeAndFlag[i]);
            n.setSubscribed(Boolean.parseBoolean(codeAndFlag[i + 1]));
            list.add(n);
        }
        EasySharedPreferences.saveLastNotificationsList(ctx, list);
    }

    private void startSplash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The test waits for the splash to start its next activity before checking any request.
        MainLooper.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertNotNull(Api.request("newsstands/"));
    }

    @Test
    public void storedCodesCoveringTheCurrentOnesPostNothing() {
        // pt001 is stored though it is not among the current publications, so extra stored codes
        // cause no post either.
        store("pt026", "true", "pt027", "false", "pt070", "true", "pt001", "true");
        startSplash();
        assertNull(Api.request("newsstands/notifications/set/"));
    }

    @Test
    public void newPublicationIsPostedSubscribedAndKnownOnesKeepTheirChoice() throws Exception {
        store("pt026", "false", "pt027", "true");
        startSplash();

        RecordedRequest post = Api.request("newsstands/notifications/set/");
        JSONObject sent = null;
        for (String param : post.getBody().readUtf8().split("&"))
            if (param.startsWith("configuration="))
                sent = new JSONObject(URLDecoder.decode(param.substring(14), "UTF-8"));
        JSONArray subscriptions = sent.getJSONArray("subscriptions");
        assertEquals(3, subscriptions.length());
        for (int i = 0; i < 3; i++) {
            JSONObject s = subscriptions.getJSONObject(i);
            // Every code but pt026 is subscribed: pt027 keeps its stored true, the new code is
            // added as true, and pt026 keeps its stored false.
            assertEquals(!s.getString("publicationCode").equals("pt026"), s.getBoolean("subscribed"));
        }
        // The two stored entries plus the new one.
        assertEquals(3, EasySharedPreferences.getLastNotificationList(ctx).size());
    }
}
