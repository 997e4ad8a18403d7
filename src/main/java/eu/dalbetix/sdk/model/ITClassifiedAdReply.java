/*
 * Holds one reply's contact name, phone and email, and can be put in a Parcel. The three strings
 * are written and read in the same order, and a null field comes back as null. ITClassifiedAd uses
 * CREATOR to rebuild each of its replies.
 */
package eu.dalbetix.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reply to a classified ad, with the replier's contact details
 */
public class ITClassifiedAdReply implements Parcelable {

    public String contactName;
    public String contactPhone;
    public String contactEmail;

    public ITClassifiedAdReply() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ITClassifiedAdReply(Parcel in) {
        contactName = in.readString();
        contactPhone = in.readString();
        contactEmail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactName);
        dest.writeString(contactPhone);
        dest.writeString(contactEmail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static field; readTypedList in ITClassifiedAd calls it for each
     * reply.
     */
    public static final Creator<ITClassifiedAdReply> CREATOR = new Creator<ITClassifiedAdReply>() {
        @Override
        public ITClassifiedAdReply createFromParcel(Parcel in) {
            return new ITClassifiedAdReply(in);
        }

        @Override
        public ITClassifiedAdReply[] newArray(int size) {
            return new ITClassifiedAdReply[size];
        }
    };
}
