/*
 * Holds one edition of a publication, filled from JSON through the SerializedName keys, stored as
 * a database row keyed by the uid column, and passed between Android components as a Parcel. The
 * date is kept as a dd/MM/yyyy string and parsed with Joda-Time on demand by the comparator,
 * getDateInFormat and getDayOfWeek. Getters for URLs and codes turn a missing value into an empty
 * string, and getPermalink prefixes the stored path with the site domain.
 */
package es.sw.quiosko20minutos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.grupo20minutos.quiosco.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import es.sw.quiosko20minutos.ddbb.ActiveRecord;
import es.sw.quiosko20minutos.shared.MProvider;

import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Edition of a publication, mapped from JSON and stored in the database.
 */
@SuppressWarnings("unused")
@DatabaseTable
public class Edition extends ActiveRecord<Edition> implements Parcelable {
    //constants
    public static final String ID = "id";
    /**
     * Public so callers can pass it to getDateInFormat as an output pattern.
     */
    public static final String FORMAT_DDdotMMdotYYYY = "dd.MM.yyyy";
    /**
     * Pattern of the stored date string, used by every parser in this class, so a date in another
     * shape makes parsing throw an IllegalArgumentException.
     */
    private static final String FORMAT_DDslashMMslashYYYY = "dd/MM/yyyy";
    //private fields
    private final String url20mnts = MProvider.getContext().getString(R.string.domain20mnts);
    @SerializedName("permalink")
    @DatabaseField
    private String permalink;
    @SerializedName("dateTS")
    @DatabaseField
    private String dateTS;
    @SerializedName("bigThumbnail")
    @DatabaseField
    private String bigThumbnail;
    //private fields
    @SerializedName("uid")
    @DatabaseField(id = true, columnName = ID)
    private String id;
    @SerializedName("title")
    @DatabaseField
    private String title;
    @SerializedName("smallThumbnail")
    @DatabaseField()
    private String smallThumbnail;
    @SerializedName("pdfUrl")
    @DatabaseField
    private String pdfUrl;
    @SerializedName("date")
    @DatabaseField
    private String date;
    @SerializedName("xitiCode")
    @DatabaseField
    private String xitiCode;
    @SerializedName("publicationCode")
    @DatabaseField
    private String publicationCode;

    /**
     * Default constructor with no parameters needed for Gson serialization ( from database )
     */
    public Edition() {
    }

    /**
     * @param in
     */
    public Edition(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them.
        id = in.readString();
        title = in.readString();
        date = in.readString();
        dateTS = in.readString();
        bigThumbnail = in.readString();
        smallThumbnail = in.readString();
        pdfUrl = in.readString();
        xitiCode = in.readString();
        publicationCode = in.readString();
        permalink = in.readString();
    }

    /**
     * Public usage for Comparator
     */
    public static Comparator<Edition> COMPARATOR_BY_DATE_DESC = new Comparator<Edition>() {
        @Override
        public int compare(Edition a, Edition b) {
            // Orders newest date first, then by publication code ignoring case. For example,
            // 02/03/2015 sorts before 01/03/2015, and two editions dated 01/03/2015 with codes B
            // and a sort as a then B. Both editions need a date and, on a tie, a publication code.
            int result = -1;
            DateTimeFormatter formatter = DateTimeFormat.forPattern(FORMAT_DDslashMMslashYYYY);
            DateTime aDate = formatter.parseDateTime(a.getDate());
            DateTime bDate = formatter.parseDateTime(b.getDate());
            if (aDate.isAfter(bDate)) result = -1;
            else if (aDate.isEqual(bDate)) result = 0;
            else result = 1;

            if (result == 0) {
                result = a.getPublicationCode().compareToIgnoreCase(b.getPublicationCode());
            }

            return result;
        }
    };


    /**
     * Public Usage
     */
    public static final Creator<Edition> CREATOR = new Creator<Edition>() {
        @Override
        public Edition createFromParcel(Parcel in) {
            return new Edition(in);
        }

        @Override
        public Edition[] newArray(int size) {
            return new Edition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ten mapped fields travel. The domain field is rebuilt from resources when the
        // receiving instance is constructed.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(dateTS);
        dest.writeString(bigThumbnail);
        dest.writeString(smallThumbnail);
        dest.writeString(pdfUrl);
        dest.writeString(xitiCode);
        dest.writeString(publicationCode);
        dest.writeString(permalink);
    }


    /**
     * Get's The Edition's Id
     *
     * @return
     */
    public String getId() {
        return this.id;
    }

    /**
     * Get's The Edition's Title
     *
     * @return
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Get's The Edition's PublicationCode
     *
     * @return
     */
    public String getPublicationCode() {
        return this.publicationCode;
    }

    /**
     * Get's The Edition's CreationDate
     *
     * @return
     */
    public String getDate() {
        return this.date;
    }

    /**
     * Get's The Edition's CreationDate in Format
     *
     * @param outputFormat
     * @return
     */
    public String getDateInFormat(String outputFormat) {
        // Parses the stored date and reprints it in outputFormat. For example, 05/03/2015 with
        // FORMAT_DDdotMMdotYYYY gives 05.03.2015, and a null date gives an empty string.
        String result = "";
        if (date == null) return result;


        DateTimeFormatter parser = DateTimeFormat.forPattern(FORMAT_DDslashMMslashYYYY);
        DateTime parsedDate = parser.parseDateTime(date);

        DateTimeFormatter printer = DateTimeFormat.forPattern(outputFormat);
        result = printer.print(parsedDate);


        return result;
    }

    /**
     * Get's Edition's Day Of Week
     *
     * @return
     */
    public int getDayOfWeek() {

        DateTimeFormatter parser = DateTimeFormat.forPattern(FORMAT_DDslashMMslashYYYY);
        DateTime parsedDate = parser.parseDateTime(date);

        // Joda numbers days from Monday = 1 to Sunday = 7, so 05/03/2015, a Thursday, gives 4.
        return parsedDate.getDayOfWeek();
    }

    /**
     * Get's The Edition's Thumbnail Url
     *
     * @return
     */
    public String getSmallThumbnail() {
        // A missing thumbnail, PDF URL or Xiti code becomes an empty string, so callers can use
        // the value without null checks.
        return (this.smallThumbnail != null ? this.smallThumbnail : "");
    }

    /**
     * Get's The Edition's PDF Url
     *
     * @return
     */
    public String getPdfUrl() {
        return (this.pdfUrl != null) ? this.pdfUrl : "";
    }

    /**
     * Get's The Edition's Xiti Code
     *
     * @return
     */
    public String getXitiCode() {
        return (this.xitiCode != null) ? this.xitiCode : "";
    }

    /**
     * Get's The Edition's Permalink
     *
     * @return
     */
    public String getPermalink() {
        // Joins the domain read from resources when this instance was built with the stored path.
        // For example, a domain ending in / and a path x/y give the full URL. A missing path gives
        // an empty string rather than the bare domain.
        String result = "";
        if (permalink != null) {
            result = this.url20mnts.concat(permalink);
        }

        return result;
    }


}
