// Stand-in for Fabric's Kit: a tool that Fabric starts.
package io.fabric.sdk.android;

/**
 * A tool started by {@link Fabric#with}.
 */
public abstract class Kit {
}
