/*
 * Checks Edition as parsed from the API JSON by Gson. The date string is read as day/month/year,
 * and the date comparator orders newest first, then by publication code ignoring case. A parcel
 * round trip keeps every field, with the permalink prefixed by the domain resource.
 */
package es.sw.quiosko20minutos.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.Gson;
import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.shared.JodaTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditionTest {

    private static Edition edition(String uid, String date, String code) {
        return new Gson().fromJson("{\"uid\":\"" + uid + "\",\"title\":\"T\",\"date\":\"" + date
                + "\",\"dateTS\":\"1425164400\",\"bigThumbnail\":\"b.png\",\"smallThumbnail\":\"s.png\""
                + ",\"pdfUrl\":\"f.pdf\",\"xitiCode\":\"x\",\"permalink\":\"/quiosco/" + uid + "/\""
                + ",\"publicationCode\":\"" + code + "\"}", Edition.class);
    }

    /**
     * Marshalled bytes let two editions be compared field by field without going through getters.
     */
    private static byte[] parcel(Edition e) {
        Parcel p = Parcel.obtain();
        e.writeToParcel(p, 0);
        byte[] bytes = p.marshall();
        p.recycle();
        return bytes;
    }

    @Test
    public void datesAreReadAsDayMonthYear() {
        Context ctx = RuntimeEnvironment.getApplication();
        Edition sunday = edition("e1", "01/03/2015", "pt026");
        // Read as month/day it would be 3 January 2015, a Saturday; 1 March 2015 is a Sunday.
        assertEquals("01.03.2015", sunday.getDateInFormat(Edition.FORMAT_DDdotMMdotYYYY));
        assertEquals("Domingo", JodaTimeUtils.dayOfWeek(ctx, sunday.getDayOfWeek()));
        // An edition with no date formats to an empty string.
        assertEquals("", new Edition().getDateInFormat(Edition.FORMAT_DDdotMMdotYYYY));
    }

    @Test
    public void comparatorPutsNewestFirstThenCodeIgnoringCase() {
        Edition jan2 = edition("a", "02/01/2015", "pt070");
        Edition feb1Upper = edition("b", "01/02/2015", "PT027");
        Edition feb1 = edition("c", "01/02/2015", "pt026");
        List<Edition> list = new ArrayList<>(List.of(jan2, feb1Upper, feb1));
        list.sort(Edition.COMPARATOR_BY_DATE_DESC);
        // feb1 and feb1Upper share a date, so they are ordered by code. pt026 comes before PT027
        // only when case is ignored, since uppercase P otherwise sorts before lowercase p. jan2
        // comes last as the oldest.
        assertEquals(List.of(feb1, feb1Upper, jan2), list);
    }

    @Test
    public void parcelRoundTripKeepsEveryFieldAndPermalinkHasTheDomain() {
        Edition e = edition("e1", "01/03/2015", "pt026");
        Parcel p = Parcel.obtain();
        e.writeToParcel(p, 0);
        // Rewinds so the reader starts at the first written byte.
        p.setDataPosition(0);
        Edition copy = Edition.CREATOR.createFromParcel(p);
        p.recycle();

        assertEquals("e1", copy.getId());
        assertEquals("pt026", copy.getPublicationCode());
        assertArrayEquals(parcel(e), parcel(copy));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.domain20mnts) + "/quiosco/e1/",
                e.getPermalink());
        // The copy's permalink equals the original's, so the domain is not added a second time
        // when reading back.
        assertEquals(e.getPermalink(), copy.getPermalink());
    }
}
