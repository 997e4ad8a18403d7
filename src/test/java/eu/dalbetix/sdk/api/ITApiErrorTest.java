/*
 * Checks how `ITApiError.getHumanReadableMessage` turns an error code and the server's message
 * into user text. A known HTTP code gets its own string and drops the message. Any other HTTP code
 * gets a generic string that includes the code and the message. A negative code reads as an
 * internal error while a network is active, and as "no network" once the shadowed
 * `ConnectivityManager` reports none.
 */
package eu.dalbetix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ITApiErrorTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void httpCodesUseTheirOwnStringOrTheGenericOne() {
        // The 404 text ignores the message passed in; 418 has no string of its own, so it falls
        // back to "Error code: message".
        assertEquals("Not found", ITApiError.getHumanReadableMessage(mContext, 404, "ignored"));
        assertEquals("Error 418: teapot", ITApiError.getHumanReadableMessage(mContext, 418, "teapot"));
    }

    @Test
    public void negativeCodesDependOnTheNetwork() {
        assertEquals("Internal error: boom", ITApiError.getHumanReadableMessage(mContext, -1, "boom"));

        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network in the shadow is what switches the same -1 code from the
        // internal-error text to the no-network text.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("No network connection", ITApiError.getHumanReadableMessage(mContext, -1, "boom"));
    }
}
