/*
 * Describes the notification channels of one category, email addresses and push devices, and sends
 * them through a Parcel. Category is itself a Parcelable enum that is written by its upper-case
 * constant name, while toString and fromString use the lower-case form. The null-versus-empty
 * meaning of the arrays depends on the Parcel calls keeping null apart from length zero, and they
 * do.
 */
package eu.dalbetix.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The notification channels of one category: a null array means the channel is not available,
 * an empty one that nothing is subscribed
 */
public class ITSubscription implements Parcelable {

    public Category category;
    public String[] emails;
    public PushToken[] push;

    public ITSubscription() {
    }

    protected ITSubscription(Parcel in) {
        // Category's own CREATOR rebuilds the value with valueOf, not fromString.
        category = in.readParcelable(Category.class.getClassLoader());
        // createStringArray returns null when null was written, so "channel not available" stays
        // distinct from an empty array.
        emails = in.createStringArray();
        // The typed array is rebuilt through PushToken.CREATOR; like the strings, a null array
        // comes back as null.
        push = in.createTypedArray(PushToken.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(category, flags);
        dest.writeStringArray(emails);
        dest.writeTypedArray(push, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ITSubscription> CREATOR = new Creator<ITSubscription>() {
        @Override
        public ITSubscription createFromParcel(Parcel in) {
            return new ITSubscription(in);
        }

        @Override
        public ITSubscription[] newArray(int size) {
            return new ITSubscription[size];
        }
    };

    public enum Category implements Parcelable {
        NEWS,
        CLASSIFIED_AD,
        CLASSIFIED_AD_REPLY,
        CLASSIFIED_AD_EXPIRY,
        UNKNOWN;

        /**
         * Parse a category as {@link #toString()} writes it
         *
         * @param name the lower-case name, may be null
         * @return the category, {@link #UNKNOWN} for null or an unknown name
         */
        public static Category fromString(String name) {
            // Compares against the lower-case form, case-sensitively: "classified_ad" gives
            // CLASSIFIED_AD, but "CLASSIFIED_AD" matches nothing and gives UNKNOWN. A null name
            // never equals a constant's string, so it also falls through to UNKNOWN.
            for (Category category : values()) {
                if (TextUtils.equals(category.toString(), name)) {
                    return category;
                }
            }
            return UNKNOWN;
        }

        /**
         * @return the lower-case name
         */
        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes name(), the upper-case constant, which is what valueOf expects on the way
            // back; writing toString() here would make valueOf throw IllegalArgumentException.
            dest.writeString(name());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                // Throws IllegalArgumentException if the parcel holds a name that is no constant.
                return Category.valueOf(in.readString());
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };
    }

    public enum Platform {
        ANDROID
    }

    /**
     * A device registered for push notifications
     */
    public static class PushToken implements Parcelable {

        public Platform platform;
        public String deviceId;
        public String token;

        /**
         * A device entry for push: the platform, the device identifier and the token that the
         * platform issued.
         */
        public PushToken(Platform platform, String deviceId, String token) {
            this.platform = platform;
            this.deviceId = deviceId;
            this.token = token;
        }

        protected PushToken(Parcel in) {
            // Read back in the same order as writeToParcel: platform, deviceId, token.
            platform = (Platform) in.readSerializable();
            deviceId = in.readString();
            token = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(platform);
            dest.writeString(deviceId);
            dest.writeString(token);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PushToken> CREATOR = new Creator<PushToken>() {
            @Override
            public PushToken createFromParcel(Parcel in) {
                return new PushToken(in);
            }

            @Override
            public PushToken[] newArray(int size) {
                return new PushToken[size];
            }
        };
    }
}
