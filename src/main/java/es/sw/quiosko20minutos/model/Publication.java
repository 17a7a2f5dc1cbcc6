/*
 * Describes one publication as received in JSON, including its most recent edition, and can be
 * passed between Android components as a Parcel. Text getters turn missing values into empty
 * strings, while getLastEdition can return null.
 */
package es.sw.quiosko20minutos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Publication implements Parcelable {

    @SerializedName("xitiCode")
    private String xitiCode;

    @SerializedName("isActive")
    private String isActive;

    @SerializedName("isDaily")
    private String isDaily;

    @SerializedName("name")
    private String name;

    @SerializedName("title")
    private String title;

    @SerializedName("code")
    private String code;

    /**
     * Nested object from the same JSON, parsed into a full Edition.
     */
    @SerializedName("lastEdition")
    private Edition lastEdition;

    public String getXitiCode() {
        return xitiCode != null ? xitiCode : "";
    }

    public Edition getLastEdition() {
        return lastEdition;
    }

    public String getCode() {
        return code != null ? code : "";
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public String getName() {
        return name != null ? name : "";
    }

    /**
     * The flag arrives as a string. Only "1" or "true" count as daily, and the match is
     * case-sensitive, so "TRUE" counts as not daily. A missing flag counts as not daily.
     */
    public boolean isDaily() {
        return "1".equals(isDaily) || "true".equals(isDaily);
    }

    public Publication(){}

    /**
     * Reads fields in the same order writeToParcel writes them: code, name, isDaily, isActive,
     * title, xitiCode, then the edition. Changing one side without the other shifts every value.
     */
    public Publication (Parcel in) {
        code = in.readString();
        name = in.readString();
        isDaily = in.readString();
        isActive = in.readString();
        title = in.readString();
        xitiCode = in.readString();

        // Edition's class loader lets the parcel find Edition.CREATOR. A null edition written by
        // writeParcelable comes back as null.
        lastEdition = in.readParcelable(Edition.class.getClassLoader());
    }

    public static final Creator<Publication> CREATOR = new Creator<Publication>() {
        @Override
        public Publication createFromParcel(Parcel in) {
            return new Publication(in);
        }

        @Override
        public Publication[] newArray(int size) {
            return new Publication[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(isDaily);
        dest.writeString(isActive);
        dest.writeString(title);
        dest.writeString(xitiCode);
        // Passes flags on so the nested Edition is written under the same conditions as this
        // object.
        dest.writeParcelable(lastEdition, flags);
    }
}
