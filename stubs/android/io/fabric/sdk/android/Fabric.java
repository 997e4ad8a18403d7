// Stand-in for Fabric: starting kits only logs them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts kits.
 */
public final class Fabric {
    private Fabric() {}

    /**
     * Starts these kits for the app (logs them).
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(Fabric.class.getCanonicalName(), "Kit " + kit.getClass().getSimpleName() + " for "
                    + context.getPackageName());
        }
    }
}
