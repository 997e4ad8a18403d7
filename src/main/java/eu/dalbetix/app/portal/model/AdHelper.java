/*
 * Orders classified ads for display and flags ads that are close to expiry.
 */
package eu.dalbetix.app.portal.model;

import android.text.format.DateUtils;

import eu.dalbetix.sdk.model.ITClassifiedAd;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdHelper {

    private static final int EXPIRY_WARNING_DAYS = 5;
    private static final Comparator<ITClassifiedAd> COMPARATOR = new Comparator<ITClassifiedAd>() {
        @Override
        public int compare(ITClassifiedAd classifiedAd1, ITClassifiedAd classifiedAd2) {
            return Long.valueOf(getSortTime(classifiedAd1)).compareTo(getSortTime(classifiedAd2));
        }
    };

    public static void sort(List<ITClassifiedAd> classifiedAds) {
        Collections.sort(classifiedAds, COMPARATOR);
    }

    /**
     * True when expiry is less than five days away, and also for ads already expired, since the
     * difference is then negative.
     */
    public static boolean willExpireSoon(ITClassifiedAd classifiedAd) {
        return classifiedAd.expirationDate - System.currentTimeMillis() < DateUtils.DAY_IN_MILLIS * EXPIRY_WARNING_DAYS;
    }

    /**
     * Own ads about to expire sort by expiry date, all others by last update; smaller times come
     * first, so an ad updated yesterday precedes an own ad expiring in two days.
     */
    private static long getSortTime(ITClassifiedAd classifiedAd) {
        return classifiedAd.isMine && willExpireSoon(classifiedAd) ? classifiedAd.expirationDate : classifiedAd.updateDate;
    }
}
