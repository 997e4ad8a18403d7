/*
 * Sorts news by an effective time: the event time for events in the future or less than three days
 * past, otherwise the item's timestamp.
 */
package eu.dalbetix.app.portal.model;

import android.text.format.DateUtils;

import eu.dalbetix.sdk.model.ITNews;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsHelper {

    private static final int EVENT_REMINDER_DAYS = 3;
    private static final Comparator<ITNews> COMPARATOR = new Comparator<ITNews>() {
        @Override
        public int compare(ITNews news1, ITNews news2) {
            long now = System.currentTimeMillis();
            long n1 = getSortTime(news1);
            long n2 = getSortTime(news2);
            // Two future times sort soonest first and any other pair sorts latest first, e.g.
            // events in two and five days come in that order, while items from yesterday and last
            // week put yesterday first.
            return n1 >= now && n2 >= now ?
                    Long.valueOf(n1).compareTo(n2) :
                    Long.valueOf(n2).compareTo(n1);
        }
    };

    public static void sort(List<ITNews> news) {
        Collections.sort(news, COMPARATOR);
    }

    private static long getSortTime(ITNews news) {
        long now = System.currentTimeMillis();
        return now - news.eventTimestamp < DateUtils.DAY_IN_MILLIS * EVENT_REMINDER_DAYS ?
                news.eventTimestamp :
                news.timestamp;
    }
}
