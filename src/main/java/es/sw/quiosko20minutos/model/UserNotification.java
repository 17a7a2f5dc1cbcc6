/*
 * Holds whether the user is subscribed to notifications for one publication, mapped from JSON and
 * passed between components as a Parcel. Getters turn a missing code or name into the text null,
 * and the name comparator then sorts that text like any other name.
 */
package es.sw.quiosko20minutos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

/**
 * User's notification subscription to a publication
 */
public class UserNotification implements Parcelable {

    public final static String TAG = "UserNotification";

    @SerializedName("publicationCode")
    private String publicationCode;

    @SerializedName("publicationName")
    private String publicationName;

    @SerializedName("subscribed")
    private boolean subscribed;

    public UserNotification() {

    }


    public UserNotification(Parcel in) {
        publicationCode = in.readString();
        publicationName = in.readString();
        // The flag travels as one byte, 1 for subscribed and 0 otherwise, matching writeToParcel.
        // Any nonzero byte reads as true.
        subscribed = in.readByte() != 0;
    }

    public static final Creator<UserNotification> CREATOR = new Creator<UserNotification>() {
        @Override
        public UserNotification createFromParcel(Parcel in) {
            return new UserNotification(in);
        }

        @Override
        public UserNotification[] newArray(int size) {
            return new UserNotification[size];
        }
    };

    public static Comparator<UserNotification> COMPARATOR_BY_NAME_ASC = new Comparator<UserNotification>() {

        @Override
        public int compare(UserNotification lhs, UserNotification rhs) {
            // Sorts names in case-insensitive ascending order, so apple comes before Banana. A
            // missing name sorts as if it were the word null, for example after Madrid and before
            // Ocio.
            return lhs.getPublicationName().compareToIgnoreCase(rhs.getPublicationName());
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(publicationCode);
        dest.writeString(publicationName);
        dest.writeByte((byte) (subscribed ? 1 : 0));
    }

    public String getPublicationCode() {
        // Returns the four-letter text null, not an empty string, when no code is set.
        return (publicationCode != null) ? publicationCode : "null";
    }

    public String getPublicationName() {
        return (publicationName != null) ? publicationName : "null";
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setPublicationCode(String publicationCode) {
        this.publicationCode = publicationCode;
    }

    public void setPublicationName(String publicationName) {
        this.publicationName = publicationName;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
