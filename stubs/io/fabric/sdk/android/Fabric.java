// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (a crash-reporting service, not rebuilt here; no registry
// serves it): accepts the kits and logs that they were started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
