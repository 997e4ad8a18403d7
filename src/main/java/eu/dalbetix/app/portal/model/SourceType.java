/*
 * Tells whether a stream's data comes from a person or a sensor, and finds the matching icon and
 * label resources by name.
 */
package eu.dalbetix.app.portal.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import eu.dalbetix.sdk.internal.model.ITPStream;
import eu.dalbetix.sdk.model.ITStream;

public enum SourceType {
    HUMAN,
    SENSOR;

    /**
     * A missing, empty or unrecognised source type falls back to SENSOR.
     */
    public static SourceType fromStream(ITStream stream) {
        String sourceTypeName = ITPStream.getSourceType(stream);
        SourceType sourceType = SENSOR;
        try {
            sourceType = SourceType.fromString(sourceTypeName);
        } catch (IllegalArgumentException e) {
            // Unknown or missing source type: keep the default
        }
        return sourceType;
    }

    /**
     * Case-insensitive: "human" or "Human" give HUMAN, while empty input and unknown names throw
     * IllegalArgumentException.
     */
    public static SourceType fromString(String type) throws IllegalArgumentException {
        if (TextUtils.isEmpty(type)) throw new IllegalArgumentException();
        return SourceType.valueOf(type.toUpperCase());
    }

    /**
     * getIdentifier returns 0 when no drawable has the name, so this then returns null.
     */
    public Drawable getDrawable(Context context) {
        int resId = getImageResourceId(context);
        return resId > 0 ? ContextCompat.getDrawable(context, resId) : null;
    }

    public int getImageResourceId(Context context) {
        return context.getResources().getIdentifier(
                "ic_source_" + toString(),
                "drawable",
                context.getPackageName());
    }

    /**
     * Looks for a string named source_ plus the lowercase name, e.g. source_human, and falls back
     * to that lowercase name itself when none exists.
     */
    public String getLabel(Context context) {
        int resId = context.getResources().getIdentifier(
                "source_" + toString(),
                "string",
                context.getPackageName());
        return resId > 0 ? context.getString(resId) : toString();
    }

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
