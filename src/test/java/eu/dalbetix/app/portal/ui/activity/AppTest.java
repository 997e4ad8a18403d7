/*
 * Checks what app start-up leaves in place before any screen opens: an initialised image loader,
 * the custom uncaught-exception handler, and one contact API object that every contacts screen
 * receives.
 */
package eu.dalbetix.app.portal.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import eu.dalbetix.sdk.internal.util.ITPUncaughtExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    // J33: App.onCreate prepares the image loader, the Dagger component and the crash handler that
    // the screens use (the database: MeterReadingsTest).
    @Test
    public void startUpPreparesWhatTheScreensUse() {
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ITPUncaughtExceptionHandler);

        // Two separately built screens are needed: assertSame compares identity, so a contact API
        // made anew for each screen would fail the last check even if it were equal.
        ContactsActivity first = Robolectric.buildActivity(ContactsActivity.class).create().get();
        ContactsActivity second = Robolectric.buildActivity(ContactsActivity.class).create().get();
        assertNotNull(first.mContactApi);
        assertSame(first.mContactApi, second.mContactApi);
    }
}
