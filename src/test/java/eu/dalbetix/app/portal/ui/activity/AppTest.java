package eu.dalbetix.app.portal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.sdk.internal.model.ITPIndexDb;
import eu.dalbetix.sdk.internal.util.ITPUncaughtExceptionHandler;
import eu.dalbetix.sdk.model.ITEnergy;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    // J33: App.onCreate prepares the database, the image loader, the Dagger component, the crash
    // handler and the tracker that the screens use.
    @Test
    public void startUpPreparesWhatTheScreensUse() {
        App app = (App) RuntimeEnvironment.getApplication();

        ITPIndexDb reading = new ITPIndexDb("part-1", ITEnergy.GAS, 1000L,
                Collections.<String, Number>singletonMap("GasCons", 12.5), "m3");
        reading.save();
        List<ITPIndexDb> stored = ITPIndexDb.getByPartId("part-1");
        assertEquals(1, stored.size());
        assertEquals(12.5, stored.get(0).values.get("GasCons").doubleValue(), 0);

        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ITPUncaughtExceptionHandler);
        assertSame(app.getDefaultTracker(), app.getDefaultTracker());

        ContactsActivity first = Robolectric.buildActivity(ContactsActivity.class).create().get();
        ContactsActivity second = Robolectric.buildActivity(ContactsActivity.class).create().get();
        assertNotNull(first.mContactApi);
        assertSame(first.mContactApi, second.mContactApi);
    }
}
