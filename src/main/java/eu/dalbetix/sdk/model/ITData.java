package eu.dalbetix.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a stream
 */
public class ITData implements Parcelable {

    /**
     * Epoch ms
     */
    public long timestamp;
    /**
     * NaN when there is no value
     */
    public double value;
    public TrustLevel trustLevel;

    public ITData() {
    }

    protected ITData(Parcel in) {
        timestamp = in.readLong();
        value = in.readDouble();
        trustLevel = (TrustLevel) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeDouble(value);
        dest.writeSerializable(trustLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ITData> CREATOR = new Creator<ITData>() {
        @Override
        public ITData createFromParcel(Parcel in) {
            return new ITData(in);
        }

        @Override
        public ITData[] newArray(int size) {
            return new ITData[size];
        }
    };

    /**
     * Kind of value: an index (snapshot), a consumption over the period (delta) or an average
     */
    public enum Type {
        UNKNOWN,
        SNAPSHOT,
        DELTA,
        AVERAGE
    }

    /**
     * Period of the data: by day, or as entered by hand
     */
    public enum Granularity {
        DAY,
        MANUAL
    }

    /**
     * Origin of a value: entered by hand, entered by hand and checked, or measured
     */
    public enum TrustLevel {
        MANUAL,
        TRUSTED_MANUAL,
        SENSOR
    }
}
