package eu.dalbetix.sdk.internal.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * UI helpers.
 */
public final class ITPUiUtils {
    private ITPUiUtils() {
    }

    /**
     * Hides the soft keyboard shown for the activity's focused view; does nothing when no view has
     * the focus.
     *
     * @param activity the activity showing the keyboard
     */
    public static void hideKeyboard(Activity activity) {
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }
}
