package eu.dalbetix.sdk.internal.model;

import android.text.TextUtils;

import eu.dalbetix.sdk.model.ITStream;

import java.util.Locale;

/**
 * Defines data generators.
 */
public enum ITPSourceType {
    HUMAN, SENSOR;

    /**
     * Returns a {@link ITPSourceType} corresponding to the {@link ITStream} generator 'sourceType' tag.
     *
     * @param stream Stream to check for generator.
     *
     * @return A {@link ITPSourceType} corresponding to the {@link ITStream} generator 'sourceType' tag, {@link #SENSOR} if undefined.
     */
    public static ITPSourceType fromStream(ITStream stream) {
        // SENSOR is the default whenever the tag is missing or names no known constant.
        ITPSourceType sourceType = SENSOR;

        String sourceTypeName = ITPStream.getSourceType(stream);
        try {
            sourceType = ITPSourceType.fromString(sourceTypeName);
        }
        catch (IllegalArgumentException e) {
            // Nothing to do here
        }

        return sourceType;
    }

    /**
     * Returns a {@link ITPSourceType} corresponding to a name.
     *
     * @param type Name to convert to a {@link ITPSourceType}
     *
     * @return A {@link ITPSourceType} corresponding the input name.
     */
    public static ITPSourceType fromString(String type) throws IllegalArgumentException {
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException();
        }
        // Matching is case-insensitive. Locale.US keeps upper-casing independent of the device
        // language.
        return ITPSourceType.valueOf(type.toUpperCase(Locale.US));
    }

    @Override
    public String toString() {
        // This uses the default locale, unlike the Locale.US used when parsing.
        return name().toLowerCase();
    }

}
