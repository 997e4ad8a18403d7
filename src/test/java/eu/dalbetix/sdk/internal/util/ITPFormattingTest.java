package eu.dalbetix.sdk.internal.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import eu.dalbetix.sdk.model.ITAddress;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ITPFormattingTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    // J34: meters below 1 km, kilometres with one decimal below 10 km, whole kilometres above
    @Test
    public void distances() {
        assertEquals("999 m", ITPTextUtils.formatDistance(mContext, 999.4));
        assertEquals("1.5 km", ITPTextUtils.formatDistance(mContext, 1500));
        assertEquals("12 km", ITPTextUtils.formatDistance(mContext, 12400));
    }

    // J34: an address keeps the fields asked for, city and postal code in the language's order,
    // on one line or several; no address gives no text
    @Test
    public void addressText() {
        ITAddress address = new ITAddress();
        address.num = "12";
        address.way = "rue Victor Hugo";
        address.zip = "69002";
        address.city = "Lyon";
        address.country = "France";
        assertEquals("12 rue Victor Hugo, Lyon 69002, France",
                ITPAddressUtils.formatAddress(address, ITPAddressUtils.FLAG_SHOW_ALL));
        assertEquals("rue Victor Hugo\nLyon", ITPAddressUtils.formatAddress(address,
                ITPAddressUtils.FLAG_SHOW_STREET | ITPAddressUtils.FLAG_SHOW_CITY | ITPAddressUtils.FLAG_MULTILINE));
        assertEquals("", ITPAddressUtils.formatAddress(null, ITPAddressUtils.FLAG_SHOW_ALL));

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("69002 Lyon", ITPAddressUtils.formatAddress(address,
                    ITPAddressUtils.FLAG_SHOW_CITY | ITPAddressUtils.FLAG_SHOW_POSTAL_CODE));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
