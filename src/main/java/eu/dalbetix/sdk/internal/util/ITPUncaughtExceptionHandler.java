package eu.dalbetix.sdk.internal.util;

import android.content.Context;
import android.util.Log;

/**
 * Crash handler: logs the uncaught exception, then hands it on to the default handler that was
 * set before this one (which normally ends the process).
 */
public class ITPUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String mPackageName;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    /**
     * Must be created before it replaces the default handler, since it keeps the current one.
     *
     * @param context the application context
     */
    public ITPUncaughtExceptionHandler(Context context) {
        mPackageName = context.getPackageName();
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(getClass().getCanonicalName(), "Uncaught exception in " + mPackageName + ", thread " + thread.getName(), throwable);
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }
}
