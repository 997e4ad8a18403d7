/*
 * Holds one classified ad and can be put in a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, since a Parcel stores values by position, not by name.
 * The replies are written as a typed list, and ITClassifiedAdReply.CREATOR rebuilds them on the
 * way back in.
 */
package eu.dalbetix.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A classified ad; dates are epoch ms
 */
public class ITClassifiedAd implements Parcelable {

    public String id;
    /**
     * Key of the category
     */
    public String category;
    /**
     * Written and read through Java serialization, as one object within the Parcel.
     */
    public Type type;
    public String text;
    public String publisherName;
    public boolean isMine;
    public boolean hasMyReply;
    public long creationDate;
    public long updateDate;
    /**
     * 0 when none
     */
    public long expirationDate;
    /**
     * Starts as an empty list, which the Parcel constructor fills in place.
     */
    public List<ITClassifiedAdReply> replies = new ArrayList<>();

    public ITClassifiedAd() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; adding a field means adding
     * it at the same place in both methods.
     */
    protected ITClassifiedAd(Parcel in) {
        id = in.readString();
        category = in.readString();
        type = (Type) in.readSerializable();
        text = in.readString();
        publisherName = in.readString();
        // Booleans travel as one byte, 1 or 0; any non-zero byte reads back as true.
        isMine = in.readByte() != 0;
        hasMyReply = in.readByte() != 0;
        creationDate = in.readLong();
        updateDate = in.readLong();
        expirationDate = in.readLong();
        // Each reply is rebuilt by ITClassifiedAdReply.CREATOR into the list created by the field
        // initializer.
        in.readTypedList(replies, ITClassifiedAdReply.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(category);
        dest.writeSerializable(type);
        dest.writeString(text);
        dest.writeString(publisherName);
        // true is written as 1 and false as 0, matching the byte test in the Parcel constructor.
        dest.writeByte((byte) (isMine ? 1 : 0));
        dest.writeByte((byte) (hasMyReply ? 1 : 0));
        dest.writeLong(creationDate);
        dest.writeLong(updateDate);
        dest.writeLong(expirationDate);
        // Must stay last, to mirror readTypedList at the end of the Parcel constructor.
        dest.writeTypedList(replies);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ITClassifiedAd> CREATOR = new Creator<ITClassifiedAd>() {
        @Override
        public ITClassifiedAd createFromParcel(Parcel in) {
            return new ITClassifiedAd(in);
        }

        @Override
        public ITClassifiedAd[] newArray(int size) {
            return new ITClassifiedAd[size];
        }
    };

    public enum Type {
        OFFER,
        DEMAND,
        UNKNOWN
    }

    public enum Visibility {
        PUBLIC,
        HIDDEN
    }
}
