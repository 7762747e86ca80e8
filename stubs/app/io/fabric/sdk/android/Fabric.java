// Stand-in for the Fabric SDK, which no registry serves: logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with " + (kit == null ? "null" : kit.getIdentifier()) + " for " + context);
        }
        return new Fabric();
    }
}
