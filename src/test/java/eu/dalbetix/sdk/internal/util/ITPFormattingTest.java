/*
 * Checks the SDK's text and drawing helpers under Robolectric: distance formatting, address and
 * equipment text, the pages an endless-scroll listener asks for as a list grows, and whether a pie
 * marker bitmap is drawn centred. Every test uses the same application context.
 */
package eu.dalbetix.sdk.internal.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import eu.dalbetix.sdk.internal.ui.widget.ITPEndlessScrollListener;
import eu.dalbetix.sdk.model.ITAddress;
import eu.dalbetix.sdk.model.ITEquipment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ITPFormattingTest {

    /**
     * Robolectric's application stands in for a device context, which the helpers need for
     * resources.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    // J34: meters below 1 km, kilometres with one decimal below 10 km, whole kilometres above
    @Test
    public void distances() {
        // Below 1 km the fraction is dropped: 999.4 gives "999 m". From 1 km to 10 km there is one
        // decimal (1500 gives "1.5 km"), and above that whole kilometres (12400 gives "12 km").
        assertEquals("999 m", ITPTextUtils.formatDistance(mContext, 999.4));
        assertEquals("1.5 km", ITPTextUtils.formatDistance(mContext, 1500));
        assertEquals("12 km", ITPTextUtils.formatDistance(mContext, 12400));
    }

    // J34: an address keeps the fields asked for, city and postal code in the language's order,
    // on one line or several; no address gives no text; an equipment is named by its type
    @Test
    public void addressText() {
        ITEquipment lift = new ITEquipment();
        lift.type = ITEquipment.Type.LIFT;
        lift.label = "001A";
        assertEquals("Lift 001A", ITPAddressUtils.formatEquipment(mContext, lift));

        ITAddress address = new ITAddress();
        address.num = "12";
        address.way = "rue Victor Hugo";
        address.zip = "69002";
        address.city = "Lyon";
        address.country = "France";
        assertEquals("12 rue Victor Hugo, Lyon 69002, France",
                ITPAddressUtils.formatAddress(address, ITPAddressUtils.FLAG_SHOW_ALL));
        // The flags combine with bitwise OR. Fields left out vanish with their separators, and the
        // multiline flag puts a newline where ", " would go.
        assertEquals("rue Victor Hugo\nLyon", ITPAddressUtils.formatAddress(address,
                ITPAddressUtils.FLAG_SHOW_STREET | ITPAddressUtils.FLAG_SHOW_CITY | ITPAddressUtils.FLAG_MULTILINE));
        // A null address gives the empty string rather than an exception.
        assertEquals("", ITPAddressUtils.formatAddress(null, ITPAddressUtils.FLAG_SHOW_ALL));

        // The default locale is global to the JVM, so it is restored in finally. Otherwise later
        // tests would format in French order, with the postal code before the city.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("69002 Lyon", ITPAddressUtils.formatAddress(address,
                    ITPAddressUtils.FLAG_SHOW_CITY | ITPAddressUtils.FLAG_SHOW_POSTAL_CODE));
        } finally {
            Locale.setDefault(locale);
        }
    }

    // J34: endless scrolling asks for the pages that follow the first one, without a gap
    @Test
    public void endlessScrollAsksForTheNextPages() {
        // A one-element array lets the anonymous adapter read a count that the test changes later.
        final int[] count = {3};
        final List<Integer> pages = new ArrayList<>();
        RecyclerView recycler = new RecyclerView(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        });
        // onLoadMore returns true so that each request counts as accepted.
        ITPEndlessScrollListener listener = new ITPEndlessScrollListener(100, 1) {
            @Override
            public boolean onLoadMore(int page, int totalItemCount) {
                pages.add(page);
                return true;
            }
        };
        // The first pass over 3 items asks for page 2. Once the count grows to 6, the second pass
        // asks for page 3, giving [2, 3] with no page skipped or repeated.
        listener.onScrolled(recycler, 0, 0);
        count[0] = 6;
        listener.onScrolled(recycler, 0, 0);
        assertEquals(Arrays.asList(2, 3), pages);
    }

    // J34: a pie marker's disc and label are centred in the bitmap that its shadow pads
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pieMarkerIsCentred() {
        Bitmap marker = ITPMapUtils.getPieMarkerBitmap(mContext, Color.BLUE, Color.RED, 0, "88", 40, 4);
        // Both points lie on row 24, near the left and right edges, and must fall inside the blue
        // disc.
        assertEquals(Color.BLUE, marker.getPixel(6, 24));
        assertEquals(Color.BLUE, marker.getPixel(42, 24));
        // The box starts inverted, so the first strongly red pixel of the label sets all four
        // edges.
        int left = 48, right = 0, top = 48, bottom = 0;
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                if (Color.red(marker.getPixel(x, y)) > 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // A centred box has edges that add up to the width, for example left 18 and right 30. A
        // tolerance of 3 allows for antialiasing.
        assertEquals(48, left + right, 3);
        assertEquals(48, top + bottom, 3);
    }
}
