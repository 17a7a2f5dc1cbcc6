/*
 * Runs the splash screen from a clean install against the routed API and checks what it leaves
 * behind. That means the publication names stored locally, the next screen launched, and whether a
 * subscription set is posted. The two tests differ only in whether the Play services package is
 * installed.
 */
package es.sw.quiosko20minutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import es.sw.quiosko20minutos.model.PublicationName;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Api.reset();
        Api.route("newsstands/notifications/set/", Api.ok(""));
        Api.route("newsstands/", Api.publications());
    }

    @Test
    public void registersStoresNamesSyncsSubscriptionsAndOpensTheMainScreen() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);

        // No push id or stored subscriptions exist yet, so every current code is new and a set
        // request is expected.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        MainLooper.runUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(AppMainTabActivity.class.getName(), next.getComponent().getClassName());
        List<PublicationName> names = PublicationName.findAll(splash.get(), PublicationName.class);
        assertEquals(4, names.size());
        assertEquals("Madrid", names.get(1).getName());
        assertNotNull(Api.request("newsstands/notifications/set/"));
    }

    @Test
    public void withoutPlayServicesStoresNamesOnlyAndOpensTheMainScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        MainLooper.runUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);

        assertEquals(4, PublicationName.findAll(splash.get(), PublicationName.class).size());
        // Without Play services the names are still stored, but nothing is posted.
        assertNull(Api.request("newsstands/notifications/set/"));
    }
}
