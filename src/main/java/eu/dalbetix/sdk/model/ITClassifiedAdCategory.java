/*
 * Holds a classified-ad category: a key plus its labels keyed by language code, and it can be put
 * in a Parcel. getLabel picks the label for the device's language and falls back to the key.
 * toString returns that label, so a widget that shows toString displays it.
 */
package eu.dalbetix.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A classified ad category: its key and its labels by language code
 */
public class ITClassifiedAdCategory implements Parcelable {

    public String key;
    public Map<String, String> labels = new HashMap<>();

    public ITClassifiedAdCategory() {
    }

    protected ITClassifiedAdCategory(Parcel in) {
        key = in.readString();
        // readMap fills the existing HashMap in place, matching writeMap's entry order.
        in.readMap(labels, String.class.getClassLoader());
    }

    /**
     * @return the label in the device language, else the key
     */
    public String getLabel() {
        // getLanguage gives only the language part of the locale: under fr_FR, the labels {"fr":
        // "Vente"} give "Vente". A region-specific key such as "fr_FR", a missing entry or an
        // empty label falls back to the key.
        String label = labels.get(Locale.getDefault().getLanguage());
        return TextUtils.isEmpty(label) ? key : label;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeMap(labels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ITClassifiedAdCategory> CREATOR = new Creator<ITClassifiedAdCategory>() {
        @Override
        public ITClassifiedAdCategory createFromParcel(Parcel in) {
            return new ITClassifiedAdCategory(in);
        }

        @Override
        public ITClassifiedAdCategory[] newArray(int size) {
            return new ITClassifiedAdCategory[size];
        }
    };
}
