/*
 * Runs the app's start in Robolectric against the server that ServerTestCase provides. The test
 * signs in through the login screen and waits for the intent that login starts, then builds the
 * main screen from that intent and opens its drawer. After that it waits for the header name,
 * waits two more seconds, prints the visible texts and saves a picture. Each wait is a waitUntil
 * call on a condition, because the answers arrive asynchronously.
 */
package eu.dalbetix.app.portal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import eu.dalbetix.app.portal.ui.activity.AuthActivity;
import eu.dalbetix.app.portal.ui.activity.MainActivity;
import eu.dalbetix.testing.ServerTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app in its host, Robolectric, against the stand-in server: the login screen, a seeded
 * account's username and password, done; then the main screen that it opens, whose visible texts
 * are printed and whose picture is written to target/app-start.png. Not part of the plain test
 * run: {@code mvn -B test -Dtest=AppLauncher}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends ServerTestCase {

    @Test
    public void start() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((TextView) auth.findViewById(R.id.itp_auth_edit_username)).setText("alice");
        EditText password = (EditText) auth.findViewById(R.id.itp_auth_edit_password);
        password.setText("alice-pass");
        // Submitting through the keyboard's Done action is what starts the login here; no button
        // is pressed.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        final ShadowActivity shadowAuth = shadowOf(auth);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so the getNextStartedActivity call below still
                // finds it.
                return shadowAuth.peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowAuth.getNextStartedActivity();
        // The main screen is built from the very intent that login recorded, so it receives
        // whatever extras login put in it.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((DrawerLayout) main.findViewById(R.id.main_layout_drawer)).openDrawer(GravityCompat.START, false);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView fullName = (TextView) main.findViewById(R.id.itp_drawer_header_text_fullname);
                // The view may not exist yet, and its text is empty until the profile answer has
                // been shown.
                return fullName != null && fullName.getText().length() > 0;
            }
        });
        // Let the other screens' answers arrive too
        final long until = System.currentTimeMillis() + 2000;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No signal marks the other requests as done, so this is a fixed two-second wait
                // from the moment the name appeared.
                return System.currentTimeMillis() > until;
            }
        });

        View root = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        printTexts(root);

        // Sized from the laid-out decor view; a zero width or height would make createBitmap throw
        // IllegalArgumentException. NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/app-start.png");
        OutputStream out = new FileOutputStream(file);
        // The finally block closes the file even if compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so returning here skips the
        // whole subtree; the walk is depth-first, in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
