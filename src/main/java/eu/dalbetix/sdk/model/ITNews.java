/*
 * Holds a news item or an event and can be carried between Android components as a Parcel. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them (id, type,
 * title, text, timestamp, eventTimestamp, eventLocation), so a new field must go at the same
 * position in both, or every later field is read from the wrong bytes.
 */
package eu.dalbetix.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * A news item or an event
 */
public class ITNews implements Parcelable {

    public String id;
    public Type type;
    public String title;
    /**
     * HTML
     */
    public String text;
    /**
     * Publication time, epoch ms
     */
    public long timestamp;
    /**
     * Time of the event, epoch ms
     */
    public long eventTimestamp;
    public String eventLocation;

    public ITNews() {
    }

    protected ITNews(Parcel in) {
        id = in.readString();
        // The type is read back as a Serializable, which matches the writeSerializable call below.
        type = (Type) in.readSerializable();
        title = in.readString();
        text = in.readString();
        timestamp = in.readLong();
        eventTimestamp = in.readLong();
        eventLocation = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeSerializable(type);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeLong(timestamp);
        dest.writeLong(eventTimestamp);
        dest.writeString(eventLocation);
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<ITNews> CREATOR = new Creator<ITNews>() {
        @Override
        public ITNews createFromParcel(Parcel in) {
            return new ITNews(in);
        }

        @Override
        public ITNews[] newArray(int size) {
            return new ITNews[size];
        }
    };

    public enum Type {
        INFO,
        EVENT,
        WORKS,
        UNKNOWN;

        /**
         * @return the lower-case name, as used in resource names
         */
        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }
}
