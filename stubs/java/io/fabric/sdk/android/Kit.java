// Stand-in for Fabric's Kit (Fabric is a server that can't be had here).
package io.fabric.sdk.android;

/**
 * Empty base type for the kits passed to Fabric.with.
 */
public abstract class Kit {
}
