/*
 * Turns a status code and message into a user-facing string from the app's string resources, with
 * separate handling for server codes and internal failures.
 */
package eu.dalbetix.sdk.api;

import android.content.Context;

import eu.dalbetix.sdk.R;
import eu.dalbetix.sdk.util.ITConnectivityHelper;

/**
 * Translates HTTP or internal error codes to human-readable messages
 */
public final class ITApiError {

    private ITApiError() {
        // Private constructor to prevent instantiation
    }

    public static String getHumanReadableMessage(Context context, int statusCode, String message) {
        String readableMessage;

        if (statusCode >= 0) {
            // A non-negative code first looks for a string named it_error_ plus the code, such as
            // it_error_404. getIdentifier returns 0 when no such string exists, so the generic
            // it_error text, filled with the code and message, is used instead.
            int resId = context.getResources().getIdentifier("it_error_" + statusCode,
                    "string", context.getPackageName());
            if (resId > 0) {
                readableMessage = context.getString(resId);
            } else {
                readableMessage = context.getString(R.string.it_error, statusCode, message);
            }

        } else {
            // Negative codes mean an internal failure. A missing network is reported in place of
            // the message.
            if (!ITConnectivityHelper.isNetworkAvailable(context)) {
                readableMessage = context.getString(R.string.it_error_no_network);

            } else {
                readableMessage = context.getString(R.string.it_error_internal, message);
            }
        }

        return readableMessage;
    }
}
