package eu.dalbetix.sdk.internal.model;

import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITStream;

import java.util.Locale;

/**
 * Package-level class which provides utility methods to handle {@link ITStream} objects.
 */
public final class ITPStream {
    public final static String TAG_PART_ID       = "partId";
    public final static String TAG_SOURCE_DOMAIN = "sourceDomain";
    public final static String TAG_SOURCE_TYPE   = "sourceType"; // contains a ITPSourceType
    public final static String TAG_MEASURE_TYPE  = "measureType";
    public final static String TAG_ACTIVITY      = "activityKey";
    public final static String TAG_DATA_TYPE     = "dataType";
    public final static String TAG_FREQUENCY     = "frequency";
    public final static String TAG_EQUIP_ID      = "equipId";
    public final static String TAG_ROOM          = "room";
    public final static String TAG_SITE_ID       = "siteId";
    public final static String TAG_UNIT          = "unit";

    public final static int FREQUENCY_MANUAL = 0;
    public final static int FREQUENCY_HOUR   = 60;
    /**
     * Frequencies are in minutes, so a day is 1440.
     */
    public final static int FREQUENCY_DAY    = FREQUENCY_HOUR * 24;

    private ITPStream() {}

    /**
     * Returns the 'partId' tag of a stream.
     *
     * @param stream Stream to get partId from.
     *
     * @return The 'partId' tag of a stream, an empty string if undefined.
     */
    public static String getPartId(ITStream stream) {
        return getTag(stream, TAG_PART_ID);
    }

    /**
     * Returns the 'sourceDomain' tag of a stream.
     *
     * @param stream Stream to get source domain from.
     *
     * @return The 'sourceDomain' tag of a stream, an empty string if undefined.
     */
    public static String getSourceDomain(ITStream stream) {
        return getTag(stream, TAG_SOURCE_DOMAIN);
    }


    /**
     * Returns the 'sourceType' tag of a stream.
     *
     * @param stream Stream to get src type from.
     *
     * @return The 'sourceType' tag of a stream, an empty string if undefined.
     */
    public static String getSourceType(ITStream stream) {
        return getTag(stream, TAG_SOURCE_TYPE);
    }

    /**
     * Returns the 'measureType' tag of a stream.
     *
     * @param stream Stream to get measureType from.
     *
     * @return The 'measureType' tag of a stream, an empty string if undefined.
     */
    public static String getMeasureType(ITStream stream) {
        return getTag(stream, TAG_MEASURE_TYPE);
    }

    /**
     * Returns the 'activityKey' tag of a stream.
     *
     * @param stream Stream to get activity key from.
     *
     * @return The 'activityKey' tag of a stream, an empty string if undefined.
     */
    public static String getActivity(ITStream stream) {
        return getTag(stream, TAG_ACTIVITY);
    }

    /**
     * Returns the 'dataType' tag of a stream.
     *
     * @param stream Stream to get data type from.
     *
     * @return The 'dataType' tag of a stream, {@link ITData.Type#UNKNOWN} if undefined.
     */
    public static ITData.Type getDataType(ITStream stream) {
        String dataTypeName = getTag(stream, TAG_DATA_TYPE);
        ITData.Type dataType = ITData.Type.UNKNOWN;
        try {
            // getTag never returns null, so only an unknown name can throw here.
            dataType = ITData.Type.valueOf(dataTypeName.toUpperCase(Locale.US));
        }
        catch (IllegalArgumentException e) {
            // Nothing to do here
        }
        return dataType;
    }

    /**
     * Returns the 'frequency' tag of a stream.
     *
     * @param stream Stream to get frequency from.
     *
     * @return The 'frequency' tag of a stream, {@link #FREQUENCY_MANUAL} if undefined.
     */
    public static int getFrequency(ITStream stream) {
        String frequencyStr = getTag(stream, TAG_FREQUENCY);
        // A missing or non-numeric tag gives 0, which equals FREQUENCY_MANUAL.
        int frequency = FREQUENCY_MANUAL;
        try {
            frequency = Integer.parseInt(frequencyStr);
        }
        catch (NumberFormatException e) {
            // Nothing to do here
        }
        return frequency;
    }

    /**
     * Returns the 'equipId' tag of a stream.
     *
     * @param stream Stream to get equip id from.
     *
     * @return The 'equipId' tag of a stream, an empty string if undefined.
     */
    public static String getEquipmentId(ITStream stream) {
        return getTag(stream, TAG_EQUIP_ID);
    }

    /**
     * Returns the 'room' tag of a stream.
     *
     * @param stream Stream to get room from.
     *
     * @return The 'room' tag of a stream, an empty string if undefined.
     */
    public static String getRoom(ITStream stream) {
        return getTag(stream, TAG_ROOM);
    }

    /**
     * Returns the 'siteId' tag of a stream.
     *
     * @param stream Stream to get site id from.
     *
     * @return The 'siteId' tag of a stream, an empty string if undefined.
     */
    public static String getSiteId(ITStream stream) {
        return getTag(stream, TAG_SITE_ID);
    }

    /**
     * Returns the 'unit' tag of a stream.
     *
     * @param stream Stream to get unit from.
     *
     * @return The 'unit' tag of a stream, an empty string if undefined.
     */
    public static String getUnit(ITStream stream) {
        return getTag(stream, TAG_UNIT);
    }

    /**
     * Returns the value of a tag from a stream.
     *
     * @param stream Stream to get tag from.
     * @param tag    Tag name.
     *
     * @return The value of the tag, an empty string if undefined.
     */
    public static String getTag(ITStream stream, String tag) {
        String value = "";

        // Never returns null. A missing stream, missing tags or a missing tag all give "".
        if (stream != null && stream.tags != null && stream.tags.get(tag) != null) {
            value = stream.tags.get(tag);
        }

        return value;
    }
}
