package eu.dalbetix.app.portal.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.dalbetix.testing.ServerTestCase;

import java.util.concurrent.Callable;

/**
 * Helpers of the tests that follow the app from screen to screen
 */
public abstract class ScreenTestCase extends ServerTestCase {

    /**
     * Wait for the activity that the given one starts, and take its intent
     */
    protected static Intent nextStarted(final Activity activity) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Wait until the activity shows the text (a view's text, a snackbar's, ...)
     */
    protected static void waitForText(final Activity activity, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(activity.getWindow().getDecorView(), text);
            }
        });
    }

    /**
     * Whether the view or one of its children shows the text
     */
    protected static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
