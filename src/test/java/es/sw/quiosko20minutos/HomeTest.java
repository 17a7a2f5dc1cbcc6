/*
 * Runs the home tab of AppMainTabActivity under Robolectric against the stubbed Api routes and
 * checks what the user sees. setUp gives every test the publication list and two editions for the
 * pt026 publication, newest first, and single tests override a route before the activity starts.
 * Replies arrive on other threads, so tests wait with MainLooper.runUntil for a view, dialog or
 * request count instead of idling once. The private helpers read the fragment in the tab content
 * area, its message dialog, the carousel names, the recorded request count and the log.
 */
package es.sw.quiosko20minutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.grupo20minutos.quiosco.R;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Path prefix of the editions call for pt026, shared by setUp, the route overrides and the
     * request count in requests.
     */
    private static final String EDITIONS = "newsstands/publication-editions/pt026/";

    @Before
    public void setUp() {
        Api.reset();
        Api.route("newsstands/", Api.publications());
        // The reply lists two editions, so the editions list in
        // carouselCellOpensTheEditionsOfItsPublicationAndPullToRefreshAsksAgain expects a count of
        // 2.
        Api.route(EDITIONS, Api.ok("\"editions\":[" + Api.edition("e2", "02/12/2026", "pt026") + ","
                + Api.edition("e1", "01/12/2026", "pt026") + "]"));
    }

    @Test
    public void homeShowsDailyAndNonDailyCarouselsWithoutTheAndalusianPrefix() {
        AppMainTabActivity main = startHome();
        // The expected names are read from the tv text of each pager page, in page order, and
        // follow the list that Api.publications() serves.
        assertEquals(List.of("Madrid", "Sevilla"), names(main.findViewById(R.id.pager_daily)));
        assertEquals(List.of("Revista"), names(main.findViewById(R.id.pager_non_daily)));
    }

    @Test
    public void offlineHomeShowsTheOfflineLayoutWhoseButtonOpensTheLibrary() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The network is removed before the activity is built, so home already finds no connection
        // when it is created.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_connection_layout).getVisibility());

        main.findViewById(R.id.no_connection_layout_go_to_library_BTN).performClick();
        // Lets the tab change queued by the click run before the current tab tag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("biblioteca", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(content(main) instanceof LibraryFragment);
    }

    @Test
    public void homeShowsTheServerMessageWhenTheStatusIsNotOk() {
        // Overrides the setUp route before the launch, so home's first list request gets a non-OK
        // status that carries a message.
        Api.route("newsstands/", "{\"status\":{\"code\":\"error\",\"message\":\"En mantenimiento\"}}");
        AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        Fragment home = content(main);
        // The dialog appears only after the reply comes back on another thread, so the test polls
        // the looper until it is attached.
        MainLooper.runUntil(() -> dialog(home) != null);
        assertEquals("En mantenimiento", dialog(home).getArguments().getString("message"));
    }

    @Test
    public void carouselCellOpensTheEditionsOfItsPublicationAndPullToRefreshAsksAgain() {
        AppMainTabActivity main = startHome();
        ViewPager daily = main.findViewById(R.id.pager_daily);
        daily.getChildAt(0).findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecentFragment recent = (RecentFragment) content(main);
        // The editions screen is pushed on top of home with one back stack entry, so back returns
        // to the carousels.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        ListView list = recent.getView().findViewById(R.id.listView);
        MainLooper.runUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Builds the first row straight from the adapter, with no convert view, to read the label
        // of its download button.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(main.getString(R.string.text_download), ((TextView) row.findViewById(R.id.btn_down)).getText());

        recent.onRefresh();
        // The refresh must send a second request to the same editions path; requests counts both
        // the first load and this one.
        MainLooper.runUntil(() -> requests(EDITIONS) == 2);
    }

    @Test
    public void editionsShowTheGenericErrorWhenTheServerFails() {
        // Makes only the editions call fail, so the carousels still load and the failure is shown
        // by the editions screen.
        Api.route(EDITIONS, new MockResponse().setResponseCode(500));
        AppMainTabActivity main = startHome();
        ((ViewPager) main.findViewById(R.id.pager_daily)).getChildAt(0).findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment recent = content(main);
        MainLooper.runUntil(() -> dialog(recent) != null);
        assertEquals(main.getString(R.string.text_webservice_generic_error),
                dialog(recent).getArguments().getString("message"));
    }

    @Test
    public void leavingHomeBeforeItsListFailsDropsTheReply() {
        // The failing reply is held back 300 ms so that it arrives only after the switch to the
        // library tab below.
        Api.route("newsstands/", new MockResponse().setResponseCode(500).setBody("x").setBodyDelay(300, TimeUnit.MILLISECONDS));
        AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        main.setTab("biblioteca");
        shadowOf(Looper.getMainLooper()).idle();

        // 1.5 s of wall clock is well past the 300 ms delay, so the late failure has been
        // delivered before the tab content is checked again.
        long end = System.currentTimeMillis() + 1500;
        MainLooper.runUntil(() -> System.currentTimeMillis() > end);
        assertTrue(content(main) instanceof LibraryFragment);
    }

    @Test
    public void offlinePullToRefreshEndsTheSpinnerOfEveryEditionList() {
        AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        // Goes offline after the launch, so each list is added normally and only its refresh finds
        // no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Fragment list : List.of(RecentFragment.newInstance("Madrid", "pt026", "xpt026"),
                PublicationFragment.newInstance("pt026", "Madrid"),
                FinderFragment.newInstance("Madrid", "pt026", "05.03.2024", "2024-03-05"))) {
            main.addFragment("inicio", list, false, true);
            shadowOf(Looper.getMainLooper()).idle();
            SwipeRefreshLayout swipe = list.getView().findViewById(R.id.swipe_container);
            // The spinner is turned on by hand first, so the assertion shows that onRefresh itself
            // turned it off; the class name in the message tells which list failed.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
            assertFalse(list.getClass().getSimpleName(), swipe.isRefreshing());
        }
    }

    @Test
    public void homeTabSendsItsScreenEventAndTheForegroundChanges() {
        ActivityController<AppMainTabActivity> controller = Robolectric.buildActivity(AppMainTabActivity.class).setup();
        assertTrue(logged("DataLayer", "event=openScreen", "screenName=Inicio", "category=1"));
        assertTrue(logged("comScore", "enter foreground (started: true)"));
        // Pausing the activity must log the exit from the foreground under the same tag.
        controller.pause();
        assertTrue(logged("comScore", "exit foreground"));
    }

    private static AppMainTabActivity startHome() {
        AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        ViewPager daily = main.findViewById(R.id.pager_daily);
        // Waits for two pages in the daily carousel, one for each daily publication in the stubbed
        // list.
        MainLooper.runUntil(() -> daily.getChildCount() == 2);
        return main;
    }

    private static Fragment content(AppMainTabActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private static Fragment dialog(Fragment fragment) {
        return fragment.getChildFragmentManager().findFragmentByTag(MessageDialogFragment.TAG);
    }

    private static List<String> names(ViewPager pager) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            names.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        return names;
    }

    /**
     * Counts the recorded requests whose path starts with "/rest/" plus the given prefix, so
     * EDITIONS matches only pt026 edition calls.
     */
    private static int requests(String path) {
        int count = 0;
        for (RecordedRequest request : Api.REQUESTS)
            if (request.getPath().startsWith("/rest/" + path))
                count++;
        return count;
    }

    /**
     * True when one log item of the tag contains every part; parts split across different lines do
     * not match, and with no parts any item matches.
     */
    private static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts)
                all &= item.msg.contains(part);
            if (all)
                return true;
        }
        return false;
    }
}
