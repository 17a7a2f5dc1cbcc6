/*
 * Tests the search tab: a publication wheel and day, month and year wheels that lead to a list of
 * editions for that date. setUp stores three publication names, starts AppMainTabActivity and
 * shows the buscador tab. Wheel indexes are zero based: day index is day minus 1, month index is
 * month minus 1 and year index is years after 2000. search sets the four wheels, taps the search
 * button and returns the fragment that replaced the choice screen. One test pins the Joda clock,
 * so tearDown restores it.
 */
package es.sw.quiosko20minutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.model.PublicationName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Started in setUp and shared by the helpers, which always look in its tab content area.
     */
    private AppMainTabActivity main;

    @Before
    public void setUp() {
        Api.reset();
        Api.route("newsstands/", Api.publications());
        List<PublicationName> names = new ArrayList<>();
        // The first row has no code, so searching on it leaves the publication part of the path
        // empty.
        String[][] rows = {{"", "Todas"}, {"pt026", "Madrid"}, {"pt070", "Revista"}};
        for (String[] row : rows) {
            PublicationName name = new PublicationName();
            name.setCode(row[0]);
            name.setName(row[1]);
            names.add(name);
        }
        // Saved before the activity is built, and the wheel then lists the names in this order.
        PublicationName.saveAll(RuntimeEnvironment.getApplication(), names);
        main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
        showTab("buscador");
    }

    @After
    public void tearDown() {
        // Puts Joda's clock back on the system time after
        // futureDateAndNoConnectionGiveDialogsInsteadOfASearch pins it.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void searchTabListsTheEditionsOfThePublicationOnThatDate() {
        Calendar today = Calendar.getInstance();
        assertEquals(0, wheel(R.id.publication).getCurrentItem());
        assertEquals("Todas", ((TextView) wheel(R.id.publication).getChildAt(0)).getText().toString());
        assertEquals("Madrid", ((TextView) wheel(R.id.publication).getChildAt(1)).getText().toString());
        // The wheels start on today: day of month 1 becomes index 0, and year 2000 would be index
        // 0.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) - 1, wheel(R.id.day).getCurrentItem());
        assertEquals(today.get(Calendar.MONTH), wheel(R.id.month).getCurrentItem());
        assertEquals(today.get(Calendar.YEAR) - 2000, wheel(R.id.year).getCurrentItem());
        // Routed only now, after the wheels were checked, so the reply is used only by the search
        // below.
        Api.route("newsstands/date-editions/", Api.ok("\"editions\":[" + Api.edition("e1", "05/03/2024", "pt026") + "]"));

        // Year index 24 is 2024, month index 2 is month 03 and day index 4 is day 05, which gives
        // the date-editions/2024-03-05/pt026/ request below.
        FinderFragment finder = search(1, 24, 2, 4);
        ListView list = finder.getView().findViewById(R.id.listView);
        MainLooper.runUntil(() -> list.getAdapter() != null);

        assertNotNull(Api.request("newsstands/date-editions/2024-03-05/pt026/"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("e1", ((Edition) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void emptyResultShowsTheNotFoundTextUntilARefreshFindsEditions() {
        Api.route("newsstands/date-editions/", Api.ok("\"editions\":[]"));

        FinderFragment finder = search(0, 24, 2, 4);
        TextView empty = finder.getView().findViewById(R.id.empty_tv);
        // Waits for the request with the empty code segment and for the not-found text to be
        // filled in.
        MainLooper.runUntil(() -> Api.request("newsstands/date-editions/2024-03-05//") != null
                && empty.getText().length() > 0);

        assertEquals(main.getString(R.string.text_not_found_publication_for_date), empty.getText().toString());
        assertEquals(View.VISIBLE, finder.getView().findViewById(R.id.layout_empty).getVisibility());

        Api.route("newsstands/date-editions/", Api.ok("\"editions\":[" + Api.edition("e1", "05/03/2024", "pt026") + "]"));
        // The refresh asks again and the route now returns one edition, so the empty layout must
        // hide.
        finder.onRefresh();
        ListView list = finder.getView().findViewById(R.id.listView);
        MainLooper.runUntil(() -> list.getAdapter() != null);
        assertEquals(View.GONE, finder.getView().findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensGetTheTabletWheelText() {
        TextView day = (TextView) wheel(R.id.day).getChildAt(0);
        // Large screens use 22 sp text in the wheels, compared in pixels through the scaled
        // density.
        assertEquals(22 * main.getResources().getDisplayMetrics().scaledDensity, day.getTextSize(), 0.01f);
    }

    @Test
    public void futureDateAndNoConnectionGiveDialogsInsteadOfASearch() {
        // Joda's today is pinned to 1 January, so 31 December of this year is always ahead.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(year, 1, 1).toDate().getTime());
        // Month index 11 and day index 30 select the last day of the year.
        setWheels(1, year - 2000, 11, 30);
        main.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.text_search_date_isnt_valid), dialogMessage());

        // The first dialog is dismissed so that dialog() then finds the one raised by the offline
        // search under the same tag.
        dialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.text_no_net), dialogMessage());
        // Neither refusal may send a request, and the screen stays on the choice fragment.
        assertNull(Api.request("newsstands/date-editions/"));
        assertTrue(current() instanceof ChoiceFinderFragment);
    }

    @Test
    public void searchWheelsComeBackAfterATabSwitch() {
        // Publication 2, year 20, month 6, day 9 must survive leaving and coming back to the tab.
        setWheels(2, 20, 6, 9);
        showTab("biblioteca");
        showTab("buscador");

        assertEquals(2, wheel(R.id.publication).getCurrentItem());
        assertEquals(20, wheel(R.id.year).getCurrentItem());
        assertEquals(6, wheel(R.id.month).getCurrentItem());
        assertEquals(9, wheel(R.id.day).getCurrentItem());
    }

    private void showTab(String tag) {
        main.setTab(tag);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private WheelView wheel(int id) {
        return current().getView().findViewById(id);
    }

    private void setWheels(int publication, int year, int month, int day) {
        wheel(R.id.publication).setCurrentItem(publication);
        wheel(R.id.year).setCurrentItem(year);
        wheel(R.id.month).setCurrentItem(month);
        wheel(R.id.day).setCurrentItem(day);
    }

    private FinderFragment search(int publication, int year, int month, int day) {
        setWheels(publication, year, month, day);
        main.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the search screen replace the choice screen before it is cast to
        // FinderFragment.
        return (FinderFragment) current();
    }

    private MessageDialogFragment dialog() {
        return (MessageDialogFragment) current().getChildFragmentManager().findFragmentByTag(MessageDialogFragment.TAG);
    }

    private String dialogMessage() {
        return dialog().getArguments().getString("message");
    }
}
