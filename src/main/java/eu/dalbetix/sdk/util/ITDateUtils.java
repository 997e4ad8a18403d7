package eu.dalbetix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting for API calls
 */
public final class ITDateUtils {

    private ITDateUtils() {}

    /**
     * Format a date in ISO 8601, in UTC (e.g. 2016-03-01T12:00:00.000Z)
     *
     * @param date the date
     * @return the formatted date
     */
    public static String formatDateIso8601(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
