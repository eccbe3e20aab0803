// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK (a crash-reporting service, not rebuilt here; no registry
// serves it): the base of the kits that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
