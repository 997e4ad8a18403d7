// Stand-in for Crashlytics: a Fabric kit that does nothing more than be logged when started.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit.
 */
public class Crashlytics extends Kit {
}
