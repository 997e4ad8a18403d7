package eu.dalbetix.app.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import eu.dalbetix.testing.ServerTestCase;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Base of the tests of the main screen's background work: local broadcasts and intent services
 */
public abstract class PortalTestCase extends ServerTestCase {

    /**
     * LocalBroadcastManager keeps its instance, with the receivers of earlier tests' screens, in a
     * static, while Robolectric gives each test a new App
     */
    @Before
    public void clearLocalBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Run the next intent service of this class that the app started, as the system would
     */
    protected <T extends IntentService> void runService(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(mApp).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        Robolectric.buildIntentService(type, intent).create().handleIntent();
    }
}
