package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK's entry point. The kits it is handed are already set up when they are
 * built, so there is nothing left to start.
 */
public final class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
