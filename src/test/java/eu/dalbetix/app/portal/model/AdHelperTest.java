/*
 * Checks AdHelper.sort with four ads dated relative to now. Traced, each sort key is the update
 * date, except for own ads expiring within five days, which use the expiry date. That gives
 * mine-expiring +3 (expiry), other-expiring -1 (update, not mine), mine-in-six-days -5 (update,
 * since 6 > 5) and mine-expired -3 (expiry). Sorted ascending, -5, -3, -1, +3 gives the asserted
 * order.
 */
package eu.dalbetix.app.portal.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.format.DateUtils;

import eu.dalbetix.sdk.model.ITClassifiedAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdHelperTest {

    // J11, J12: ascending by last update, except my own ads that expire within five days (or
    // have expired), which take their expiry date
    @Test
    public void sortsByUpdateOrBySoonExpiryOfMyOwnAds() {
        List<ITClassifiedAd> ads = new ArrayList<>(Arrays.asList(
                ad("mine-expiring", true, -10, 3),
                ad("other-expiring", false, -1, 1),
                ad("mine-in-six-days", true, -5, 6),
                ad("mine-expired", true, -2, -3)));
        AdHelper.sort(ads);
        List<String> ids = new ArrayList<>();
        for (ITClassifiedAd ad : ads) {
            ids.add(ad.id);
        }
        assertEquals(Arrays.asList("mine-in-six-days", "mine-expired", "other-expiring", "mine-expiring"), ids);
    }

    private static ITClassifiedAd ad(String id, boolean mine, int updateDays, int expiryDays) {
        ITClassifiedAd ad = new ITClassifiedAd();
        ad.id = id;
        ad.isMine = mine;
        // Offsets are in days from the current time, so the test does not age; the int is widened
        // to long before it is multiplied by DAY_IN_MILLIS.
        ad.updateDate = System.currentTimeMillis() + updateDays * DateUtils.DAY_IN_MILLIS;
        ad.expirationDate = System.currentTimeMillis() + expiryDays * DateUtils.DAY_IN_MILLIS;
        return ad;
    }
}
