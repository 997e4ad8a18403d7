/*
 * A stream identified by id, described by a string-to-string tag map, with its latest datum kept
 * beside it; it is sent through a Parcel in the order id, tags, lastValue.
 */
package eu.dalbetix.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A measurement stream, described by its tags
 */
public class ITStream implements Parcelable {

    public String id;
    public Map<String, String> tags = new HashMap<>();
    /**
     * The latest datum, null if none
     */
    public ITData lastValue;

    public ITStream() {
    }

    protected ITStream(Parcel in) {
        id = in.readString();
        // readMap fills the map created by the field initializer, so that map must already exist;
        // String's class loader is enough for String keys and values.
        in.readMap(tags, String.class.getClassLoader());
        lastValue = in.readParcelable(ITData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeMap(tags);
        // lastValue may be null: writeParcelable writes a null marker, and readParcelable then
        // returns null.
        dest.writeParcelable(lastValue, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ITStream> CREATOR = new Creator<ITStream>() {
        @Override
        public ITStream createFromParcel(Parcel in) {
            return new ITStream(in);
        }

        @Override
        public ITStream[] newArray(int size) {
            return new ITStream[size];
        }
    };
}
